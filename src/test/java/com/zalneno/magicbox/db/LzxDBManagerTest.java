package com.zalneno.magicbox.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The offline downloads' store (download.db) as DownloadManager keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LzxDBManagerTest {

    @Test
    public void aDownloadFinishedTwiceIsOneFinishedRow() {
        LzxDBManager db = LzxDBManager.getInstance(RuntimeEnvironment.getApplication());
        LzxDownloadInfo info = new LzxDownloadInfo("42", 0, "http://127.0.0.1/files/a.mp4");
        info.name = "《短片》.mp4";
        // DownloadManager.download stores the new task; every Finish report then runs finish.
        db.addDownload(info);
        db.finish(info);
        db.finish(info);
        assertEquals(1, db.getAllFinishInfo().size());
        assertEquals(0, db.getAllUnfinishInfo().size());
    }
}
