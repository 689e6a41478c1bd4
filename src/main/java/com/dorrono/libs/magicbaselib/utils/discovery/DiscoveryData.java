/*
 * Carries one parsed discovery page: its posts, its banners and whether another page is expected.
 */
package com.dorrono.libs.magicbaselib.utils.discovery;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryData {
    /**
     * When the page had banners, the first entry is an empty placeholder post standing for the
     * banner row.
     */
    private List<DiscoveryPost> posts;
    private List<DiscoveryBanner> banners;
    private int total;
    /**
     * Set by the parser when the page returned at least a full page size of posts.
     */
    private boolean hasMore;

    public DiscoveryData() {
        posts = new ArrayList<DiscoveryPost>();
        banners = new ArrayList<DiscoveryBanner>();
    }

    public List<DiscoveryPost> getPosts() {
        return posts;
    }

    public void setPosts(List<DiscoveryPost> posts) {
        this.posts = posts;
    }

    public List<DiscoveryBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<DiscoveryBanner> banners) {
        this.banners = banners;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
