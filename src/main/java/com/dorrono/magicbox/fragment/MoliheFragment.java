/*
 * Drives the home page card pager: CardManager reports each card's life cycle (ready, failed,
 * updated, bound, removed), and this code resets or fills that position's view holder, then syncs
 * the page-level buttons, background and status bar for the current page. Taps on like, share,
 * comment, play, delete, countdown and the delete tip are turned into CardManager, FavoriteManager
 * or download task calls plus stats events. Two pieces of state cross calls: darkCovers records
 * per position whether the extracted cover color is dark, and previewPosition records which card
 * was opened in the preview player so its result can be applied later. The CardManager listener
 * lives from onCreate to onDestroy, and the connectivity listener from onResume to onPause. A
 * promotional banner is loaded with Glide whenever the banner observer is re-run.
 */
package com.dorrono.magicbox.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalneno.magicbox.R;
import com.dorrono.android.lib.download.DownloadTask;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.category.CategoryItem;
import com.dorrono.libs.magicbaselib.utils.card.CardItem;
import com.dorrono.libs.magicbaselib.utils.option.OptionStore;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;
import com.dorrono.libs.magicbaselib.utils.storage.ConnectionUtils;
import com.dorrono.libs.magicbaselib.utils.storage.CountFormatter;
import com.dorrono.libs.magicbaselib.utils.user.FavoriteManager;
import com.dorrono.libs.magicbaselib.utils.view.dialog.ConfirmDialog;
import com.dorrono.magicbox.main.MainApp;
import com.dorrono.magicbox.utils.AdBannerManager;
import com.dorrono.magicbox.utils.AnalyticsUtil;
import com.dorrono.magicbox.utils.BitmapColorUtils;
import com.dorrono.magicbox.utils.CardManager;
import com.dorrono.magicbox.utils.DisplayFormatUtils;
import com.dorrono.magicbox.utils.ImageMaskTouchListener;
import com.dorrono.magicbox.utils.ImageTransitionUtil;
import com.dorrono.magicbox.utils.MagicOptions;
import com.dorrono.magicbox.utils.PressFilterHelper;
import com.dorrono.magicbox.utils.ShareLoginHelper;
import com.dorrono.magicbox.utils.WebSchemeRouter;
import com.dorrono.magicbox.videoplay.BaseVideoPlayFragment;
import com.dorrono.magicbox.videoplay.CardVideoPlayFragment;
import com.dorrono.magicbox.videoplay.DetailVideoPlayFragment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

/**
 * Fields such as frontPageFragment, deleteView, popTipView, backgroundView and the ad banner
 * views, and methods such as getCurrentPosition and skipCard, are inherited rather than declared
 * here.
 */
public class MoliheFragment extends MoliheAbstractFragment implements CardManager.CardListener {

    public final String logTag = "MoliheFragment";

    /**
     * One entry per card position, true when the dominant color taken from the blurred cover is
     * dark; the status bar then gets light icons. The length is fixed in onCreate from the card
     * count at that moment and is indexed by position everywhere.
     */
    private boolean[] darkCovers;
    /**
     * Position of the card last opened in the preview player with request code 1004;
     * handleDeleteResult reads it when that result arrives.
     */
    private int previewPosition;
    /**
     * On each connectivity change every card whose task does not match flag value 384 is rebound,
     * so the speed text, network label and mobile-data tip reflect the new connection.
     */
    private ConnectionUtils.ConnectivityListener networkListener = new ConnectionUtils.ConnectivityListener() {
        @Override
        public void onConnectivityChanged(Intent intent) {
            for (int i = 0; i < getPageCount(); i++) {
                CardManager.CardInfo card = CardManager.getCardInfo(i);
                // Positions without card info yet are skipped.
                if (card == null) continue;
                DownloadTask task = card.task;
                if (!task.hasFlag(384)) {
                    MoliheFragment.this.onCardBound(i, card);
                }
            }
        }
    };

