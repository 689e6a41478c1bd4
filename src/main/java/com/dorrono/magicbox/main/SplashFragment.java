/*
 * Holds the launch screen until app initialization has settled, then picks the first real page.
 * onResume navigates at once when the static isInitialized flag is set; otherwise it calls
 * startLaunchFlow. That method races two promises: one waits for both the MainApp init promise and
 * a 3-second timer, the other has its locker stored so notifyReady can reject it. Whichever
 * settles first reaches navigateAfterSplash, which shows the guide, the open screen or the front
 * page on success and calls the base notifyReady otherwise. Static display-size helpers pad the
 * layout by the system bar size.
 */
package com.dorrono.magicbox.main;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.zalneno.magicbox.R;
import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.magicbaselib.utils.main.MagicTitleBar;
import com.dorrono.libs.magicbaselib.utils.openscreen.OpenScreenUtil;
import com.dorrono.libs.magicbaselib.utils.storage.CollectionUtils;
import com.dorrono.libs.magicbaselib.utils.view.toast.CustomToast;

import java.lang.reflect.InvocationTargetException;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

public class SplashFragment extends BaseFragment {
    /**
     * Static, so these outlive any single instance: once isInitialized is true, a later instance
     * skips the flow, and errorMessage records an init failure.
     */
    public static boolean isInitialized = false;
    public static String errorMessage = null;
    /**
     * Non-null while a launch flow is pending. It blocks a second flow from starting and lets
     * notifyReady cut the current one short.
     */
    private Promise.Locker<Void> initLocker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.getContentHelper().setFlags(MagicTitleBar.FLAG_BACK);
        delegate.setTitleBarVisible(true);
        setContentLayoutRes(R.layout.fragment_splash);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final View root = view.findViewById(R.id.splash_root);
        Point point = getContentSize(getContext());
        // A display narrower than the real screen means the bar sits at the side, so no top
        // padding is added. Otherwise the top padding is the height from getContentSize: a
        // 1080x1794 display on a real 1080x1920 screen gives 126.
        boolean sideBar = getDisplaySize(getContext()).x < getRealDisplaySize(getContext()).x;
        root.setPadding(0, sideBar ? 0 : point.y, 0, 0);
    }

    private void startLaunchFlow() {
        if (initLocker != null) {
            MagicLog.debug(logTag, "mLocker is not null");
            return;
        }
        // Resolves after 3000 ms and only logs when init has neither finished nor failed by then.
        // Because it is paired with init in Promise.all, it also keeps the splash up for at least
        // 3 seconds.
        final Promise<Void> timeout = Promise.timeout(3000L, null).then(new SimpleResolver<Void, Void>() {
            @Override
            public Void resolve(Void input) {
                if (!isInitialized && errorMessage == null) {
                    MagicLog.warn("初始化未在3秒内完成");

                    if (isVisible()) {
                        MagicLog.warn("启动有点慢 > <");
                    }
                }
                return null;
            }
        });
        final Promise<Void> init = MainApp.getInitPromise().then(new DirectResolver<Object, Void>() {
            @Override
            public Void resolve(Object input) {
                MagicLog.warn("初始化终于完成了");
                isInitialized = true;
                return null;
            }

            @Override
            public Void reject(Exception exception) {
                // On failure the message is recorded and a toast is shown if the fragment is
                // visible. The exception is then handed to Promise.throwException rather than
                // resolved normally.
                errorMessage = "启动错误(" + exception.getMessage() + ")";
                MagicLog.warn(errorMessage);

                if (isVisible()) {
                    CustomToast.makeText(SplashFragment.this.activity, "启动出错了 > <").setIcon(CustomToast.ICON_SAD).show();
                }
                Promise.throwException(exception);
                return null;
            }
        });
        final Promise<Void> holdOnFlow =
            Promise.make(new Promise.DirectFunction<Void>() {
                @Override
                public void run(Promise.Locker<Void> locker) {
                    initLocker = locker;
                }
            });

        Promise.race(CollectionUtils.newArrayList(
            Promise.all(CollectionUtils.newArrayList(init, timeout)),
            holdOnFlow
        )).then(new DirectResolver<Object, Void>() {

            @Override
            public Void resolve(Object singleValue) {
                navigateAfterSplash(true);
                return null;
            }

            @Override
            public Void reject(Exception exception) {
                // InterruptedException comes from notifyReady rejecting the locker; any other
                // exception's message is toasted. Both paths call navigateAfterSplash(false).
                if (exception instanceof InterruptedException) {
                    MagicLog.verbose("先返回了");
                } else {
                    CustomToast.makeText(activity, exception.getMessage()).show();
                }
                navigateAfterSplash(false);
                return null;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isInitialized) {
            navigateAfterSplash(true);
        } else {
            startLaunchFlow();
        }
    }

    @Override
    public void notifyReady() {
        // While a flow is pending, this rejects the race with an InterruptedException instead of
        // leaving directly; navigateAfterSplash(false) then calls the base notifyReady. With no
        // pending flow, the call does nothing.
        if (initLocker != null) {
            initLocker.reject(new InterruptedException("onBackPressed"));
        }
    }

    private void navigateAfterSplash(boolean isInitComplete) {
        MagicLog.logCaller();

        // A result that arrives while the fragment is paused is dropped. The next onResume
        // navigates if isInitialized was set in the meantime, or else starts the flow again.
        if (getActivity() == null || !isResumed()) {
            // Clearing the locker lets the next onResume start a fresh flow.
            initLocker = null;
            return;
        }

        // The order of checks decides the first page: the guide when GuideFragment.shouldShowGuide
        // holds, else the open screen when OpenScreenUtil.shouldShow holds, else the front page.
        if (isInitComplete) {
            // 根据是否展示Guide选择进入的下一页
            if (GuideFragment.shouldShowGuide(activity)) {
                GuideFragment.saveVersionAndShow(activity, delegate);
            } else if (OpenScreenUtil.shouldShow()) {
                delegate.showFragment(activity.instantiateFragment(
                    OpenFragment.class));
            } else {
                delegate.showFragment(
                    activity.instantiateFragment(
                        FrontPageFragment.class));
            }
        } else {
            super.notifyReady();
        }
    }

    @Override
    protected void applyTransition(FragmentTransaction transaction, BaseFragment target, BaseFragment oldFragment) {
        // Splash, guide and open targets fade in and out; any other target fades in while this
        // page uses slide_out_bottom.
        if (target instanceof OpenFragment || target instanceof GuideFragment || target instanceof SplashFragment){
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.slide_out_bottom);
        }
    }

    /**
     * Returns the size of the area the system bars take up. If the widths differ it returns (real
     * width minus display width, display height); else if the heights differ it returns (display
     * width, real height minus display height); else (0, 0). Example: display 1080x1794 with real
     * 1080x1920 returns (1080, 126).
     */
    public static Point getContentSize(Context context) {
        Point display = getDisplaySize(context);
        Point real = getRealDisplaySize(context);

        if (display.x < real.x) {
            return new Point(real.x - display.x, display.y);
        } else if (display.y < real.y) {
            return new Point(display.x, real.y - display.y);
        }

        return new Point();
    }

    public static Point getDisplaySize(Context context) {
        Display display = ((WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();

        Point point = new Point();

        // API 17 and later read the real size directly, and API 14 to 16 call getRawWidth and
        // getRawHeight by reflection. Older versions leave (0, 0), and getContentSize then returns
        // (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                point.x = (int) Display.class.getMethod("getRawWidth").invoke(display);
                point.y = (int) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                // Ignored
            }
        }
        return point;
    }
}
