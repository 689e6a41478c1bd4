/*
 * Process-wide entry point for the chat SDK. init runs once, and only in the process whose name
 * matches the configured app process name. There it initializes the SDK, applies config options,
 * registers connection and event listeners, and subscribes to EventBus so SelectionState events
 * trigger login or logout through LoginManager. SDK connection events fan out to
 * ConnectionCallbacks, and new messages reach the ChatMessageListener only while the
 * SessionChecker reports chat initialized. Blacklist sync state lives both in fields and in
 * ChatConfig; reset clears both, together with the app-inited flag, on logout.
 */
package com.dorrono.libs.chatlib.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.dorrono.libs.chatlib.delegate.SessionChecker;
import com.dorrono.libs.chatlib.delegate.StatusListener;
import com.dorrono.libs.chatlib.listener.ChatStateListener;
import com.dorrono.libs.chatlib.listener.ConnectionCallback;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.log.MagicLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide singleton. config, mainHandler and listeners stay null until init succeeds.
 */
public final class ChatManager {
    private static Context appContext = null;
    private static ChatManager instance = null;
    private ChatConfig config = null;
    private Handler mainHandler;

    private List<ChatStateListener> listeners;

    private EMConnectionListener connectionListener = null;
    /**
     * Set only at the end of a successful init, so a call from another process returns false and a
     * later call repeats the process check.
     */
    private boolean initialized = false;

    private ChatMessageListener messageListener = null;

    /**
     * 黑名单同步状态
     */
    private boolean blackListSyncing = false;
    /**
     * 黑名单数据是否成功同步
     */
    private boolean blackListSynced = false;
    /**
     * 标识app是否已经完成了初始化
     */
    private boolean appInited = false;

    private SessionChecker sessionChecker;

    private StatusListener statusListener;

    /** Tag for logging */
    private static final String TAG = "VChatHelper";

    /**
     * Iteration works on a snapshot, so callbacks can be added or removed from any thread while
     * notifications are being sent.
     */
    private Set<ConnectionCallback> connectionCallbacks = new CopyOnWriteArraySet<>();

    private EMEventListener eventListener = null;

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /**
     * Returns true when already initialized or initialized now, and false in any process whose
     * name differs from the configured app process name. The SDK is initialized before options and
     * listeners are applied to it, and sessionChecker must be set before this call for the message
     * listener to receive it.
     */
    public synchronized boolean init(Context context) {
        if (initialized) {
            return true;
        } else {
            appContext = context;
            //setup helper configuration
            config = ChatConfig.getInstance(appContext);
            mainHandler = new Handler(context.getMainLooper());
            int pid = android.os.Process.myPid();
            String processAppName = getProcessName(pid);

            Log.d(TAG, "process app name : " + processAppName);
            // 只在app的进程中初始化环信SDK, 如果查到的process name不是app的process name
            // 就立即返回

            if (processAppName == null || !processAppName.equalsIgnoreCase(config.getAppProcessName())) {
                Log.e(TAG, "enter the service process!");
                // 不是app的进程，直接返回
                return false;
            }
            //初始化环信SDK
            EMChat.getInstance().init(context);
            Log.d(TAG, "initialize EMChat SDK");

            //初始化向环信聊天配置
            initChatOptions();
            //设置全局listener
            initListeners();
            this.listeners = new ArrayList<ChatStateListener>();
            // Restores the persisted sync flag, so a blacklist already synced earlier is not
            // fetched again on connect.
            blackListSynced = config.isBlackListSynced();
            initialized = true;

            BitmapHelper.init(context);
            // This EventBus style delivers events to public methods named onEvent, which is how
            // SelectionState events reach the method below.
            EventBus.getDefault().register(this);
            return true;
        }
    }

