/*
 * Plays one 3000 ms source through DorroNoVideoView under player types 1 and 2 on a mobile
 * network. Each round stores the type, builds a new view with it and creates the view's surface by
 * hand. It then expects start() to end in an error until mobile playback is permitted. Finally it
 * advances the main looper through preparation and playback and compares the recorded state
 * sequence for that type.
 */
package com.dorrono.android.lib.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorrono.android.lib.player.a.ModuleInitializer;
import com.dorrono.android.lib.player.mediaplayer.LibraryInitializer;
import com.dorrono.android.lib.player.mediaplayer.PlayerError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** A video from its source to the end through DorroNoVideoView, with each player type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DorroNoVideoViewTest {

    /**
     * The address is registered with ShadowMediaPlayer below, which is how the shadow knows its
     * 3000 ms duration.
     */
    private static final String URL = "http://127.0.0.1/media/clip.mp4";
    private static final int DURATION_MS = 3000;

    @Test
    public void playsToTheEndWithEachPlayerTypeAfterMobileDataConsent() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialized before LibraryInitializer.getInstance() is used in the loop.
        ModuleInitializer.init(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The system player (under both types) knows this source: 3 s long, prepared after 50 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 50));
        Activity activity = Robolectric.setupActivity(Activity.class);

        for (int type : new int[] {1, 2}) {
            // As PlayerSettingFragment stores the choice and the video fragments apply it.
            LibraryInitializer.getInstance().setPlayerType(type);
            // A new view each round, given the type just stored, read back through
            // getDefaultPlayerType.
            DorroNoVideoView view = new DorroNoVideoView(activity);
            view.setPlayerType(LibraryInitializer.getInstance().getDefaultPlayerType());
            activity.setContentView(view);
            // New lists each round, so one type's states and errors do not reach the other's
            // assertions.
            final List<Integer> states = new ArrayList<>();
            final List<Integer> errors = new ArrayList<>();
            view.setOnStateChangedListener(new DorroNoVideoView.OnStateChangedListener() {
                @Override
                public void onStateChanged(int oldState, int newState) {
                    states.add(newState);
                }
            });
            view.setOnErrorInfoListener(new DorroNoVideoView.OnErrorInfoListener() {
                @Override
                public void onError(PlayerError error) {
                    errors.add(error.getErrorCode());
                }
            });
            // The system creates the render view's surface once the view is laid out.
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
            // The callbacks are copied first, so the loop is not disturbed if a callback changes
            // the registered list.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            // Gives the surface a 640 by 360 size after it was created, as a real layout would.
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);

            // On mobile data a remote video waits for the user's consent.
            view.setVideoPath(URL);
            view.start();
            idle(100);
            // Without consent, start() on mobile data ends in STATE_ERROR, and the first error
            // reported carries -1015.
            assertEquals(DorroNoVideoView.STATE_ERROR, view.getCurrentState());
            assertEquals(-1015, (int) errors.get(0));

            // Cleared so the expected sequence starts with the preparation that consent sets off.
            states.clear();
            view.setPlayPermissionInMobileNet(true);
            // 100 ms of looper time covers the 50 ms preparation, so the view is playing by then.
            idle(100);
            assertTrue(view.isPlaying());
            assertEquals(DURATION_MS, view.getDuration());

            // Idling the whole 3000 ms runs playback to its end, so the position then equals the
            // duration.
            idle(DURATION_MS);
            assertEquals(DorroNoVideoView.STATE_COMPLETED, view.getCurrentState());
            assertEquals(DURATION_MS, view.getCurrentPosition());
            // Prepared (preparing, then playing) and completed; the ExoPlayer wrapper also reports
            // its buffering before the stream is ready, the system player does not.
            List<Integer> expected = type == 1
                    ? Arrays.asList(DorroNoVideoView.STATE_PREPARING, DorroNoVideoView.STATE_PLAYING,
                            DorroNoVideoView.STATE_COMPLETED)
                    : Arrays.asList(DorroNoVideoView.STATE_PREPARING, DorroNoVideoView.STATE_PLAYING,
                            DorroNoVideoView.STATE_BUFFERING, DorroNoVideoView.STATE_PLAYING,
                            DorroNoVideoView.STATE_COMPLETED);
            // The message names the type, so a failure shows which player produced the sequence.
            assertEquals("player type " + type, expected, states);
            // The view is suspended before the next round replaces it in the activity.
            view.suspend();
        }
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by the given time and runs all tasks due in it.
        // Every wait in the test goes through here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
