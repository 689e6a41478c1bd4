/*
 * Extends the video row adapter with a header row for MagicTvHeader items. The header is a plain
 * ImageView: binding sets its height, loads its picture and may record the page address in the
 * static headerUrl. Every other item becomes a video row built by the superclass. A tap on the
 * header goes through openHeader, which sends type "3" to the system viewer and anything else to
 * WebSchemeRouter with the inherited pageContext.
 */
package com.dorrono.magicbox.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.magictv.MagicTvHeader;
import com.dorrono.libs.magicbaselib.utils.main.FragmentHelper;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;
import com.dorrono.magicbox.utils.ImageUrlBuilder;
import com.dorrono.magicbox.utils.WebSchemeRouter;

/**
 * MagicTV videos as video rows, under a header row (the list's first item, a MagicTvHeader) that
 * shows the channel's big picture.
 */
public class MagicTvAdapter extends DiscoveryVideoAdapter<VideoDetail> {
    private static final String TAG = "MagicTvAdapter";
    private static final int VIEW_TYPE_VIDEO = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * These are values of the header's type3. With "2" the content is recorded as headerUrl, with
     * "3" it opens outside the app, and any other value still goes through WebSchemeRouter.
     */
    private static final String HEADER_TYPE_URL = "2";
    private static final String HEADER_TYPE_EXTERNAL = "3";

    /**
     * The MagicTV channel page: the address of the last header whose link is a page. Video rows of
     * series "0" and the comment header's channel label open it.
     */
    public static String headerUrl;

    public MagicTvAdapter(Fragment fragment, FragmentHelper fragmentHelper) {
        super(fragment, fragmentHelper);
    }

    @Override
    public int getItemViewType(int position) {
        // The header row is found by the item's class, wherever it sits in items, not by its
        // position.
        return items.get(position) instanceof MagicTvHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_VIDEO;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // This is only the starting height: bind sets it again for each header.
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            return new HeaderViewHolder(imageView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bindOtherViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // The cast holds because a HeaderViewHolder is only created for VIEW_TYPE_HEADER,
            // which getItemViewType gives only to MagicTvHeader items.
            MagicTvHeader header = (MagicTvHeader) items.get(position);
            ((HeaderViewHolder) holder).bind(header);
            if (HEADER_TYPE_URL.equals(header.getType3()) && !TextUtils.isEmpty(header.getContent())) {
                // headerUrl is static, so it is shared by every instance and outlives the adapter.
                // A header of another type leaves the previous value in place.
                headerUrl = header.getContent();
            }
        }
    }

    private void openHeader(MagicTvHeader header) {
        String content = header.getContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // With type "3" the content goes to the system viewer, and a missing viewer is only
        // logged. Otherwise routing needs pageContext, and without it the tap does nothing.
        if (HEADER_TYPE_EXTERNAL.equals(header.getType3())) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(content)));
            } catch (ActivityNotFoundException e) {
                MagicLog.warn(TAG, "no browser for " + content);
            }
        } else if (pageContext != null) {
            // A video id opens the video, a url the web page.
            WebSchemeRouter.openUrl(content, pageContext, false, "14");
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imageView;
        MagicTvHeader header;

        HeaderViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
            // The holder is its own click listener, set once at creation. onClick reads the header
            // stored by the latest bind, so a recycled holder opens its current header.
            imageView.setOnClickListener(this);
        }

        void bind(MagicTvHeader header) {
            this.header = header;
            // Without a picture (no header configured) the row takes no space.
            boolean empty = TextUtils.isEmpty(header.getCoverUrl());
            // This changes the existing layout params in place. A later bind with a cover sets the
            // height back to itemHeight, and the row keeps its position in the list either way.
            itemView.getLayoutParams().height = empty ? 0 : itemHeight;
            imageView.setContentDescription(header.getTitle());
            if (!empty) {
                loadImage(ImageUrlBuilder.sizedUrl(header.getCoverUrl(), imageWidth, imageHeight), imageView);
            }
        }

        @Override
        public void onClick(View v) {
            // header is null until the first bind, so a tap before then is ignored.
            if (header != null) {
                openHeader(header);
            }
        }
    }
}
