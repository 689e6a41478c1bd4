/*
 * Runs one live chat room session between LiveChatKit and a ChatView. start builds the loaders,
 * deferreds, main-thread handler and two dispatch queues, and registers this object as a message
 * and status listener; release tears all of that down, so start must come before every other call.
 * Outgoing messages are dispatched to the view first and then sent over the network. Incoming
 * messages from onMessageReceived take the same route. dispatchMessage posts every message to the
 * main thread, where it is routed to the batched chat queue, the gift queue, or straight to the
 * view.
 */
package com.dorrono.libs.vmovierlive.chat.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorrono.libs.log.MagicLog;
import com.dorrono.libs.stats.StatisticsUtil;
import com.dorrono.libs.vmovierlive.bean.LiveRoomBean;
import com.dorrono.libs.vmovierlive.chat.controller.ChatController;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatException;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;
import com.dorrono.libs.vmovierlive.chat.dispatch.Dispatcher;
import com.dorrono.libs.vmovierlive.chat.dispatch.MessageBatcher;
import com.dorrono.libs.vmovierlive.chat.dispatch.PopListener;
import com.dorrono.libs.vmovierlive.chat.dispatch.PopQueue;
import com.dorrono.libs.vmovierlive.chat.room.ChatView;
import com.dorrono.libs.vmovierlive.network.RetryModule;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;

import me.tangye.utils.async.Promise;
import me.tangye.utils.async.PromiseFactory;
import me.tangye.utils.async.resolver.DoneResolver;
import me.tangye.utils.async.resolver.ExceptionResolver;
import me.tangye.utils.async.resolver.PromiseDeferred;
import me.tangye.utils.async.resolver.SimplePromiseResolver;

public class ChatRoomManager implements ChatController, LiveChatKit.StatusListener, LiveChatKit.MessageListener{

    public static final String TAG = ChatRoomManager.class.getSimpleName();

    /**
     * Minimum gap, in elapsed-realtime milliseconds, between two like counts sent to the network;
     * taps inside the gap are only counted.
     */
    private static final int LIKE_INTERVAL_MS = 10000;

    private Context context;

    private Handler mainHandler;

    /**
     * Runs connect attempts with a fixed 5 s retry strategy; requestToken hands it tokenDeferred.
     */
    private RetryModule<String> tokenLoader;
    private PromiseDeferred<String> tokenDeferred;

    /**
     * Created anew on each joinChatRoom call and run against joinDeferred, which release or a
     * missing room can reject.
     */
    private RetryModule<Void> joinLoader;
    private PromiseDeferred<Void> joinDeferred;

    private LiveChatKit liveChat;

    /**
     * Gifts go through a PopQueue one at a time, while chat lines go through a MessageBatcher that
     * hands the view lists of messages.
     */
    private Dispatcher<ChatMessage.GiftMessage, ChatMessage.GiftMessage> giftQueue;
    private Dispatcher<ChatMessage, ArrayList<ChatMessage>> chatQueue;

    private ActionListener listener;

    private ChatView chatView;

    /**
     * Set from the room's total member count in sendJoinMessage, then raised by one per incoming
     * join while a view is attached.
     */
    private int memberCount;

    private TestMessageSender testSender;

    public ChatRoomManager(Context context) {
        this.context = context;
    }

    /**
     * Must run before any other method, since release, requestToken and the send methods all use
     * the objects created here without creating them.
     */
    @Override
    public void start(){

        MagicLog.debug(TAG, "start prepare");

        tokenLoader = new RetryModule<>(context, createConnectPromiseFactory(), RetryModule.RetryStrategy.FIXED_DELAY_5S );

        tokenDeferred = PromiseDeferred.make();

        joinDeferred = PromiseDeferred.make();

        // liveChat may be null here; the send methods then log and return early, and
        // createJoinRoomResolver rejects with ERROR_LIFECYCLE_WRONG.
        liveChat = LiveChatKit.getInstance();

        if ( liveChat != null ){
            liveChat.addMessageListener(this );
            liveChat.addStatusListener(this);
        }

        //初始化中介
        mainHandler = new Handler(Looper.getMainLooper() );

        // The pop listeners are attached right after each queue is built, so every popped item
        // reaches the view that is attached at that moment.
        chatQueue  = new MessageBatcher();
        chatQueue.setListener(chatPopper);

        giftQueue = new PopQueue();
        giftQueue.setListener(giftPopper);
    }

