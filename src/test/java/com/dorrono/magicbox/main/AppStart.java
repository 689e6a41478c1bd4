/*
 * Serves the default data directory through a BackendServer, or uses whatever already listens on
 * the default port. It then walks the app from first launch to the front page with AppFixture's
 * launch, awaitScreen and click. Each screen is printed as the trimmed text of its visible text
 * views, depth first, and the finally block stops the server whether or not the walk fails.
 */
package com.dorrono.magicbox.main;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrono.libs.magicbaselib.utils.main.BaseFragment;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.server.BackendServer;

import java.net.BindException;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see the README), not a test: runs the backend stand-in on
 * stubs/server/data, starts the app as a first run (MainApp, MainActivity), goes from the guide
 * through the preference page to the front page, and prints each screen.
 *
 * <pre>mvn -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false test</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(Paths.get(BackendServer.DEFAULT_DATA));
        try {
            // A BindException from this call means the port is in use; the walk then goes on
            // against the backend already there.
            server.start("127.0.0.1", BackendServer.DEFAULT_PORT);
            System.out.println("backend stand-in on 127.0.0.1:" + server.port() + " over " + BackendServer.DEFAULT_DATA);
        } catch (BindException e) {
            System.out.println("port " + BackendServer.DEFAULT_PORT + " is taken: using the backend already running there");
        }
        try {
            // The permissions are granted before launch, so they are already held when
            // MainActivity starts.
            AppFixture.grantPermissions();
            MainActivity activity = AppFixture.launch().get();
            // guideSeen is not called, so the guide is expected as the first screen.
            print(AppFixture.awaitScreen(activity, GuideFragment.class));
            GuideFragment guide = activity.findFragment(GuideFragment.class);
            AppFixture.click(guide.getView(), R.id.startMolihe);
            PreferSettingFragment prefer = AppFixture.awaitScreen(activity, PreferSettingFragment.class);
            print(prefer);
            // The title bar's options button leads from the preference page to the front page.
            AppFixture.click(prefer.getView(), R.id.fragment_title_options);
            FrontPageFragment front = AppFixture.awaitScreen(activity, FrontPageFragment.class);
            // Gives the home cards a few seconds to load.
            for (int i = 0; i < 30; i++) {
                // Thirty rounds of 100 ms of looper clock plus 100 ms of real sleep give the app
                // about three seconds of each.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            print(front);
        } finally {
            server.stop();
        }
    }

    private static void print(BaseFragment screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and newlines become spaces so that each text stays on one
            // output line.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is one flat list under the screen's
                // name.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
