/*
 * Extends the video row adapter with an optional banner row. Each position's type is chosen from
 * its post: a placeholder post gets a ViewPager of banner images while banners exist, and every
 * other post becomes a video row built by the superclass. setBanners and bindOtherViewHolder both
 * rebuild the pager of the one remembered banner holder. A tap on a banner page goes through
 * openBanner, which opens external links with the system viewer and routes everything else through
 * WebSchemeRouter. release forgets the holder once the list is gone.
 */
package com.dorrono.magicbox.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryBanner;
import com.dorrono.libs.magicbaselib.utils.discovery.DiscoveryPost;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.magicbox.utils.ImageUrlBuilder;
import com.dorrono.magicbox.utils.WebSchemeRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery posts as video rows. A post without id or content type is the placeholder that
 * DiscoveryUtil puts where the banner row goes; while there are banners it is drawn as a pager of
 * banner images.
 */
public class DiscoveryAdapter extends DiscoveryVideoAdapter<DiscoveryPost> {
    private static final String TAG = "DiscoveryAdapter";
    protected static final int VIEW_TYPE_VIDEO = 0;
    protected static final int VIEW_TYPE_BANNER = 1;

    protected FragmentHelper fragmentHelper;
    private List<DiscoveryBanner> banners = new ArrayList<>();
    /**
     * Only the most recently bound banner holder is kept. setBanners rebinds it, so new banners
     * appear without notifying the list.
     */
    private BannerViewHolder bannerHolder;

    public DiscoveryAdapter(Fragment fragment, FragmentHelper fragmentHelper) {
        super(fragment, fragmentHelper);
        this.fragmentHelper = fragmentHelper;
    }

    /**
     * The banners shown in the banner row. The list is kept, not copied.
     */
    public void setBanners(List<DiscoveryBanner> banners) {
        this.banners = banners;
        if (bannerHolder != null) {
            bannerHolder.bind();
        }
    }

    public void setOnDiscoveryItemListener(DiscoveryItemListener listener) {
        setItemListener(listener);
    }

    public void setData(List<DiscoveryPost> data) {
        setItems(data);
    }

    /**
     * The row a fresh list scrolls to (the banner row, or the first post).
     */
    public int getSpecialPosition() {
        return 0;
    }

    /**
     * Drops the banner row's views, as the list they were in is gone.
     */
    public void release() {
        if (bannerHolder != null) {
            // Clearing the pager's adapter takes its pages down. Nulling the field stops a later
            // setBanners from rebinding a holder whose list is gone.
            bannerHolder.pager.setAdapter(null);
            bannerHolder = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Both id and content type must be empty, and there must be at least one banner. With a
        // null or empty banner list the placeholder falls back to VIEW_TYPE_VIDEO and is drawn as
        // an ordinary row.
        DiscoveryPost post = items.get(position);
        if (post != null && TextUtils.isEmpty(post.getId()) && TextUtils.isEmpty(post.getContentType())
                && banners != null && !banners.isEmpty()) {
            return VIEW_TYPE_BANNER;
        }
        return VIEW_TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BANNER) {
            ViewPager pager = new ViewPager(context);
            // The pager is the row itself, so it takes RecyclerView layout params, with the
            // inherited itemHeight so the banner row matches a video row's height.
            pager.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new BannerViewHolder(pager);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindOtherViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            // Remembering the holder lets setBanners rebind it later. Each bind builds a new pager
            // adapter.
            bannerHolder = (BannerViewHolder) holder;
            bannerHolder.bind();
        }
    }

    private void openBanner(DiscoveryBanner banner) {
        String content = banner.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // External banners go to whatever activity handles ACTION_VIEW for the content. If none
        // exists, the exception is logged and the tap does nothing.
        if (DiscoveryBanner.TYPE_EXTERNAL.equals(banner.getType())) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
            } catch (ActivityNotFoundException e) {
                MagicLog.warn(TAG, "no browser for " + content);
            }
        } else {
            // A video id (type 1) opens the video, a url (type 2) the web page.
            WebSchemeRouter.openUrl(content, fragmentHelper, false, "1");
        }
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {
        final ViewPager pager;

        BannerViewHolder(ViewPager pager) {
            super(pager);
            this.pager = pager;
        }

        void bind() {
            // The pager gets its own copy of the banners, so later changes to the list kept by
            // setBanners don't alter pages already shown. Null banners give an empty pager.
            pager.setAdapter(new BannerPagerAdapter(banners == null ? new ArrayList<DiscoveryBanner>() : new ArrayList<>(banners)));
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        private final List<DiscoveryBanner> pages;

        BannerPagerAdapter(List<DiscoveryBanner> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final DiscoveryBanner banner = pages.get(position);
            // Each page is a new ImageView added to the container and returned as the page's key.
            // isViewFromObject matches it by identity, and destroyItem removes it.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(banner.getTitle());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(banner);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (!TextUtils.isEmpty(banner.getCoverUrl())) {
                // The cover is requested at the inherited imageWidth by imageHeight through
                // ImageUrlBuilder. Without a cover URL the page stays blank but still opens the
                // banner on tap.
                loadImage(ImageUrlBuilder.sizedUrl(banner.getCoverUrl(), imageWidth, imageHeight), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
