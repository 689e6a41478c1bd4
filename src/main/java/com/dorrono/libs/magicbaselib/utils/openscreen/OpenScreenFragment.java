/*
 * Shows an opening cover screen while a circular progress ring counts down, then hands off to the
 * main screen through navigateToMain. When the view is created, the ring animates from the saved
 * progress up to its maximum. If the cover file is missing or the loaded info is disabled, the
 * animation is cancelled and navigation happens right away. Otherwise the cover image is loaded
 * from the local file, and skip, download, share and image clicks are handled here. navigateToMain
 * and share are protected hooks whose base versions only log and, for navigation, call the
 * parent's notifyReady.
 */
package com.dorrono.libs.magicbaselib.utils.openscreen;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.R;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.view.circular.CircleProgress;

import java.io.File;

import me.tangye.utils.async.resolver.SimpleResolver;

public class OpenScreenFragment extends BaseFragment implements Animator.AnimatorListener, View.OnClickListener {

    private OpenScreenInfo openScreenInfo;

    private CircleProgress progressBar;

    private ObjectAnimator progressAnimator;

    private int progress;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.setOrientation(1);

        setContentLayoutRes(R.layout.open_screen_layout);

        // A new fragment starts the ring at zero. onDestroyView later overwrites this with the
        // ring's reached progress, so a recreated view resumes from there.
        progress = 0;

        delegate.setPageName("Open Screen");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        delegate.setImmersiveMode(true);

        delegate.setNavigationAndFullscreen(true, true);

        final ImageView openImageView = (ImageView) view.findViewById(R.id.openImageView);

        this.openScreenInfo = OpenScreenUtil.loadInfo();

        progressBar = (CircleProgress) view.findViewById(R.id.openProgressBar);

        final int max = progressBar.getMaxProgress();

        // ObjectAnimator drives the "mainProgress" property through a setMainProgress(int) setter
        // on CircleProgress.
        progressAnimator = ObjectAnimator.ofInt(progressBar, "mainProgress", progress, max);

        // The duration in milliseconds equals the remaining progress units, so the ring always
        // moves one unit per millisecond. For example, a max of 3000 with a saved progress of 1200
        // gives an 1800 ms animation.
        progressAnimator.setDuration(max - progress);

        progressAnimator.addListener(this);

        progressAnimator.start();

        OpenScreenUtil.setDisabled(true);

        final File destFile = OpenScreenUtil.getCoverFile(openScreenInfo);

        if (!destFile.exists() || !openScreenInfo.isEnabled()) {
            // Navigation is posted to the view's queue, so it runs after onViewCreated returns
            // rather than during view creation.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Android's cancel() also fires onAnimationEnd, but the ring is not at max
                    // then, so that callback does not navigate a second time.
                    progressAnimator.cancel();
                    navigateToMain(null);
                }
            });

        } else {
            imageLoader.displayImage("file://" + destFile.getAbsolutePath(), openImageView);

            view.findViewById(R.id.skipLayout).setOnClickListener(this);

            view.findViewById(R.id.coverDownloadButton).setOnClickListener(this);

            view.findViewById(R.id.coverShareButton).setOnClickListener(this);

            view.findViewById(R.id.openImageView).setOnClickListener(this);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        delegate.setImmersiveMode(false);

        delegate.setNavigationAndFullscreen(false, false);

        if (getView() != null) {
            ImageView openImageView = (ImageView) getView().findViewById(R.id.openImageView);
            imageLoader.cancelDisplayTask(openImageView);
        }

        // The reached progress is kept for a later onViewCreated. Nulling progressBar before
        // cancel() matters: the onAnimationEnd that cancel triggers then sees null and does not
        // navigate from a destroyed view.
        progress = progressBar.getMainProgress();
        progressBar = null;

        progressAnimator.cancel();
        progressAnimator.removeListener(this);
        progressAnimator = null;

    }

    @Override
    protected boolean shouldHandleKeyboard() {
        return false;
    }

    /**
     * When the caller signals readiness, end() jumps the ring straight to max, and onAnimationEnd
     * performs the navigation. If the animator has already stopped, the fragment navigates
     * directly.
     */
    @Override
    public void notifyReady() {
        if (progressAnimator.isRunning()) {
            progressAnimator.end();
        } else {
            navigateToMain(null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.skipLayout) {

            if (progressAnimator.isRunning()) {
                progressAnimator.end();
            } else {
                navigateToMain(null);
            }
        } else if (view.getId() == R.id.coverDownloadButton) {

            // Export runs asynchronously, so the toast is shown only if the activity is still
            // attached when the promise resolves.
            OpenScreenUtil.exportCover(activity, openScreenInfo).then(new SimpleResolver<File, Void>() {
                @Override
                public Void resolve(File result) {
                    if (activity != null) {
                        Toast.makeText(activity, R.string.save_to_gallery_openscreen, Toast.LENGTH_SHORT).show();
                    }

                    return null;
                }


            });
        } else if (view.getId() == R.id.coverShareButton) {

            share(openScreenInfo);

        } else if (view.getId() == R.id.openImageView) {

            // Per OpenScreenInfo, an actionType of 1 means a click opens linkUrl. Any other value
            // ignores image clicks. Cancelling first stops the countdown from navigating again.
            if (openScreenInfo.getActionType() == 1) {
                progressAnimator.cancel();
                navigateToMain(openScreenInfo.getLinkUrl());
            }
        }
    }

    protected void navigateToMain(@Nullable String link) {
        MagicLog.debug(logTag, "Override这个方法,用于跳转逻辑");

        // This calls the parent's notifyReady, not this class's override, so navigation does not
        // loop back into the animator check.
        super.notifyReady();
    }

    protected void share(OpenScreenInfo openScreenInfo) {
        MagicLog.debug(logTag, "Override这个方法,用于分享");

    }


    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This callback runs for natural end, end() and cancel() alike. Requiring the ring to be
        // exactly at max limits navigation to the natural-end and end() cases.
        if (progressBar != null && progressBar.getMaxProgress() == progressBar.getMainProgress()) {

            navigateToMain(null);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
