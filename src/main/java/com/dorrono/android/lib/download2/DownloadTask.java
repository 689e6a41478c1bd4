/*
 * Models one HTTP file download as a hierarchical state machine whose status is kept as a database
 * row and announced on an EventBus. Tasks come from create, for a new request that is inserted on
 * its first persist, or from fromCursor, for a stored row; a static map of soft references hands
 * back the live instance for a uuid. Commands and internal results arrive as messages, and the
 * nested state classes handle them, set the numeric state and call notifyIfChanged, which posts
 * change events and marks the row dirty for persist. Entering the downloading state submits the
 * task to the manager, whose worker calls run(): a HEAD request when the length is unknown, then a
 * GET, ranged when resuming, written into the destination file. The worker reports back only
 * through messages such as MSG_PROGRESS, MSG_ERROR and MSG_FINISHED, and the shared lock over the
 * active flag and current call lets leaving the downloading state stop it.
 */
package com.dorrono.android.lib.download2;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorrono.android.lib.download.DownloadRequest;
import com.dorrono.android.lib.download.config.DownloadConfig;
import com.dorrono.android.lib.download.event.TaskEvents;
import com.dorrono.android.lib.download.exception.DownloadException;
import com.dorrono.android.lib.download.log.DownloadLog;
import com.dorrono.android.lib.download.statemachine.BaseState;
import com.dorrono.android.lib.download.statemachine.StateMachine;
import com.dorrono.android.lib.download.util.DateFormat;
import com.dorrono.android.lib.download.network.NetworkState;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as both the state machine and the Runnable handed to manager.submitTask, so the state
 * handlers and the transfer loop share the same fields, with lock guarding active and activeCall
 * between them.
 */
public class DownloadTask extends StateMachine implements com.dorrono.android.lib.download.DownloadTask, Runnable {
    // 状态控制指令
    public static final int CMD_START = 100;
    public static final int CMD_PAUSE = 101;
    public static final int CMD_DELETE = 102;

    // 内部指令
    public static final int CMD_ENQUEUE = 200;

    // 内部消息
    public static final int MSG_FINISHED = 201;
    /**
     * MSG_ERROR, MSG_FINISHED and MSG_PROGRESS come from run() and writeResponse, the verify
     * results from the asynchronous checksum callbacks, MSG_RETRY from the waiting state's own
     * timer, and MSG_NETWORK_CHANGED from the network setters.
     */
    public static final int MSG_ERROR = 202;
    public static final int MSG_VERIFIED = 203;
    public static final int MSG_VERIFY_FAILED = 204;
    public static final int MSG_RETRY = 205;
    public static final int MSG_NETWORK_CHANGED = 206;
    public static final int MSG_PROGRESS = 207;

    /**
     * Compared with retryCount in WaitingNetworkState: entries that raise the count to 1, 2 and 3
     * still retry, and the entry that raises it to 4 goes to the error state, so three retries in
     * a row are possible without any bytes arriving.
     */
    public static final int MAX_RETRY = 3;

    /**
     * Each thread that calls writeResponse keeps and reuses its own read buffer, so the transfer
     * loop does not allocate per read or per task.
     */
    private static ThreadLocal<byte[]> buffers = new ThreadLocal<byte[]>() {
        @Override
        protected byte[] initialValue() {
            return allocateBuffer();
        }

        // Tries 1 << 20 bytes (1 MiB) and, if that allocation throws OutOfMemoryError, falls back
        // to 100 << 10 bytes (100 KiB).
        protected byte[] allocateBuffer() {
            byte[] buffer;
            try {
                buffer = new byte[1 << 20];
            } catch (OutOfMemoryError ex) {
                buffer = new byte[100 << 10];
            }

            return buffer;
        }
    };

    /**
     * Maps uuid to the live task; soft references let the collector reclaim idle tasks, after
     * which finalize and lookup drop the entry and fromCursor rebuilds the task from its row.
     */
    private static Map<String, SoftReference<DownloadTask>> tasksById = new ConcurrentHashMap<>();

    /**
     * A second task with the same uuid replaces the earlier entry.
     */
    private static void register(DownloadTask downloadTask) {
        tasksById.put(downloadTask.getUuid(), new SoftReference<>(downloadTask));
    }

    private static void unregister(String uuid) {
        tasksById.remove(uuid);
    }

    /**
     * Returns null both for an unknown uuid and for one whose task has been collected, and in the
     * second case removes the stale entry.
     */
    static DownloadTask lookup(String uuid) {
        DownloadTask downloadTask = null;
        SoftReference<DownloadTask> ref = tasksById.get(uuid);

        if (ref != null) {
            downloadTask = ref.get();
            if (downloadTask == null) {
                unregister(uuid);
            }
        }

        return downloadTask;
    }

    /**
     * The constructor registers the task, so every instance, new or recovered, can be found
     * through lookup.
     */
    private DownloadTask(String uuid, Looper looper, DownloadManager2 manager) {
        super(uuid, looper);
        this.uuid = uuid;
        this.manager = manager;
        this.config = this.manager.getConfig();
        // Only the first two characters of the uuid go into the logger name, so different tasks
        // can share a logger.
        this.tag = this.manager.tag + ".task.id_" + uuid.substring(0, Math.min(2, uuid.length()));
        this.logger = Logger.getLogger(tag);
        logConfig("Download task_" + uuid.substring(0, Math.min(2, uuid.length())) + " created or recovered since GCed");
        setLogEnabled(logger.isLoggable(Level.CONFIG));

        // The task object itself is the monitor for active and activeCall.
        this.lock = this;
        register(this);
    }

