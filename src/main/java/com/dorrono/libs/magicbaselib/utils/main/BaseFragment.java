/*
 * Base fragment that hands its lifecycle to a FragmentHelper delegate and keeps the host
 * BaseActivity's current-fragment pointer on itself whenever it is created, builds its view or is
 * shown again. onCreateView takes a view retained by the delegate, or else inflates the layout
 * given to setContentLayoutRes, and returns whatever delegate.prepareView makes of it. Hide and
 * show are mapped onto the delegate's pause/stop and start/resume, so a hidden fragment is treated
 * like a stopped one. The onFragment* hooks set a flag that checkSuperCalled tests after
 * resetLifecycleFlag, and a global-layout listener turns the gap between the activity container
 * and this view into a keyboard height.
 */
package com.dorrono.libs.magicbaselib.utils.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.R;

public class BaseFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * Set in onAttach by a cast, so the host activity must be a BaseActivity; onCreate and later
     * methods rely on it being non-null.
     */
    protected BaseActivity activity;
    /**
     * Runtime class name, so each subclass logs under its own name.
     */
    public final String logTag = getClass().getSimpleName();
    protected FragmentManager fragmentManager;

    /**
     * Set by every base onFragment* hook and cleared by resetLifecycleFlag; checkSuperCalled
     * throws while it is false.
     */
    private boolean lifecycleCalled = false;
    /**
     * Set by markPendingResume, consumed by the next onFragmentResume and dropped by
     * onFragmentStop, so a stop in between cancels the pending notifyReady.
     */
    private boolean pendingResume;
    /**
     * Stays 0 until setContentLayoutRes is called; it is what the delegate inflates when no
     * retained view exists.
     */
    private int contentLayoutRes;
    /**
     * True when onCreateView reused a retained view; onActivityCreated passes its negation as
     * newCreated.
     */
    private boolean viewRecovered;
    protected final FragmentHelper delegate = new FragmentHelper(this);

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // A host that is not a BaseActivity fails here with ClassCastException.
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity captured in onAttach, which runs before onCreate.
        fragmentManager = activity.getSupportFragmentManager();
        activity.setCurrentFragment(this);

        delegate.attach(activity);
        delegate.setUseHideTransaction(false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // make sure the current fragment is always the top fragment.
        activity.setCurrentFragment(this);
        MagicLog.info(logTag, "onCreateView Current Fragment => " + getClass().getSimpleName());

        // State is restored and the window refreshed before the view is chosen, so the delegate's
        // retained view and flags are current.
        delegate.restoreState(savedInstanceState);
        delegate.refreshWindowState();

        // 1. 根据FragmentHelper是否保留缓存, 引入不同的ContentHolder
        // 2. Content层由子类指定layoutRes, 填充到MagicTitle里面去
        this.viewRecovered = false;
        // A non-null retained view skips inflation entirely, so contentLayoutRes is not used on
        // that path.
        View contentView = delegate.getRetainedView();
        if (contentView != null) {
            MagicLog.warn(logTag, "Fragment content view is recovered from retained cache, should be deprecated");
            viewRecovered = true;
        } else {
            contentView = delegate.inflateContentView(contentLayoutRes, inflater, container);
            MagicLog.verbose(logTag, "attach MagicTitleBar Container => " + contentView);
        }


        // The delegate may wrap or adjust the content view; its return value, not contentView,
        // becomes the fragment's root.
        return delegate.prepareView(contentView);
    }

    public void setViewEnabled(boolean enabled) {
        if (getView() != null) {
            getView().setEnabled(enabled);
        }
    }

    /**
     * 建议逐步弃用
     */
    @Deprecated
    public void onViewAttached(View view, Bundle savedInstanceState, boolean newCreated) {
        MagicLog.verbose(logTag, "onViewAttachedToActivity view=" + view + ", bundle=" + savedInstanceState + ", newCreated=" + newCreated);
    }

    /**
     * Not Recommended. Called when the hidden fragment is shown again.
     */
    @Deprecated
    public void onShown() {
        MagicLog.logCaller();
    }

    /**
     * Not Recommended. Called when the fragment gets hidden.
     */
    @Deprecated
    public void onHidden() {
        MagicLog.logCaller();
    }

    /**
     * restart this fragment when user re-enter this fragment
     */
    public void restart() {
        // Hides the soft input, then tries to become ready again through notifyReady.
        delegate.hideSoftInput();
        notifyReady();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // newCreated is false only when the view came from the retained cache.
        onViewAttached(getView(), savedInstanceState, !viewRecovered);
        delegate.restoreViewState(savedInstanceState);

        // Pending requests are dispatched only after view state is restored; the layout listener
        // added after this line is removed again in onDestroyView.
        delegate.dispatchPendingRequest();

        //add to notify properties of views and window changed.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Showing repeats the start, resume and dispatch steps of a normal start; hiding runs
        // pause then stop, so hidden fragments receive the same stop-side callbacks.
        if (!hidden) {
            // make the current fragment on the Top
            activity.setCurrentFragment(this);

            // refresh state
            delegate.refreshWindowState();

            // dispatch lifecycle callbacks
            delegate.onStart();
            delegate.onResume();
            onShown();

            // finally dispatch pending requests to a fragment (if exists)
            delegate.dispatchPendingRequest();
        } else {
            delegate.performPause();
            delegate.onStop();
            onHidden();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super.onDestroyView while getView() still returns the view the
        // listener was added to.
        getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDestroyView();
        delegate.deliverResult();
        delegate.releaseContentHelper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate's view teardown happens here in onDestroy, after the fragment itself is
        // destroyed, not in onDestroyView.
        delegate.onDestroyView();
    }

    /**
     * 须在onCreate中调用
     */
    public void setContentLayoutRes(int layoutResId) {
        // Once the delegate reports started, the layout can no longer change and an
        // IllegalStateException is thrown.
        if (delegate.isStarted()) {
            throw new IllegalStateException("setContentView方法应该在onCreate中调用");
        }
        this.contentLayoutRes = layoutResId;
    }

    @Deprecated
    public void setContentView(View view) {
        // Always throws; content must come from a layout resource.
        throw new UnsupportedOperationException("setContentView(View)已不被支持, 请使用layout.xml");
    }


    @Override
    public Context getContext() {
        return super.getContext();
    }

    public void popBackStackTo(String tag, boolean inclusive) {
        // With inclusive the entry named by tag is popped as well; with 0 the stack is popped down
        // to that entry and it stays.
        fragmentManager.popBackStack(tag, inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    public void notifyReady() {
        // onReady runs only when the activity's popFragment accepts this fragment.
        if (activity.popFragment(this)) {
            onReady();
        }
    }

    void markPendingResume() {
        pendingResume = true;
    }

    protected boolean shouldHandleKeyboard(){
        return true;
    }

    protected void onReady() {
        MagicLog.logCaller();
    }

    protected void applyTransition(FragmentTransaction ft, BaseFragment current, BaseFragment target) {
        FragmentAnimations.applyPushAnimations(ft, current, target);
    }

    protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @CallSuper
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Animation result = super.onCreateAnimation(transit, enter, nextAnim);
        final View view = getView();
        // Only for entering animations when a view exists and the API level is above KITKAT (19);
        // other cases return the superclass result untouched.
        if (enter && view != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) { // viewCreated
            // A fragment already on the back stack is re-entering, so the reenter and
            // shared-return transitions are used instead of enter ones.
            final boolean isReenter = delegate.isAddedToBackStack();
            Transition enterTransition = (Transition) (isReenter
                    ? getReenterTransition() : getEnterTransition());
            Transition sharedTransition = (Transition) (isReenter
                    ? getSharedElementReturnTransition() : getSharedElementEnterTransition());

            // If only one transition is set it fills in for the other, so a shared transition
            // alone still counts.
            if (enterTransition == null) {  // supports just one of them.
                enterTransition = sharedTransition;
            }

            if (enterTransition != null) {
                if (sharedTransition == null) {
                    sharedTransition = enterTransition;
                }
                // A no-op animation lasting as long as the longer transition holds the view; e.g.
                // enter 300 and shared 250 gives 300, while two unset durations (-1) fall back to
                // config_slideAnimTime.
                final Animation noAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.no_animation);
                final long transitionDuration = Math.max(
                        enterTransition.getDuration(),
                        sharedTransition.getDuration());
                noAnimation.setDuration(transitionDuration >= 0
                        ? transitionDuration
                        : getResources().getInteger(R.integer.config_slideAnimTime));
                view.startAnimation(noAnimation);
                MagicLog.debug(logTag, "make an delay resumed animation for transition");
            }
        }
        return result;
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        delegate.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.performPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    protected void onFragmentStart() {
        lifecycleCalled = true;
        MagicLog.debug(logTag, "onFragmentStart");
    }

    protected void onFragmentResume() {
        lifecycleCalled = true;
        MagicLog.debug(logTag, "onFragmentResume");
        // The flag is cleared first so one markPendingResume leads to at most one posted
        // notifyReady.
        if (pendingResume) {
            pendingResume = false;
            if (getView() != null) {
                // Posted to run after the current frame; it re-checks that the delegate is still
                // resumed, since a pause may arrive before it runs.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (delegate.isResumed()) {
                            notifyReady();
                        }
                    }
                });
            }
        }
    }

    protected void onFragmentPause() {
        lifecycleCalled = true;
        MagicLog.debug(logTag, "onFragmentPause");
    }

    protected void onFragmentStop() {
        lifecycleCalled = true;
        // A stop cancels a resume that was waiting to call notifyReady.
        pendingResume = false;
        MagicLog.debug(logTag, "onFragmentStop");
    }

    void resetLifecycleFlag() {
        lifecycleCalled = false;
    }

    /**
     * Throws unless some base onFragment* hook ran since the last resetLifecycleFlag; with method
     * "Resume" the message reads "...did not call through to super.onFragmentResume()".
     */
    void checkSuperCalled(String method) {
        if (!lifecycleCalled) {
            throw new RuntimeException("Fragment " + this + " did not call through to super.onFragment" + method + "()");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the delegate instead of the Fragment default.
        delegate.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    @CallSuper
    public void onGlobalLayout(){
        // 视图存在, 且父activity还存在, 且为竖屏
        if (getView() != null && getActivity() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The keyboard height is the container height minus this view's height, e.g. 1920 −
            // 1200 = 720; zero or a negative gap is reported as 0.
            int containerHeight = activity.container.getHeight();
            int viewHeight = getView().getHeight();
            int keyboardHeight = containerHeight - viewHeight;
            if(keyboardHeight <= 0){
                onKeyboardHeightChanged(0);
            } else {
                onKeyboardHeightChanged(keyboardHeight - 0);
            }
        }
    }

    /**
     * Called on every global layout in portrait, including repeated equal heights.
     */
    protected void onKeyboardHeightChanged(int keyboardHeight) {
            MagicLog.verbose("BaseActivity","onKeyboardHeightChanged to " +keyboardHeight);
        // 复写该方法以实现动态调整布局
    }


    public static final int MASK_ALL = 0xFFE;
    public static final int MODE_NONE = 0x0;

    @Deprecated
    public static final int MODE_SINGLE_LEGACY = 1;

    /**
     * Evaluates to 1 + (0 << 1) = 1, the same value as MODE_SINGLE_LEGACY; MODE_DOUBLE and
     * MODE_TRIPLE likewise equal their legacy values 2 and 3.
     */
    public static final int MODE_SINGLE = MODE_SINGLE_LEGACY + (MODE_NONE << 1);

    @Deprecated
    public static final int MODE_DOUBLE_LEGACY = 2;

    public static final int MODE_DOUBLE = MODE_DOUBLE_LEGACY;

    @Deprecated
    public static final int MODE_TRIPLE_LEGACY = 3;

    public static final int MODE_TRIPLE = MODE_TRIPLE_LEGACY;

    public static final int MODE_QUAD = 4;

    public static final int MODE_QUINT = 5;

    /**
     * The value -1 marks a float setting that was never given.
     */
    public static final float UNSET_VALUE = -1;
}