    /**
     * Type 1 logs in with the current user's chat id and type 2 logs out, both without a callback;
     * any other type is only logged.
     */
    public void onEvent(SelectionState event) {
        MagicLog.debug(TAG, "onEvent -->" + event.getType());
        if (event.getType() == 1) {
            LoginManager.getInstance().login(null);

        } else if (event.getType() == 2) {
            LoginManager.getInstance().logout(null);
        }

    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public Context getAppContext() {
        return appContext;
    }

    public ChatConfig getConfig() {
        return config;
    }

    private void initChatOptions() {
        Log.d(TAG, "init HuanXin Options");

        EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();

        chatOptions.setAcceptInvitationAlways(this.config.isAcceptInvitationAlways());
        chatOptions.setUseRoster(config.isUseRoster());
        chatOptions.setRequireAck(config.isRequireAck());
        chatOptions.setRequireDeliveryAck(config.isRequireDeliveryAck());
        chatOptions.setNumberOfMessagesLoaded(1);
        //initial message listener
        messageListener = createMessageListener();
        messageListener.init(this.appContext);
        messageListener.setSessionChecker(sessionChecker);
    }

    private ChatMessageListener createMessageListener() {
        return new ChatMessageListener() {
            // Silent messages are dropped. chatTo is the sender for a one-to-one chat and the
            // recipient id for other chat types. The second argument to sendNotification tells
            // whether the app is in the foreground, and the alert plays in both cases.
            @Override
            public synchronized void onNewMessage(EMMessage message) {
                if(EMChatManager.getInstance().isSlientMessage(message)) {
                    return;
                }
                String chatTo = (message.getChatType() == EMMessage.ChatType.Chat) ? message.getFrom() : message.getTo();
                // 没有屏蔽的会话列表, 所有消息都会提醒
                List<String> mutedChats = null;
                if (mutedChats == null || !mutedChats.contains(chatTo)) {
                    if (!EasyUtils.isAppRunningForeground(context)) {
                        EMLog.d(TAG, "app is running in backgroud");
                        this.sendNotification(message, false);
                    } else {
                        this.sendNotification(message, true);
                    }
                    this.playAlert(message);
                }
            }
        };
    }

    public ChatMessageListener getMessageListener() {
        return this.messageListener;
    }

    /**
     * 初始化listeners
     */
    protected void initListeners() {
        Log.d(TAG, "init listener");

        registerConnectionListener();
        //注册event listener
        registerEventListener();
    }

    /**
     * 连接监听listener, init connection listener
     */
    private void registerConnectionListener() {
        connectionListener = new EMConnectionListener() {

            @Override
            public void onDisconnected(int error) {
                // -1023: 用户被移除, -1014: 账号在别处登录
                if (error == -1023) {
                    notifyLoggedOut();
                } else if (error == -1014) {
                    notifyConflict();
                } else {
                    notifyDisconnected(error);
                }
            }

            @Override
            public void onConnected() {
                // markAppInited runs on its own thread and is synchronized, so repeated
                // connections call the SDK's setAppInited only once until reset.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        markAppInited();
                    }
                }).start();

                // Fetches the blacklist on the first connection after init or reset unless the
                // persisted flag says it was already synced; syncBlackList itself skips a request
                // while one is running.
                if (!blackListSynced) {
                    syncBlackList(null);
                }
                //通知已连接状态
                notifyConnected();
            }
        };
        //注册连接监听
        EMChatManager.getInstance().addConnectionListener(connectionListener);
    }

    /**
     * 全局listener
     * 该listener用于在APP全局监听新消息、离线消息及消息回执
     * init global listener
     */
    protected void registerEventListener() {
        eventListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                // message stays null unless the event carries a single EMMessage; offline events
                // carry a list instead, cast below. Until a sessionChecker reports chat
                // initialized, new and offline messages are dropped without notification, while
                // acks are always applied.
                EMMessage message = null;
                if (event.getData() instanceof EMMessage) {
                    message = (EMMessage) event.getData();
                }

                switch (event.getEvent()) {
                    case EventNewMessage:
                        if(sessionChecker != null && sessionChecker.isChatInitialized())
                            getMessageListener().onNewMessage(message);
                        break;
                    case EventOfflineMessage:
                        EMLog.d(TAG, "received offline messages");
                        if(sessionChecker != null && sessionChecker.isChatInitialized()) {
                            List<EMMessage> messages = (List<EMMessage>) event.getData();
                            getMessageListener().onNewMessages(messages);
                        }
                        break;
                    case EventDeliveryAck:
                        message.setDelivered(true);
                        break;
                    case EventReadAck:
                        message.setAcked(true);
                        break;
                    default:
                        break;
                }
            }
        };

        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    private void notifyConflict() {
        // Iterates a set, so the order is unspecified and duplicate registrations fire only
        // once. Null entries can be added and are skipped here.
        for (ConnectionCallback callback : connectionCallbacks) {
            if (callback != null) {
                callback.onConflict();
            }
        }
    }

    private void notifyLoggedOut() {
        for (ConnectionCallback callback : connectionCallbacks) {
            if (callback != null) {
                callback.onUserRemoved();
            }
        }
    }

    private void notifyConnected() {
        for (ConnectionCallback callback : connectionCallbacks) {
            if (callback != null) {
                callback.onConnected();
            }
        }
    }

    /**
     * 根据pid查找当前进程名
     */
    private String getProcessName(int pid){
        // Looks up the running process with the given pid; null comes back when it isn't listed or
        // its name can't be resolved as a package.
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        PackageManager pm = appContext.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            try {
                if (info.pid == pid) {
                    // getApplicationInfo throws for a process name that is not a package name (for
                    // example one with a ':' suffix). Such a process falls through and gets null,
                    // which init treats as "not the app process".
                    CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return  null;
    }

    public void addListener(ChatStateListener listener) {
        // Ignores null and duplicate listeners. The list exists only after init has passed the
        // process check, and it isn't synchronized, so add, remove and notify belong on one
        // thread.
        if(listener != null && !listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(ChatStateListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void syncBlackList(final EMValueCallBack<List<String>> callback) {
        // At most one fetch runs at a time. On a new thread it loads the list from the server and,
        // only if the user is still logged in, persists the synced flag, saves the list through
        // the SDK and calls onSuccess; an EaseMobException clears both flags and calls onError
        // with the SDK error code.
        if (!blackListSyncing) {
            blackListSyncing = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        List<String> blackUsernames = EMContactManager.getInstance().getBlackListUsernamesFromServer();
                        if (EMChat.getInstance().isLoggedIn()) {
                            config.setBlackListSynced(true);
                            blackListSynced = true;
                            blackListSyncing = false;
                            EMContactManager.getInstance().saveBlackList(blackUsernames);
                            if (callback != null) {
                                callback.onSuccess(blackUsernames);
                            }
                        }
                    } catch (EaseMobException e) {
                        config.setBlackListSynced(false);
                        blackListSynced = false;
                        blackListSyncing = false;
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e.getErrorCode(), e.toString());
                        }
                    }
                }
            }.start();
        }
    }

    public void notifyListeners(boolean state) {
        // Calls each listener on the caller's thread, in the order added.
        for(ChatStateListener listener : this.listeners) {
            listener.onStateChanged(state);
        }
    }

    public boolean isBlackListSyncing() {
        return blackListSyncing;
    }

    public boolean isBlackListSynced() {
        return blackListSynced;
    }

    /**
     * 标记app初始化完成, 只会通知环信SDK一次
     */
    public synchronized void markAppInited(){
        // reset clears appInited, so the next connection after a logout notifies the SDK again.
        if(!appInited){
            EMChat.getInstance().setAppInited();
            appInited = true;
        }
    }

    /**
     * 重置黑名单同步状态和初始化标记
     * @see #markAppInited()
     */
    public synchronized void reset() {
        // Called from LoginManager.logout. Clearing the persisted flag as well makes the next
        // connection fetch the blacklist again.
        blackListSyncing = false;
        config.setBlackListSynced(false);
        blackListSynced = false;
        appInited = false;
    }

    /**
     * Backed by a thread-safe copy-on-write set. A null callback is accepted and skipped during
     * notification.
     */
    public void addConnectionCallback(ConnectionCallback callback) {
        connectionCallbacks.add(callback);
    }

    public void removeConnectionCallback(ConnectionCallback callback) {
        connectionCallbacks.remove(callback);
    }

    /**
     * The event listener reads this field on every event, so from the next event on it gates new
     * and offline messages.
     */
    public void setSessionChecker(SessionChecker sessionChecker) {
        this.sessionChecker = sessionChecker;
    }

    protected void notifyDisconnected(int error) {
        for (ConnectionCallback callback : connectionCallbacks) {
            if (callback != null) {
                callback.onDisconnected(error);
            }
        }
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }
}
