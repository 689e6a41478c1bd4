/*
 * Builds and maintains the title bar that wraps a fragment's content, with back, close, title,
 * options, custom and secondary slots switched on by a bitmask of FLAG_ constants. createContainer
 * inflates the title layout, wires the buttons, gives the bar a blur background, applies every
 * stored setting through refreshAll and then inserts the content layout beneath the bar. Setters
 * only store their value until the root view exists, so settings made before createContainer take
 * effect when it runs. Showing and hiding the whole bar goes through a TitleBarAnimator, with the
 * target state kept in the bar's view tag. scheduleRemoval posts a DelayedRemover that detaches
 * the slot views and empties the root, and a later createContainer runs any pending remover at
 * once.
 */
package com.dorrono.libs.magicbaselib.utils.main;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.flyme.blur.drawable.BlurDrawable;
import com.dorrono.libs.log.DensityUtil;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.R;

import java.lang.ref.WeakReference;

/**
 * MagicBase中关于TitleBar操作的一个核心包装类。
 */
public class MagicTitleBar implements View.OnClickListener {
    public static final String LOG_TAG = "MagicTitleBar";

    /**
     * Each flag is a separate bit, so they combine with |; a flags value of 0 hides the whole bar.
     */
    public static final int FLAG_BACK = 0x01;
    public static final int FLAG_TITLE = 0x02;
    public static final int FLAG_TITLE_CENTERED = 0x04;
    public static final int FLAG_CUSTOM_VIEW = 0x08;
    public static final int FLAG_OPTIONS = 0x10;
    public static final int FLAG_SECONDARY = 0x20;
    public static final int FLAG_CLOSE = 0x40;

    private FragmentHelper delegate;
    private ViewGroup rootView;
    /**
     * The removal posted by scheduleRemoval, or null when none is waiting; DelayedRemover clears
     * it after it runs.
     */
    private DelayedRemover pendingRemover;

    private String title;
    /**
     * Supplies the options view; each factory caches the view it creates, so updateOptions can
     * detect an already-attached view.
     */
    private TitleBarOption optionsFactory;
    private View.OnClickListener optionsClickListener;
    private View.OnClickListener closeClickListener;
    /**
     * Defaults to FADE_ANIMATOR in the constructor; null makes visibility changes instant.
     */
    private TitleBarAnimator animator;

    private int flags = 0x0;
    /**
     * Application context, taken in createContainer and used for resources and dp conversion.
     */
    private Context appContext;
    private ViewGroup titleBarView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView closeButton;

    private View optionsView;
    private View customView;
    private View secondaryView;

    MagicTitleBar(FragmentHelper delegate) {
        this.delegate = delegate;
        animator = FADE_ANIMATOR;
    }

    /* ========================================
     * APIS
     * ======================================== */

    public void setFlags(int flags) {
        // Before the bar is inflated the flags are only stored; createContainer applies them
        // through refreshAll.
        this.flags = flags;
        if (this.titleBarView != null) {
            refreshAll();
        }
    }

    public void addFlag(int addon) {
        setFlags(this.flags | addon);
    }

    public void removeFlag(int remove) {
        setFlags(this.flags & (~remove));
    }

    public boolean hasFlag(int testing) {
        // True if any bit of testing is set, e.g. hasFlag(FLAG_BACK | FLAG_CLOSE) is true with
        // just FLAG_BACK.
        return (flags & testing) > 0;
    }

    public void setTitle(String title) {
        this.title = title;
        if (rootView != null) {
            updateTitle();
        }
    }

    /**
     * The listener goes on the options container, not on the option view itself.
     */
    public void setOptions(TitleBarOption optionsFactory, View.OnClickListener listener) {
        this.optionsFactory = optionsFactory;
        this.optionsClickListener = listener;
        if (rootView != null) {
            updateOptions();
        }
    }

    public void setAnimator(TitleBarAnimator animator) {
        // Only affects later visibility changes; an animation already running keeps its settings.
        this.animator = animator;
    }

    public void setCustomView(View view) {
        this.customView = view;
        if (rootView != null) {
            updateCustomView();
        }
    }

    public void setSecondaryView(View secondaryView){
        this.secondaryView = secondaryView;
        if(this.rootView != null){
            updateSecondaryView();
        }
    }

    @Deprecated
    public void setSecondaryViewLegacy(View secondView) {
        setSecondaryView(secondView);
    }

    /* ========================================
     * IMPLEMENTATION METHODS
     * ======================================== */

