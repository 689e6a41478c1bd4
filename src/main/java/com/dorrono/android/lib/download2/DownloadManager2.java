/*
 * Runs the download engine for one named configuration: it keeps one manager per name, opens that
 * name's task database and brings stored tasks back into their states. It queries tasks, checks a
 * downloaded file's MD5 and pauses or resumes tasks when connectivity or preferences change. Setup
 * goes through obtain, which builds and initializes a manager on the worker thread and then calls
 * the steps of initialize in a fixed order. Tasks and their states share the worker thread's
 * looper, the event bus and per-state task lists. The pause and resume work is posted to that
 * thread's handler.
 */
package com.dorrono.android.lib.download2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.dorrono.android.lib.download.DownloadRequest;
import com.dorrono.android.lib.download.config.DownloadConfig;
import com.dorrono.android.lib.download.db.DownloadCursor;
import com.dorrono.android.lib.download.db.DownloadDao;
import com.dorrono.android.lib.download.db.DownloadDatabaseHelper;
import com.dorrono.android.lib.download.exception.DownloadException;
import com.dorrono.android.lib.download.log.DownloadLog;
import com.dorrono.android.lib.download.network.HexUtils;
import com.dorrono.android.lib.download.network.NetworkState;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import me.tangye.utils.async.Promise;

import okhttp3.OkHttpClient;

public class DownloadManager2 implements com.dorrono.android.lib.download.DownloadManager2 {
    public static final String LOG_TAG = "DM";
    private DownloadConfig config;
    private EventBus eventBus;
    private Context context;
    private DownloadDatabaseHelper dbHelper;
    private DownloadDao taskStore;
    private ExecutorService executor;

    /**
     * Maps each configuration name to its live manager. The constructor adds to it, and obtain and
     * getInstance read from it.
     */
    private static Map<String, DownloadManager2> managers =
            Collections.synchronizedMap(new HashMap<String, DownloadManager2>());

    private static Logger logger = Logger.getLogger(LOG_TAG);

    public static Logger getLogger() {
        return logger;
    }

    /**
     * The first lookup takes no lock and returns an already resolved promise when a manager
     * exists. Otherwise creation is handed to a promise tied to the worker thread's looper.
     */
    public static Promise<com.dorrono.android.lib.download.DownloadManager2> obtain(final Context context, final HandlerThread workerThread, final String tag) {
        NetworkState.init(context);

        DownloadManager2 manager = managers.get(tag);
        if (manager == null) {
            return Promise.make(new Promise.DirectFunction<com.dorrono.android.lib.download.DownloadManager2>() {
                @Override
                public void run(Promise.Locker<com.dorrono.android.lib.download.DownloadManager2> locker) {
                    DownloadManager2 downloadManager;
                    // Synchronizing on a synchronizedMap takes the same lock its get and put use,
                    // so a concurrent getInstance waits until initialize finishes. The second
                    // lookup stops two racing callers from both building a manager.
                    synchronized (managers) {
                        downloadManager = managers.get(tag);
                        if (downloadManager == null) {
                            DownloadConfig config = DownloadConfig.open(context, tag);
                            downloadManager = new DownloadManager2(context, config, workerThread);
                            downloadManager.initialize();
                        }
                    }
                    locker.resolve(downloadManager);
                }
            }, workerThread.getLooper());
        }

        return Promise.resolveValue((com.dorrono.android.lib.download.DownloadManager2) manager);
    }

    /**
     * Can return null when no manager has been obtained for the name yet.
     */
    public static com.dorrono.android.lib.download.DownloadManager2 getInstance(String tag) {
        return managers.get(tag);
    }

    /**
     * Log tag of the form "DM.<config name>". It is passed to DownloadLog.init and is not the
     * lookup key used by obtain.
     */
    final String tag;
    private final HandlerThread workerThread;
    private final Handler handler;


    private DownloadManager2(final Context context, final DownloadConfig config, final HandlerThread workerThread) {
        String name = config.getName();
        // The manager registers itself under the config's name, not under the tag passed to
        // obtain, before initialize runs.
        managers.put(name, this);
        this.tag = LOG_TAG + "." + name;
        this.workerThread = workerThread;
        this.handler = new Handler(this.workerThread.getLooper());
        // A private bus, so events from this manager's tasks reach only its own subscribers.
        // Events with no subscriber are neither logged nor reposted.
        this.eventBus = EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();
        this.context = context;
        this.config = config;
        // Starts empty, so the first getHttpClient call creates a client.
        this.httpClientRef = new WeakReference<OkHttpClient>(null);
    }

    /**
     * The order matters here. checkDatabase needs the dbHelper that initDatabase sets,
     * restoreTasks needs taskStore, and the listeners, which post pause and resume work, are
     * registered last.
     */
    private void initialize() {
        initExecutor();
        initDatabase();
        checkDatabase();
        restoreTasks();
        registerListeners();
    }

