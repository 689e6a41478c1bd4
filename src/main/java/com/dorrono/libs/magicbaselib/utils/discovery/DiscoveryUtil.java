/*
 * Loads the paged discovery feed of posts and banners, keeping the first page in a local cache. A
 * caller runs ensureInstance, then createPager, and drives paging through the returned pager.
 * Refresh with cache delivers the cached page, then fetches page one. Every successful page,
 * cached or fetched, is stored on the current pager by updateData, and its last post supplies the
 * find id for the next loadMore request. Cache reads and writes run on the inherited
 * handlerThread's looper.
 */
package com.dorrono.libs.magicbaselib.utils.discovery;

import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorrono.android.lib.http.ApiRequest;
import com.dorrono.android.lib.http.JsonArrayWrapper;
import com.dorrono.android.lib.http.JsonObjectWrapper;
import com.dorrono.cache.CacheManager;
import com.dorrono.libs.magicbaselib.utils.base.ApiUrls;
import com.dorrono.libs.magicbaselib.utils.base.BaseContentStore;
import com.dorrono.libs.magicbaselib.utils.http.HttpRequest;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.video.VideoInfoManager;

import java.util.ArrayList;
import java.util.List;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class DiscoveryUtil extends BaseContentStore {
    public final static String TAG = "DiscoveryUtil";

    /**
     * Stays null until ensureInstance runs; getInstance does not create it, and the loaders below
     * call through it.
     */
    private static DiscoveryUtil instance = null;

    /**
     * Only the most recently created pager is updated by updateData and read by getLastFindId.
     */
    private DiscoveryPager pager;

    /**
     * The feed URL doubles as the cache key, so one cache entry holds the latest first page.
     */
    private final static String CACHE_KEY = ApiUrls.URL_FIND;

    public static synchronized DiscoveryUtil getInstance() {
        return instance;
    }

    public static void ensureInstance() {
        if (instance == null) {
            instance = new DiscoveryUtil();
        }
    }

    /**
     * Each call replaces the stored pager, so paging state held by an earlier pager is no longer
     * updated.
     */
    public DiscoveryPager createPager() {
        pager = new DiscoveryPager() {
            @Override
            public void refresh(boolean useCache, DiscoveryCallback<DiscoveryData> callback) {
                if (useCache) {
                    refreshWithCache(callback);
                } else {
                    requestData(false, callback);
                }
            }

            @Override
            public void loadMore(DiscoveryCallback<DiscoveryData> callback) {
                requestData(true, callback);
            }
        };
        return pager;
    }

    // Delivers the cached page first, then requests a fresh first page.
    private void refreshWithCache(final DiscoveryCallback<DiscoveryData> callback) {
        getInstance().loadCache().then(new DirectResolver<DiscoveryData, Void>() {
            @Override
            public Void resolve(DiscoveryData discoveryData) {
                // A missing cache entry resolves to null, so the callback can receive null data
                // here, and updateData then leaves the pager unchanged.
                if (callback != null) {
                    callback.onSuccess(discoveryData, true, false);
                }

                updateData(discoveryData);
                // The network refresh also starts when reading or parsing the cache fails, after
                // onFailure is reported.
                requestData(false, callback);

                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    String errMsg = e.getMessage();

                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = "出现异常";
                    }

                    callback.onFailure(errMsg, true, false);
                }

                // On a failed cache read the callback gets a cache failure and then the network
                // result, so it may be called twice per refresh.
                requestData(false, callback);

                return null;
            }
        });
    }

    /**
     * A refresh always requests last id "0"; loadMore needs a page already stored by updateData,
     * or getLastFindId throws.
     */
    private void requestData(final boolean isLoadMore, final DiscoveryCallback<DiscoveryData> callback) {
        String lastId = "0";

        if (isLoadMore) {
            lastId = getLastFindId();
        }

        getInstance().fetchPage(isLoadMore, lastId).then(new DirectResolver<DiscoveryData, Void>() {
            @Override
            public Void resolve(DiscoveryData data) {
                if (callback != null) {
                    callback.onSuccess(data, false, isLoadMore);
                }

                updateData(data);

                return null;
            }

            @Override
            public Void reject(Exception e) {
                if (callback != null) {
                    String errMsg = e.getMessage();

                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = "出现异常";
                    }

                    callback.onFailure(errMsg, false, isLoadMore);
                }

                return null;
            }
        });
    }

    /**
     * Parses the cached JSON string into a page; a null string yields null data, and a parse error
     * becomes a rejected promise. The resulting chain is cloned onto the main looper.
     */
    private Promise<DiscoveryData> loadCache() {
        return readCache().then(new SimpleResolver<String, DiscoveryData>() {
            @Override
            public DiscoveryData resolve(String s) {
                DiscoveryData result = null;
                if (s != null) {
                    try {
                        JsonObjectWrapper jsonObjectWrapper = JsonObjectWrapper.parse(s);
                        result = parseData(jsonObjectWrapper);
                    } catch (ApiRequest.ApiException e) {
                        throw Promise.newException(e);
                    }
                }
                return result;
            }
        }).clone(Looper.getMainLooper());
    }

    /**
     * Page one asks for banners (withBanner "1") with last id "0"; later pages omit banners and
     * send the previous last find id.
     */
    private Promise<DiscoveryData> fetchPage(final boolean isLoadMore, String lastId) {
        final HttpRequest request = HttpRequest.post(ApiUrls.URL_FIND);
        final String finalLastId = isLoadMore ? lastId : "0";
        request.addParam("withBanner", isLoadMore ? "0" : "1");
        request.addParam("lastid", finalLastId);
        return request.sendAsPromise().then(new SimpleResolver<HttpResponse, DiscoveryData>() {
            @Override
            public DiscoveryData resolve(HttpResponse response) {
                DiscoveryData data = parseData(response.data);
                // Only a first page with at least one entry is cached. Because the banner
                // placeholder counts as an entry, a page with banners and no posts is still
                // written. The write's result is not awaited.
                if (!isLoadMore) {
                    if (data != null && !data.getPosts().isEmpty()) {
                        writeCache(response.data.toString());
                    }
                }
                return data;
            }
        });
    }

    /**
     * Resolves with whatever CacheManager holds under the feed key, possibly null when nothing was
     * stored.
     */
    private Promise<String> readCache() {
        return Promise.make(new Promise.DirectFunction<String>() {
            @Override
            public void run(Promise.Locker<String> locker) {
                locker.resolve(CacheManager.getInstance().get(CACHE_KEY));
            }
        }, handlerThread.getLooper());
    }

    private Promise<Boolean> writeCache(final String value) {
        return Promise.make(new Promise.DirectFunction<Boolean>() {
            @Override
            public void run(Promise.Locker<Boolean> locker) {
                locker.resolve(Boolean.valueOf(CacheManager.getInstance().put(CACHE_KEY, value)));
            }
        }, handlerThread.getLooper());
    }

    /**
     * Builds a page from the response object; it returns null when there is no "posts" array, so
     * callers and updateData must accept null.
     */
    @Nullable
    private DiscoveryData parseData(JsonObjectWrapper data) {
        DiscoveryData discoveryData = new DiscoveryData();
        List<DiscoveryBanner> discoveryBanners;
        List<DiscoveryPost> discoveryPosts = new ArrayList<DiscoveryPost>();
        int pageSize = Integer.parseInt(data.getString(pageSizeKey)); // 正常page size
        JsonArrayWrapper bannerArray = data.getChildArray("banners");
        if (bannerArray != null) {
            int bannerCount;
            discoveryBanners = new ArrayList<DiscoveryBanner>();
            bannerCount = bannerArray.length();
            // The placeholder post is added whenever the banners array is non-empty, even if every
            // banner is dropped as an unknown type.
            if (bannerCount != 0) {
                for (int i = 0; i < bannerCount; i++) {
                    DiscoveryBanner banner = parseBanner(bannerArray.getObject(i));
                    if (banner != null) {
                        discoveryBanners.add(banner);
                    }
                }
                // placeholder entry for the banner row
                discoveryPosts.add(new DiscoveryPost());
                discoveryData.setBanners(discoveryBanners);
            }
        }

        JsonArrayWrapper postArray = data.getChildArray("posts");
        if (postArray == null) {
            return null;
        } else {
            int postCount = postArray.length();
            for (int i = 0; i < postCount; i++) {
                DiscoveryPost post = parsePost(postArray.getObject(i));
                if (post != null) {
                    discoveryPosts.add(post);
                }
            }
            // Counts raw post entries against the page size, for example 20 posts with a page size
            // of 20 give hasMore true, and 15 give false; the placeholder is not counted.
            boolean hasMore = postCount >= pageSize;
            discoveryData.setHasMore(hasMore);
            discoveryData.setPosts(discoveryPosts);
            return discoveryData;
        }
    }

    /**
     * Content type defaults to "0" and order id to "0"; only video posts have their video details
     * copied in from the same JSON object.
     */
    @Nullable
    private DiscoveryPost parsePost(JsonObjectWrapper jsonObjectWrapper) {
        DiscoveryPost discoveryPost = new DiscoveryPost();
        String posttype = jsonObjectWrapper.getStringOr(DiscoveryPost.KEY_CONTENT_TYPE, "0");

        discoveryPost.setContentType(posttype);
        discoveryPost.setId(jsonObjectWrapper.getString(DiscoveryPost.KEY_ID));
        discoveryPost.setOrderId(jsonObjectWrapper.getStringOr(DiscoveryPost.KEY_ORDER_ID, "0"));
        discoveryPost.setFindId(jsonObjectWrapper.getString(DiscoveryPost.KEY_FIND_ID));
        discoveryPost.setTitle(jsonObjectWrapper.getStringOr(DiscoveryPost.KEY_TITLE, ""));
        discoveryPost.setLink(jsonObjectWrapper.getStringOr(DiscoveryPost.KEY_LINK, ""));
        discoveryPost.setCover(jsonObjectWrapper.getStringOr(DiscoveryPost.KEY_COVER, ""));

        if (DiscoveryPost.CONTENT_TYPE_VIDEO.equals(posttype)) {
            discoveryPost.copyFrom(VideoInfoManager.getInstance().parseVideoInfo(jsonObjectWrapper, false));
        }

        return discoveryPost;
    }

    /**
     * Returns null for any type outside "1", "2" and "3", and the caller then skips that banner.
     */
    @Nullable
    private DiscoveryBanner parseBanner(JsonObjectWrapper bannerObject) {
        DiscoveryBanner discoveryBanner = new DiscoveryBanner();

        discoveryBanner.setId(bannerObject.getString(DiscoveryBanner.KEY_ID));
        discoveryBanner.setCoverUrl(bannerObject.getString(DiscoveryBanner.KEY_COVER));
        discoveryBanner.setTitle(bannerObject.getString(DiscoveryBanner.KEY_TITLE));

        String type = bannerObject.getString(DiscoveryBanner.KEY_TYPE);

        if (isUnknownBannerType(type)) {
            return null;
        } else {
            discoveryBanner.setType(type);
        }

        // The nested "param" object supplies the content only for id and url banners.
        JsonObjectWrapper children = bannerObject.getChildObject("param");
        if (DiscoveryBanner.TYPE_ID.equals(type)) {
            discoveryBanner.setContent(children.getString(DiscoveryBanner.KEY_PARAM_ID));
        } else if (DiscoveryBanner.TYPE_URL.equals(type)) {
            discoveryBanner.setContent(children.getString(DiscoveryBanner.KEY_URL));
        }

        return discoveryBanner;
    }

    /**
     * True for any type other than the three banner codes; null counts as unknown.
     */
    public boolean isUnknownBannerType(String type) {
        return !DiscoveryBanner.TYPE_ID.equals(type) &&
                !DiscoveryBanner.TYPE_URL.equals(type) &&
                !DiscoveryBanner.TYPE_EXTERNAL.equals(type);
    }

    /**
     * True unless the type is exactly "0" or "1".
     */
    public boolean isUnknownPostType(String postType) {
        return !DiscoveryPost.CONTENT_TYPE_VIDEO.equals(postType) && !DiscoveryPost.CONTENT_TYPE_OTHER.equals(postType);
    }

    /**
     * Reads the find id of the last entry of the latest stored page. If that page held only the
     * banner placeholder, the id read is the placeholder's unset value.
     */
    private String getLastFindId() {
        if (pager != null) {
            if (pager.lastPost != null) {
                return pager.lastPost.getFindId();
            } else {
                throw new IllegalArgumentException("You should request refresh method before this method");
            }
        } else {
            throw new IllegalArgumentException("You should request createDiscoveryData method before this method");
        }
    }

    /**
     * Replaces, rather than appends to, the pager's page, so hasMore reflects only the most
     * recently loaded page; null pages are ignored.
     */
    private void updateData(DiscoveryData data) {
        if (data != null) {
            pager.data = data;

            List<DiscoveryPost> posts = data.getPosts();

            if (posts != null) {
                int postSize = posts.size();

                if (postSize > 0) {
                    // An empty post list keeps the previous lastPost, so the next loadMore repeats
                    // the same last id.
                    pager.lastPost = posts.get(postSize - 1);
                }
            }
        }
    }

    /**
     * Holds the latest page and its last post; the outer class reads and writes both fields
     * directly.
     */
    public static abstract class DiscoveryPager implements DiscoveryLoader<DiscoveryData> {
        private DiscoveryData data;
        private DiscoveryPost lastPost;

        /**
         * After reset, loadMore throws until a refresh stores a page again, and hasMore returns
         * false.
         */
        @Override
        public void reset() {
            lastPost = null;
            data = null;
        }

        @Override
        public boolean hasMore() {
            return data != null && data.getHasMore();
        }
    }
}