    private void inflateTitleBar(LayoutInflater inflater, ViewGroup parentContainer) {
        // Inflated with attachToRoot false, so parentContainer only supplies layout params and the
        // caller attaches the returned root.
        rootView = (ViewGroup) inflater.inflate(R.layout.main_with_magic_title, parentContainer, false);

        titleBarView = (ViewGroup) rootView.findViewById(R.id.fragment_title);

        titleView = (TextView) titleBarView.findViewById(R.id.fragment_title_textview);
        backButton = (ImageView) titleBarView.findViewById(R.id.fragment_title_back_btn);
        closeButton = (ImageView) titleBarView.findViewById(R.id.fragment_title_close_btn);
    }

    @NonNull
    ViewGroup createContainer(int id, LayoutInflater inflater, ViewGroup parentContainer) {
        // Any removal still waiting for the old root is run now rather than later, so its slot
        // views are detached before this call adds them to the new container.
        if(rootView != null) {
            MagicLog.debug(LOG_TAG, "getMagicTitleContainer with RemoveRunnable=" + pendingRemover);
            if (pendingRemover != null) {
                rootView.removeCallbacks(pendingRemover);
                pendingRemover.run();
                pendingRemover = null;
            }
        }

        // Must be set before refreshAll, which reads resources through it.
        appContext = inflater.getContext().getApplicationContext();
        // inflate main_with_magic_title.xml to get a layout
        inflateTitleBar(inflater, parentContainer);

        // Only the back button is handled by onClick; the close button gets the separate close
        // listener, which may still be null here.
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(closeClickListener);
        BlurDrawable drawable = new BlurDrawable();
        drawable.setBlurLevel(0.8f);
        titleBarView.setBackgroundDrawable(drawable);

        // initialize the container
        refreshAll();

        // inflate the content layout into it, below the title bar
        View currentContent = inflater.inflate(id, rootView, false);

        // Index 0 puts the content first among the root's children, so the title bar is drawn over
        // it.
        rootView.addView(currentContent, 0);

        return rootView;
    }

    void scheduleRemoval(long delayMillis) {
        if(rootView != null){
            if (pendingRemover != null) {
                rootView.removeCallbacks(pendingRemover);
            }
            // A new removal replaces any earlier one, so only the latest delay counts.
            pendingRemover = new DelayedRemover(this, rootView);
            rootView.postDelayed(pendingRemover, delayMillis);
        }
    }

    /**
     * Reapplies every setting; updatePadding and the slot updates dereference titleBarView, so
     * this is only called after inflation.
     */
    void refreshAll() {
        updateBarVisibility();
        updatePadding();
        updateBackButton();
        updateCloseButton();
        updateTitle();
        updateOptions();
        updateCustomView();
        this.updateSecondaryView();
    }

    private void updateBarVisibility() {
        if(titleBarView != null) {
            // The bar is hidden only when no flag at all is set; any single flag makes it visible.
            if (this.flags == 0x0) {
                animateVisibility(View.GONE);
            } else {
                animateVisibility(View.VISIBLE);
            }
        }
    }

    private void animateVisibility(final int desVisibility) {
        final View view = titleBarView;
        // A ViewState stored in the view's tag records the target visibility, which can differ
        // from the real one while an animation runs.
        final Object tag = view.getTag();
        ViewState state = null;
        if (tag != null && tag instanceof ViewState) {
            state = (ViewState) tag;
        }
        if (state == null) {
            state = new ViewState();
            state.visibility = view.getVisibility();
            view.setTag(state);
        }

        if (state.visibility != desVisibility) {
            // Going between INVISIBLE and GONE only records the new target; the view itself is
            // left as it is.
            if (state.visibility != View.VISIBLE && desVisibility != View.VISIBLE) {
                // Old: INVISIBLE / GONE
                // New: INVISIBLE / GONE, 无需动画
                state.visibility = desVisibility;
            } else {
                state.visibility = desVisibility;
                // A running animation is cancelled so two animations never fight over the same
                // view.
                if (state.runningAnimator != null) {
                    state.runningAnimator.cancel();
                }
                if (animator != null) {
                    state.runningAnimator = view.animate();
                    if (desVisibility == View.VISIBLE) {
                        animator.showAnimation(view, state.runningAnimator);
                    } else {
                        animator.hideAnimation(view, state.runningAnimator);
                    }
                    // The view is made visible at the start so a show animation can be seen, and
                    // is given the target visibility when the animation ends.
                    state.runningAnimator.setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(desVisibility);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                } else {
                    view.setVisibility(desVisibility);
                }
            }
        }
    }

    private static class ViewState {
        public ViewPropertyAnimator runningAnimator;
        public int visibility;
    }