    /**
     * If lookup finds a live task for the row's uuid, that instance is returned unchanged: the
     * cursor's other columns are not read and initStates is not run again. Otherwise a new task is
     * filled from the current cursor row, which must already be positioned; a malformed url column
     * becomes an IllegalArgumentException.
     */
    public static DownloadTask fromCursor(Looper looper, EventBus eventBus, Cursor cursor, String key, boolean initStates) {
        if (cursor == null) {
            throw new NullPointerException("cursor is null");
        }

        if (cursor.isClosed()) {
            throw new RuntimeException("cursor is closed");
        }

        DownloadManager2 manager = (DownloadManager2)DownloadManager2.getInstance(key);

        if (manager == null) {
            throw new NullPointerException("DownloadManager is null for key=" + key);
        }

        String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        DownloadTask downloadTask = lookup(uuid);

        if (null == downloadTask) {
            downloadTask = new DownloadTask(uuid, looper, manager);
            try {
                downloadTask.url = new URL(cursor.getString(cursor.getColumnIndex("url")));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException(e);
            }

            downloadTask.dbId = cursor.getLong(cursor.getColumnIndex("_id"));
            downloadTask.path = URI.create(cursor.getString(cursor.getColumnIndex("path")));
            downloadTask.title = cursor.getString(cursor.getColumnIndex("title"));
            downloadTask.description = cursor.getString(cursor.getColumnIndex("description"));
            downloadTask.mimeType = cursor.getString(cursor.getColumnIndex("mimetype"));
            downloadTask.state = cursor.getInt(cursor.getColumnIndex("state"));
            downloadTask.lastState = downloadTask.state;
            downloadTask.error = cursor.getString(cursor.getColumnIndex("error"));
            downloadTask.md5 = cursor.getString(cursor.getColumnIndex("md5"));
            downloadTask.sha1 = cursor.getString(cursor.getColumnIndex("sha1"));
            downloadTask.length = cursor.getLong(cursor.getColumnIndex("length"));
            downloadTask.networkMode = cursor.getInt(cursor.getColumnIndex("networkmode"));
            downloadTask.progress = cursor.getLong(cursor.getColumnIndex("progress"));
            downloadTask.createdAt = DateFormat.parse(cursor.getString(cursor.getColumnIndex("_create")));
            downloadTask.modifiedAt = DateFormat.parse(cursor.getString(cursor.getColumnIndex("_modify")));
            // Mirror URLs are not among the stored columns, so a task rebuilt from the database
            // has an empty list.
            downloadTask.urls = new ArrayList<>();
            downloadTask.eventBus = eventBus;
            
            // Callers that pass false must call initStates themselves before the state machine can
            // handle messages.
            if (initStates) {
                downloadTask.initStates();
            }
        }

        return downloadTask;
    }

    /**
     * 任务创建, 需持久化
     */
    public static DownloadTask create(Looper looper, EventBus eventBus, DownloadRequest request, String key) {
        DownloadManager2 manager = (DownloadManager2)DownloadManager2.getInstance(key);

        if (manager == null) {
            throw new NullPointerException("DownloadManager is null for key=" + key);
        }

        // The random uuid is the key for lookup and for the store's update and delete; the task is
        // registered but not written to the database until persist runs with dirty set.
        String uuid = UUID.randomUUID().toString();
        DownloadTask downloadTask = new DownloadTask(uuid, looper, manager);
        downloadTask.url = request.getUrl();
        downloadTask.path = request.getDestination();
        downloadTask.title = request.getTitle();
        downloadTask.description = request.getDescription();
        downloadTask.mimeType = request.getMimeType();
        downloadTask.state = 1; // initial state
        downloadTask.urls = request.getMirrorUrls();
        downloadTask.error = "";
        downloadTask.md5 = request.getMd5();
        downloadTask.sha1 = request.getSha1();
        // A length of -1 makes run() send a HEAD request first to learn the size.
        downloadTask.length = -1;
        // Only bit 2 (wifi) is set; bit 1 (mobile) stays clear until setMobileAllowed(true).
        downloadTask.networkMode = 2; // wifi network allowed
        downloadTask.progress = 0;
        // A null createdAt is what tells persist to insert a new row rather than update one.
        downloadTask.createdAt = null;
        downloadTask.modifiedAt = null;
        downloadTask.eventBus = eventBus;

        return downloadTask;
    }

    // ------------------------------------------------------------------------
    // task properties
    // ------------------------------------------------------------------------
    DownloadManager2 manager;
    /**
     * Consulted through canDownload before and during transfers and for the maximum number of
     * concurrent downloads.
     */
    private DownloadConfig config;

    private String uuid;
    private URL url; // primary url
    private URI path;
    private List<URL> urls;
    private String title;
    private String description;
    private String mimeType;
    private Date createdAt;
    private Date modifiedAt;
    private String error;
    private String md5;
    private String sha1;

    // ------------------------------------------------------------------------
    // controlling properties
    // ------------------------------------------------------------------------
    private volatile long length; // content length from header, -1(unknown)
    private volatile long progress;
    private volatile long speed;