    private void initExecutor() {
        executor = Executors.newCachedThreadPool();
    }

    private void initDatabase() {
        DownloadLog.init(tag);

        dbHelper = new DownloadDatabaseHelper(context, config.getName());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        taskStore = new DownloadDao(db, config.getName(), context.getContentResolver());
    }

    private void checkDatabase() {
        dbHelper.migrateLegacyDatabase();
    }

    private void restoreTasks() {
        List<DownloadTask> tasks = taskStore.queryAll(workerThread.getLooper(), eventBus, false);
        if (tasks.size() > 0) {
            for (DownloadTask task : tasks) {
                // Math.min keeps substring in range for short ids. For example, uuid "a" logs "a"
                // and "abcd" logs "ab".
                getLogger().config("初始化 -> 恢复下载 task_" + task.getUuid().substring(0, Math.min(2, task.getUuid().length())) + ": " + task.getTitle());
                task.initStates();
            }
        }
    }

    private void registerListeners() {
        DownloadLog.init(tag);

        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        config.registerListener(prefListener);
    }

    /**
     * Every path except one pauses all active tasks. The exception is when the no-connectivity
     * flag is set but the active network still reports connected or connecting.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean noConnection = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (noConnection) {
                NetworkInfo networkInfo = NetworkState.getActiveInfo();

                // If there is no active network info, execution falls through to the pause below.
                if (networkInfo != null) {
                    if (!networkInfo.isConnectedOrConnecting()) {
                        pauseAllTasks();
                    }
                    return;
                }
                pauseAllTasks();

                return;
            }

            boolean isFailover = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_IS_FAILOVER, false);

            if (isFailover) {
                pauseAllTasks();
                return;
            }

            pauseAllTasks();
        }
    };

    /**
     * The two keys are checked on their own. A network-mode change pauses active tasks, and a
     * max-count change tries to start the head of the queue.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ("_network_mode".equals(key)) {
                pauseAllTasks();
            }

            if ("_max_download_count".equals(key)) {
                resumeNextTask();
            }
        }
    };

    @Override
    public com.dorrono.android.lib.download.DownloadTask createTask(DownloadRequest request) {
        // The task is built on the worker looper and the shared event bus, and initStates puts it
        // into its first state.
        DownloadTask task = DownloadTask.create(workerThread.getLooper(), eventBus, request, config.getName());
        task.initStates();
        return task;
    }

    @Override
    public com.dorrono.android.lib.download.DownloadTask getTask(String uuid) {
        return DownloadTask.lookup(uuid);
    }

    @Override
    public Promise<com.dorrono.android.lib.download.DownloadTask> getTaskAsync(final String uuid) {
        // Tasks already in memory resolve at once on the calling thread. Otherwise the database is
        // queried on the worker thread, and the promise is rejected when no row matches the uuid.
        return Promise.make(new Promise.DirectFunction<com.dorrono.android.lib.download.DownloadTask>() {
            @Override
            public void run(final Promise.Locker<com.dorrono.android.lib.download.DownloadTask> locker) {
                final com.dorrono.android.lib.download.DownloadTask activeTask = getTask(uuid);
                if (activeTask != null) {
                    locker.resolve(activeTask);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            com.dorrono.android.lib.download.DownloadTask queriedTask =
                                    taskStore.queryByUuid(workerThread.getLooper(), eventBus, uuid);
                            if (queriedTask != null) {
                                locker.resolve(queriedTask);
                            } else {
                                locker.reject(new IllegalStateException("下载任务已丢失"));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * This runs on the caller's thread. The raw cursor is wrapped so its rows map to tasks bound
     * to the worker looper and event bus.
     */
    @Override
    public DownloadCursor queryCursor(long selectKey, int lastId, int... flags) {
        Cursor rawCursor = taskStore.queryCursor(workerThread.getLooper(), eventBus, null,
                lastId, true, selectKey, flags);
        return taskStore.wrapCursor(workerThread.getLooper(), eventBus, rawCursor);
    }