   /**
    * Assumes start has run: chatQueue, giftQueue and mainHandler are dereferenced without null
    * checks.
    */
   @Override
    public void release(){

        MagicLog.debug(TAG, "start release");

        // The listeners are cleared before release, so items the queues still hold never reach the
        // view.
        chatQueue.setListener(null);
        chatQueue.release();
        chatQueue = null;

        giftQueue.setListener(null);
        giftQueue.release();
        giftQueue = null;

        // Drops any posted but unrun dispatch runnables; after this, dispatchMessage and
        // onMessageReceived see a null handler and do nothing.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;

        if ( liveChat != null ){
            liveChat.removeStatusListener(this);
            liveChat.removeMessageListener( this);
            liveChat.quitChatRoom();
            liveChat = null;
        }

        // Rejecting the pending deferreds settles anyone still waiting on the token or join
        // promise with an InterruptedException, and nulling them also stops joinChatRoom's
        // not-exist branch from touching them later.
        if (tokenDeferred != null) {
            tokenDeferred.reject(new InterruptedException("终止"));
            tokenDeferred = null;
        }

        if ( joinDeferred != null ){
            joinDeferred.reject(new InterruptedException("终止") );
            joinDeferred = null;
        }


    }



    @Override
    public void attachView(ChatView chatView) {
        this.chatView = chatView;
    }

    @Override
    public void detachView() {
        chatView = null;
    }

    /**
     * Needs start to have run and the chat user and its user info to be set. If either is missing
     * it logs and returns without showing or sending anything.
     */
    @Override
    public void sendJoinMessage(){
        if ( liveChat == null  ){
            MagicLog.debug(TAG, "cant sendJoinChatRoomMessage, because liveChat is null." );
            return;
        }

        if ( liveChat.getLiveChatUser() == null ||
                liveChat.getLiveChatUser().getUserInfo()== null){
            MagicLog.debug(TAG, "cant sendJoinChatRoomMessage, because ChatUser is null." );
            return;
        }

        //初始化通知
        ChatMessage.PlainMessage initNotification = new ChatMessage.PlainMessage();
        initNotification.setContent("喜欢主播就点赞、评论、送礼物吧！ " +
                "星河提倡绿色直播，请不要发布广告、低俗、人身攻击等言论，管理员有禁言技能哟。");
        initNotification.setSenderType("system");
        initNotification.setSendTime( liveChat.getCurrentTimeMillis() );

        // The system notice and the join line are dispatched locally before anything is sent, so
        // the user sees them even if the network send fails.
        dispatchMessage( initNotification );

        ChatMessage.JoinMessage joinMessage = new ChatMessage.JoinMessage();
        joinMessage.setSenderType( "user");
        joinMessage.setUserInfo(liveChat.getLiveChatUser().getUserInfo());
        joinMessage.setSendTime( liveChat.getCurrentTimeMillis() );
        joinMessage.setContent( "" );

        dispatchMessage(joinMessage );

        TextMessage message = joinMessage.toTextMessage();

        if ( message != null ){
            // Only the join message goes to the network; the system notice stays local.
            liveChat.sendMessage2(message)
                    .done(new DoneResolver<Message, Void>() {
                        @Override
                        public void callback(Exception exception, Message resolve) {
                            // The sent message's server timestamp is used to set the kit's server
                            // time. liveChat is rechecked because release may have run before the
                            // callback.
                            if( resolve != null && liveChat != null ){
                                long serverTime = resolve.getSentTime();
                                liveChat.setServerTimeMillis(serverTime);
                            }

                        }
                    });
        }


        // The total member count seeds memberCount and the notice text, such as "120人"; incoming
        // joins then add one each.
        liveChat.getChatRoomInfo(0)
                .done(new DoneResolver<ChatRoomInfo, Void>() {
                    @Override
                    public void callback(Exception exception, ChatRoomInfo resolve) {

                        if ( resolve != null ){
                            memberCount = resolve.getTotalMemberCount();
                            if ( chatView != null )
                                chatView.showNotice(memberCount + "人" );
                        }

                    }
                });

    }