    /**
     * Controlled network available mode, mutable
     */
    private volatile int networkMode;
    /**
     * Raised by WaitingNetworkState.enter, reset to 0 whenever writeResponse writes bytes and when
     * the error state is entered.
     */
    private int retryCount;
    /**
     * True only between DownloadingState.enter and exit; run() checks it under lock before each
     * request and the read loop stops once it turns false.
     */
    private boolean active;
    /**
     * The request currently executing in run(), kept so DownloadingState.exit can cancel it.
     */
    private Call activeCall;
    private final Object lock;
    /**
     * Set by notifyIfChanged and cleared by persist, so each change is written once.
     */
    private boolean dirty;
    private EventBus eventBus;

    /**
     * Remains -1 until persist inserts the row, or is read from the _id column in fromCursor.
     */
    private volatile long dbId = -1;

    /**
     * Holds one bit per status (1 initial, 2 active, 4 network blocked, 8 requeued, 16 verifying,
     * 32 paused, 64 error, 128 completed, 256 verify failed); lastState is the value last
     * announced.
     */
    private volatile int state;
    private volatile int lastState;

    // ------------------------------------------------------------------------
    // states managed by Internal Download Task
    // ------------------------------------------------------------------------
    private ManagedTask initState;
    private ManagedTask readyState;
    private ManagedTask startingState;
    private ManagedTask pausedState;
    private ManagedTask errorState;
    private ManagedTask verifyingState;
    private ManagedTask containerState;
    private ManagedTask activeState;
    private ManagedTask queuedState;
    private ManagedTask completedState;
    private ManagedTask verifyFailedState;
    private ManagedTask waitingNetworkState;
    private ManagedTask downloadingState;

    // ------------------------------------------------------------------------
    // logging based on java.util.logging
    // ------------------------------------------------------------------------
    private final String tag;
    private Logger logger;

    /**
     * Builds the state tree and picks where to resume. Each addState(child, parent) call nests the
     * first state under the second, so init is the root; ready holds queued and active, and active
     * holds downloading and waiting-network; starting holds paused and error; container holds
     * completed and verify-failed.
     */
    @Override
    public void initStates() {
        initState = new InitState(this);
        readyState = new ReadyState(this);
        startingState = new StartingState(this);
        pausedState = new PausedState(this);
        errorState = new ErrorState(this);
        verifyingState = new VerifyingState(this);
        containerState = new ContainerState(this);
        activeState = new ActiveState(this);
        queuedState = new QueuedState(this);
        completedState = new CompletedState(this);
        verifyFailedState = new VerifyFailedState(this);
        waitingNetworkState = new WaitingNetworkState(this);
        downloadingState = new DownloadingState(this);

        addRootState(initState);
        addState(readyState, initState);
        addState(activeState, readyState);
        addState(waitingNetworkState, activeState);
        addState(downloadingState, activeState);
        addState(queuedState, readyState);
        addState(startingState, initState);
        addState(pausedState, startingState);
        addState(errorState, startingState);
        addState(verifyingState, initState);
        addState(containerState, initState);
        addState(completedState, containerState);
        addState(verifyFailedState, containerState);

        // initial, active, network-blocked or requeued: restart from the ready state
        if (hasFlag(15)) {
            setInitialState(readyState);
        } else {
            // Other statuses resume in their own state; for example a stored 32 leads to the
            // paused state, and 128 to the completed state.
            setInitialState(stateForStatus());
        }

        super.initStates();
    }

    /**
     * 只是通知, 不需要 disk IO
     */
    protected void notifyIfChanged() {
        // The state-changed event carries the new and previous values, and updating lastState
        // afterwards keeps a repeated call from posting twice; dirty is set even when only other
        // fields changed.
        if (state != lastState) {
            eventBus.post(new TaskEvents.StateChangedEvent(this, state, lastState));
            lastState = state;
        }

        // 启动持久化请求
        dirty = true;
    }

    /**
     * 需要 disk IO
     */
    protected void onRemoved() {
        // Called from InitState.exit, so it runs when the machine quits after a delete.
        manager.getTaskStore().delete(uuid);
        eventBus.post(new TaskEvents.TaskRemovedEvent(this));
    }

    /**
     * Writes nothing unless notifyIfChanged has set dirty since the last write.
     */
    @Override
    protected void persist(Message msg) {
        if (dirty) {
            // First write: the task has no timestamps yet, so the full row is inserted, both
            // timestamps get the same moment, and the returned id becomes dbId.
            if (createdAt == null) {
                createdAt = new Date();
                modifiedAt = (Date) createdAt.clone();

                ContentValues values = new ContentValues();
                values.put("uuid", uuid);
                values.put("url", url.toString());
                values.put("path", path.toString());
                values.put("title", title);
                values.put("description", description);
                values.put("mimetype", mimeType);
                values.put("state", state);
                values.put("error", error);
                values.put("md5", md5);
                values.put("sha1", sha1);
                values.put("length", length);
                values.put("networkmode", networkMode);
                values.put("progress", progress);
                values.put("_create", DateFormat.format(createdAt));
                values.put("_modify", DateFormat.format(modifiedAt));

                dbId = manager.getTaskStore().insert(values);
                logConfig("db _id=" + dbId + " is created");
                eventBus.post(new TaskEvents.TaskCreatedEvent(this));
            } else {
                // Later writes only touch the columns that change while the task runs; url, path,
                // title and the checksums are fixed after insertion.
                modifiedAt = new Date();
                ContentValues values = new ContentValues();
                values.put("mimetype", mimeType);
                values.put("state", state);
                values.put("error", error);
                values.put("length", length);
                values.put("networkmode", networkMode);
                values.put("progress", progress);
                values.put("_modify", DateFormat.format(modifiedAt));
                manager.getTaskStore().update(uuid, values);
            }

            dirty = false;
        }
    }

