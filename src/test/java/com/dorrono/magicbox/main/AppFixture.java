package com.dorrono.magicbox.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.dorrono.magicbox.utils.UpdateManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as a user does (MainApp, created by Robolectric from the manifest, then
 * MainActivity) and waits for its screens. MainApp runs its start-up once per process, so each
 * test class that starts it runs in a JVM of its own (see the README).
 */
final class AppFixture {

    private AppFixture() {
    }

    /** The runtime permissions MainActivity would ask for, granted as the user would. */
    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Marks the guide as seen for this version, as a start before this one did. */
    static void guideSeen() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("GuidePreference", Context.MODE_PRIVATE).edit()
                .putString("version", UpdateManager.getVersionName(app)).commit();
    }

    /**
     * Starts MainActivity. Animations and frames run only as the tests advance the clock (an
     * unpaused Choreographer would run the open screen's 10 s countdown within one idle).
     */
    static ActivityController<MainActivity> launch() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the app (main looper and clock, background threads) until that screen is shown and laid out. */
    static <T extends BaseFragment> T awaitScreen(final MainActivity activity, final Class<T> screen) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                T fragment = activity.findFragment(screen);
                return fragment != null && fragment.isResumed() && !fragment.isHidden() && fragment.getView() != null
                        && fragment.getView().isLaidOut();
            }
        });
        return activity.findFragment(screen);
    }

    /** Runs the main looper, advancing its clock (the splash waits 3 s), until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
    }
}
