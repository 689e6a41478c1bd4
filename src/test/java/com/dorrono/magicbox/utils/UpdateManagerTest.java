/*
 * Seeds TestServer with two app versions: an old 0.9, and a 9.9 that has a size and a description.
 * The test starts the front page and waits for the update dialog. The dialog must name 9.9 and
 * show its description, so the newer entry is the one offered. Pressing the update button must
 * enqueue exactly one DownloadManager request for that entry's URL, and the backend must see one
 * update_version request.
 */
package com.dorrono.magicbox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.dorrono.magicbox.main.FrontPageFixture;
import com.zalneno.magicbox.R;
import com.zalneno.magicbox.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The self-update: once the app is ready it asks the backend, which publishes a version newer
 * than the installed one; the front page prompts for it and "立即更新" downloads the package.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private static final String APK = "http://127.0.0.1/apk/magicbox-9.9.apk";

    @Test
    public void aNewerVersionIsPromptedAndDownloaded() throws Exception {
        TestServer.start();
        TestServer.clear();
        // Version 9.9 is listed second, after 0.9, so the prompt must pick it by version and not
        // by position.
        TestServer.put("app_versions", "[{\"version\":\"0.9\",\"url\":\"http://127.0.0.1/apk/old.apk\"},"
                + "{\"version\":\"9.9\",\"url\":\"" + APK + "\",\"size\":\"2048\",\"description\":\"更快的播放\"}]");
        FrontPageFixture.start();
        // The dialog appears asynchronously after startup, so the test polls ShadowDialog's latest
        // dialog until it is showing.
        FrontPageFixture.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(FrontPageFixture.findText(prompt, "发现新版本 9.9"));
        assertNotNull(FrontPageFixture.findText(prompt, "更快的播放"));

        FrontPageFixture.findText(prompt, "立即更新").performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // ShadowDownloadManager keeps every enqueued request, so the count and the URI show what
        // the button asked to download.
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(1, shadow.getRequestCount());
        assertEquals(APK, shadowOf(shadow.getRequest(0)).getUri().toString());
        // One update_version request means the version check ran once during startup.
        assertEquals(1, TestServer.requests("update_version").size());
    }
}