    /**
     * Maps a stored single-bit status to its state object; a value that matches no case, such as 0
     * or a mix of bits, falls back to the root init state.
     */
    private synchronized BaseState stateForStatus() {
        BaseState destState;
        switch (state) {
            case 2: // active
                destState = downloadingState;
                break;
            case 4: // active, network blocked
                destState = waitingNetworkState;
                break;
            case 8: // requeued
                destState = queuedState;
                break;
            case 16: // verifying
                destState = verifyingState;
                break;
            case 32: // paused
                destState = pausedState;
                break;
            case 64: // error
                destState = errorState;
                break;
            case 128: // completed
                destState = completedState;
                break;
            case 256: // verify failed
                destState = verifyFailedState;
                break;
            default:
                destState = initState;
                break;
        }

        return destState;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public long getId() {
        return dbId;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public URL getUrl() {
        return url;
    }

    @Override
    public List<URL> getMirrorUrls() {
        return urls;
    }

    @Override
    public URI getDestination() {
        return path;
    }

    /**
     * Opens the destination read-only; returns null when the file cannot be opened, for example
     * before any byte is written.
     */
    @Override
    public ParcelFileDescriptor openFileDescriptor() {
        ParcelFileDescriptor pfd = null;
        try {
            pfd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return pfd;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void start() {
        sendMessage(CMD_START);
    }

    @Override
    public void pause() {
        sendMessage(CMD_PAUSE);
    }

    @Override
    public void remove(boolean deleteFile) {
        sendMessageWithObject(CMD_DELETE, deleteFile);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public long getProgress() {
        // A negative progress is reported as 0.
        return progress >= 0 ? progress : 0;
    }

    @Override
    public long getSpeed() {
        return speed;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public long getCreateTime() {
        return createdAt != null ? createdAt.getTime() : 0;
    }

    @Override
    public long getModifyTime() {
        return modifiedAt != null ? modifiedAt.getTime() : 0;
    }

    @Override
    public String getPath() {
        return path.getPath();
    }

    /**
     * Completed (128) or verify failed (256): states that only removal leaves.
     */
    @Override
    public boolean isFinished() {
        // Example: a state of 128 gives 128 & 384 = 128, so true; a state of 32 gives 0, so false.
        return hasFlag(128 | 256);
    }

    /**
     * FLAG_VISIBLE shares the networkmode column with the network bits.
     */
    @Override
    public void setNotificationVisible(boolean visible) {
        // Only the bit for FLAG_VISIBLE changes; the wifi and mobile bits in networkMode are kept.
        networkMode = visible ? networkMode | FLAG_VISIBLE : networkMode & ~FLAG_VISIBLE;
        notifyIfChanged();
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public boolean hasChecksum() {
        // True when either checksum is non-empty; ActiveState uses it to decide whether a finished
        // download is verified.
        return !TextUtils.isEmpty(md5) || !TextUtils.isEmpty(sha1);
    }

    @Override
    public boolean hasFlag(int flag) {
        // True if any bit of the mask is set; for example state 8 with mask 15 gives 8 & 15 = 8,
        // so true, while state 16 gives 0.
        return (state & flag) > 0;
    }

    @Override
    public boolean isMobileAllowed() {
        // Bit 1 of networkMode permits mobile data and bit 2 permits wifi.
        return (networkMode & 1) > 0;
    }

    @Override
    public boolean isWifiAllowed() {
        return (networkMode & 2) > 0;
    }

    @Override
    public void setMobileAllowed(boolean allowed) {
        if (allowed) {
            networkMode = networkMode | 1;
        } else {
            networkMode = networkMode & ~1;
        }

        notifyIfChanged();
        // Lets a downloading task stop, or a waiting task resume, under the new network rules.
        sendMessage(MSG_NETWORK_CHANGED);
    }

    @Override
    public void setWifiAllowed(boolean allowed) {
        if (allowed) {
            networkMode = networkMode | 2;
        } else {
            networkMode = networkMode & ~2;
        }

        notifyIfChanged();
        sendMessage(MSG_NETWORK_CHANGED);
    }

    /**
     * Runs on the worker the manager uses for submitted tasks. Each step registers its call under
     * lock only while active is true, so a task that left the downloading state never starts a new
     * request; failures are turned into MSG_ERROR for the state machine.
     */
    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        OkHttpClient httpClient = manager.getHttpClient();
        Request request;
        Call call;

        try {
            // Unknown length: the HEAD reply sets length and resets progress to 0, so the code
            // below then issues a full GET.
            if (length < 0) {
                request = buildHeadRequest(this.url);
                synchronized (lock) {
                    if (!active) {
                        return;
                    }
                    activeCall = httpClient.newCall(request);
                    call = activeCall;
                }
                writeResponse(request, call.execute());
            }

            // Progress 0 sends a GET without a Range header; a progress at or past the length
            // finishes at once; otherwise the request asks for the bytes from progress on, e.g.
            // progress 4096 gives "bytes=4096-".
            if (progress == 0) {
                request = buildRangeRequest(this.url, -1, -1);
            } else if (progress >= length) {
                // already fully downloaded
                sendMessage(MSG_FINISHED);
                // Nothing is downloaded in this case, so no file is opened.
                return;
            } else {
                // resume from the current progress
                request = buildRangeRequest(this.url, progress, -1);
            }

            synchronized (lock) {
                if (!active) {
                    return;
                }
                activeCall = httpClient.newCall(request);
                call = activeCall;
            }
            writeResponse(request, call.execute());
        } catch (IOException e) {
            logInfo("Exception thrown when downloading: " + e.getMessage());
            // When the task is no longer active the exception comes from the cancelled call and is
            // ignored instead of reported.
            synchronized (lock) {
                if (!active) {
                    return;
                }
            }

            // DownloadingState answers this message by moving to the waiting-network state, which
            // may retry.
            sendMessage(MSG_ERROR);
        }
    }

    /**
     * Handles both replies run() can get. A HEAD reply only sets length and mime type; a GET reply
     * streams the body into the destination file, starting at progress when the server answered
     * 206. Every failure is thrown as IOException so run() reports it, and the finally block
     * closes the body and the file in every case.
     */
    private void writeResponse(Request request, Response response) throws IOException {
        DownloadLog.init(tag);

        RandomAccessFile raf = null;
        InputStream inputStream;
        File file = new File(this.path);

        try {
            // Any status outside the 2xx range fails the task, with error set to the status code
            // for display.
            if (!response.isSuccessful()) {
                error = "服务器错误: " + response.code();
                throw new IOException("response failure code " + response.code());
            }

            logConfig("successful response code " + response.code());

            if (request.method().equals("HEAD")) {
                // Learning the length starts the download over, so an existing file is deleted
                // first.
                if (file.exists()) {
                    boolean deleteOk = file.delete();
                    logWarning("The file is already existed, so just delete it before writing");
                    logInfo("Delete result = " + deleteOk);
                }

                try {
                    // A missing header makes parseLong fail with NumberFormatException, which is
                    // turned into an IOException.
                    length = Long.parseLong(response.header("Content-Length"));
                } catch (NumberFormatException exc) {
                    error = "无法获取文件大小";
                    throw new IOException("file error content-length does not exist", exc);
                }

                if (length < 1) {
                    error = "文件大小错误";
                    throw new IOException("file error content-length: " + length);
                }

                mimeType = response.header("Content-Type");

                logConfig("ContentLength: " + length);
                logConfig("Content-Type: " + mimeType);
                logConfig("ETag: " + response.header("ETag", "<null>"));
                logConfig("Last-Modified: " + response.header("Last-Modified", "<null>"));
                logConfig("Age: " + response.header("Age", "<null>"));
                logConfig("Via: " + response.header("Via", "<null>"));

                // The progress message lets listeners see the new length before the body arrives.
                progress = 0;
                sendMessage(MSG_PROGRESS);

                return;
            }

            // Checked again because the network rules may have changed between queueing and this
            // reply.
            if (config != null && !config.canDownload(this)) {
                throw new IOException("Network Not Allowed");
            }

            logConfig("GET ContentLength=" + length + " Progress=" + progress);
            if (response.body() == null) {
                throw new IOException("Body is blank");
            }

            inputStream = response.body().byteStream();
            raf = new RandomAccessFile(file, "rw");

            // A server that ignores Range sends the whole body, so writing starts over at byte 0.
            if (progress > 0 && response.code() != 206) {
                // Resetting progress also means the RandomAccessFile is not seeked, so the new
                // body overwrites the file from its start.
                progress = 0;
            }

            if (progress > 0) {
                raf.seek(progress);
            }

            // Returns this thread's buffer, 1 MiB or the 100 KiB fallback.
            byte[] buffer = buffers.get();
            int readSize;

            // Progress is reported once per 500 ms window measured from startTime; count numbers
            // the window the latest read fell into.
            long startTime = SystemClock.elapsedRealtime(), diffTime = 0;
            int count = 0, lastCount = 0;
            speed = 0;
            long oldCopySize = progress, oldDiffSize = 0;

            // Stops at end of stream or as soon as active is cleared by DownloadingState.exit.
            while ((readSize = inputStream.read(buffer)) >= 0 && active) {
                if (readSize > 0) {
                    raf.write(buffer, 0, readSize);
                    progress += readSize;

                    // Any received data counts as a successful attempt, so the retry budget in
                    // WaitingNetworkState starts over.
                    if (this.retryCount != 0) this.retryCount = 0;

                    diffTime = SystemClock.elapsedRealtime() - startTime;
                    // Example: 1200 ms after start, count = ceil(2.4) = 3.
                    count = (int) Math.ceil(diffTime / 500.0f);

                    if (progress < length) {
                        if (lastCount != count) {
                            lastCount = count;
                            // Continuing the example, (3 * 500 - 1200) % 500 = 300, so the
                            // progress message fires 300 ms later at the 1500 ms boundary, and no
                            // further message is queued until a read lands in the next window.
                            int delayTime = (int) ((lastCount * 500 - diffTime) % 500);

                            sendMessageDelayed(MSG_PROGRESS, delayTime);
                            // Bytes since the previous sample scaled to a 500 ms period; 250000
                            // bytes over 500 ms gives 250000.
                            speed = 500 * (progress - oldCopySize) / (diffTime - oldDiffSize);
                            oldCopySize = progress;
                            oldDiffSize = diffTime;
                        }
                    } else {
                        // On the last bytes any delayed update is dropped and one is sent at once,
                        // so the final progress is reported before MSG_FINISHED.
                        removeMessages(MSG_PROGRESS);
                        sendMessage(MSG_PROGRESS);
                    }
                }
            }

            // If the loop ended because the task became inactive or the stream ended early, no
            // message is sent here.
            if (progress == length) {
                sendMessage(MSG_FINISHED);
            }
        } catch (OutOfMemoryError ex) {
            logError("内存不够用", ex);
            // Wrapping the error lets run() treat it like any other failed transfer.
            throw new IOException(ex);
        } catch (SocketException bad) {
            logWarning("OkHttp Bad File Number");
            // Rethrown unchanged; as an IOException it reaches the handler in run().
            throw bad;
        } finally {
            // Speed drops to 0 whenever the transfer stops, whether it finished or failed.
            this.speed = 0;
            if (response.body() != null) {
                response.body().close();
            }

            if (raf != null) {
                raf.close();
            }
        }

    }

    /**
     * Carries no Range header; writeResponse reads Content-Length and Content-Type from the reply.
     */
    private Request buildHeadRequest(URL url) {
        DownloadLog.init(tag);

        Request.Builder builder = new Request.Builder().url(url).head();

        logConfig("Request Url=" + url);

        return builder.build();
    }

    /**
     * The end position is exclusive and only used when above the start: begin 0 and end 100 give
     * "bytes=0-99", begin 4096 and end -1 give "bytes=4096-", and a negative begin adds no header.
     */
    private Request buildRangeRequest(URL url, long beginPosition, long endPosition) {
        DownloadLog.init(tag);

        Request.Builder builder = new Request.Builder().url(url).get();
        logConfig("Request Url=" + url);

        String rangeValue = null;

        if (beginPosition >= 0) {
            rangeValue = "bytes=" + beginPosition + "-";
            if (endPosition > beginPosition) {
                rangeValue += (endPosition - 1);
            }
        }

        if (rangeValue != null) {
            builder.addHeader("Range", rangeValue);
        }

        return builder.build();
    }

    /**
     * Runs when the collector reclaims the task, which lookup and fromCursor rely on to rebuild it
     * from the database; the GC event carries the uuid and the config name.
     */
    @Override
    protected void finalize() throws Throwable {
        logConfig("Task-" + uuid.substring(0, Math.min(2, uuid.length())) + " is GCed now ");
        unregister(uuid);
        eventBus.post(new TaskEvents.TaskGcEvent(uuid, config.getName()));
    }

    // ------------------------------------------------------------------------
    // state controller
    // ------------------------------------------------------------------------
    class InitState extends ManagedTask {
        /**
         * Root of the tree, so it holds the delete handling that applies to every task.
         */
        InitState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case CMD_DELETE:
                    // remove(boolean) sends the deleteFile flag as the message object.
                    boolean deleteFile = (Boolean) msg.obj;
                    if (deleteFile) {
                        new File(path).delete();
                    }

                    // Quitting the machine leads to this state's exit, which deletes the stored
                    // row through onRemoved.
                    quit();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }

        @Override
        public void exit() {
            // Removes the database row and posts TaskRemovedEvent.
            onRemoved();
        }
    }

    /**
     * Never stays entered; it only owns the pause command for its queued and active children.
     */
    class ReadyState extends ManagedTask { // 伪状态入口
        ReadyState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case CMD_PAUSE:
                    // Leaving through paused exits the active state when downloading, which frees
                    // a slot for the next task.
                    DownloadTask.this.transitionTo(pausedState);
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }

        @Override
        public void enter() {
            super.enter();
            // Entering ready always continues straight into the queued state.
            DownloadTask.this.transitionTo(queuedState);
        }

        @Override
        public void exit() {
            super.exit();
        }
    }

    /**
     * Parent of the paused and error states, so a start command from either goes back through
     * ready into the queue.
     */
    class StartingState extends ManagedTask {
        StartingState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case CMD_START:
                    // Ready then moves on to queued by itself.
                    DownloadTask.this.transitionTo(readyState);
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    }

    /**
     * Only groups the completed and verify-failed states, which handle no messages of their own.
     */
    class ContainerState extends ManagedTask {
        ContainerState(DownloadTask task) {
            super(task, true);
        }
    }

    /**
     * Parent of downloading and waiting-network; leaving it for any reason hands the freed slot to
     * the next task.
     */
    class ActiveState extends ManagedTask {
        int attempts;

        ActiveState(DownloadTask task) {
            super(task);
        }

        @Override
        public void enter() {
            super.enter();
            attempts = 0;
        }

        @Override
        public void exit() {
            super.exit();
            // Asks the manager for the next task and sends it CMD_ENQUEUE so the concurrency limit
            // is filled again.
            DownloadTask next = manager.findNextTask();
            if (next != null) {
                next.sendMessage(CMD_ENQUEUE);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case MSG_FINISHED: {
                    logConfig("Download task ended successfully");
                    notifyIfChanged();

                    // Downloads with an md5 or sha1 go through verification before being marked
                    // completed.
                    if (hasChecksum()) {
                        transitionTo(verifyingState);
                    } else {
                        transitionTo(completedState);
                    }
                    handled = true;
                }
                break;
                default: {
                    handled = false;
                }
                break;
            }

            return handled;
        }
    }

    /**
     * Owns the running transfer: entering starts it on a worker, exiting stops it, and its handler
     * turns worker reports into events and transitions.
     */
    class DownloadingState extends ManagedTask {
        DownloadingState(DownloadTask task) {
            super(task);
        }

        @Override
        public void enter() {
            super.enter();

            // State is set before submitting so the event and the stored row show active as soon
            // as work starts.
            state = 2; // active
            notifyIfChanged();

            // Setting active and submitting under the same lock that run() uses keeps a new run
            // from seeing a stale false.
            synchronized (lock) {
                active = true;
                manager.submitTask(DownloadTask.this);
            }
        }

        @Override
        public void exit() {
            super.exit();
            // Pending progress and error reports from this run are dropped so they do not reach
            // the next state.
            removeMessages(MSG_PROGRESS);
            removeMessages(MSG_ERROR);

            // Clearing active ends the read loop, and cancelling the call makes a blocked execute
            // or read fail, which run() then ignores as inactive.
            synchronized (lock) {
                active = false;

                if (activeCall != null && !activeCall.isCanceled()) {
                    activeCall.cancel();
                    activeCall = null;
                }
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case MSG_PROGRESS:
                case MSG_ERROR: { // 出错时转入等待网络状态重试
                    // An error goes to waiting-network, which schedules a retry or reports the
                    // network block; the progress event below still runs so listeners see the last
                    // byte count.
                    if (msg.what == MSG_ERROR) {
                        DownloadTask.this.transitionTo(waitingNetworkState);
                        removeMessages(MSG_PROGRESS);
                    }

                    logConfig("Progress " + progress + "/" + length);
                    eventBus.post(new TaskEvents.ProgressEvent(DownloadTask.this));
                    notifyIfChanged();

                    handled = true;
                }
                break;
                case MSG_NETWORK_CHANGED: {
                    // Only a change that forbids downloading matters here; otherwise the transfer
                    // keeps going.
                    if (!config.canDownload(task)) {
                        DownloadTask.this.transitionTo(waitingNetworkState);
                        removeMessages(MSG_PROGRESS);

                        logConfig("Progress " + progress + "/" + length);
                        eventBus.post(new TaskEvents.ProgressEvent(DownloadTask.this));
                        notifyIfChanged();
                    }
                }
                // The network change is consumed in both cases.
                handled = true;
                break;
                default: {
                    handled = false;
                }
                break;
            }

            return handled;
        }
    }

    /**
     * Holds a task that failed or may not use the current network until a retry timer or network
     * change lets it go back to downloading, or until too many attempts send it to the error
     * state.
     */
    class WaitingNetworkState extends ManagedTask {
        WaitingNetworkState(DownloadTask task) {
            super(task);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                // A start command that the network rules still forbid only repeats the blocked
                // event; an allowed one falls through and is treated like a retry.
                case CMD_START:
                    if (!config.canDownload(task)) {
                        eventBus.post(new TaskEvents.NetworkBlockedEvent(task));
                        handled = true;
                        break;
                    }
                case MSG_RETRY:
                case MSG_NETWORK_CHANGED:
                    // Example with MAX_RETRY 3: counts 1, 2 and 3 retry and 4 goes to error; when
                    // downloading is forbidden the task just keeps waiting.
                    if (retryCount <= MAX_RETRY) {
                        if (config.canDownload(task)) {
                            File file = new File(path);
                            File parent = file.getParentFile();
                            // A destination folder that does not exist fails the task at once
                            // instead of retrying.
                            if (parent.exists()) {
                                DownloadTask.this.transitionTo(downloadingState);
                            } else {
                                logSevere("File path(" + parent.getAbsolutePath() + ") does not exist");
                                error = "文件路径不存在";
                                notifyIfChanged();
                                DownloadTask.this.transitionTo(errorState);
                            }
                        }
                    } else {
                        // An error already set, such as an HTTP status, is kept as the reason
                        // shown.
                        if (TextUtils.isEmpty(error)) {
                            error = "重试多次均失败";
                        }

                        notifyIfChanged();
                        DownloadTask.this.transitionTo(errorState);
                    }
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }

        /**
         * Entering sets the network-blocked status and either schedules a retry or records why the
         * network forbids the download.
         */
        @Override
        public void enter() {
            super.enter();
            state = 4; // active, network blocked

            // Only an allowed network uses up a retry; the retry comes 3000 ms later.
            if (config.canDownload(task)) {
                retryCount++;
                sendMessageDelayed(MSG_RETRY, 3000);
            } else {
                // The message tells a missing connection apart from one the task's wifi and mobile
                // settings forbid.
                if (!NetworkState.isConnected()) {
                    error = "没有网络";
                } else {
                    error = "网络不允许";
                }

                eventBus.post(new TaskEvents.NetworkBlockedEvent(task));
            }

            notifyIfChanged();
        }

        @Override
        public void exit() {
            super.exit();
            // A pending retry must not fire after the task has left this state.
            removeMessages(MSG_RETRY);
        }
    }


    /**
     * Waiting room before downloading. CMD_ENQUEUE is passed along until it reaches the task the
     * manager picks next, which starts only while a slot is free.
     */
    class QueuedState extends ManagedTask {
        QueuedState(DownloadTask task) {
            super(task);
        }

        @Override
        public void enter() {
            super.enter();
            state = 8; // requeued
            error = "";
            notifyIfChanged();

            // Example: with a maximum of 2 and one entry in the active state's taskList, the task
            // enqueues itself right away; with two entries it waits for ActiveState.exit to send
            // CMD_ENQUEUE.
            int curSize = activeState.taskList.size();
            logConfig("Enqueue task_" + uuid.substring(0, Math.min(2, uuid.length())) + ", curSize = " + curSize);

            // Clearing error here means a task restarted after a failure begins with no reason
            // set.
            if (curSize < config.getMaxDownloadCount()) {
                DownloadTask.this.sendMessage(CMD_ENQUEUE);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case CMD_ENQUEUE: {
                    // The manager's pick is used even when it is another task, so the slots are
                    // filled in its order.
                    DownloadTask task = manager.findNextTask();
                    if (task == DownloadTask.this) {
                        if (activeState.taskList.size() < config.getMaxDownloadCount()) {
                            // An unknown length lets the task try even when the network rules
                            // forbid it; otherwise it waits for the network.
                            if (NetworkState.isConnected() && (config.canDownload(this.task) || length < 0)) {
                                DownloadTask.this.transitionTo(downloadingState);
                            } else {
                                DownloadTask.this.transitionTo(waitingNetworkState);
                            }
                        }
                    } else if (task != null) {
                        // Forwards the enqueue command so the manager's chosen task can start.
                        task.sendMessage(CMD_ENQUEUE);
                    }

                    handled = true;
                }
                break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    }

    /**
     * Paused, completed, error and verify-failed only record their status on entry; leaving them
     * depends on messages their parent states handle.
     */
    class PausedState extends ManagedTask {
        PausedState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public void enter() {
            state = 32; // paused
            notifyIfChanged();
        }
    }

    class CompletedState extends ManagedTask {
        CompletedState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public void enter() {
            state = 128; // completed
            notifyIfChanged();
        }
    }

    class ErrorState extends ManagedTask {
        ErrorState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public void enter() {
            state = 64; // error
            // A later start gets the full retry budget again.
            retryCount = 0;
            logInfo("IOError: " + error);
            notifyIfChanged();
        }
    }

    /**
     * Checks the finished file against its checksum and moves on to completed or verify-failed
     * when the result message arrives.
     */
    class VerifyingState extends ManagedTask {
        VerifyingState(DownloadTask task) {
            super(task);
        }

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled;
            switch (msg.what) {
                case MSG_VERIFIED: {
                    DownloadTask.this.transitionTo(completedState);
                    handled = true;
                }
                break;
                case MSG_VERIFY_FAILED: {
                    DownloadTask.this.transitionTo(verifyFailedState);
                    handled = true;
                }
                break;
                default: {
                    handled = false;
                }
                break;
            }

            return handled;
        }

        @Override
        public void enter() {
            super.enter();

            state = 16; // verifying
            notifyIfChanged();

            // The md5 check runs asynchronously; its callbacks report back only through messages,
            // so the transition happens in this state's handler.
            if (!TextUtils.isEmpty(md5)) {
                manager.verifyMd5Async(path, md5).then(new SimpleResolver() {
                    @Override
                    public Object resolve(Object result) {
                        DownloadTask.this.sendMessage(MSG_VERIFIED);
                        return null;
                    }
                }).exception(new ExceptionResolver() {
                    @Override
                    public Object onCatch(Throwable exception) {
                        // The failure object is passed on as the message object.
                        DownloadTask.this.sendMessageWithObject(MSG_VERIFY_FAILED, (DownloadException) exception);
                        return null;
                    }
                }).exception(new ExceptionResolver() {
                    @Override
                    public Object onCatch(Throwable error) {
                        DownloadTask.this.logError("校验未知错误", error);
                        return null;
                    }
                });
            } else if (TextUtils.isEmpty(sha1)) {
                // With neither checksum set there is nothing to check, so the task completes at
                // once.
                DownloadTask.this.transitionTo(completedState);
            }

            // TODO: implement verification on sha1;
        }

        @Override
        public void exit() {
            super.exit();
        }

    }

    /**
     * Reached only when the md5 check reports a failure.
     */
    class VerifyFailedState extends ManagedTask {
        VerifyFailedState(DownloadTask task) {
            super(task, true);
        }

        @Override
        public void enter() {
            state = 256; // verify failed
            notifyIfChanged();
        }
    }

    /**
     * State transition logs go out at FINE, below the CONFIG level that setLogEnabled tests in the
     * constructor.
     */
    @Override
    protected void logState(String message) {
        logger.fine("[State] " + message);
    }

    // ---------------------------------------------------------------------------------------------
    // DownloadLog
    // ---------------------------------------------------------------------------------------------
    @Override
    protected void logConfig(String message) {
        // Each helper below maps to one java.util.logging level on this task's logger, whose name
        // comes from the manager tag and the uuid prefix.
        logger.config(message);
    }

    @Override
    protected void logFine(String message) {
        logger.fine(message);
    }

    @Override
    protected void logInfo(String message) {
        logger.info(message);
    }

    @Override
    protected void logWarning(String message) {
        logger.warning(message);
    }

    @Override
    protected void logSevere(String message) {
        logger.severe(message);
    }

    @Override
    protected void logError(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }
}
