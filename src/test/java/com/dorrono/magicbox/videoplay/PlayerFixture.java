package com.dorrono.magicbox.videoplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.android.lib.player.a.ModuleInitializer;
import com.dorrono.android.lib.player.widget.DorroNoVideoView;
import com.dorrono.libs.magicbaselib.utils.StoreFixture;
import com.dorrono.libs.magicbaselib.utils.main.BaseActivity;
import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.magicbox.utils.ApiUrls;
import com.dorrono.magicbox.utils.DisplayFormatUtils;
import com.dorrono.magicbox.utils.H5UrlConfig;
import com.dorrono.magicbox.utils.ImageUrlBuilder;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.Loopers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import emotion.EmotionManager;
import emotion.EmotionParser;
import emotion.EmotionStore;
import evrilor.dorrono.com.danmakulib.DanmakuSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts what the player and comment screens use as MainApp starts it (magicbaselib's stores
 * through StoreFixture, the app's API addresses, the player library, emotions, danmaku settings,
 * formats), on Wi-Fi, and hosts the screens in the fragment shell (a BaseActivity, as MainActivity
 * is) under a first screen that starts them and receives their results.
 */
public final class PlayerFixture {

    private PlayerFixture() {
    }

    public static void startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreFixture.startApp();
        HandlerThread work = new HandlerThread("PlayerFixture");
        work.start();
        StoreFixture.await(ApiUrls.loadAsync(app, work));
        StoreFixture.await(H5UrlConfig.loadUrls(app, work));
        ModuleInitializer.init(app);
        ImageUrlBuilder.init(app);
        DisplayFormatUtils.init(app);
        StatisticsUtil.init(app);
        EmotionManager.init(app);
        EmotionStore.init(app);
        EmotionParser.init((int) app.getResources().getDimension(R.dimen.emotionWidth),
                (int) app.getResources().getDimension(R.dimen.emotionHeight));
        DanmakuSettings.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The shell's first screen; it keeps the last result a screen it started returned. */
    public static class HostFragment extends BaseFragment {
        public int requestCode = -1;
        public int resultCode;
        public Intent resultData;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentLayoutRes(R.layout.fragment_splash);
        }

        @Override
        protected void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.resultData = data;
        }
    }

    public static class HostActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            HostFragment first = instantiateFragment(HostFragment.class);
            addFirstFragment(first, first.logTag).commit();
        }
    }

    public static HostFragment host() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        Loopers.await(() -> activity.findFragment(HostFragment.class) != null
                && activity.findFragment(HostFragment.class).getView() != null);
        return activity.findFragment(HostFragment.class);
    }

    /** The system creates the player's surface once its view is laid out. */
    public static void createSurface(DorroNoVideoView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
    }

    /** The first TextView under root that shows exactly this text, or null. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper (its clock moving on) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