    @Override
    public Promise<List<com.dorrono.android.lib.download.DownloadTask>> queryTasks(
            final long selectKey, final int sort, final int... flags) {

        return Promise.make(new Promise.DirectFunction<List<com.dorrono.android.lib.download.DownloadTask>>() {
            @Override
            public void run(final Promise.Locker<List<com.dorrono.android.lib.download.DownloadTask>> locker) {
                // The database query runs on the worker thread through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<DownloadTask> result =
                                taskStore.queryList(workerThread.getLooper(), eventBus, null,
                                        sort, true, selectKey, flags);
                        // The result is copied into a list of the interface type, because
                        // List<DownloadTask> cannot be handed out as a list of the base type.
                        ArrayList<com.dorrono.android.lib.download.DownloadTask> tasks =
                                new ArrayList<com.dorrono.android.lib.download.DownloadTask>(result);
                        locker.resolve(tasks);
                    }
                });
            }
        });
    }

    @Override
    public DownloadConfig getConfig() {
        return config;
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    private WeakReference<OkHttpClient> httpClientRef;

    /**
     * The client is held only weakly. Once the collector drops it, the next call builds a new
     * client and a new reference.
     */
    OkHttpClient getHttpClient() {
        OkHttpClient httpClient = httpClientRef.get();
        if (httpClient == null) {
            httpClient = new OkHttpClient();
            httpClientRef = new WeakReference<OkHttpClient>(httpClient);
        }
        return httpClient;
    }

    /**
     * Lists are stored in the static map shared by ManagedTask, keyed by state class name and
     * config name. For example, "ActiveState-foo" is created empty the first time it is asked for.
     */
    final <T extends ManagedTask> LinkedList<DownloadTask> getTaskList(Class<T> clazz) {
        String key = clazz.getSimpleName() + "-" + config.getName();
        LinkedList<DownloadTask> list = ManagedTask.taskListsByKey.get(key);
        if (list == null) {
            list = new LinkedList<DownloadTask>();
            ManagedTask.taskListsByKey.put(key, list);
        }
        return list;
    }

    DownloadTask findNextTask() {
        return taskStore.queryLatest(workerThread.getLooper(), eventBus);
    }

    void submitTask(DownloadTask task) {
        // The cached pool reuses idle threads or starts new ones, so submitted tasks do not queue
        // behind each other.
        executor.execute(task);
    }

    DownloadDao getTaskStore() {
        return taskStore;
    }

    Promise<Void> verifyMd5Async(final URI uri, final String md5) {
        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(final Promise.Locker<Void> locker) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... v) {
                        try {
                            // new File(URI) throws for a URI that is not a file URI. The outer
                            // catch turns that into a code-200 rejection.
                            final File file = new File(uri);
                            // A missing path or a directory is rejected with code 200 before any
                            // reading.
                            if (!file.exists() || !file.isFile()) {
                                locker.reject(new DownloadException(200, "验证时文件错误"));
                                return null;
                            }

                            MessageDigest digest;
                            DigestInputStream stream = null;
                            FileInputStream fis = null;
                            try {
                                digest = MessageDigest.getInstance("MD5");
                                fis = new FileInputStream(file);
                                stream = new DigestInputStream(fis, digest);

                                final byte[] buffer = new byte[262144];
                                // The file is read only to feed the digest. If the AsyncTask is
                                // cancelled the loop stops early, so the digest covers only the
                                // bytes read so far.
                                while (stream.read(buffer) > 0 && !isCancelled()) {
                                    // 读取文件内容以计算 MD5
                                }

                                String actualMd5 = HexUtils.toHex(digest.digest());
                                // The hex digest is compared ignoring case, so an upper-case
                                // expected value still matches. A mismatch is rejected with code
                                // 201.
                                if (actualMd5.equalsIgnoreCase(md5)) {
                                    locker.resolve();
                                    return null;
                                }

                                locker.reject(new DownloadException(201, "MD5校验失败"));
                                return null;
                            } catch (NoSuchAlgorithmException e) {
                                locker.reject(new DownloadException(200, e));
                                return null;
                            } finally {
                                // Closing the DigestInputStream also closes the wrapped
                                // FileInputStream. Any error from the second close is ignored.
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (Exception ignore) {

                                    }
                                }

                                if (fis != null) {
                                    try {
                                        fis.close();
                                    } catch (Exception ignore) {

                                    }
                                }
                            }
                        } catch (final Exception e) {
                            locker.reject(new DownloadException(200, e));
                            return null;
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * This is posted to the worker thread, so the active-state list is walked there. Message 206
     * goes to every task in it.
     */
    private void pauseAllTasks() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List<DownloadTask> activeTasks = getTaskList(DownloadTask.ActiveState.class);

                if (activeTasks != null && activeTasks.size() > 0) {
                    for (DownloadTask task : activeTasks) {
                        task.sendMessage(206);
                    }
                }
            }
        });
    }

    private void resumeNextTask() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // peek leaves the head of the queue in place. Only that one task gets message 200,
                // and an empty queue does nothing.
                final LinkedList<DownloadTask> list = getTaskList(DownloadTask.QueuedState.class);
                if (list == null || list.size() <= 0) {
                    return;
                }

                DownloadTask task = list.peek();
                if (task != null) {
                    task.sendMessage(200);
                }
            }
        });
    }
}
