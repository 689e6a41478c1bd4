package com.zalneno.magicbox.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.base.MagicBoxApplication;
import com.zalneno.magicbox.db.LzxDBManager;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The offline download manager (LZX_Download with DownloadService), opened as the service's
 * notification opens it while the old home runs: a stored download resumes from its row, finishes
 * into the finished tab, and plays from there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MagicBoxApplication.class)
public class LZX_DownloadTest {

    @Test
    public void aStoredDownloadResumesFinishesAndPlays() throws Exception {
        TestServer.start();
        TestServer.clear();
        // Over the 100 KB under which DownloadThread takes a source for broken.
        byte[] film = new byte[300 * 1024];
        new Random(7).nextBytes(film);
        TestServer.putFile("films/offline.mp4", film);
        Application app = RuntimeEnvironment.getApplication();
        // The old home (HomeActivity) runs, which LZX_Download asks before it opens.
        LZX_Constant.isLive = true;
        // A download the list keeps from an earlier run, at the path DownloadManager gives it.
        LzxDownloadInfo stored = new LzxDownloadInfo("42", 0, TestServer.url("films/offline.mp4"));
        stored.name = "42_《离线短片》.mp4";
        stored.localPath = LZX_Constant.BASE_PATH + stored.name;
        LzxDBManager db = LzxDBManager.getInstance(app);
        db.addDownload(stored);

        // The service that the screen starts is created before its list is laid out.
        Intent open = new Intent(app, LZX_Download.class).putExtra("title", "《离线短片》").putExtra("tab_id", 1);
        ActivityController<LZX_Download> controller = Robolectric.buildActivity(LZX_Download.class, open).create();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, service).create();
        LZX_Download activity = controller.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        DownloadItem row = (DownloadItem) list.getChildAt(0);
        assertEquals("《离线短片》", row.title.getText().toString());

        row.controlDownload.performClick();
        Loopers.await(() -> db.getAllUnfinishInfo().isEmpty() && list.getCount() == 0);
        assertEquals(1, db.getAllFinishInfo().size());
        assertArrayEquals(film, Files.readAllBytes(Paths.get(stored.localPath)));

        activity.findViewById(R.id.button_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(stored.localPath, play.getData().toString());
        assertEquals("video/mp4", play.getType());
    }
}
