/*
 * Drives DownloadManager2 end to end against TestServer. obtain builds a named manager on its own
 * HandlerThread and returns it once the asynchronous obtain has resolved and mobile data is saved
 * in its config. create queues a task for a served path with an expected MD5, and the tests poll
 * task state through Loopers.await. One test checks the state sequence of a verified download and
 * of one that fails its checksum, and the completed-task query. The other checks Wi-Fi-only
 * waiting, pausing, and finishing once the task itself may use mobile data.
 */
package com.dorrono.android.lib.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;

import com.dorrono.android.lib.download.DownloadRequest;
import com.dorrono.android.lib.download.DownloadTask;
import com.dorrono.android.lib.download.event.TaskEvents;
import com.zalneno.magicbox.testing.Loopers;
import com.zalneno.magicbox.testing.TestServer;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import me.tangye.utils.async.resolver.SimpleResolver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The download engine as MainApp sets it up (obtain on a HandlerThread, then mobile data enabled
 * in the config), downloading files the backend stand-in serves. Each test uses its own manager
 * name, since managers and tasks are kept in statics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManager2Test {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /** Records the states a manager's tasks go through, as CardManager listens to them. */
    public static class StateRecorder {
        /**
         * The list is synchronized because the event bus adds to it while the test thread copies
         * and clears it, possibly from another thread.
         */
        final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());

        public void onEvent(TaskEvents.StateChangedEvent event) {
            states.add(event.newState);
        }
    }

    private static com.dorrono.android.lib.download.DownloadManager2 obtain(final String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HandlerThread workThread = new HandlerThread(name);
        workThread.start();
        // Logs everything the engine reports, so a failed wait leaves a trace in the test output.
        DownloadManager2.getLogger().setLevel(Level.ALL);
        final AtomicReference<com.dorrono.android.lib.download.DownloadManager2> ready = new AtomicReference<>();
        // The manager is fetched by name inside the resolver and published to ready only after its
        // config edit is saved, so a caller of obtain cannot get it before mobile data is enabled.
        DownloadManager2.obtain(app, workThread, name).then(new SimpleResolver<Object, Void>() {
            @Override
            public Void resolve(Object manager) {
                com.dorrono.android.lib.download.DownloadManager2 downManager = DownloadManager2.getInstance(name);
                downManager.getConfig().edit().setMobileEnabled(true).save();
                ready.set(downManager);
                return null;
            }
        });
        // The resolver runs asynchronously, so reading ready before this wait could return null.
        Loopers.await(() -> ready.get() != null);
        return ready.get();
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Replaces the shadow's active network with a connected, available one of the given
        // ConnectivityManager type, subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static byte[] content(int length, long seed) {
        byte[] bytes = new byte[length];
        // The same seed gives the same bytes, so seeds 2 and 3 give two different 200000-byte
        // files.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, with padding: 0x0a gives "0a", and 16
        // bytes give 32 characters.
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static DownloadTask create(com.dorrono.android.lib.download.DownloadManager2 manager,
                                       String path, File destination, String md5) {
        return manager.createTask(DownloadRequest.builder()
                .setUrl(TestServer.url(path))
                .setTitle(path)
                .setDestination(destination)
                .setMd5(md5)
                .build());
    }

    private static void awaitState(final DownloadTask task, final int state) throws Exception {
        Loopers.await(() -> task.getState() == state);
    }

    @Test
    public void downloadRunsToCompletionAndFailsItsChecksumWhenTheFileChanged() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        com.dorrono.android.lib.download.DownloadManager2 manager = obtain("verify");
        StateRecorder recorder = new StateRecorder();
        manager.getEventBus().register(recorder);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();

        byte[] video = content(300_000, 1);
        TestServer.putFile("cards/a.mp4", video);
        File file = new File(dir, "a.mp4");
        // The hash is taken from the very bytes the server serves, so verification succeeds.
        DownloadTask task = create(manager, "cards/a.mp4", file, md5(video));
        awaitState(task, 128);
        // queued, downloading, verifying, completed
        assertEquals(Arrays.asList(8, 2, 16, 128), new ArrayList<>(recorder.states));
        assertTrue(task.isFinished());
        // Progress counts bytes, so a finished task reports the full 300000.
        assertEquals(video.length, task.getProgress());
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        final AtomicReference<List<DownloadTask>> completed = new AtomicReference<>();
        // With state 128 among the arguments, the query returns just this one completed task.
        manager.queryTasks(-1, 0, 128).then(new SimpleResolver<List<DownloadTask>, Void>() {
            @Override
            public Void resolve(List<DownloadTask> tasks) {
                completed.set(tasks);
                return null;
            }
        });
        Loopers.await(() -> completed.get() != null);
        assertEquals(1, completed.get().size());
        assertEquals(task.getUuid(), completed.get().get(0).getUuid());

        // The server's file changed after its checksum was published.
        recorder.states.clear();
        byte[] original = content(200_000, 2);
        TestServer.putFile("cards/b.mp4", content(200_000, 3));
        // The expected hash comes from seed 2's bytes while the server holds seed 3's, so the task
        // still downloads and verifies (8, 2, 16) and then ends in 256 rather than 128.
        DownloadTask changed = create(manager, "cards/b.mp4", new File(dir, "b.mp4"), md5(original));
        awaitState(changed, 256);
        assertEquals(Arrays.asList(8, 2, 16, 256), new ArrayList<>(recorder.states));
        assertTrue(changed.isFinished());
    }

    @Test
    public void waitsForAnAllowedNetworkAndResumesAfterPause() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network is mobile before the manager exists. obtain enables mobile data in the
        // manager's config, yet the task's own flag stays false, so it stops in state 4.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        com.dorrono.android.lib.download.DownloadManager2 manager = obtain("resume");
        byte[] video = content(400_000, 4);
        // half is 200000 of the 400000 bytes.
        int half = video.length / 2;
        TestServer.putFile("cards/c.mp4", video);
        File file = new File(app.getFilesDir(), "c.mp4");
        DownloadTask task = create(manager, "cards/c.mp4", file, md5(video));

        // A new task may use Wi-Fi only: on mobile data it learns the size (HEAD) and waits.
        awaitState(task, 4);
        assertFalse(task.isMobileAllowed());
        // The length is the full 400000 bytes learned from the server, although nothing has been
        // written yet.
        assertEquals(video.length, task.getLength());
        assertEquals(0, task.getProgress());
        assertFalse(file.exists());

        // On Wi-Fi it goes on; this time the server holds only the first half, as if the
        // connection had ended there.
        TestServer.putFile("cards/c.mp4", Arrays.copyOf(video, half));
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // The broadcast tells the manager the network changed. Switching the shadow alone only
        // changes what the manager would read.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Progress stops at 200000 because the server now serves only that much, and the task is
        // still in state 2.
        Loopers.await(() -> task.getProgress() == half);
        assertEquals(2, task.getState());
        task.pause();
        // Paused is state 32.
        awaitState(task, 32);

        // Started again on mobile data, it waits until the user allows mobile data for it, then
        // asks for the rest (Range: bytes=half-): a whole-file answer would overrun the length.
        TestServer.putFile("cards/c.mp4", video);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // start() takes the paused task up again; on mobile data, without its own permission, it
        // goes back to state 4.
        task.start();
        awaitState(task, 4);
        // Allowing mobile data for this task lets it fetch the remaining 200000 bytes, giving the
        // whole file and progress 400000.
        task.setMobileAllowed(true);
        awaitState(task, 128);
        assertEquals(video.length, task.getProgress());
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }
}