    private void updatePadding() {
        // With a translucent status bar the top padding is status_bar_height, which moves the
        // bar's content below the status bar.
        if (!(delegate.supportsTranslucentStatusBar())){
            titleBarView.setPadding(0, 0, 0, 0);
        } else {
            titleBarView.setPadding(0, appContext.getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        }
    }

    private void updateBackButton() {
        setFlagVisibility(backButton, FLAG_BACK);
    }

    private void updateCloseButton() {
        setFlagVisibility(closeButton, FLAG_CLOSE);
    }

    private void updateTitle() {
        // For a centred title 15dp is the least padding used on each side.
        int defaultPadding = DensityUtil.dp2px(appContext, 15f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

        int rightPadding = 0;
        if (this.hasFlag(FLAG_OPTIONS)) {
            rightPadding = appContext.getResources().getDimensionPixelSize(R.dimen.title_height);
        }

        int leftPadding = 0;
        if (this.hasFlag(FLAG_BACK)) {
            leftPadding = appContext.getResources().getDimensionPixelSize(R.dimen.title_height);
        }

        // Back and close both sit on the left, so each adds one title_height, e.g. back + close +
        // options gives left 2H and right H.
        if(this.hasFlag(FLAG_CLOSE)){
            leftPadding += appContext.getResources().getDimensionPixelSize(R.dimen.title_height);
        }

        // If both title flags are set, the left-aligned form wins.
        if (this.hasFlag(FLAG_TITLE)) { // Alignment Left
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            titleView.setPadding(leftPadding, 0, rightPadding, 0);
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setLayoutParams(params);
        } else if (this.hasFlag(FLAG_TITLE_CENTERED)) { // Alignment Center
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            titleView.setGravity(Gravity.CENTER);
            // Both sides get the largest padding, e.g. left 2H and right H give 2H on each side,
            // which keeps the text centred over the whole bar.
            int max = Math.max(Math.max(leftPadding, rightPadding), defaultPadding);
            titleView.setPadding(max, 0, max, 0);
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setLayoutParams(params);
        } else {
            // INVISIBLE, not GONE, so the title keeps its place in the layout.
            titleView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateOptions() {
        ViewGroup optionsContainer = (ViewGroup) titleBarView.findViewById(R.id.fragment_title_options);
        if (hasFlag(FLAG_OPTIONS)) {
            // With FLAG_OPTIONS set but no factory, the container is left as it was.
            if (optionsFactory != null) {
                optionsContainer.setOnClickListener(optionsClickListener);

                optionsView = optionsFactory.createView(optionsContainer);
                // Factories return a cached view, so when it is already the first child nothing is
                // removed or re-added.
                if (optionsContainer.getChildAt(0) != optionsView) {
                    optionsContainer.removeAllViews();
                    // The option view mirrors the container's pressed and other states, since
                    // clicks are handled on the container.
                    optionsView.setDuplicateParentStateEnabled(true);
                    optionsContainer.addView(
                            optionsView,
                            new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    optionsContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            optionsContainer.removeAllViews();
            optionsContainer.setOnClickListener(null);
            optionsContainer.setVisibility(View.GONE);
        }
    }

    private void updateCustomView() {
        ViewGroup customContainer = (ViewGroup) titleBarView.findViewById(R.id.fragment_title_custom);
        if (hasFlag(FLAG_CUSTOM_VIEW)) {
            // With no custom view, or the same one already attached, the container is left as it
            // was.
            if (customView != null && customContainer.getChildAt(0) != customView) {
                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                customContainer.removeAllViews();
                customContainer.addView(customView, childParams);
                customContainer.setVisibility(View.VISIBLE);
            }
        } else {
            customContainer.removeAllViews();
            customContainer.setVisibility(View.GONE);
        }
    }

    private void updateSecondaryView() {
        ViewGroup secondaryContainer = (ViewGroup) titleBarView.findViewById(R.id.fragment_title_secondary_custom);

        if(hasFlag(FLAG_SECONDARY)){
            MagicLog.debug(LOG_TAG, "requestSecondaryCustomView has one secondary");
            // The same reuse check as for the custom slot: an already-attached secondary view is
            // not re-added.
            if(this.secondaryView != null && secondaryContainer.getChildAt(0) != this.secondaryView){
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                secondaryContainer.removeAllViews();
                secondaryContainer.addView(this.secondaryView, params);
                secondaryContainer.setVisibility(View.VISIBLE);
                MagicLog.debug(LOG_TAG, "the secondary view is added");
            }
        }else{
            secondaryContainer.removeAllViews();
            secondaryContainer.setVisibility(View.GONE);
        }
    }

    private void setFlagVisibility(View view, int conditionFlag) {
        if (hasFlag(conditionFlag)) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();
        // Only the back button calls this listener, and it passes the press to the delegate's
        // onPause.
        if (viewId == R.id.fragment_title_back_btn) {
            delegate.onPause();
        }
    }

    @Deprecated
    public void setCloseListenerLegacy(View.OnClickListener listener){
        setCloseClickListener(listener);
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
        // Before inflation the listener is only stored; createContainer attaches it to the new
        // close button.
        if(closeButton != null) {
            this.closeButton.setOnClickListener(closeClickListener);
        }
    }

    /* ========================================
     * HELPER METHODS AND CLASSES
     * ======================================== */

    public static abstract class TitleBarOption {
        /**
         * Called on every options update; returning the same instance each time lets updateOptions
         * skip re-adding it.
         */
        public abstract View createView(ViewGroup container);

        public static final TitleBarOption createIconOption(final int resId) {
            return new TitleBarOption() {
                private ImageView iconView;

                @Override
                public View createView(ViewGroup container) {
                    // The view is built once, with the first container's context, and reused on
                    // later calls.
                    if (iconView == null) {
                        iconView = new ImageView(container.getContext());
                        iconView.setImageResource(resId);
                        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    return iconView;
                }
            };
        }

        public static final TitleBarOption createTextOption(final String text) {
            return new TitleBarOption() {
                private TextView textView;

                @Override
                public View createView(ViewGroup container) {
                    if (textView == null) {
                        textView = new TextView(container.getContext());
                        textView.setText(text);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(12);
                        // Text is 12sp and opaque grey.
                        textView.setTextColor(0xFF666666);
                    }
                    return textView;
                }
            };
        }

        public static final TitleBarOption createMoreOption() {
            return new TitleBarOption() {
                private ImageView icon;

                @Override
                public View createView(ViewGroup container) {
                    if (icon == null) {
                        icon = new ImageView(container.getContext());
                        icon.setImageResource(R.drawable.titlebar_more);
                        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    return icon;
                }
            };
        }
    }

    public interface TitleBarAnimator {
        void showAnimation(View titleBar, ViewPropertyAnimator animator);

        void hideAnimation(View titleBar, ViewPropertyAnimator animator);
    }

    /**
     * Weak references let a posted removal run without keeping the title bar or its root alive.
     */
    private static class DelayedRemover implements Runnable {
        private final WeakReference<MagicTitleBar> titleBarRef;
        private final WeakReference<ViewGroup> containerRef;

        DelayedRemover(MagicTitleBar titleBar, ViewGroup container) {
            this.titleBarRef = new WeakReference<>(titleBar);
            this.containerRef = new WeakReference<>(container);
        }

        @Override
        public void run() {
            MagicLog.verbose(LOG_TAG, "MagicTitleContainer removeAllViews()");
            final MagicTitleBar titleBar = titleBarRef.get();
            final ViewGroup container = containerRef.get();
            if (titleBar != null) {
                // The check on pendingRemover makes the work happen once per scheduled removal,
                // whether it runs from the post or from createContainer.
                if (titleBar.pendingRemover != null && container != null) {
                    // detach child views
                    detachFromParent(titleBar.optionsView);
                    // The slot views are detached first so they can be added to a later container,
                    // because a view that still has a parent cannot be added to another.
                    detachFromParent(titleBar.customView);
                    detachFromParent(titleBar.secondaryView);
                    // clear fragment view
                    container.removeAllViews();

                    titleBar.pendingRemover = null;
                    MagicLog.debug(LOG_TAG, "detach child view now");
                }
            }
        }
    }

    /**
     * Returns true only when the view had a ViewGroup parent and was removed from it.
     */
    private static boolean detachFromParent(@Nullable View view) {
        if (view != null) {
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(view);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static final MagicTitleBar.TitleBarAnimator FADE_ANIMATOR = new MagicTitleBar.TitleBarAnimator() {
        @Override
        public void showAnimation(View titleBar, ViewPropertyAnimator animator) {
            // Fades in to full opacity over 200 ms.
            animator.setDuration(200).alpha(1);
        }

        @Override
        public void hideAnimation(View titleBar, ViewPropertyAnimator animator) {
            animator.setDuration(200).alpha(0);
        }
    };

    public static final MagicTitleBar.TitleBarAnimator SLIDE_ANIMATOR = new MagicTitleBar.TitleBarAnimator() {
        @Override
        public void showAnimation(View titleBar, ViewPropertyAnimator animator) {
            animator.setDuration(200).translationY(0).setInterpolator(new DecelerateInterpolator(1.5f));
        }

        @Override
        public void hideAnimation(View titleBar, ViewPropertyAnimator animator) {
            // Slides the bar up by its own height over 200 ms, e.g. a 168 px bar moves to
            // translationY -168; showing moves it back to 0.
            animator.setDuration(200).translationY(-titleBar.getHeight()).setInterpolator(new DecelerateInterpolator(1.5f));
        }
    };
}
