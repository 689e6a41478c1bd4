/*
 * Covers the home screen's services in four tests: a returning user on Wi-Fi goes from
 * WelcomeActivity to the home, MoliheService fills the three cards with downloaded films, and
 * playing one raises that film's count_view; Downloader.checkUrl accepts the first of the first
 * card's two sources; MoliheService calls startForeground; and a pull-down on the hot tab that
 * finds nothing shrinks its list. Robolectric only records a started service's intent, so each
 * test builds the service from that intent and sends it a start command itself. Helper's static
 * card arrays carry what the service produced back to the assertions.
 */
package com.zalneno.magicbox.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.UI.act.WelcomeActivity;
import com.zalneno.magicbox.UI.view.ItemCard;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.download.Downloader;
import com.zalneno.magicbox.find.FragmentHot;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.info.Info_Video;
import com.zalneno.magicbox.service.MoliheService;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.video.VideoViewVitamio;

import io.vov.vitamio.widget.VideoView;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older half's home (ActivityHomeNew from WelcomeActivity, for a returning user on Wi-Fi with
 * its storage mounted): the box service fetches a film for each of the three cards from the
 * backend and downloads it (Downloader), and a finished card plays its film from the cache, which
 * counts a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class ActivityHomeNewTest {

    @Test
    public void threeCardsDownloadTheirFilmsAndOnePlaysFromTheCache() throws Exception {
        TestServer.start();
        // Empties the data folder and the store, so only the films seeded here are offered.
        TestServer.clear();
        // Films over 1 MiB (Downloader drops smaller ones as broken), each with its MD5.
        Map<String, byte[]> films = new HashMap<>();
        JSONArray videos = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            // Each film is 1 MiB plus 1000 bytes per index, e.g. 1,049,576 bytes for film 1, and
            // its own seed makes every film's bytes distinct and repeatable.
            byte[] film = new byte[1024 * 1024 + 1000 * i];
            new Random(i).nextBytes(film);
            films.put(String.valueOf(i), film);
            TestServer.putFile("films/" + i + ".mp4", film);
            // The digest is taken as a positive BigInteger and %032x pads it to 32 lowercase hex
            // digits, keeping any leading zeros.
            JSONObject link = new JSONObject().fluentPut("type", "mp4").fluentPut("video", TestServer.url("films/" + i + ".mp4"))
                    .fluentPut("md5", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(film))));
            // pdownlink is a list holding one list with the single link; the ids 1 to 3 are the
            // keys of the films map.
            videos.add(new JSONObject().fluentPut("id", String.valueOf(i)).fluentPut("title", "短片" + i)
                    .fluentPut("addtime", String.valueOf(1700000000 + i))
                    .fluentPut("pdownlink", Collections.singletonList(Collections.singletonList(link))));
        }
        // Serialised through BackendServer.toJson, then written and loaded like a JSON string.
        TestServer.put("videos", videos);
        // Robolectric's Wi-Fi NetworkInfo has no type name and its storage is not mounted; a
        // device's are.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the per-type and the active network are set, so a lookup either way finds Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The stored UpdateVersion marks a returning user, so the welcome screen goes on to the
        // home.
        app.getSharedPreferences("MagicBox_v2", Context.MODE_PRIVATE).edit().putString("UpdateVersion", "1.0").commit();

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the main looper by 1.5 s so the welcome's delayed work runs and its next
        // activity intent is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Activity home = Robolectric.buildActivity(ActivityHomeNew.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The one-slot array lets the lambda keep the intent; each call takes the next recorded
        // service, so starts of other services are skipped until MoliheService's.
        final Intent[] service = new Intent[1];
        Loopers.await(() -> (service[0] = shadowOf(app).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(MoliheService.class.getName()));
        // Flags 0 and start id 1.
        Robolectric.buildService(MoliheService.class, service[0]).create().startCommand(0, 1);

        // Every one of the three cards must be playable with its player view shown.
        Loopers.await(() -> {
            for (ItemCard card : Helper.itemCards) {
                if (!card.canPlay || card.playerView.getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
        // The set has to equal the films' ids, so each film sits on exactly one card, and each
        // card's cached file holds that film's bytes.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            shown.add(Helper.itemCards[i].Id);
            assertTrue(Helper.isFinishs[i]);
            assertArrayEquals(films.get(Helper.itemCards[i].Id), Files.readAllBytes(Paths.get(Helper.localPaths[i])));
        }
        assertEquals(films.keySet(), shown);

        Helper.itemCards[1].playerView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoViewVitamio.class.getName(), play.getComponent().getClassName());
        // The player gets the cached file's path, not the film's address.
        assertEquals(Helper.localPaths[1], play.getStringExtra("path"));
        ActivityController<VideoViewVitamio> player = Robolectric.buildActivity(VideoViewVitamio.class, play).setup();
        // Half a second lets the player start before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((VideoView) player.get().findViewById(R.id.surface_view)).isPlaying());
        // Closing the player logs the view, which the film's count shows.
        player.pause().stop().destroy();
        // The view count is read back from the server's record of the film on card 1, as the
        // string 1 after one play.
        Loopers.await(() -> "1".equals(TestServer.record("videos", "id", Helper.itemCards[1].Id).getString("count_view")));
    }

    @Test
    public void theFirstCardKeepsDownloadingTheFirstOfTwoSources() {
        // The box service downloads the first card's film from its first source; after each chunk
        // Downloader checks that the URL is still one of the film's sources.
        Info_Movie movie = new Info_Movie();
        movie.title = "短片1";
        Info_Video video = new Info_Video();
        video.downloadSources.add("http://127.0.0.1/films/1.mp4");
        video.downloadSources.add("http://127.0.0.1/films/1b.mp4");
        movie.videos.add(video);
        // checkUrl(0, ...) looks at the first card, so its movie is placed at index 0 of
        // Helper.infoMovies.
        Helper.infoMovies[0] = movie;
        Downloader downloader = new Downloader(video.downloadSources.get(0), "", 1, RuntimeEnvironment.getApplication(), null, null, "");
        assertTrue(downloader.checkUrl(0, video.downloadSources.get(0)));
    }

    @Test
    public void theBoxServiceRunsInTheForeground() {
        TestServer.start();
        MoliheService box = Robolectric.buildService(MoliheService.class).create().startCommand(0, 1).get();
        // The shadow reports 0 until startForeground has been called, so a nonzero id shows the
        // service posted its foreground notification.
        assertNotEquals(0, shadowOf(box).getLastForegroundNotificationId());
    }

    @Test
    public void aHotRefreshThatFindsNothingReachesTheList() throws Exception {
        TestServer.start();
        TestServer.clear();
        // Two finds, so with the loading header the list first counts 3 rows.
        TestServer.put("finds", "[{\"find_id\":\"1\",\"content_type\":\"1\",\"title\":\"征集\"},"
                + "{\"find_id\":\"2\",\"content_type\":\"1\",\"title\":\"活动\"}]");
        ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        home.findViewById(R.id.home_tab_hot).performClick();
        // The hot fragment is taken as the second fragment the manager holds after the tab click.
        FragmentHot hot = (FragmentHot) home.getSupportFragmentManager().getFragments().get(1);
        PullToRefreshListView pull = (PullToRefreshListView) hot.getView().findViewById(R.id.xlistview);
        // The inner ListView counts its header row as well as the adapter's rows.
        final ListView list = pull.getRefreshableView();
        // The list's loading header, then the two finds.
        Loopers.await(() -> list.getCount() == 3);

        // The pull-down finds nothing now: the adapter keeps one empty row, and the list is told.
        TestServer.put("finds", "[]");
        // Calls the refresh listener directly instead of dragging the list.
        hot.onRefreshListener2.onPullDownToRefresh(pull);
        // The adapter seen through the ListView counts the header plus one empty row; the list's
        // own count of 2 shows it was told of the change.
        Loopers.await(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, list.getCount());
    }
}