    /**
     * Needs start to have run, since tokenLoader is created there; each call reuses the same
     * tokenDeferred.
     */
    public Promise<String> requestToken(){
       return tokenLoader.execute(tokenDeferred);
    }


    /**
     * 加入聊天室
     * @param roomId 聊天室Id
     */
    private Promise<Void> joinChatRoom(Context context, final String roomId){

        // Each attempt asks the kit to join roomId; the retry loader uses a fixed 3 s strategy and
        // settles joinDeferred.
        joinLoader = new RetryModule<Void>(context, new PromiseFactory<Void>() {
            @Override
            public void run(Promise.Locker<Void> locker) {
                liveChat.joinChatRoom( roomId ).exception(new ExceptionResolver<Void, LiveChatException>() {
                    @Override
                    public Void onCatch(LiveChatException throwable) {
                        // A missing room rejects joinDeferred at once, because joining again
                        // cannot succeed. Other errors only fail this attempt.
                        if ( throwable.getErrorType() == LiveChatException.ERROR_CHATROOM_NOT_EXIST && joinDeferred != null ){
                            joinDeferred.reject(throwable);
                        }

                        // Rethrowing keeps the attempt failed, so the locker sees the error
                        // instead of a normal result.
                        throw Promise.newException(throwable );
                    }
                }).then(locker);
            }

        }, RetryModule.RetryStrategy.FIXED_DELAY_3S );

        return joinLoader.execute(joinDeferred);

    }

    /**
     * Builds the promise step that joins the chat room of the LiveRoomBean found at objects[0] of
     * an earlier result.
     */
    public SimplePromiseResolver<Object[],Void> createJoinRoomResolver(){
        return new SimplePromiseResolver<Object[], Void>() {
            @Override
            public Promise<Void> resolve(Object[] objects) {
                Promise<Void> promise = null;

                // Called before start or after release, the step fails with ERROR_LIFECYCLE_WRONG
                // instead of a null dereference.
                if ( liveChat == null ){
                    throw Promise.newException(
                            LiveChatException.create(LiveChatException.ERROR_LIFECYCLE_WRONG ,
                                    LiveChatException.MESSAGE_LIFECYCLE_WRONG));
                }

                if ( objects[0] instanceof LiveRoomBean) {

                   String chatRoomId = ((LiveRoomBean) objects[0]).getChatroomId();
                   // A bean whose chat room id is null or empty fails with ERROR_CHATROOM_ID_NULL
                   // and no join is attempted.
                   if ( TextUtils.isEmpty(chatRoomId)){
                       throw Promise.newException(
                               LiveChatException.create(LiveChatException.ERROR_CHATROOM_ID_NULL ,
                                       LiveChatException.MESSAGE_CHATROOM_ID_NULL));
                   }

                    MagicLog.debug(TAG, "ChatRoomId is "+chatRoomId);
                    promise = joinChatRoom(context, chatRoomId);

                }

                // When objects[0] is not a LiveRoomBean, no join is started and the step returns
                // null.
                return promise;
            }
        };
    }

    @Override
    public void onStatusChanged(int connectionStatus) {
        MagicLog.debug(TAG, "onChanged  connectionStatus is " +connectionStatus);
    }

