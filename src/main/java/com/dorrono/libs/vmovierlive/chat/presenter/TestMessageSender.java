/*
 * Generates fake chat traffic for testing. Each send method starts a background thread that, after
 * each sleep, builds a LikeMessage with a numbered text, wraps it as a chat room Message for
 * targetId and hands it to the listener. The server variant also sends each message through
 * RongIMClient. The listener is called on the worker thread, so it must move any UI work to the
 * main thread itself.
 */
package com.dorrono.libs.vmovierlive.chat.presenter;

import android.net.Uri;

import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.chat.kit.LiveChatKit;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public  class TestMessageSender {


    /**
     * Fixed test identities passed in as userInfo; they share one avatar URI.
     */
    public static final UserInfo testUserOne = new UserInfo("222","测试账号-张三",Uri.parse("http://cdn.example/avator.png"));
    public static final UserInfo testUserTwo = new UserInfo("333","测试账号测试账号      -王五",Uri.parse("http://cdn.example/avator.png"));

    private LiveChatKit chatManager;

    private MessageListener listener ;

      public TestMessageSender(){

        chatManager = LiveChatKit.getInstance();
    }


    /**
     * The do-while always produces at least one message, even when allSend is 0 or less. With
     * allSend 3, it produces texts numbered 0, 1 and 2, each after an interval-ms sleep.
     */
    public void sendTestMessages( final UserInfo userInfo ,final String targetId, final int allSend, final int interval ){
        Thread mThread = new Thread(new Runnable() {

            private int sent = 0;

            @Override
            public void run() {

                do{
                    // An interrupt during the sleep is only printed; the loop goes on and still
                    // sends this round's message.
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ChatMessage.LikeMessage textMessage = new ChatMessage.LikeMessage();
                    textMessage.setContent("测试的信息  " + (sent++));
                    textMessage.setUserInfo(userInfo);
                    textMessage.setSendTime(chatManager.getCurrentTimeMillis());
                    textMessage.setSenderType("user");
                    TextMessage message = textMessage.toTextMessage();

                    // The message is only built locally and passed to the listener; nothing is
                    // sent to the network here.
                    Message myMessgae = Message.obtain(targetId, Conversation.ConversationType.CHATROOM, message);
                    if ( listener != null)
                        listener.onMessage(myMessgae);

                } while (sent < allSend );

            }
        });
        mThread.start();
    }

    public void sendTestMessagesToServer( final UserInfo userInfo ,final String targetId, final int allSend, final int interval ){
        Thread mThread = new Thread(new Runnable() {

            private int sent = 0;

            @Override
            public void run() {

                do{
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    ChatMessage.LikeMessage textMessage = new ChatMessage.LikeMessage();
                    textMessage.setContent("测试的信息  " + (sent++));
                    textMessage.setUserInfo(userInfo);
                    textMessage.setSendTime(chatManager.getCurrentTimeMillis());
                    textMessage.setSenderType("user");
                    TextMessage message = textMessage.toTextMessage();

                    Message myMessgae = Message.obtain(targetId, Conversation.ConversationType.CHATROOM, message);
                    if ( listener != null)
                        listener.onMessage(myMessgae);
                    // Beyond the local listener, each message is also sent to the server, with
                    // every callback argument null, so send results are not observed.
                    RongIMClient.getInstance().sendMessage(myMessgae, null, null, null,null );

                } while (sent < allSend );

            }
        });
        mThread.start();
    }


    /**
     * A listener set to null stops the callbacks, but running threads keep looping until allSend
     * is reached.
     */
    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    public interface MessageListener{
        void onMessage(Message msg);
    }

}
