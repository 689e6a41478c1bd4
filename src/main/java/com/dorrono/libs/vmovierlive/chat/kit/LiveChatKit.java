/*
 * Wraps the RongIM client as a process-wide singleton that ties app login state to a chat
 * connection. init creates the single instance, but only in the main or push process, and the
 * constructor registers it on EventBus so that onEvent turns login events into connect and logout
 * events into disconnect. connect chains getUserToken (a saved per-user token, or a server fetch
 * that is then saved) into connectToRongYun. When the client reports the token as incorrect,
 * connect clears the saved token and connects again with a freshly fetched one. The room calls
 * share currentRoomId: a join sets it, a quit clears it, and sending a message or reading room
 * info needs it set. Two listener sets fan out the client's connection and message callbacks, and
 * a pair of base times gives a clock that can be calibrated to server time.
 */
package com.dorrono.libs.vmovierlive.chat.kit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.HashSet;
import java.util.Set;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.resolver.DirectResolver;
import me.tangye.utils.async.resolver.ExceptionPromiseResolver;
import me.tangye.utils.async.resolver.SimplePromiseResolver;
import me.tangye.utils.async.resolver.SimpleResolver;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.magicbaselib.utils.base.SelectionState;
import com.dorrono.libs.magicbaselib.utils.http.HttpResponse;
import com.dorrono.libs.magicbaselib.utils.user.UserProfile;
import com.dorrono.libs.vmovierlive.network.LiveApi;

/**
 * <ul>
 * <li>先调用{@link #init(Context,String)}初始化，之后在{@link #onEvent(SelectionState)}收到type=1（登录）时连接融云服务器；</li>
 *
 * <li>收到type=2（登出）时调用{@link #disconnect()}断开与融云服务器的连接</li>
 * </ul>
 * <p>
 */
public final class LiveChatKit {

    public static final String TAG = "LiveChatKit";

    /**
     * Reported to status listeners, and returned by getConnectionStatus, when the client gives a
     * null connection status, so callers receive an int in every case.
     */
    public static final int STATUS_NULL = -2;
    public static final int STATUS_NO_VALUE = -1;
    public static final int STATUS_CODE_0 = 0;
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_2 = 2;
    public static final int STATUS_CODE_3 = 3;
    public static final int STATUS_CODE_4 = 4;
    public static final int STATUS_CODE_5 = 5;

    /**
     * Set only by a successful init, so getInstance returns null before init or in a process where
     * init declined to run.
     */
    private static LiveChatKit instance;

    /**
     * Private SharedPreferences file that holds one token entry per user id, under the key built
     * by buildTokenKey.
     */
    private static final String TOKEN_PREFS_NAME = "rongyun_token_sp";
    private static final String TOKEN_KEY_PREFIX = "rongyun_token";


    /**
     * Receives the client's connection status value, or STATUS_NULL when the client reports null.
     */
    public interface StatusListener {

        void onStatusChanged(int status);
    }

    /**
     * Receives each incoming message together with the client's left count, passed on unchanged.
     */
    public interface MessageListener {

        void onMessageReceived(Message message, int leftCount);
    }


    /**
     * 用于保存token的sharepreference对象
     */
    private SharedPreferences preferences;

    /**
     * 登录时提供当前用户的提供者；
     */
    private NormalUserProvider userProvider;

    /**
     * 当前的聊天用户，登录时通过{@link #setLiveChatUser}进行设置；
     */
    private LiveChatUser liveChatUser;

    /**
     * 连接状态监听器{@link #statusListeners}和消息监听器{@link #messageListeners}的列表，
     * 本类会向这两个列表中的监听者广播
     */
    private Set<StatusListener> statusListeners = new HashSet<>();
    /**
     * Both are HashSets, so a listener is held at most once and the order of notification is not
     * defined; the add and remove methods register the client listener only while a set is
     * non-empty.
     */
    private Set<MessageListener> messageListeners = new HashSet<>();

    /**
     * 基准时刻的开机时长
     */
    private long elapsedBaseMillis = SystemClock.elapsedRealtime();

    /**
     * 基准时刻的时间，从1970年1月1日开始的毫秒数；
     */
    private long timeBaseMillis = System.currentTimeMillis();