    /**
     * Null messages and messages ChatMessage.fromMessage cannot parse are logged and dropped.
     * Parsed ones get a type-specific side effect on the main thread and are then dispatched.
     */
    @Override
    public void onMessageReceived(final Message message, int index) {

        MagicLog.debug(TAG, "onReceived. ");

        if ( message == null ){
            MagicLog.debug(TAG, "onReceived# message is null");
            return ;
        }
        MagicLog.debug(TAG, "onReceived# sendTime "+message.getSentTime() );
        final ChatMessage chatMessage = ChatMessage.fromMessage(message);

        // 为null说明是不被支持的type
        if( chatMessage == null ){
            MagicLog.debug(TAG, "onReceived# message cant parse to ChatMessage");
            MessageContent messageContent = message.getContent();
            if( messageContent != null && messageContent instanceof TextMessage ){
                TextMessage textMessage = (TextMessage) messageContent;
                MagicLog.debug(TAG, "onReceived# the messageContent is " + textMessage.getContent());
            }
            return;
        }

        // The handler is read once into a local, so a concurrent release cannot null it between
        // the check and the post.
        final Handler handler = this.mainHandler;
        if ( handler == null ){
            return;
        }
        // This runnable is posted before dispatchMessage posts its own, and both go to the same
        // main looper, so the member count or online count update runs before the message is
        // queued.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch( chatMessage.getType() ){
                    case ChatMessage.TYPE_PRODUCT:
                        if ( listener != null )
                            listener.onEvent();
                        break;
                    case ChatMessage.TYPE_JOIN:
                        // The member count only rises while a view is attached, so joins that
                        // arrive while detached are not counted.
                        if ( chatView != null ){
                            ++memberCount;
                            chatView.showNotice( memberCount + "人" );
                        }

                        break;
                    case ChatMessage.TYPE_COUNT:
                        if ( chatView != null ){
                            ChatMessage.CountMessage countMessage = (ChatMessage.CountMessage) chatMessage;
                            chatView.setOnlineCount(  countMessage.getCount() );
                        }
                        break;
                    default:
                        break;
                }

            }
        });

        // Uses the same main handler again, so after release the message is dropped silently.
        dispatchMessage(chatMessage);

    }


    /**
     * Shows one gift on the view and returns the value addGift gives back, or 0 when no view is
     * attached.
     */
    private PopListener<ChatMessage.GiftMessage> giftPopper = new PopListener<ChatMessage.GiftMessage>() {
        @Override
        public long onPop(ChatMessage.GiftMessage entity) {
            long time = 0;
            if ( chatView != null ){
                MagicLog.debug(TAG, "onPop#  Queue pop a GiftAnimation Msg.");
                time = chatView.addGift(entity);
            }
            return time;
        }
    };

    /**
     * Hands a whole batch of chat messages to the view through addGifts and returns its value, or
     * 0 with no view.
     */
    private PopListener<ArrayList<ChatMessage>> chatPopper = new PopListener<ArrayList<ChatMessage>>() {

        @Override
        public long onPop(ArrayList<ChatMessage> entity) {
            long time = 0;
            if( chatView != null ){
                MagicLog.debug(TAG, "onPop#  Queue pop a GiftAnimation Msg.");
                time = chatView.addGifts(entity);
            }

            return time;
        }

    };

    /**
     * Each retry of the token loader calls connect again and forwards its outcome to the locker.
     */
    private PromiseFactory<String> createConnectPromiseFactory(){
        return new PromiseFactory<String>() {
            @Override
            public void run(Promise.Locker<String> locker) {
                MagicLog.debug(TAG, "connectRongYunServerPromiseFactory");
                liveChat.connect()
                        .then(locker);
            }
        };
    }


    /**
     * Admins send a SystemMessage tagged "admin"; everyone else sends a LikeMessage tagged "user".
     * The message is shown locally first, then sent.
     */
    @Override
    public void sendChatMessage( @NonNull String chatContent ) {

        if ( liveChat == null  ){
            MagicLog.debug(TAG, "cant sendChatMessage, because liveChat is null." );
            return;
        }

        if ( liveChat.getLiveChatUser() == null ){
            MagicLog.debug(TAG, "cant sendChatMessage, because ChatUser is null." );
            return;
        }

        ChatMessage msg ;
        if(liveChat.isAdmin())
            msg = new ChatMessage.SystemMessage();
        else
            msg = new ChatMessage.LikeMessage();

        msg.setContent( chatContent );
        msg.setSenderType(liveChat.isAdmin() ? "admin":"user");
        msg.setUserInfo(liveChat.getLiveChatUser().getUserInfo());
        msg.setSendTime( liveChat.getCurrentTimeMillis() );

        MagicLog.debug(TAG, "sendChatMessage, content is " +msg.toString());


        dispatchMessage(msg);

        TextMessage message = msg.toTextMessage();

        if ( message == null ){
            MagicLog.debug(TAG, "sendChatMessage #TextMessage from toRongYunMessage is null" );
        }else{
            liveChat.sendMessage2(message)
                    .done(new DoneResolver<Message, Void>() {
                        @Override
                        public void callback(Exception exception, Message resolve) {
                            if ( exception != null )
                                MagicLog.debug(TAG, "exception is " +exception.toString());

                            if ( resolve != null ){
                                MagicLog.debug(TAG, "Message is " +resolve);
                                // A statistics event is logged only when the send yields a
                                // message; failures are only logged.
                                StatisticsUtil.getInstance().logEventWithParams("直播聊天", null);
                            }

                        }
                    });
        }

    }

    /**
     * Fills in sender type, user info, empty content and send time on the caller's own giftMessage
     * object, shows it locally, then sends it. The send result is ignored.
     */
    @Override
    public void sendChatGift(@NonNull ChatMessage.GiftMessage giftMessage) {
        MagicLog.debug(TAG, "sendChatGift. ");

        if ( liveChat == null  ){
            MagicLog.debug(TAG, "cant sendChatGift, because liveChat is null." );
            return;
        }

        if ( liveChat.getLiveChatUser() == null ){
            MagicLog.debug(TAG, "cant sendChatGift, because ChatUser is null." );
            return;
        }


        giftMessage.setSenderType("user");
        giftMessage.setUserInfo(liveChat.getLiveChatUser().getUserInfo());
        giftMessage.setContent("");
        giftMessage.setSendTime(liveChat.getCurrentTimeMillis());

        MagicLog.debug(TAG, "sendChatGift, content is " +giftMessage.toString());

        dispatchMessage(giftMessage);

        TextMessage message = giftMessage.toTextMessage();

        if ( message == null ){
            MagicLog.debug(TAG, "sendChatGift #TextMessage from toRongYunMessage is null" );
        }else {
            liveChat.sendMessage2(message)
                    .done(new DoneResolver<Message, Void>() {
                        @Override
                        public void callback(Exception exception, Message resolve) {

                        }
                    });
        }
    }

    /**
     * 给主播点赞
     */
    private long lastLikeTime = 0;
    /**
     * Counts taps since the last like count sent to the network, including taps made inside the
     * throttle window.
     */
    private int likeCount = 0;
    /**
     * Sends at most one CountMessage per LIKE_INTERVAL_MS and accumulates the taps in between. For
     * example, with taps at 3 s and 6 s after a send, likeCount is 2; a tap at 11 s is 11000 ms
     * after the send, which is over 10000, so it becomes 3 and count 3 is sent. lastLikeTime
     * starts at 0, so the first send happens once elapsed realtime exceeds 10000 ms.
     */
    @Override
    public void sendLike() {
        if ( liveChat == null  ){
            MagicLog.debug(TAG, "cant sendLikeMessage, because liveChat is null." );
            return;
        }

        if ( liveChat.getLiveChatUser() == null ){
            MagicLog.debug(TAG, "cant sendLikeMessage, because ChatUser is null." );
            return;
        }

        // Elapsed realtime is used so that changes to the wall clock cannot shorten or lengthen
        // the window.
        long now = SystemClock.elapsedRealtime();

        // 控制发给网络的点赞频率
        if ( now - lastLikeTime > LIKE_INTERVAL_MS ){
            ChatMessage.CountMessage countMsg = new ChatMessage.CountMessage();
            countMsg.setSenderType("user");
            countMsg.setUserInfo(liveChat.getLiveChatUser().getUserInfo());
            countMsg.setSendTime(liveChat.getCurrentTimeMillis());

            ++likeCount;
            countMsg.setCount(likeCount);

            MagicLog.debug(TAG, "sendChatMessage, content is " +countMsg.toString());

            dispatchMessage(countMsg);

            TextMessage message = countMsg.toTextMessage();

            if ( message != null ){
                liveChat.sendMessage2(message);
            }

            // The window restarts at this tap, and the counter is cleared because its value has
            // just been sent.
            lastLikeTime = now;
            likeCount = 0;
        }else{
            ++likeCount;
        }

        if ( chatView != null ){
            chatView.setOnlineCount(1);
        }

    }

    /**
     * Does nothing unless a view is attached and the handler exists when called, so messages
     * arriving while detached are dropped rather than kept for later. Routing happens on the main
     * thread.
     */
    private void dispatchMessage(@NonNull final ChatMessage chatMessage){

        final Handler handler = this.mainHandler;
        if(this.chatView != null && handler != null){

            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch( chatMessage.getType() ){
                        // Another user's join is shown on the view at once as a one-item batch,
                        // bypassing the queue. Only the current user's own join goes through
                        // chatQueue.
                        case ChatMessage.TYPE_JOIN:

                            if ( chatMessage.getUserInfo() == null ){
                                MagicLog.debug(TAG, "cant detect the message, because ChatUser is null." );
                                return;
                            }

                            if ( !liveChat.isCurrentUser(chatMessage.getUserInfo().getUserId())){

                                if ( chatView != null ){
                                    ArrayList<ChatMessage> notifications = new ArrayList<>();
                                    notifications.add(chatMessage);
                                    chatView.addGifts(notifications);
                                }

                                return;
                            }

                            if ( chatQueue != null )
                                chatQueue.add( chatMessage );

                            break;
                        case ChatMessage.TYPE_PLAIN:
                        case ChatMessage.TYPE_NOTICE:
                        case ChatMessage.TYPE_SYSTEM:
                        case ChatMessage.TYPE_LIKE:
                        case ChatMessage.TYPE_COUNT:
                        case ChatMessage.TYPE_BANNER:
                            MagicLog.debug(TAG, "onReceived# we get i chatMessageQueue type msg.");

                            if ( chatQueue != null )
                                chatQueue.add( chatMessage );

                            break;

                        // Every gift goes to giftQueue, but only a gift whose index is 1 also adds
                        // a line to the chat list. A gift with index 2 is animated but adds no
                        // chat line.
                        case ChatMessage.TYPE_GIFT:
                            MagicLog.debug(TAG, "onReceived# we get i gift type msg.");

                            //本地显示在加入聊天队列
                            if(chatQueue != null){
                                if ( ((ChatMessage.GiftMessage)chatMessage).getIndex() == 1 )
                                    chatQueue.add( chatMessage );
                            }

                            if ( giftQueue != null )
                                giftQueue.add( (ChatMessage.GiftMessage) chatMessage);

                            break;
                        default:
                            MagicLog.debug(TAG, "onReceived# we get i UNKnow type msg.");
                            break;
                    }
                }
            });
        }

    }

    /**
     * The listener fires on the main thread each time a TYPE_PRODUCT message arrives.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public interface ActionListener {
        void onEvent();
    }

    //***************************以下用于测试***************************

    private void startTestSender(){
        // Routes test messages through onMessageReceived with index 0, the same path as real
        // incoming messages.
        testSender = new TestMessageSender();
        testSender.setListener(new TestMessageSender.MessageListener() {
            @Override
            public void onMessage(Message msg) {
                onMessageReceived(msg,0);
            }
        });
    }

    /**
     * Must follow startTestSender, since testSender is dereferenced without a null check.
     */
    private void stopTestSender(){

        testSender.setListener(null);
        testSender = null;
    }

}