    /**
     * Receives the banner from scheduleCoverLoad. A handled banner has its cover loaded by Glide
     * and the banner views are shown and wired only once the image is ready; an unhandled one
     * hides the banner view.
     */
    private AdBannerManager.BannerListener coverListener
            = new AdBannerManager.BannerListener() {
        @Override
        public void onBannerLoaded(final AdBannerManager.BannerInfo banner) {
            if (banner.isHandled()) {
                Glide.with(MoliheFragment.this).load(banner.getCover())
                        .listener(new RequestListener<String, GlideDrawable>() {

                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                             boolean isFirstResource) {
                                // Returning false leaves failure handling to Glide; the banner
                                // view's visibility is not touched.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                  boolean isFromMemoryCache, boolean isFirstResource) {
                                // The image can arrive after the fragment's view is gone;
                                // returning true tells Glide the result is consumed, so it is not
                                // set into the target.
                                if (getView() == null) {
                                    return true;
                                }

                                adBannerView.setVisibility(View.VISIBLE);
                                PressFilterHelper.addPressFilter(adBannerImage);
                                adBannerImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onStatusMessage(banner.getScheme());
                                    }
                                });
                                adBannerCloseView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The close button goes through onReload, which sets the
                                        // handled flag and runs the banner observer again.
                                        onReload();
                                    }
                                });

                                // The bounce runs only for a banner that reports it is not yet
                                // animated.
                                if (!banner.isAnimated()) {
                                    AdBannerManager.bounceView(adBannerView);
                                }

                                // Returning false lets Glide set the drawable into adBannerImage
                                // as usual.
                                return false;
                            }
                        })
                        .into(adBannerImage);
            } else {
                adBannerView.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanseState) {
        MagicLog.info(logTag, "MoliheFragment.onCreate MainApp.initialized = " + MainApp.isReady);
        super.onCreate(savedInstanseState);

        // From here until onDestroy sets it back to null, CardManager callbacks reach this
        // fragment.
        CardManager.setListener(this);
        // Sized from the current card count; callbacks below index it by position without growing
        // it.
        darkCovers = new boolean[getPageCount()];
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts observing the banner once the activity exists; onHiddenChanged repeats this after
        // the options reload.
        scheduleCoverLoad();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the page becomes visible again: restores the host's navigation and
        // fullscreen state, the status bar icon color of the current card and the buttons, then
        // reloads options before re-observing the banner.
        if (!hidden && frontPageFragment != null) {
            frontPageFragment.getHostActivity().setNavigationAndFullscreen(false, false);

            int currentPos = getCurrentPosition();
            // The range check keeps a position outside darkCovers from throwing.
            if (currentPos >= 0 && currentPos < darkCovers.length) {
                frontPageFragment.getHostActivity().setStatusBarDarkIcon(!darkCovers[currentPos]);
            }
            updateButtons();

            OptionStore.getInstance().loadOptions()
                    .then(new SimplePromiseResolver() {
                        @Override
                        public Object resolve(Object result) {
                            // Options load asynchronously, so the banner is only re-observed if
                            // the view still exists when they arrive.
                            if (getView() != null) {
                                scheduleCoverLoad();
                            }
                            return null;
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this no card callback reaches the destroyed fragment.
        CardManager.setListener(null);
        CardManager.clearDrawableCallbacks();
        MagicLog.info(logTag, "MoliheFragment.onDestroy");
    }

    @Override
    public void bindItemView(View itemView, int position) {
        // No view work happens here; the holder's contents are set by the CardListener callbacks
        // for this position.
        CardManager.displayCard(position);
    }

    @Override
    public int getPageCount() {
        // The page count follows CardManager, so pager positions, holder positions and darkCovers
        // indexes all share one numbering.
        return CardManager.getCardCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The connectivity listener is only active while the fragment is resumed; onPause removes
        // it.
        ConnectionUtils.addListener(networkListener);

        // Paired with onPageEnd in onPause under the same page name.
        PostStatsUtil.getInstance().onPageStart(getActivity(), "Home Page");
    }

    @Override
    public void onPause() {
        super.onPause();
        ConnectionUtils.removeListener(networkListener);

        PostStatsUtil.getInstance().onPageEnd(getActivity(), "Home Page");
    }

    /**
     * Puts the holder in its loading look: placeholder cover faded in over 50 ms, loading layout
     * shown, texts cleared, action buttons disabled, wave hidden. If the holder is not bound or
     * the fragment is detached only updateButtons runs.
     */
    @Override
    public void onCardReady(int position) {
        MagicLog.debug(logTag, "position(" + position + ")加载中...");

        MagicViewHolder viewHolder = MagicViewHolder.get(position);
        if (viewHolder != null && getActivity() != null) {

            // Removes any cover mask left from an earlier state of this position.
            ImageMaskTouchListener.applyMask(viewHolder.coverView, false);

            // 封面
            Drawable imageDrawable = getResources().getDrawable(R.mipmap.card_load_bg);
            fadeInImageTimed(viewHolder.coverView, 0, imageDrawable, 50);
            viewHolder.cardInfoLayout.setVisibility(View.GONE);
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
            viewHolder.countdownLayout.setVisibility(View.GONE);

            viewHolder.loadingLabelView.setText("正在找片子");
            viewHolder.noNetworkView.setVisibility(View.GONE);
            viewHolder.loadingAnimView.setEllipsizeText("");
            viewHolder.loadingRestartView.setVisibility(View.INVISIBLE);

            // The same grey stroke constant is used in every state where no cover color has been
            // extracted.
            viewHolder.magicView.setStrokeColor(0x7FCCCCCC);
            // false means the status bar uses dark icons while this position is current.
            darkCovers[position] = false;

            viewHolder.titleView.setText("");
            viewHolder.labelView.setText("");
            viewHolder.likeCountView.setText("");
            viewHolder.shareCountView.setText("");
            viewHolder.commentCountView.setText("");
            viewHolder.likeView.setEnabled(false);
            viewHolder.shareView.setEnabled(false);
            viewHolder.commentView.setEnabled(false);
            viewHolder.likeIconView.setEnabled(false);
            viewHolder.mobileDataDownloadView.setVisibility(View.GONE);

            viewHolder.setWaveVisible(false);
        }

        // Runs even without a holder, because the delete button, background and status bar of the
        // current page depend on card state.
        updateButtons();
    }

    /**
     * The failure look depends on connectivity: when connected, a retry label and restart view
     * reload just this position on tap; when offline, the no-network view and image are shown and
     * a background reload is queued with no tap needed.
     */
    @Override
    public void onCardFailed(final int position) {
        MagicLog.debug(logTag, "position(" + position + ")加载失败");

        MagicViewHolder viewHolder = MagicViewHolder.get(position);
        if (viewHolder != null && getActivity() != null) {
            viewHolder.cardInfoLayout.setVisibility(View.GONE);
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
            viewHolder.countdownLayout.setVisibility(View.GONE);

            Drawable imageDrawable;
            if (ConnectionUtils.isConnected()) {
                viewHolder.loadingLabelView.setText("出错了, 点击重试");
                viewHolder.noNetworkView.setVisibility(View.GONE);
                viewHolder.loadingAnimView.setEllipsizeText(null);
                viewHolder.loadingRestartView.setVisibility(View.VISIBLE);
                viewHolder.loadingRestartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // reloadCards takes an array; here it holds only this position.
                        CardManager.reloadCards(new int[]{position});
                    }
                });
                imageDrawable = getResources().getDrawable(R.mipmap.card_load_bg);
            } else {
                viewHolder.loadingLabelView.setText("");
                viewHolder.noNetworkView.setVisibility(View.VISIBLE);
                viewHolder.loadingAnimView.setEllipsizeText(null);
                viewHolder.loadingRestartView.setVisibility(View.INVISIBLE);
                imageDrawable = getResources().getDrawable(R.mipmap.card_no_network);
                CardManager.reloadCardInBackground(position);
            }

            ImageMaskTouchListener.applyMask(viewHolder.coverView, false);
            // 100 ms fade, twice the 50 ms used by the loading look.
            fadeInImageTimed(viewHolder.coverView, 0, imageDrawable, 100);

            viewHolder.magicView.setStrokeColor(0x7FCCCCCC);
            darkCovers[position] = false;

            viewHolder.titleView.setText("");
            viewHolder.labelView.setText("");
            viewHolder.likeCountView.setText("");
            viewHolder.shareCountView.setText("");
            viewHolder.commentCountView.setText("");
            viewHolder.likeView.setEnabled(false);
            viewHolder.shareView.setEnabled(false);
            viewHolder.commentView.setEnabled(false);
            viewHolder.likeIconView.setEnabled(false);
            viewHolder.mobileDataDownloadView.setVisibility(View.GONE);

            viewHolder.setWaveVisible(false);
        }

        updateButtons();
    }

    /**
     * Fills the holder from the loaded card: the cover fades in over the default 400 ms, the info
     * layout replaces the loading layout, counts go through CountFormatter and the like icon shows
     * the item's like state. Afterwards onCardBound draws the download overlay and updateButtons
     * syncs the page.
     */
    @Override
    public void onCardUpdated(final int position, CardManager.CardInfo info, boolean contentDirty) {
        MagicLog.debug(logTag, "position(" + position + ")加载成功");

        final MagicViewHolder viewHolder = MagicViewHolder.get(position);
        if (viewHolder != null && info != null && getActivity() != null) {

            Drawable imageDrawable = CardManager.getCoverDrawable(position);
            // The return value of the image transition decides below whether the cover color is
            // extracted.
            boolean animated = fadeInImage(viewHolder.coverView, 0, imageDrawable);

            viewHolder.cardInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.GONE);
            viewHolder.noNetworkView.setVisibility(View.GONE);

            viewHolder.titleView.setText(info.item.getTitle());
            viewHolder.likeCountView.setText(CountFormatter.formatCount(info.item.getLikeCount()));
            viewHolder.shareCountView.setText(CountFormatter.formatCount(info.item.getShareCount()));
            viewHolder.commentCountView.setText(CountFormatter.formatCount(info.item.getCommentCount()));
            viewHolder.likeView.setEnabled(true);
            viewHolder.shareView.setEnabled(true);
            viewHolder.commentView.setEnabled(true);
            viewHolder.likeIconView.setEnabled(true);
            viewHolder.likeIconView.setSelected(info.item.isLike());

            info.task.getLength();
            MagicLog.debug(logTag, "下载状态(" + position + ")" + info.task.getState());

            // Without a blur drawable the stroke goes back to grey and the cover counts as light.
            // A blur drawable that is not a BitmapDrawable, or a cover set without animation,
            // leaves stroke and darkCovers as they were.
            Drawable blurDrawable = CardManager.getBlurDrawable(position);
            if (blurDrawable == null) {
                viewHolder.magicView.setStrokeColor(0x7FCCCCCC);
                darkCovers[position] = false;
            } else if (animated && blurDrawable instanceof BitmapDrawable) {
                // Stroke color and status bar follow the blurred cover
                Bitmap blurBitmap = ((BitmapDrawable) blurDrawable).getBitmap();
                BitmapColorUtils.extractDominantColor(blurBitmap,
                        new BitmapColorUtils.ColorCallback() {
                            @Override
                            public void onColorExtracted(int id, int color) {
                                viewHolder.magicView.setStrokeColor(BitmapColorUtils.withAlpha(color, 143));
                                // Only the lowest byte of the color is tested against 0xff - 0x60
                                // = 0x9F (159). For example 0xFF336699 has low byte 0x99 = 153, so
                                // it counts as dark; 0xFFFFFFFF gives 255 and counts as light.
                                boolean dark = (color & 0xff) < 0xff - 0x60;
                                darkCovers[position] = dark;
                                // The color can arrive after the user has swiped, so the status
                                // bar changes only if this position is still current; otherwise
                                // the stored value is applied later by updateButtons or
                                // onHiddenChanged.
                                if (frontPageFragment != null
                                        && frontPageFragment.getHostActivity() != null
                                        && getCurrentPosition() == position) {
                                    frontPageFragment.getHostActivity().setStatusBarDarkIcon(!dark);
                                }
                            }
                        });
            }
        }

        // This runs even when the holder or info is missing; onCardBound repeats those checks
        // itself.
        onCardBound(position, info);

        updateButtons();
    }

    /**
     * Rebuilds the label line and the play, countdown or download overlay from the task's flags.
     * Called from onCardUpdated, onCardRemoved and the connectivity listener, so it must only read
     * state and can run any number of times.
     */
    @Override
    public void onCardBound(int position, CardManager.CardInfo info) {
        MagicViewHolder viewHolder = MagicViewHolder.get(position);
        if (viewHolder != null && info != null && getActivity() != null) {
            MagicLog.debug(logTag, "Task Updated(" + position + ")");

            DownloadTask item = info.task;

            // 影片标签
            String label = "";
            ArrayList<CategoryItem> categories = info.item.getTags();
            for (CategoryItem category : categories) {
                // Each tag becomes "#name# " with surrounding spaces trimmed; tags " a " and "b"
                // give "#a# #b# ".
                label += "#" + category.getName().trim() + "# ";
            }

            // 有标签时显示斜线间隔符
            label += categories.size() > 0 ? "/ " : "";
            label += DisplayFormatUtils.formatDuration(info.item.getDuration(), TimeUnit.SECONDS);
            label += " / ";
            MagicLog.debug("视频大小(" + position + "): " + item.getLength());
            label += DisplayFormatUtils.formatFileSizeValue(item.getLength());
            // Example: two tags give "#a# #b# / <duration> / <size>"; with no tags the line starts
            // directly with the duration.
            viewHolder.labelView.setText(label);

            // Flag 128 branch: speed and network readouts are hidden and the cover shows either
            // the play button under a light mask (0x30), or, while the card's timer runs, the
            // countdown under a darker mask (0x70).
            if (item.hasFlag(128)) {
                viewHolder.networkInfoView.setVisibility(View.INVISIBLE);
                viewHolder.speedInfoView.setVisibility(View.INVISIBLE);
                if (!info.timer.isRunning()) {
                    viewHolder.playView.setVisibility(View.VISIBLE);
                    viewHolder.countdownLayout.setVisibility(View.GONE);
                    ImageMaskTouchListener.setMaskWithAlpha(viewHolder.coverView, true, 0x30);
                } else {
                    viewHolder.playView.setVisibility(View.GONE);
                    viewHolder.countdownLayout.setVisibility(View.VISIBLE);
                    // Remaining milliseconds become whole seconds by integer division, so 4999 ms
                    // shows "4".
                    String second = (info.timer.getRemainingMillis() / 1000) + "";
                    viewHolder.countdownView.setText(second);
                    ImageMaskTouchListener.setMaskWithAlpha(viewHolder.coverView, true, 0x70);
                }
                viewHolder.mobileDataDownloadView.setVisibility(View.GONE);
                viewHolder.downloadStatusView.setVisibility(View.GONE);

                viewHolder.setWaveVisible(false);
            } else {
                viewHolder.countdownLayout.setVisibility(View.GONE);

                // Show wave once the length is known and the task has no error
                if (!item.hasFlag(256) && item.getLength() > 0) {
                    viewHolder.setWaveVisible(true);
                } else {
                    viewHolder.setWaveVisible(false);
                }

                viewHolder.playView.setVisibility(View.GONE);
                viewHolder.speedInfoView.setVisibility(View.VISIBLE);
                viewHolder.downloadStatusView.setVisibility(View.VISIBLE);

                // This branch turns the wave on again, overriding the choice made just above; it
                // also uses the lightest mask of the download branch (0x50).
                if (item.hasFlag(18)) {
                    viewHolder.downloadStatusView.setImageResource(R.drawable.card_downloading);
                    viewHolder.setWaveVisible(true);
                    ImageMaskTouchListener.setMaskWithAlpha(viewHolder.coverView, true, 0x50);
                } else if (item.hasFlag(256)) {
                    viewHolder.downloadStatusView.setImageResource(R.drawable.card_retry);
                    viewHolder.setWaveVisible(false);
                    ImageMaskTouchListener.setMaskWithAlpha(viewHolder.coverView, true, 0x70);
                } else {
                    viewHolder.downloadStatusView.setImageResource(R.drawable.card_pausing);
                    ImageMaskTouchListener.setMaskWithAlpha(viewHolder.coverView, true, 0x70);
                    viewHolder.setWaveVisible(false);
                }

                boolean onMobileNetwork = ConnectionUtils.isMobile();
                // The mobile-data tip shows only on a mobile connection when the task does not
                // have isMobileAllowed set. The same flag feeds the "network interrupted" text
                // below.
                boolean mobile = onMobileNetwork && !item.isMobileAllowed();
                if (mobile) {
                    viewHolder.mobileDataDownloadView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mobileDataDownloadView.setVisibility(View.GONE);
                }

                // speed is filled only under flag 2 and is appended to the progress text further
                // down.
                String speed = "";
                viewHolder.networkInfoView.setVisibility(View.VISIBLE);
                // The checks run in order and the first match wins. When none matches,
                // networkInfoView keeps whatever text the previous binding left.
                if (item.hasFlag(2)) { // 加载中
                    speed = DisplayFormatUtils.formatFileSize(item.getSpeed()) + "/s ";
                    viewHolder.networkInfoView.setText("");
                } else if (item.hasFlag(32)) { // 暂停中
                    viewHolder.networkInfoView.setText("已暂停");
                } else if (item.hasFlag(64)) { // 错误
                    viewHolder.networkInfoView.setText("出错了, 点击重试");
                } else if (item.hasFlag(4) && (!ConnectionUtils.isConnected() || mobile)) { // 网络中断
                    viewHolder.networkInfoView.setText("网络中断...");
                } else if (item.hasFlag(8)) {
                    viewHolder.networkInfoView.setText("等待中...");
                } else if (item.hasFlag(256)) {
                    viewHolder.networkInfoView.setText("");
                }

                String progress = "";
                // When flag value 272 does not match, the line shows network type, speed and
                // percent; otherwise it shows the flag 256 message or nothing.
                if (!item.hasFlag(272)) {
                    String network = "";
                    // Wi-Fi is checked first; any mobile connection is labelled 3G.
                    if (ConnectionUtils.isWifi()) {
                        network = "<b>WiFi</b> ";
                    } else if (ConnectionUtils.isMobile()) {
                        network = "<b>3G</b> ";
                    }
                    // The length check also keeps the percentage below from dividing by zero.
                    if (item.getLength() < 1) { // 未获取到长度信息
                        progress = network + " 0%";
                    } else {
                        // For example, a progress of 30 and a length of 120 give 30 * 100 / 120
                        // = 25%.
                        progress = network + speed + Math.round((item.getProgress() * 100) / item.getLength()) + "%";
                    }
                } else {
                    progress = item.hasFlag(256) ? "影片被吃掉了，换一个吧" : "";
                }

                // Html.fromHtml renders the bold tags around the network name.
                viewHolder.speedInfoView.setText(Html.fromHtml(progress));
            }
        }
    }

    /**
     * The result depends on the card's timer: a finished timer is cancelled, the countdown shows 0
     * and, unless skipCard returns true, the card is deleted and the position displayed again. An
     * unfinished timer is cancelled only if paused, and the card is rebound.
     */
    @Override
    public void onCardRemoved(int position) {
        CardManager.CardInfo info = CardManager.getCardInfo(position);
        if (info != null) {
            CardManager.CardTimer timer = info.timer;
            if (timer.isFinished()) {
                timer.cancel();

                MagicViewHolder holder = MagicViewHolder.get(position);
                if (holder != null) {
                    holder.countdownView.setText("0");
                }

                // 加载下一张封面
                if (!skipCard(position)) {
                    CardManager.deleteCard(position);
                    // displayCard follows deleteCard so the position is bound again after the
                    // removal.
                    CardManager.displayCard(position);
                }
            } else {
                if (timer.isPaused()) {
                    timer.cancel();
                }
                onCardBound(position, info);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateButtons();
    }

    @Override
    public void onCardsReady() {
        updateButtons();
    }

    /**
     * Syncs page-level controls to the current position: delete button, delete tip, like icon,
     * background fade and status bar icon color. Returns early without a view, since every control
     * it touches belongs to it.
     */
    private void updateButtons() {
        if (getView() == null) {
            return;
        }
        int position = getCurrentPosition();
        MagicViewHolder holder = MagicViewHolder.get(position);
        CardManager.CardInfo info = CardManager.getCardInfo(position);

        boolean popTip = CardManager.canShowDeleteTips();
        Drawable imageDrawable;
        // With no holder or card the background falls back to the solid 0xFFDDE4EA color, delete
        // is disabled and the tip is hidden even if CardManager would allow it.
        if (holder == null || info == null) {
            imageDrawable = new ColorDrawable(0xFFDDE4EA);
            deleteView.setEnabled(false);
            popTip = false;
        } else {
            // The blur drawable can be null here; it is passed on as is, with 0xFFDDE4EA as the
            // starting color of the fade.
            imageDrawable = CardManager.getBlurDrawable(position);

            // delete button
            deleteView.setEnabled(true);

            // like button
            boolean isLike = info.item.isLike();
            holder.likeIconView.setSelected(isLike);

            // check like status
            refreshLikeStatus(info);
        }

        // delete tips
        popTipView.setVisibility(popTip ? View.VISIBLE : View.GONE);

        // Default 400 ms fade.
        fadeInImage(backgroundView, 0xFFDDE4EA, imageDrawable);

        if (frontPageFragment != null && frontPageFragment.getHostActivity() != null) {
            // Dark icons are used unless the current cover is marked dark.
            frontPageFragment.getHostActivity().setStatusBarDarkIcon(!darkCovers[position]);
        }
    }

    /**
     * Asks FavoriteManager for the stored like state; when it differs from the item the item is
     * updated, and the icon only if a card equal to this one still sits at that position, because
     * the position may show another card by the time the answer arrives.
     */
    private void refreshLikeStatus(final CardManager.CardInfo info) {
        MagicLog.debug(logTag, "checkLikeStatus method called(" + info.position + ")");

        FavoriteManager manager = FavoriteManager.getInstance();
        manager.isLikedAsync(info.videoId)
                .then(new SimpleResolver<Boolean, Void>() {
                    @Override
                    public Void resolve(Boolean liked) {
                        MagicLog.debug(logTag, "Card Like Status(" + info.position + "): " + liked);
                        boolean isLike = info.item.isLike();
                        if (isLike != liked) {
                            info.item.setLike(liked);

                            MagicViewHolder holder = MagicViewHolder.get(info.position);
                            CardManager.CardInfo currInfo = CardManager.getCardInfo(info.position);
                            if (holder != null && currInfo != null && currInfo.equals(info)) {
                                holder.likeIconView.setSelected(liked);
                            }
                        }
                        return null;
                    }
                });
    }

    @Override
    public void onProgressChanged(final int position, int oldState, int state) {
        // Only logs; the visible download state is drawn by onCardBound.
        MagicLog.debug("Molihe", "StatusChanged position=" + position
                + "(" + oldState + "=>" + state + ")");
    }

    /**
     * Default 400 ms fade. Both helpers return what ImageTransitionUtil returns, which
     * onCardUpdated uses to decide on color extraction.
     */
    protected static boolean fadeInImage(ImageView imageView, int fromColor, Drawable drawable) {
        return fadeInImageTimed(imageView, fromColor, drawable, 400);
    }

    protected static boolean fadeInImageTimed(ImageView imageView, int fromColor,
                                              Drawable drawable, int duration) {
        return ImageTransitionUtil.setImageWithTransition(imageView, fromColor, drawable,
                duration);
    }

    /**
     * Besides the detail call this cancels the auto-delete countdown through onCountdownClick, so
     * Home_CancelAutoDelete is also reported. The comment event is reported even when no card is
     * at the position.
     */
    @Override
    public void onCommentClick(int position) {
        CardManager.CardInfo info = CardManager.getCardInfo(position);
        if (info != null) {
            openDetail(info);
            onCountdownClick(position);
        }

        PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Comment");
    }

    @Override
    public void onShareClick(int position) {
        CardManager.CardInfo info = CardManager.getCardInfo(position);
        if (info != null) {
            CardItem item = info.item;
            ShareLoginHelper.share(getActivity(), ShareLoginHelper.createShareBody(item), false, false,
                    "card", item.getVideoId(), item.getSeriesTag());
        }

        PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Share");
    }

    /**
     * The toggle shows at once: item and icon change first, then FavoriteManager.setLike gets null
     * as its last argument and nothing here waits for its outcome. reportLike sends "0" for both
     * like and unlike.
     */
    @Override
    public void onLikeClick(int position) {
        CardManager.CardInfo info = CardManager.getCardInfo(position);
        if (info != null) {
            CardItem item = info.item;

            MagicViewHolder holder = MagicViewHolder.get(position);
            boolean like = !item.isLike();
            item.setLike(like);

            if (holder != null) {
                holder.likeIconView.setSelected(like);
            }
            FavoriteManager.getInstance().setLike(item.getVideoId(), like, null);

            PostStatsUtil.getInstance().reportLike(item.getVideoId(), "0");

            if (like) {
                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Like");
            } else {
                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_CancelLike");
            }

            new AnalyticsUtil.EventReporter("喜欢")
                    .withKeys("影片id", "影片名", "影片分类", "来源")
                    .withValues(item.getVideoId(), item.getTitle(), item.getSeriesTag(), "首页")
                    .send();
        }
    }

    /**
     * Acts on the task state: 2 and 8 pause, 4 starts or first asks for mobile-data consent, 32
     * and 64 resume, 128 opens the preview player, 256 skips the card; other states do nothing. A
     * missing card returns before any stats event.
     */
    @Override
    public void onPlayClick(int position) {
        CardManager.CardInfo cardItem = CardManager.getCardInfo(position);
        if (cardItem == null) return;
        final DownloadTask task = cardItem.task;
        switch (task.getState()) {
            case 2:
            case 8:
                task.pause();
                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Pause");
                break;
            case 4: {
                // Ask before downloading over mobile data
                if (ConnectionUtils.isMobile() && !task.isMobileAllowed()) {
                    ConfirmDialog.create(getContext())
                            .setTitle("确认使用流量获取影片？")
                            .setNegativeText("取消")
                            .setPositiveText("确定")
                            .setListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The positive button sets isMobileAllowed and reports the
                                    // event; task.start() is not called on this path.
                                    task.setMobileAllowed(true);
                                    PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Download3G");
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            }).show();
                } else {
                    task.start();
                }
                // Home_Reload is reported for state 4 whether the dialog was shown, confirmed or
                // not shown at all.
                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Reload");
                break;
            }
            case 32:
            case 64: // 继续
                task.start();
                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Continue");
                break;
            case 128: // 预览
                final BaseVideoPlayFragment playFragment = new CardVideoPlayFragment();
                Bundle args = new Bundle();
                // The preview plays the card's file on storage; the cover URL and the item's own
                // data go along in the same bundle.
                String filePath = CardManager.getCardViewFile(cardItem.item).getAbsolutePath();
                args.putString("video_id", cardItem.item.getVideoId());
                args.putString("video_file_url", filePath);
                args.putInt("video_type", 1);
                args.putString("video_where_from", "0");
                args.putString("video_cover_url", cardItem.item.getCoverUrl());

                playFragment.writeVideoToBundle(cardItem.item, args);
                playFragment.setArguments(args);
                // Stored so handleDeleteResult knows which card the 1004 result belongs to.
                previewPosition = position;
                frontPageFragment.getHostActivity().startFragmentWithRequestCode(playFragment, 1004);

                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Play");
                break;
            case 256:
                skipCard(position);
                break;
            default:
                break;
        }
    }

    /**
     * Deletes right away and disables the delete button only when the deleted card is the one on
     * screen; a later updateButtons call re-enables it.
     */
    @Override
    public void onDeleteStarted(int position) {
        CardManager.deleteCard(position);
        int currPos = getCurrentPosition();
        if (currPos == position) {
            deleteView.setEnabled(false);
        }

        PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_Delete");
    }

    @Override
    public void onCountdownClick(int position) {
        // false turns the countdown delete off for this position; handleDeleteResult passes true
        // to turn it on.
        CardManager.setCountdownDelete(position, false);

        PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_CancelAutoDelete");
    }

    @Override
    public void onPopTipClick() {
        CardManager.disableDeleteTips();
        // updateButtons re-reads canShowDeleteTips, so the tip view is refreshed at once.
        updateButtons();
    }

    @Override
    public void onStatusMessage(@NonNull String scheme) {
        // Opens the banner's scheme in the host activity; reached from a banner tap.
        WebSchemeRouter.openUrl(scheme, frontPageFragment.getHostActivity(), false, "0");
    }

    @Override
    public void onReload() {
        // Sets the AdBannerManager handled flag, then runs the banner observer again; the banner
        // close button calls this.
        AdBannerManager.getInstance().setHandled(true);
        scheduleCoverLoad();
    }

    private void openDetail(@NonNull final CardManager.CardInfo info) {
        Bundle args = DetailVideoPlayFragment.createArguments(this, info.item, true, "0");
        if (info.task != null && info.task.getState() == 128) {
            args.putString("video_file_url", CardManager.getCardViewFile(info.item).getAbsolutePath());
        }
    }

    private void scheduleCoverLoad() {
        // Every banner load goes through here: MagicOptions delivers the banner to coverListener.
        MagicOptions.observeActivityCard(coverListener);
    }

    /**
     * Applies the result of the preview started in onPlayClick. It needs request code 1004 and a
     * non-null intent; a delete_video extra of true turns countdown delete on for previewPosition,
     * and a missing extra counts as false.
     */
    public void handleDeleteResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1004 && data != null) {
            boolean delete = data.getBooleanExtra("delete_video", false);
            if (delete) {
                CardManager.setCountdownDelete(previewPosition, true);
                PostStatsUtil.getInstance().reportEvent(getActivity(), "Home_DeleteWhenAutoDelete");
            }
        }
    }
}