    /**
     * Set only after a successful join and reset to empty after a successful quit. It is null
     * before any join, and the room calls treat both null and empty as not in a room.
     */
    private String currentRoomId;


    /**
     * 融云的接收消息监听器
     */
    private io.rong.imlib.RongIMClient.OnReceiveMessageListener onReceiveListener = new io.rong.imlib.RongIMClient.OnReceiveMessageListener() {
        // The client holds this listener only while messageListeners is non-empty; see
        // addMessageListener.
        @Override
        public boolean onReceived(io.rong.imlib.model.Message message, int left) {

            MagicLog.debug(TAG, " i get a new Message.");
            // Forwards each message to every registered MessageListener on the thread the client
            // calls back on.
            LiveChatKit.this.notifyMessageReceived(message, left);
            return false;
        }
    };

    /**
     * 融云连接状态监听器
     */
    private io.rong.imlib.RongIMClient.ConnectionStatusListener connectionListener = new RongIMClient.ConnectionStatusListener() {
        @Override
        public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
            // Maps a null status to STATUS_NULL; otherwise it passes on the client's own status
            // value.
            LiveChatKit.this.notifyStatusChanged(connectionStatus == null ? STATUS_NULL : connectionStatus.getValue());
        }
    };

    /**
     * 融云的客户端
     */
    private RongIMClient rongIMClient;

    /**
     * 构造函数，初始化保存token的SP对象，并注册到EventBus以接收登录和登出事件；
     *
     * @param context 上下文，用于初始化token的sp对象；
     */
    private LiveChatKit(Context context) {

        // Takes the client that init has already set up, because the constructor runs only after
        // RongIMClient.init in init.
        rongIMClient = RongIMClient.getInstance();
        // The token store is opened once and shared by the save, read and clear helpers.
        preferences = context.getSharedPreferences(TOKEN_PREFS_NAME, Context.MODE_PRIVATE);
        // This registration is what lets onEvent receive login and logout SelectionState events.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化方法，创建实例
     *
     * @param applicationContext 上下文环境，本类需要使用
     * @param appKey             融云提供的appkey
     */
    public static synchronized void init(@NonNull Context applicationContext, String appKey) {



        MagicLog.debug(TAG, "init start.");

        // The class lock and this flag make repeat calls return early. A call from an unsuitable
        // process returns before the flag is set, so a later call can still try again.
        if (initialized) {
            MagicLog.debug(TAG, "LiveChatKit has bean inited.");
            return;
        }

        // Keeps the application context, so the long-lived singleton holds no Activity.
        applicationContext = applicationContext.getApplicationContext();


        /**
         * 只在主进程或融云推送进程中初始化
         * context上下文
         * appKey 融云开发者后台申请的appkey
         */
        String packageName = applicationContext.getApplicationInfo().packageName;
        // Compares the name of the current process with the package name (the main process) and
        // with the client's push process name. When getCurrentProcessName returns null, both
        // equals checks fail, and init logs and returns without creating an instance.
        if (packageName.equals(getCurrentProcessName(applicationContext)) ||
                "io.rong.push".equals(getCurrentProcessName(applicationContext))) {
            // Client init runs before the instance is built, because the constructor fetches the
            // client through RongIMClient.getInstance.
            RongIMClient.init(applicationContext, appKey);
        } else {
            MagicLog.debug(TAG, "融云无法在不合适的进程中初始化.");
            return;
        }

        // The instance is assigned before initialized is set, and both happen under the class
        // lock.
        instance = new LiveChatKit(applicationContext);
        LiveChatKit.initialized = true;
        MagicLog.debug(TAG, "init over.");
    }

    /**
     * 设置登录时提供当前用户的提供者
     *
     * @param userProvider 用户提供者,值可能为空
     */
    public void setUserProvider(@Nullable NormalUserProvider userProvider) {
        this.userProvider = userProvider;
    }

    /**
     * 获取用户提供者
     *
     * @return 用户提供者，可能为空
     */
    @Nullable
    public NormalUserProvider getUserProvider() {
        return userProvider;
    }

    /**
     * 是否已经初始化
     */
    private static boolean initialized = false;

    /**
     * 获取一个实例对象；这个实例是使用初始化方法的时候创建，一般在初始化方法以后使用；
     *
     * @return 获取一个本类的实例对象；
     */
    public static LiveChatKit getInstance() {
        // Returns null until init has succeeded; callers have to run after init.
        return instance;
    }

    /**
     * 设置当前的聊天用户
     *
     * @param liveChatUser 聊天用户，可以为空；
     */
    public void setLiveChatUser(LiveChatUser liveChatUser) {
        // Changing the user also changes which token entry the save, read and clear helpers touch,
        // because they key on this user's id.
        this.liveChatUser = liveChatUser;
        MagicLog.debug(TAG, "setLiveChatUser  user-->"+liveChatUser);
    }

    /**
     * 获取融云用户信息
     *
     * @return 融云用户信息
     */
    public LiveChatUser getLiveChatUser() {
        return liveChatUser;
    }

    /**
     * 登陆以后，调用连接融云服务器;退出之后调用断开融云服务器
     * <p/>
     * 监听以后，会根据type的值做不同的操作
     *
     * @param se 登录状态变化事件；1：登录，2：登出；
     */
    public void onEvent(SelectionState se) {

        // Type 1 is login. It needs both a provider and a non-null user; otherwise it logs and
        // returns, leaving the previous user and token in place.
        if (se.getType() == 1) {

            MagicLog.debug(TAG, "LiveChatKit onEvent --> login in");

            if (userProvider == null) {
                MagicLog.debug(TAG, "NormalUserProvider is null");
                return;
            }

            UserProfile user = userProvider.getNormalUser();
            if (user == null) {
                MagicLog.debug(TAG, "NormalUser from NormalUserProvider is null.");
                return;
            }

            // The user is set before the token is cleared because clearSavedUserToken keys on the
            // current user's id. Clearing then makes connect fetch a fresh token from the server.
            setLiveChatUser(new LiveChatUser(user));
            //将token清空
            clearSavedUserToken();
            connect();
        } else if (se.getType() == 2) {
            // Type 2 is logout. The order matters: disconnect first, then clear the token while
            // liveChatUser still holds the id it is keyed by, and only then drop the user. Any
            // other type is ignored.
            MagicLog.debug(TAG, "LiveChatKit onEvent --> login out.");
            disconnect();
            clearSavedUserToken();
            setLiveChatUser(null);
        }
    }

    /**
     * 连接服务器，如果是已经连接了，就直接返回一个Promise，否则就去取token，连接服务器；
     *
     * <p/>
     * token不正确时，会从服务器重新获取一次token再连接。
     *
     * @return 已经连接了融云服务器，直接返回用户id；否则就取一次token，然后连接服务器；
     */
    public Promise<String> connect() {
        MagicLog.debug(TAG, "start connect");
        // When the client is already connected, no token work is done and the promise resolves at
        // once with the current user's id.
        if (rongIMClient.getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            MagicLog.debug(TAG, "connect has connected.");
            /**
             * 已经连接时直接返回用户的id；
             */
            return Promise.resolveValue(liveChatUser.getUserInfo().getUserId());
        }
        MagicLog.debug(TAG, "connect not connected.");
        final Promise<String> getTokenPromise = getUserToken();

        //拿到token以后连接融云服务器；token不正确时在异常处理中复用
        final SimplePromiseResolver resolver = new SimplePromiseResolver() {
            @Override
            public Object resolve(Object token) {
                return connectWithToken((String) token);
            }
            //连接融云服务器，返回的promise以用户的id作为结果；
            public Promise<String> connectWithToken(String token) {
                return connectToRongYun(token);
            }
        };


        // Example: a stored token has gone stale, so connectToRongYun clears it and rejects with
        // ERROR_TOKEN_INCORRECT. The handler then fetches a new token, which
        // fetchUserTokenFromServer also saves, and connects with it. Any other error, such as
        // ERROR_CHAT_USER_NULL from getUserToken, is rethrown to the caller's chain.
        return getTokenPromise.then(resolver)
                .exception(new ExceptionPromiseResolver() {
                    @Override
                    public Promise onCatch(Throwable throwable) {
                        return handleTokenError((LiveChatException) throwable);
                    }

                    public Promise<String> handleTokenError(LiveChatException ex) {
                        if (ex.getErrorType() != LiveChatException.ERROR_TOKEN_INCORRECT) {
                            throw Promise.newException(ex);
                        }
                        return fetchUserTokenFromServer().then(resolver);
                    }
                });
    }

    /**
     * 断开与融云服务器的连接；会在登出{@link #onEvent(SelectionState)}时调用
     */
    public void disconnect() {
        MagicLog.debug(TAG, "disconnect");
        // Leaves the saved token and liveChatUser alone; on logout, onEvent clears those after
        // this call.
        rongIMClient.logout();
    }

    /**
     * 获取用户融云的token
     *
     * @return promise.resolve（token）;
     */
    private Promise<String> getUserToken() {
        MagicLog.debug(TAG, "start getUserToken");

        // Resolves with the saved token when one exists. Otherwise it waits for
        // fetchUserTokenFromServer, which also saves the token, and passes that fetch's result or
        // error on to this promise's locker.
        return Promise.make(new Promise.DirectFunction<String>() {
            @Override
            public void run(final Promise.Locker<String> locker) {

                // Without a user there is no key to look a token up by, so the promise rejects
                // with ERROR_CHAT_USER_NULL.
                if (LiveChatKit.this.liveChatUser == null) {
                    MagicLog.debug(TAG, "getUserToken liveChatUser is null");
                    locker.reject(LiveChatException.create(LiveChatException.ERROR_CHAT_USER_NULL, LiveChatException.MESSAGE_CHAT_USER_NULL));
                    return;
                }

                MagicLog.debug(TAG, "getUserToken liveChatUser is " + liveChatUser.toString());

                String tokenFromSp = getSavedUserToken();
                // isEmpty treats a missing entry and a cleared entry (stored as an empty string)
                // the same way.
                if (TextUtils.isEmpty(tokenFromSp)) {
                    MagicLog.debug(TAG, "getUserToken tokenFromSp is null");
                    /**
                     * 本地sp中没有保存token，就去服务器获取token
                     */
                    fetchUserTokenFromServer().then(new DirectResolver() {
                        @Override
                        public Object resolve(Object token) {
                            return onTokenFromServer((String) token);
                        }

                        public Object onTokenFromServer(String token) {
                            locker.resolve(token);
                            MagicLog.debug(TAG, "getUserToken token from server getSuccess");
                            return null;
                        }

                        @Override
                        public Object reject(Exception e) {
                            locker.reject(e);
                            MagicLog.debug(TAG, "getUserToken token from server onFailure");
                            return null;
                        }
                    });
                    // Returning here keeps the saved-token branch from running while the server
                    // fetch is still pending, so the locker is settled only by the fetch.
                    return;
                }

                MagicLog.debug(TAG, "getUserToken tokenFromSp is found");

                //本地sp中保存有token
                locker.resolve(tokenFromSp);
            }
        });
    }

    /**
     * 融云服务器连接,使用token作为身份验证；返回的值就是用户的id
     *
     * @param token 用户的token
     * @return promise.resolve(user.getId());
     */
    private Promise<String> connectToRongYun(final String token) {

        MagicLog.debug(TAG, "start connectRongYunServer");

        return Promise.make(new Promise.DirectFunction<String>() {
            @Override
            public void run(final Promise.Locker<String> locker) {
                // Turns the client's connect callback into a promise. onSuccess resolves with the
                // user id the client returns. onTokenIncorrect clears the saved token and rejects
                // with ERROR_TOKEN_INCORRECT, which is the case connect retries. onError rejects
                // with the code mapped by LiveChatException.fromErrorCode.
                RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(String userId) {
                        onConnectSuccess(userId);
                    }

                    @Override
                    public void onTokenIncorrect() {
                        MagicLog.debug(TAG, "connect onTokenIncorrect");
                        // Clearing the token here means the next getUserToken finds nothing saved
                        // and goes to the server.
                        clearSavedUserToken();
                        locker.reject(LiveChatException.create(LiveChatException.ERROR_TOKEN_INCORRECT, LiveChatException.MESSAGE_TOKEN_INCORRECT));
                    }

                    public void onConnectSuccess(String userId) {
                        MagicLog.debug(TAG, "connect onSuccess " + userId);
                        locker.resolve(userId);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        MagicLog.debug(TAG, "connect onError, errorCode is " + errorCode);
                        locker.reject(LiveChatException.fromErrorCode(errorCode));
                    }
                });
            }
        });
    }

    /**
     * 将token保存在sp中
     *
     * @param token 用户登陆融云服务器的身份标识，token
     */
    private void saveUserToken(String token) {

        MagicLog.debug(TAG, "start saveUserTokenToSp");

        // Without a current user there is no key, so the token is not stored.
        if (liveChatUser != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(buildTokenKey(liveChatUser.getUserInfo().getUserId()), token);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so getSavedUserToken sees the new token straight away.
            editor.apply();
        }
    }

    /**
     * 去sp中拿取token
     *
     * @return 存在返回token，否则就是空
     */
    private String getSavedUserToken() {

        // Returns empty rather than null, so a TextUtils.isEmpty check covers every "no token"
        // case.
        if (liveChatUser == null) {
            return "";
        }
        return preferences.getString(buildTokenKey(liveChatUser.getUserInfo().getUserId()), "");
    }

    /**
     * 清除token
     */
    private void clearSavedUserToken() {

        if (liveChatUser != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Clears the entry by storing an empty string rather than removing the key; readers
            // treat empty as no token.
            editor.putString(buildTokenKey(liveChatUser.getUserInfo().getUserId()), "");
            editor.apply();
        }
    }

    /**
     * 生成token的key
     *
     * @param userId 用户id
     * @return sp中保存token的key
     */
    private String buildTokenKey(String userId) {
        // Example: user id 42 gives the key rongyun_token_42.
        return TOKEN_KEY_PREFIX + "_" + userId;
    }

    /**
     * 从服务器获取用户的token，获取成功后保存到sp中；
     *
     * @return 获得token，返回给需要token的promise；
     */
    private Promise<String> fetchUserTokenFromServer() {
        MagicLog.debug(TAG, "start getUserTokenFromServer");
        // Sends the token request and maps the response. A response that does not succeed becomes
        // a rejection with ERROR_UNKNOWN; otherwise the token field of the data is read, saved for
        // the current user and returned as the resolved value.
        return LiveApi.getServerTokenRequest().sendAsPromise().then(new SimpleResolver() {
            @Override
            public Object resolve(Object self) {
                return parseTokenResponse((HttpResponse) self);
            }

            public String parseTokenResponse(HttpResponse response) {
                if (!response.success) {
                    MagicLog.debug(TAG, "getUserTokenFromServer  Failure + " + response.toString());
                    throw Promise.newException(LiveChatException.create(LiveChatException.ERROR_UNKNOWN, LiveChatException.MESSAGE_UNKNOWN));
                }

                String token = response.data.getString("token");
                // Saved under whichever user is current when the response arrives.
                saveUserToken(token);
                MagicLog.debug(TAG, "getUserTokenFromServer token received");
                return token;
            }
        });
    }

    /**
     * 主动从服务器获取最新的token，获取到以后会更新sp
     *
     * @return 返回给需要token的promise；
     */
    public Promise<String> pullLatestToken() {
        MagicLog.debug(TAG, "start pullLatestToken");
        // Only refreshes and saves the token; unlike the retry in connect, it does not reconnect.
        return fetchUserTokenFromServer();
    }


    /**
     * 加入聊天室
     *
     * @param roomId 聊天室id
     * @return promise.resolve(void.class);
     */
    public Promise<Void> joinChatRoom(String roomId) {
        // Delegates with a history count of -1, which is passed to the client unchanged.
        return joinChatRoomWithCount(roomId, -1);
    }

    /**
     * 加入聊天室
     *
     * @param roomId 聊天室id
     * @return promise.resolve(void.class);
     */
    public Promise<Void> joinChatRoomWithCount(final String roomId, final int historyMsgCount) {

        MagicLog.debug(TAG, "start joinChatRoom, the roomId is " + roomId);

        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(final Promise.Locker<Void> locker) {
                // A missing room becomes ERROR_CHATROOM_NOT_EXIST, so callers can tell it apart
                // from the other failures that fromErrorCode maps.
                rongIMClient.joinExistChatRoom(roomId, historyMsgCount, new io.rong.imlib.RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        MagicLog.debug(TAG, "joinChatRoom onSuccess");
                        locker.resolve();
                        // Updated only on success, so a failed join keeps any earlier room id.
                        currentRoomId = roomId;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        MagicLog.debug(TAG, "joinChatRoom onError errorCode is " + errorCode);
                        if (errorCode == RongIMClient.ErrorCode.RC_CHATROOM_NOT_EXIST) {
                            locker.reject(LiveChatException.create(LiveChatException.ERROR_CHATROOM_NOT_EXIST, LiveChatException.MESSAGE_CHATROOM_NOT_EXIST));
                        } else {
                            locker.reject(LiveChatException.fromErrorCode(errorCode));
                        }
                    }
                });
            }
        });
    }

    /**
     * 离开聊天室
     *
     * @return 没有返回值，只负责执行完退出聊天室的操作
     */
    public Promise<Void> quitChatRoom() {

        MagicLog.debug(TAG, "start quitChatRoom");

        return Promise.make(new Promise.DirectFunction<Void>() {
            @Override
            public void run(final Promise.Locker<Void> locker) {

                // Rejects without calling the client when no room has been joined, or when the
                // last quit succeeded.
                if (TextUtils.isEmpty(currentRoomId)) {
                    locker.reject(LiveChatException.create(LiveChatException.ERROR_CHATROOM_ID_NULL, LiveChatException.MESSAGE_CHATROOM_ID_NULL));
                    MagicLog.debug(TAG, "we cant quitChatRoom. because the currentRoomId is null");
                    return;
                }
                rongIMClient.quitChatRoom(currentRoomId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        MagicLog.debug(TAG, "quitChatRoom onSuccess");
                        locker.resolve();
                        // Reset to empty rather than null; every room check treats the two the
                        // same way.
                        currentRoomId = "";
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        MagicLog.debug(TAG, "quitChatRoom onError errorCode is " + errorCode);
                        locker.reject(LiveChatException.fromErrorCode(errorCode));
                    }
                });
            }
        });
    }

    /**
     * 发送消息
     *
     * @param content 消息内容
     * @return promise.resolve(Message.class)
     */
    public Promise<Message> sendMessage2(MessageContent content) {

        MagicLog.debug(TAG, "start sendMessage");

        // These checks run before any promise is made, so a missing user or room is thrown
        // straight to the caller of sendMessage2 instead of coming back as a rejected promise.
        if (liveChatUser == null) {
            MagicLog.debug(TAG, "liveChatUserInfo should not be null.");
            throw Promise.newException(LiveChatException.create(LiveChatException.ERROR_CHAT_USER_NULL, LiveChatException.MESSAGE_CHAT_USER_NULL));
        }

        if (TextUtils.isEmpty(currentRoomId)) {
            MagicLog.debug(TAG, "mCurrentRoomId should not be null.");
            throw Promise.newException(LiveChatException.create(LiveChatException.ERROR_CHATROOM_ID_NULL, LiveChatException.MESSAGE_CHATROOM_ID_NULL));
        }

        MagicLog.debug(TAG, "sendMessage to ChatRoom, the Chatroom id is " + currentRoomId);
        // Attaches the sender's info to the content so that it travels with the message.
        content.setUserInfo(liveChatUser.getUserInfo());
        // Built before the promise, so the message targets the room that is current when
        // sendMessage2 is called.
        final Message msg = Message.obtain(currentRoomId, Conversation.ConversationType.CHATROOM, content);

        return Promise.make(new Promise.DirectFunction<Message>() {
            @Override
            public void run(final Promise.Locker<Message> locker) {
                // The promise resolves only in the ResultCallback, with the stored Message that
                // carries its sent time. An error from either callback rejects it.
                RongIMClient.getInstance().sendMessage(msg, null, null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                onSendSuccess(messageId);
                            }

                            public void onSendSuccess(Integer messageId) {

                                MagicLog.debug(TAG, "sendMessage  onSuccess ");
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                MagicLog.debug(TAG, "sendMessage  onError " + errorCode.toString());
                                locker.reject(LiveChatException.fromErrorCode(errorCode));
                            }
                        }, new RongIMClient.ResultCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                onResultSuccess((Message) o);
                            }

                            public void onResultSuccess(Message message) {

                                MagicLog.debug(TAG, "ResultCallback  onSuccess ");
                                MagicLog.debug(TAG, "message sendTime -->"+message.getSentTime());
                                locker.resolve(message);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                MagicLog.debug(TAG, "ResultCallback  onError " + errorCode.toString());
                                locker.reject(LiveChatException.fromErrorCode(errorCode));
                            }
                        });
            }
        });
    }

    /**
     * 获取当前的房间id。
     *
     * @return 当前加入的聊天室id，未加入或已退出时为空。
     */
    @CheckResult
    public String getCurrentRoomId() {
        return currentRoomId;
    }

    /**
     * 获取当前聊天室信息.
     *
     * @return 返回当前聊天室信息.
     */
    public Promise<ChatRoomInfo> getChatRoomInfo() {
        // Defaults to 20 members, sorted in descending order.
        return getChatRoomInfo(20);
    }

    /**
     * 获取当前聊天室信息.
     *
     * @param historyCount 获取的成员数量
     *
     * @return 返回当前聊天室信息.
     */
    public Promise<ChatRoomInfo> getChatRoomInfo(int historyCount) {
        return getChatRoomInfoOrdered(historyCount, true);
    }

    /**
     * 获取当前聊天室信息.
     *
     * @param historyCount 获取的成员数量
     * @param desc         成员是否倒序排列
     *
     * @return 返回当前聊天室信息.
     */
    public Promise<ChatRoomInfo> getChatRoomInfoOrdered(final int historyCount, final boolean desc) {

        MagicLog.debug(TAG, "start getChatRoomInfo ");

        return Promise.make(new Promise.DirectFunction<ChatRoomInfo>() {
            @Override
            public void run(final Promise.Locker<ChatRoomInfo> locker) {

                // With no room id set there is no query; the function throws
                // ERROR_CHATROOM_ID_NULL instead.
                if (TextUtils.isEmpty(currentRoomId)) {
                    throw Promise.newException(LiveChatException.create(LiveChatException.ERROR_CHATROOM_ID_NULL,LiveChatException.MESSAGE_CHATROOM_ID_NULL) );
                }

                // desc set to true selects the descending member order, and false selects
                // ascending.
                rongIMClient.getChatRoomInfo(currentRoomId, historyCount, desc ? ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_DESC
                        : ChatRoomInfo.ChatRoomMemberOrder.RC_CHAT_ROOM_MEMBER_ASC, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onInfoSuccess((ChatRoomInfo) o);
                    }

                    public void onInfoSuccess(ChatRoomInfo info) {

                        MagicLog.debug(TAG, "getChatRoomInfo onSuccess ");
                        locker.resolve(info);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        MagicLog.debug(TAG, "getChatRoomInfo onError, the errorCode is " + errorCode);
                        locker.reject(LiveChatException.fromErrorCode(errorCode));
                    }
                });
            }
        });
    }

    /**
     * 获取连接状态
     *
     * @return 融云连接状态的值，状态为空时返回{@link #STATUS_NULL}
     */
    public int getConnectionStatus() {

        RongIMClient.ConnectionStatusListener.ConnectionStatus status =
                rongIMClient.getCurrentConnectionStatus();
        // Returns the raw int value of the status, or STATUS_NULL when the client reports none.
        return status == null ? STATUS_NULL : status.getValue();
    }

    /**
     * 获取当前的进程名称
     *
     * @param context 上下文
     * @return 进程名称，找不到时为空
     */
    private static String getCurrentProcessName(Context context) {

        // Scans the running processes for this pid and returns that process's name, or null when
        // none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 添加连接状态监听器，添加第一个监听器时才会向融云注册
     * {@link RongIMClient.ConnectionStatusListener}；
     *
     * @param listener 链接状态监听器
     */
    public void addStatusListener(StatusListener listener) {

        // The client listener is registered only on the first add, so the client holds one
        // listener however many are added; a listener that is already present is ignored.
        if (!statusListeners.contains(listener)) {
            statusListeners.add(listener);
            if (statusListeners.size() == 1) {
                RongIMClient.setConnectionStatusListener(connectionListener);
            }
        }
    }

    /**
     * 移除连接状态监听器，监听器全部移除后才会去掉融云的
     * {@link RongIMClient.ConnectionStatusListener}；
     *
     * @param listener 链接状态监听器
     */
    public void removeStatusListener(StatusListener listener) {

        // Removing an unknown listener does nothing. Removing the last one unregisters the client
        // listener by setting it to null.
        if (statusListeners.contains(listener)) {
            statusListeners.remove(listener);
            if (statusListeners.size() == 0) {
                RongIMClient.setConnectionStatusListener(null);
            }
        }
    }

    /**
     * 连接状态变化后，通知自己所有的监听器
     *
     * @param status 状态码
     */

    private void notifyStatusChanged(int status) {

        // Every registered listener gets the same status value.
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * 添加消息监听器，添加第一个监听器时才会向融云注册
     * {@link RongIMClient.OnReceiveMessageListener}；
     *
     * @param listener 消息监听器
     */
    public void addMessageListener(MessageListener listener) {

        // Same scheme as addStatusListener: the client's receive listener is set only when the set
        // goes from empty to one.
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
            if (messageListeners.size() == 1) {
                RongIMClient.setOnReceiveMessageListener(onReceiveListener);
            }
        }
    }

    /**
     * 移除消息监听器，监听器全部移除后才会去掉融云的
     * {@link RongIMClient.OnReceiveMessageListener}；
     *
     * @param listener 消息监听器
     */
    public void removeMessageListener(MessageListener listener) {

        // The client's receive listener is cleared only when the set becomes empty.
        if (messageListeners.contains(listener)) {
            messageListeners.remove(listener);
            if (messageListeners.size() == 0) {
                RongIMClient.setOnReceiveMessageListener(null);
            }
        }
    }

    /**
     * 接受消息后，通知自己所有的监听器
     *
     * @param message  消息
     * @param leftFlag 融云回调中的left参数
     */
    private void notifyMessageReceived(Message message, int leftFlag) {
        // Every listener gets the same message object and left count.
        for (MessageListener listener : messageListeners) {
            listener.onMessageReceived(message, leftFlag);
        }
    }

    /**
     * 根据基准时间和开机时长推算出的当前时间。
     *
     * @return 当前时间，从1970年开始的毫秒数。
     */
    public long getCurrentTimeMillis() {
        // Example: the base was set at server time 1,000,000 ms when elapsed time was 5,000 ms; at
        // an elapsed time of 8,000 ms this returns 8,000 - 5,000 + 1,000,000 = 1,003,000. Because
        // elapsedRealtime is used, changes to the device clock do not shift the result.
        return SystemClock.elapsedRealtime() - elapsedBaseMillis + timeBaseMillis;
    }

    /**
     * 用服务器时间校准基准时间，为0时忽略
     *
     * @param serverTime 服务器的时间，从1970年开始到现在的毫秒数
     */
    public void setServerTimeMillis(long serverTime) {
        // Zero is ignored, so a missing server time cannot reset the clock to the epoch. Both
        // bases are updated together, so the elapsed offset starts again from this moment.
        if (serverTime != 0) {
            timeBaseMillis = serverTime;
            elapsedBaseMillis = SystemClock.elapsedRealtime();
        }
    }


    public boolean isCurrentUser(@NonNull String userId) {

        // Returns false when there is no user or no user info; otherwise it compares ids, and
        // userId must not be null.
        return liveChatUser == null || liveChatUser.getUserInfo() == null ? false : userId.equals(liveChatUser.getUserInfo().getUserId());
    }

    public boolean isAdmin() {

        // Returns false when no user is set; otherwise it reports the user's admin flag.
        return liveChatUser == null ? false : liveChatUser.isAdmin();
    }

}
