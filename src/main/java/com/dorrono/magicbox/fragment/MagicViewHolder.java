package com.dorrono.magicbox.fragment;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.dorrono.libs.views.MagicView;
import com.dorrono.magicbox.view.EllipsizeTextView;

/**
 * The views of one home card page. Holders are kept by page position while the page is in the
 * pager, so CardManager callbacks, which only know a position, can find the views to update.
 */
public class MagicViewHolder {

    private static final SparseArray<MagicViewHolder> holders = new SparseArray<>();

    public final int position;
    public final View itemView;

    public MagicView magicView;
    public ImageView coverView;
    public View waveView;
    public View playView;
    public View countdownLayout;
    public TextView countdownView;

    public View loadingLayout;
    public TextView loadingLabelView;
    public EllipsizeTextView loadingAnimView;
    public View noNetworkView;
    public View loadingRestartView;

    public View cardInfoLayout;
    public TextView titleView;
    public TextView labelView;
    public ImageView downloadStatusView;
    public TextView networkInfoView;
    public TextView speedInfoView;
    public View mobileDataDownloadView;

    public View likeView;
    public ImageView likeIconView;
    public TextView likeCountView;
    public View shareView;
    public TextView shareCountView;
    public View commentView;
    public TextView commentCountView;

    private MagicViewHolder(View itemView, int position) {
        this.itemView = itemView;
        this.position = position;
        magicView = (MagicView) itemView.findViewById(R.id.cardMagicView);
        coverView = (ImageView) itemView.findViewById(R.id.cardCoverView);
        waveView = itemView.findViewById(R.id.cardWaveView);
        playView = itemView.findViewById(R.id.cardPlayView);
        countdownLayout = itemView.findViewById(R.id.cardCountdownLayout);
        countdownView = (TextView) itemView.findViewById(R.id.cardCountdownView);

        loadingLayout = itemView.findViewById(R.id.cardLoadingLayout);
        loadingLabelView = (TextView) itemView.findViewById(R.id.cardLoadingLabelView);
        loadingAnimView = (EllipsizeTextView) itemView.findViewById(R.id.cardLoadingAnimView);
        noNetworkView = itemView.findViewById(R.id.cardNoNetworkView);
        loadingRestartView = itemView.findViewById(R.id.cardLoadingRestartView);

        cardInfoLayout = itemView.findViewById(R.id.cardInfoLayout);
        titleView = (TextView) itemView.findViewById(R.id.cardTitleView);
        labelView = (TextView) itemView.findViewById(R.id.cardLabelView);
        downloadStatusView = (ImageView) itemView.findViewById(R.id.cardDownloadStatusView);
        networkInfoView = (TextView) itemView.findViewById(R.id.cardNetworkInfoView);
        speedInfoView = (TextView) itemView.findViewById(R.id.cardSpeedInfoView);
        mobileDataDownloadView = itemView.findViewById(R.id.cardMobileDataDownloadView);

        likeView = itemView.findViewById(R.id.cardLikeView);
        likeIconView = (ImageView) itemView.findViewById(R.id.cardLikeIconView);
        likeCountView = (TextView) itemView.findViewById(R.id.cardLikeCountView);
        shareView = itemView.findViewById(R.id.cardShareView);
        shareCountView = (TextView) itemView.findViewById(R.id.cardShareCountView);
        commentView = itemView.findViewById(R.id.cardCommentView);
        commentCountView = (TextView) itemView.findViewById(R.id.cardCommentCountView);
    }

    /**
     * Binds the views of a page that enters the pager; a holder kept for the same position is
     * replaced.
     */
    public static MagicViewHolder create(View itemView, int position) {
        MagicViewHolder holder = new MagicViewHolder(itemView, position);
        holders.put(position, holder);
        return holder;
    }

    /**
     * Forgets the holder of a page that left the pager, unless the position holds another page.
     */
    public static void remove(int position, View itemView) {
        MagicViewHolder holder = holders.get(position);
        if (holder != null && holder.itemView == itemView) {
            holders.remove(position);
        }
    }

    public static void clear() {
        holders.clear();
    }

    /**
     * @return the holder of the page at this position, or null when no page is bound there
     */
    public static MagicViewHolder get(int position) {
        return holders.get(position);
    }

    public void setWaveVisible(boolean visible) {
        waveView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
