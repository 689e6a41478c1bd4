/*
 * Carries the navigation and window state of one BaseFragment. It starts and pops fragments
 * through the activity's FragmentManager, passes request and result codes between them, and
 * applies orientation, system UI flags, immersive mode, brightness and status-bar icon tone to the
 * shared activity window. attach must run before most other methods, since nearly all of them go
 * through the stored activity or manager. Only the activity's current fragment may start or pop
 * fragments, and setters write to the window at once only while their fragment is current and has
 * a view; otherwise they store the value for onResume or refreshWindowState. The started and
 * resumed flags make repeated lifecycle calls run each fragment callback once.
 */
package com.dorrono.libs.magicbaselib.utils.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;

import com.meizu.flyme.blur.drawable.BlurDrawable;
import com.meizu.flyme.reflect.ActionBarProxy;
import com.meizu.flyme.reflect.StatusBarProxy;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.R;
import com.dorrono.libs.magicbaselib.utils.stats.PostStatsUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FragmentHelper {

    /**
     * These are the Bundle keys written by saveState and read back by restoreState and
     * restoreViewState; renaming one loses values saved under the old key.
     */
    private final static String KEY_REQUEST_CODE = "magicbox:saved_request_code";
    private final static String KEY_RESPONSE_CODE = "magicbox:saved_response_code";
    private final static String KEY_ORIENTATION = "magicbox:saved_orientation";
    private final static String KEY_MEIZU_STATUS_BAR = "magicbox:saved_meizu_status_bar";
    private final static String KEY_UI_OPTIONS = "magic:saved_ui_options";
    private final static String KEY_BRIGHTNESS = "magic:saved_brightness";
    private final static String KEY_STACK_INDEX = "magic:saved_stack_index";
    private final static String KEY_BACKGROUND_COLOR = "magic:saved_background_color";
    private final static String KEY_IMMERSIVE_MODE = "magic:saved_immersivemode";

    /**
     * These flags are added to the decor flags in immersive mode and stripped again when it ends.
     */
    @SuppressLint("InlinedApi")
    private final static int IMMERSIVE_UI_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    // no pending request
    private final static int NO_REQUEST_CODE = 4094;

    /**
     * Values for the orientation field, matched in applyOrientation. UNSPECIFIED, and any value
     * not listed there, leave the activity's orientation alone.
     */
    private final static int SCREEN_ORIENTATION_UNSPECIFIED = 0;
    private final static int SCREEN_ORIENTATION_PORTRAIT = 1;
    private final static int SCREEN_ORIENTATION_LANDSCAPE = 2;
    private final static int SCREEN_ORIENTATION_ANGLE = 3;
    private final static int SCREEN_ORIENTATION_DYNAMIC = 4;
    private final static int SCREEN_ORIENTATION_UNIVERSAL = 5;

    /**
     * These reflected members are cached once per process and shared by all helpers.
     */
    private static Method noteStateNotSavedMethod;
    private static Field animationListenerField;
    /**
     * Process-wide: the first failure in applyMiuiStatusBar sets this false, and that path is
     * skipped from then on.
     */
    private static boolean miuiDarkModeSupported = true;

    private final BaseFragment fragment;
    /**
     * responseCode is the request code the parent used to start this fragment. It is set by the
     * parent's doStartFragment and reported back in deliverResult.
     */
    private int orientation, responseCode;
    private int containerId;

    private String statsLabel;

    private boolean useHideTransaction;
    private boolean statusBarDarkIcon;
    /**
     * Kept only with hide transactions, where the fragment's view survives; see restoreViewState.
     */
    private View retainedView;

    private BaseActivity activity;
    private Context appContext;
    private FragmentManager fragmentManager;
    private Handler handler;
    private final String logTag;
    private int backgroundColor;
    private int resultCode;
    private Intent resultData;
    private MagicTitleBar contentHelper;
    private int requestCode;
    /**
     * Depth in the back stack. Each back-stack start gives the new fragment this value plus one,
     * and prepareView turns it into elevation.
     */
    private int stackIndex;
    /**
     * The desired system UI flags; they always include the activity's default flags, because
     * setUiOptions ORs them in.
     */
    private int uiOptions;
    private boolean immersiveMode;
    private float screenBrightness;
    /**
     * addedToBackStack records that this fragment put a later one on the back stack, and it is
     * cleared in onStart.
     */
    private boolean resumed, started, addedToBackStack;


    FragmentHelper(BaseFragment fragment) {
        this.fragment = fragment;
        requestCode = NO_REQUEST_CODE;
        orientation = SCREEN_ORIENTATION_UNSPECIFIED;
        // Bound to the constructing thread's looper; it runs the delayed status-bar update.
        handler = new Handler();
        // The default colour painted by prepareView; it is kept across saveState and restoreState.
        backgroundColor = 0xFFFEFEFE;
        // The hash code tells apart the log lines of helpers whose fragments share a logTag.
        this.logTag = fragment.logTag + "(" + hashCode() + ")";
    }

    void attach(BaseActivity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        fragmentManager = this.activity.getSupportFragmentManager();
        containerId = this.activity.getContainerId();
        // These are reset on every attach, so values set earlier are lost. uiOptions and
        // screenBrightness restart from the activity defaults and the current window.
        useHideTransaction = false;
        uiOptions = this.activity.getDefaultSystemUiFlags();
        immersiveMode = false;
        screenBrightness = this.activity.getWindow().getAttributes().screenBrightness;
        MagicLog.logCaller(logTag);
    }

    public void hideSoftInput() {
        // Does nothing when nothing has focus or the focused view is not attached to a window.
        View view = activity.getCurrentFocus();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager manager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInput(View view) {
        // Only a non-null, focusable view is handled, and it requests focus after the input method
        // call.
        if (view != null && view.isFocusable()) {
            InputMethodManager manager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            view.requestFocus();
        }
    }

    public void setStatsLabel(String statsLabel) {
        // onResume and performPause read the label to pair page start and end events, so it must
        // be set before onStart; afterwards this throws.
        if (started) {
            throw new IllegalStateException("should call UIHelper#enableStatsLabel() in BaseFragment#onCreate(Bundle)");
        }
        this.statsLabel = statsLabel;
    }

    public void setPageName(String pageName) {
        setStatsLabel(pageName);
    }

    public void setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @deprecated Use {@link #getContentHelper()} instead.
     */
    @Deprecated
    public MagicTitleBar obtainContentHelper() {
        // Created lazily once. Creation also hides the activity's ActionBar, so only the
        // MagicTitleBar shows.
        if (contentHelper == null) {
            contentHelper = new MagicTitleBar(this);
            // hide ActionBar
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        return contentHelper;
    }

    public MagicTitleBar getContentHelper() {
        // Same lazy creation as obtainContentHelper; every later call returns the same instance.
        if (contentHelper == null) {
            contentHelper = new MagicTitleBar(this);
            // hide ActionBar
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        return contentHelper;
    }

    public MagicTitleBar getTitleBar() {
        return getContentHelper();
    }

    /**
     * The bar shows while it has any flag (MagicTitleBar.updateBarVisibility), so hiding it clears
     * the flags, and showing a bar without flags gives it the back button.
     */
    public void setTitleBarVisible(boolean visible) {
        MagicTitleBar titleBar = getContentHelper();
        if (!visible) {
            titleBar.setFlags(0);
        } else if (!titleBar.hasFlag(~0)) {
            titleBar.setFlags(MagicTitleBar.FLAG_BACK);
        }
    }

    public boolean showFragment(BaseFragment fragment) {
        boolean success;
        // popBackStackImmediate finishes the pop before the next line asks the activity for its
        // current fragment, and that fragment then starts the new one.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            BaseFragment currentFragment = activity.getCurrentFragment();
            success = currentFragment.delegate.startFragment(fragment);
        } else {
            // With an empty back stack the new fragment replaces this one: no request code, no
            // back-stack entry, and a remove transaction.
            success = doStartFragment(fragment, NO_REQUEST_CODE, false, false);
        }
        return success;
    }

    public boolean startFragment(BaseFragment fragment) {
        return startFragmentWithBackStack(fragment, false);
    }

    public boolean pushFragment(BaseFragment fragment) {
        return startFragment(fragment);
    }

    public boolean startFragmentWithBackStack(BaseFragment fragment, boolean addToBackStack) {
        return startFragmentForResult(fragment, NO_REQUEST_CODE, addToBackStack);
    }

    public boolean startFragmentWithRequestCode(BaseFragment fragment, int requestCode) {
        return startFragmentForResult(fragment, requestCode, false);
    }

    public boolean startFragmentForResult(BaseFragment fragment, int requestCode, boolean addToBackStack) {
        // Passes true in the addToBackStack position, so every start through here gets a
        // back-stack entry. The caller's addToBackStack value lands in nonReplace, where true
        // hides this fragment instead of detaching it.
        return doStartFragment(fragment, requestCode, true, addToBackStack);
    }

    private boolean doStartFragment(BaseFragment fragment, int requestCode, boolean addToBackStack, boolean nonReplace) {
        // Returns false without touching any state if the target is already added, or if this
        // fragment is no longer the activity's current one.
        if (fragment.isAdded()) {
            return false;
        }
        if (activity == null || activity.getCurrentFragment() != this.fragment) {
            // 当前fragment已经不再显示，防止在onPause或销毁中启动新Fragment
            MagicLog.info("startFragment from " + this.fragment.logTag + " is prevented for concurrent issues");
            return false;
        }
        int backStackIndex = stackIndex;
        // The code is stored even when it is the no-request value, which clears an earlier pending
        // request. A real code is also given to the child as its responseCode, so the child's
        // deliverResult answers under that code.
        this.requestCode = requestCode;
        if (this.requestCode != NO_REQUEST_CODE) {
            fragment.delegate.responseCode = requestCode;
        }

        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Transitions are applied only while this fragment is resumed; otherwise every animation
        // is cleared.
        if (resumed) {
            this.fragment.applyTransition(trans, fragment, this.fragment);
        } else {
            FragmentAnimations.clearTransitions(trans, fragment, this.fragment);
            MagicLog.warn(logTag, "Fragment not resumed during transaction, so we should avoid any animation or transition");
        }

        // Hide keeps this fragment and its view in the manager, detach keeps the fragment but
        // destroys its view, and remove takes it out of the manager.
        if (useHideTransaction || nonReplace) {
            trans.hide(this.fragment);
            trans.add(containerId, fragment, fragment.logTag);
        } else {
            // 当前fragment不可见
            if (addToBackStack) {
                trans.detach(this.fragment);
            } else {
                trans.remove(this.fragment);
            }
            // 添加新的fragment
            trans.add(containerId, fragment, fragment.logTag);
        }

        // The entry is named with the child's logTag, which popFragment later pops to. For
        // example, from stackIndex 1 a back-stack start gives the child 2, while a start without
        // the back stack gives it 1.
        if (addToBackStack) {
            ++backStackIndex;
            // 保持backStack
            trans.addToBackStack(fragment.logTag);
            this.addedToBackStack = true;
        }

        // Checks the platform isResumed of this fragment, not the helper's flag. Once the fragment
        // is no longer resumed, the commit tolerates saved state instead of throwing.
        if (this.fragment.isResumed()) {
            trans.commit();
        } else {
            trans.commitAllowingStateLoss();
        }
        // Set right after commit, which is only scheduled, so the child's prepareView later sees
        // the new index.
        fragment.delegate.stackIndex = backStackIndex;
        activity.setCurrentFragment(fragment);
        // The child becomes current before this fragment pauses, so isActive is already false
        // during onFragmentPause.
        performPause();
        return true;
    }

    public int getStackIndex() {
        return stackIndex;
    }

    /**
     * @deprecated use {@link #popBackStack()} instead
     */
    @Deprecated
    public void popFragment() {
        // If the activity does not handle the pop, every entry down to and including the one named
        // with this fragment's logTag is popped. doStartFragment gave that name to the entry when
        // this fragment was started.
        if (!activity.popFragment(fragment)) {
            allowStateLoss();
            fragmentManager.popBackStackImmediate(fragment.logTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * pop top fragment
     *
     * @return true if the back stack was popped immediately;
     * false if this fragment is not the current one or nothing was popped
     * @see FragmentManager#popBackStackImmediate()
     */
    public boolean popBackStack() {
        // The keyboard is hidden even when the pop is refused.
        hideSoftInput();
        if (activity != null && activity.getCurrentFragment() == fragment) {
            allowStateLoss();
            return fragmentManager.popBackStackImmediate();
        }
        return false;
    }

    /**
     * Pops the back stack until target is the current fragment again or nothing is left to pop.
     * A null target (not in the stack) pops nothing.
     */
    public void popToFragment(BaseFragment target) {
        hideSoftInput();
        allowStateLoss();
        // Each pass needs a successful synchronous pop, so the loop runs at most once per
        // back-stack entry.
        while (target != null && activity.getCurrentFragment() != target && fragmentManager.popBackStackImmediate()) {
            MagicLog.debug(logTag, "popped towards " + target.logTag);
        }
    }

    public void setResultCode(int resultCode) {
        // Passing null clears any data set by an earlier setResult.
        setResult(resultCode, null);
    }

    /**
     * 启动Fragment时，返回对应的resultCode
     *
     * @param resultCode result code
     */
    public void setResult(int resultCode, Intent data) {
        // Locked together with the read in deliverResult, so a code and its data never come from
        // two different calls.
        synchronized (this) {
            this.resultCode = resultCode;
            this.resultData = data;
        }
    }

    /**
     * @deprecated use {@link #setStatusBarDarkIcon(boolean)} instead
     */
    @Deprecated
    public void setDarkStatusBar(boolean dark) {
        setStatusBarDarkIcon(dark);
    }

    /**
     * when true means the icon will be dark, default is false。
     */
    public void setStatusBarDarkIcon(boolean dark) {
        statusBarDarkIcon = dark;
        // Only the current fragment with a view writes to the window; otherwise the value waits
        // for onResume or refreshWindowState.
        if (fragment.getView() != null && isActive()) {
            scheduleStatusBarUpdate();
        }
    }

    /**
     * Use hide transaction when start new Fragment instead of detach transaction.
     * Default value is false.
     */
    @Deprecated
    public void setUseHideTransaction(boolean useHideTransaction) {
        this.useHideTransaction = useHideTransaction;
    }

    /**
     * @deprecated see {@link #setUseHideTransaction(boolean)}
     */
    @Deprecated
    public boolean isUseHideTransaction() {
        return this.useHideTransaction;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (fragment.getView() != null && isActive()) {
            applyOrientation();
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public void registerActivityCallback(BaseActivity.OrientationListener listener, boolean top) {
        activity.addOrientationListener(listener, top);

    }

    public void unregisterActivityCallback(BaseActivity.OrientationListener listener) {
        activity.removeOrientationListener(listener);
    }

    public void onPause() {
        fragment.restart();
    }

    /**
     * Goes back as the title bar's back button does.
     */
    public void goBack() {
        onPause();
    }

    public void setImmersiveMode(boolean immersiveMode) {
        this.immersiveMode = immersiveMode;
        if (fragment.getView() != null && isActive()) {
            applyImmersiveMode();
        }
    }

    /**
     * @param hideNavigation 隐藏导航栏
     * @param fullscreen     全屏，隐藏状态栏
     */
    public void setNavigationAndFullscreen(boolean hideNavigation, boolean fullscreen) {
        // Starts from the decor's live flags, not from the stored uiOptions. For example,
        // hideNavigation true with fullscreen false sets the hide-navigation bit, clears the
        // fullscreen bit and keeps every other bit. Below KitKat nothing changes.
        int systemUiFlags = getSystemUiFlags();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hideNavigation) {
                systemUiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
            } else {
                systemUiFlags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // show nav bar
            }
            if (fullscreen) {
                systemUiFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                systemUiFlags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            setUiOptions(systemUiFlags);
        }
    }

    public boolean isBlurSupported() {
        return BlurDrawable.sDrawBlurRectMethod != null;
    }

    public void setUiOptions(int uiOptions) {
        // The activity's default flags are ORed back in, so clearSystemUiFlag and
        // setNavigationAndFullscreen cannot remove a default flag.
        this.uiOptions = activity.getDefaultSystemUiFlags() | uiOptions;
        if (fragment.getView() != null && isActive()) {
            applyUiOptions();
        }
    }

    public void setScreenBrightness(float screenBrightness) {
        this.screenBrightness = screenBrightness;
        // Caps the value at 1.0 and maps every negative value to -1, the window value that sets no
        // override. For example, 1.4 becomes 1.0, -0.3 becomes -1.0, and 0.5 stays.
        if (this.screenBrightness > 1.0f) {
            this.screenBrightness = 1.0f;
        }
        if (this.screenBrightness < 0.0f) {
            this.screenBrightness = -1.0f;
        }
        if (fragment.getView() != null && isActive()) {
            applyScreenBrightness();
        }
    }

    public float getScreenBrightness() {
        // Uses the same clamp as the setter, because the field also takes unclamped values from
        // the window in attach and from restoreState.
        float b = screenBrightness > 1.0f ? 1.0f : screenBrightness;
        if (b < 0.0f) {
            b = -1.0f;
        }
        return b;
    }

    public int getSystemUiFlags() {
        // Reads the live decor view, so the result reflects flags set by any fragment, not only by
        // this helper.
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    public boolean hasSystemUiFlag(int uiFlag) {
        int curUiOptions = getSystemUiFlags();
        // True only when every bit of uiFlag is set.
        return (curUiOptions & uiFlag) == uiFlag;
    }

    public void addSystemUiFlag(int uiFlag) {
        int curUiOptions = getSystemUiFlags();
        curUiOptions |= uiFlag;
        setUiOptions(curUiOptions);
    }

    public void clearSystemUiFlag(int uiFlag) {
        int curUiOptions = getSystemUiFlags();
        curUiOptions &= ~uiFlag;
        setUiOptions(curUiOptions);
    }

    boolean isAddedToBackStack() {
        return addedToBackStack;
    }

    View getRetainedView() {
        return retainedView;
    }

    void restoreState(Bundle savedInstanceState) {
        MagicLog.logCaller(logTag);
        if (savedInstanceState != null) {
            // A missing key keeps the current value, except for responseCode, which falls back to
            // 0 because saveState writes it only when it is positive.
            orientation = savedInstanceState.getInt(KEY_ORIENTATION, orientation);
            responseCode = savedInstanceState.getInt(KEY_RESPONSE_CODE, 0);
            statusBarDarkIcon = savedInstanceState.getBoolean(KEY_MEIZU_STATUS_BAR, statusBarDarkIcon);
            uiOptions = savedInstanceState.getInt(KEY_UI_OPTIONS, uiOptions);
            immersiveMode = savedInstanceState.getBoolean(KEY_IMMERSIVE_MODE, immersiveMode);
            screenBrightness = savedInstanceState.getFloat(KEY_BRIGHTNESS, screenBrightness);
            stackIndex = savedInstanceState.getInt(KEY_STACK_INDEX, stackIndex);
            backgroundColor = savedInstanceState.getInt(KEY_BACKGROUND_COLOR, backgroundColor);
        }
    }

    void restoreViewState(Bundle savedViewState) {
        MagicLog.logCaller(logTag);
        // Only hide transactions keep the fragment's view alive, so only then is it stored for
        // reuse.
        if (useHideTransaction) {
            retainedView = fragment.getView();
        } else {
            // recreate view if we are using detach transaction
            retainedView = null;
        }
        if (savedViewState != null) {
            // The pending request code written by saveState is restored here with the view state,
            // not in restoreState.
            requestCode = savedViewState.getInt(KEY_REQUEST_CODE, NO_REQUEST_CODE);
        }
    }

    void dispatchPendingRequest() {
        // Delivers once: resetting the code makes a second call do nothing until a new request is
        // made.
        if (requestCode != NO_REQUEST_CODE) {
            activity.deliverResult(requestCode);
            requestCode = NO_REQUEST_CODE;
        }
    }

    void deliverResult() {
        MagicLog.logCaller(logTag);
        int responseCode, resultCode;
        Intent resultData;
        // All three are copied under the lock that setResult uses, so they form one consistent
        // set.
        synchronized (this) {
            responseCode = this.responseCode;
            resultCode = this.resultCode;
            resultData = this.resultData;
        }
        activity.setPendingResult(responseCode, resultCode, resultData);
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isActive() {
        // This is the single test behind every "apply only while current" check in this class.
        return activity.getCurrentFragment() == fragment;
    }

    void onStart() {
        // Hidden fragments are not started, and onResume also requires started, so a hidden
        // fragment never reaches resume through here.
        if (!started && !fragment.isHidden()) {
            MagicLog.logCaller(logTag);
            addedToBackStack = false;
            started = true;
            fragment.resetLifecycleFlag();
            fragment.onFragmentStart();
            fragment.checkSuperCalled("Start");
        }
    }

    void onResume() {
        if (!resumed && started && !fragment.isHidden()) {
            View view = fragment.getView();
            if (view != null) {
                final Animation animation = view.getAnimation();
                // A view that is still animating, for example during a fragment transition,
                // postpones resume until the animation ends.
                if (animation != null && !animation.hasEnded()) {
                    AnimationListener originListener = null;
                    AnimationListener listener;
                    try {
                        if (animationListenerField == null) {
                            // Animation has no getter for its listener, so the private field is
                            // read by reflection and cached statically. If that fails,
                            // originListener stays null and the earlier listener is replaced
                            // without being called.
                            animationListenerField = Animation.class.getDeclaredField("mListener");
                            animationListenerField.setAccessible(true);
                        }
                        originListener = (AnimationListener) animationListenerField.get(animation);
                    } catch (NoSuchFieldException e) {
                        MagicLog.error("No field with the name mListener is found in Animation class", e);
                    } catch (IllegalAccessException e) {
                        MagicLog.error("Cannot access Animation's mListener field", e);
                    }
                    listener = new ResumeAnimationListener(this, animation, originListener);
                    animation.setAnimationListener(listener);
                    // Returns without setting resumed, so the later onResume call from
                    // ResumeAnimationListener passes the guard.
                    return;
                }
            }
            MagicLog.logCaller(logTag);
            // Window state is applied before resumed is set and before the callback, so
            // onFragmentResume already sees the final window.
            if (!TextUtils.isEmpty(statsLabel)) {
                PostStatsUtil.getInstance().onPageStart(appContext, statsLabel);
            }
            applyImmersiveMode();
            applyScreenBrightness();
            scheduleStatusBarUpdate();
            resumed = true;
            // prepareView disables the view and performPause disables it again, so the view takes
            // input only while resumed.
            fragment.setViewEnabled(true);
            fragment.resetLifecycleFlag();
            fragment.onFragmentResume();

            fragment.checkSuperCalled("Resume");
        }
    }

    void performPause() {
        if (resumed) {
            MagicLog.logCaller(logTag);
            fragment.setViewEnabled(false);
            resumed = false;
            fragment.resetLifecycleFlag();
            fragment.onFragmentPause();
            fragment.checkSuperCalled("Pause");
            // Pairs with onPageStart in onResume, under the same label.
            if (!TextUtils.isEmpty(statsLabel)) {
                PostStatsUtil.getInstance().onPageEnd(appContext, statsLabel);
            }
        }
    }

    void onStop() {
        if (started) {
            MagicLog.logCaller(logTag);
            started = false;
            fragment.resetLifecycleFlag();
            fragment.onFragmentStop();
            fragment.checkSuperCalled("Stop");
        }
    }

    void onDestroyView() {
        MagicLog.logCaller(logTag);
        retainedView = null;
        // resultCode is kept; only the result data is dropped with the view.
        resultData = null;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        MagicLog.logCaller(logTag);
    }

    /**
     * @see Fragment#onSaveInstanceState(Bundle)
     */
    void saveState(Bundle outState) {
        MagicLog.logCaller(logTag);
        // The matching reads in restoreViewState and restoreState default to the no-request value
        // and to 0.
        if (requestCode != NO_REQUEST_CODE) {
            outState.putInt(KEY_REQUEST_CODE, requestCode);
        }
        if (responseCode > 0) {
            outState.putInt(KEY_RESPONSE_CODE, responseCode);
        }
        outState.putInt(KEY_ORIENTATION, orientation);
        outState.putBoolean(KEY_MEIZU_STATUS_BAR, statusBarDarkIcon);
        outState.putInt(KEY_UI_OPTIONS, uiOptions);
        outState.putBoolean(KEY_IMMERSIVE_MODE, immersiveMode);
        outState.putFloat(KEY_BRIGHTNESS, screenBrightness);
        outState.putInt(KEY_STACK_INDEX, stackIndex);
        outState.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
    }

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    View prepareView(@NonNull View view) {
        view.setEnabled(false);
        // For example, stackIndex 3 with the default step of 30 gives elevation 90, so deeper
        // fragments draw above the ones beneath them.
        ViewCompat.setElevation(view, stackIndex * FragmentAnimations.getElevationStep());
        view.setBackgroundColor(backgroundColor);
        return view;
    }

    /**
     * 应用默认的push动画
     *
     * @param ft       the following transaction
     * @param next     the following fragment
     * @param previous the current visible fragment
     */
    @Deprecated
    public void applyPushAnimation(FragmentTransaction ft, BaseFragment next, BaseFragment previous) {
        MagicLog.logCaller(logTag);
        FragmentAnimations.applyPushAnimations(ft, next, previous);
    }

    /**
     * 应用默认的模式转场动画
     *
     * @param ft       the following transaction
     * @param next     the following fragment
     * @param previous the current visible fragment
     */
    @Deprecated
    public void applyModalAnimation(FragmentTransaction ft, BaseFragment next, BaseFragment previous) {
        MagicLog.logCaller(logTag);
        FragmentAnimations.applyModalAnimations(ft, next, previous);
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        MagicLog.logCaller(logTag);
        fragment.dispatchActivityResult(requestCode, resultCode, data);

    }

    void refreshWindowState() {
        // Reapplies stored settings only while current. uiOptions reach the window through
        // applyImmersiveMode.
        if (isActive()) {
            applyOrientation();
            scheduleStatusBarUpdate();
            applyImmersiveMode();
            applyScreenBrightness();
        }
    }

    private void applyOrientation() {
        switch (this.orientation) {
            case SCREEN_ORIENTATION_PORTRAIT:
                activity.setPortrait();
                break;
            case SCREEN_ORIENTATION_LANDSCAPE:
                activity.setLandscape();
                break;
            case SCREEN_ORIENTATION_ANGLE:
                activity.lockOrientationByAngle();
                break;
            case SCREEN_ORIENTATION_DYNAMIC:
                activity.setSensorOrientation();
                break;
            case SCREEN_ORIENTATION_UNIVERSAL:
                activity.syncOrientationWithDisplay();
                break;
        }
    }

    private void scheduleStatusBarUpdate() {
        // Removing the pending run first keeps at most one delayed update queued. The update runs
        // now and again 200 ms later.
        handler.removeCallbacks(statusBarRunnable);
        statusBarRunnable.run();
        handler.postDelayed(statusBarRunnable, 200L);
    }

    private Runnable statusBarRunnable = new Runnable() {

        @Override
        public void run() {
            // Tries applyFlymeStatusBar, then applyMiuiStatusBar, then the platform
            // light-status-bar flag, and stops at the first that reports success.
            if (!applyFlymeStatusBar()) {
                if (!applyMiuiStatusBar()) {
                    applyLightStatusBarFlag();
                }
            }
        }
    };

    private boolean applyLightStatusBarFlag() {
        boolean applied = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Goes through addSystemUiFlag or clearSystemUiFlag, which store the result in
            // uiOptions but write to the window only while the fragment has a view and is current.
            if (statusBarDarkIcon) {
                // dark icon
                addSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                // light
                clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            applied = true;
        }
        return applied;
    }

    private boolean applyFlymeStatusBar() {
        boolean applied;
        // This path is taken when ActionBarProxy reports a smart bar or when the blur draw method
        // exists.
        if (ActionBarProxy.hasSmartBar() || isBlurSupported()) {
            StatusBarProxy.setStatusBarDarkIcon(activity.getWindow(), statusBarDarkIcon);
            applied = true;
        } else {
            applied = false;
        }
        return applied;
    }

    private boolean applyMiuiStatusBar() {
        boolean applied = false;
        if (miuiDarkModeSupported) {
            Window window = activity.getWindow();
            Class<? extends Window> clazz = window.getClass();
            try {
                // Any failure in this lookup chain, such as a missing class, field or method,
                // disables this path for the whole process.
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                // The last argument is the mask: the flag bit is set for dark icons and cleared
                // otherwise, and other extra flags stay unchanged.
                setExtraFlagsMethod.invoke(window, statusBarDarkIcon ? darkModeFlag : darkModeFlag & 0, darkModeFlag);
                applied = true;
            } catch (Exception e) {
                MagicLog.verbose(e.getMessage());
                miuiDarkModeSupported = false;
            }
        }
        return applied;
    }

    private void applyUiOptions() {
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }


    /**
     * Apply immersive mode if needed
     */
    private void applyImmersiveMode() {
        // Works on a copy, so the immersive bits never reach the uiOptions field, and turning
        // immersive mode off restores the stored flags.
        int uiOptions = this.uiOptions;
        if (immersiveMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                uiOptions |= IMMERSIVE_UI_FLAGS;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            // The container stops fitting system windows while immersive and fits them again when
            // immersive mode is turned off.
            activity.findViewById(R.id.fragment_container).setFitsSystemWindows(false);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                uiOptions &= ~IMMERSIVE_UI_FLAGS;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            activity.findViewById(R.id.fragment_container).setFitsSystemWindows(true);
        }
        // Default flags are ORed in last, so immersive mode cannot strip them.
        uiOptions |= activity.getDefaultSystemUiFlags();
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    private void applyScreenBrightness() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Skips setAttributes when the window already has this value.
        if (lp.screenBrightness != screenBrightness) {
            lp.screenBrightness = this.screenBrightness;
            activity.getWindow().setAttributes(lp);
        }
    }

    boolean hasWindowFlag(int flags) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // True only when all bits in flags are set.
        return (attrs.flags & flags) == flags;
    }

    boolean supportsTranslucentStatusBar() {
        // API 23 and up always counts as supported. API 19 to 22 counts only with the
        // translucent-status window flag set, and older versions never count.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
    }

    @NonNull
    View inflateContentView(int layoutResId, LayoutInflater inflater, ViewGroup parent) {
        // The content helper is created, and the ActionBar hidden, even when layoutResId is 0 and
        // the method then throws.
        contentHelper = getContentHelper();
        if (layoutResId != 0) {
            return contentHelper.createContainer(layoutResId, inflater, parent);
        } else {
            throw new IllegalArgumentException("dose not setContentView, because the resLayoutId is 0");
        }
    }

    void releaseContentHelper() {
        if (contentHelper != null) {
            // The field keeps its reference; only the removal is scheduled, 1000 ms later.
            contentHelper.scheduleRemoval(1000L);
        }
    }

    private void allowStateLoss() {
        MagicLog.warn("Need makeStateLossAllowed");
        if (fragmentManager != null) {
            try {
                if (noteStateNotSavedMethod == null) {
                    // getMethod finds public methods only. The Method is looked up on the first
                    // manager's class and reused by every helper.
                    noteStateNotSavedMethod = fragmentManager.getClass().getMethod("noteStateNotSaved");
                    noteStateNotSavedMethod.setAccessible(true);
                }
                if (noteStateNotSavedMethod != null) {
                    // This runs before the immediate pops in this class; any exception is only
                    // printed, and the pop goes ahead.
                    noteStateNotSavedMethod.invoke(fragmentManager);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    @Nullable
    public static FragmentHelper findHelper(Fragment fragment) {
        // Walks up the parent chain and returns the delegate of the nearest BaseFragment, which
        // may be the fragment itself; returns null when there is none.
        while (fragment != null) {
            if (fragment instanceof BaseFragment) {
                return ((BaseFragment) fragment).delegate;
            }
            fragment = fragment.getParentFragment();
        }
        return null;
    }


    /**
     * Forwards every callback to the animation's earlier listener and adds a deferred onResume
     * when the animation ends.
     */
    static class ResumeAnimationListener implements AnimationListener {
        private AnimationListener wrappedListener = null;
        private FragmentHelper helper = null;

        /**
         * This form keeps no earlier listener. With a null helper or animation, both constructors
         * leave the fields null.
         */
        public ResumeAnimationListener(FragmentHelper helper, Animation animation) {
            if (helper == null || animation == null) {
                return;
            }
            this.helper = helper;
        }

        public ResumeAnimationListener(FragmentHelper helper, Animation animation, AnimationListener listener) {
            if (helper == null || animation == null) {
                return;
            }
            this.wrappedListener = listener;
            this.helper = helper;
        }

        @CallSuper
        @Override
        public void onAnimationStart(Animation animation) {
            if (wrappedListener != null) {
                wrappedListener.onAnimationStart(animation);
            }
        }

        @CallSuper
        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting to the view lets this callback and the wrapped onAnimationEnd finish before
            // resume runs.
            if (helper.fragment.getView() != null) {
                // onResume should be called later
                helper.fragment.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        MagicLog.debug(helper.logTag, "animation end -> fragment resume (isResume=" + helper.isResumed() + ", isStarted=" + helper.isStarted() + ")");
                        // The guards in onResume make this do nothing if the fragment was resumed,
                        // stopped or hidden in the meantime.
                        helper.onResume();
                    }
                });
            }
            if (wrappedListener != null) {
                wrappedListener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (wrappedListener != null) {
                wrappedListener.onAnimationRepeat(animation);
            }
        }
    }
}
