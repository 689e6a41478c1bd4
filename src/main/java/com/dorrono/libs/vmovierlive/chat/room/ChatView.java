/*
 * Declares the callbacks a chat-room screen implements. They cover setup and teardown (initViews,
 * attaching and detaching a ChatController, release), chat-service connection and join events, and
 * display calls for room info, messages, gifts, notices and the online count. No behavior is
 * defined here. The two gift methods return a long whose meaning each implementation decides.
 */
package com.dorrono.libs.vmovierlive.chat.room;

import android.support.annotation.NonNull;

import com.dorrono.libs.vmovierlive.bean.LiveRoomBean;
import com.dorrono.libs.vmovierlive.chat.controller.ChatController;
import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.chat.message.LiveMessage;

import java.util.ArrayList;

public interface ChatView {

    /**
     * 初始化界面
     */
    void initViews();

    /**
     * 绑定聊天控制器
     */
    void attachController(ChatController controller);

    /**
     * 解绑聊天控制器
     */
    void detachController();

    /**
     * 加入聊天室成功
     */
    void onJoinChatRoomSuccess();

    /**
     * 显示房间信息
     *
     * @param roomBean roomBean
     */
    void showRoomInfo(LiveRoomBean roomBean);

    /**
     * 显示消息内容
     *
     * @param message 消息
     */
    void showMessage(LiveMessage message);

    /**
     * 展示礼物
     */
    long addGift(@NonNull ChatMessage.GiftMessage giftMessage);

    /**
     * 展示礼物
     *
     * @param giftMessageChatMessageArrayList ArrayList
     */
    long addGifts(@NonNull ArrayList<ChatMessage> giftMessageChatMessageArrayList);

    /**
     * 显示notice
     *
     * @param noticeStr 通知
     */
    void showNotice(String noticeStr);

    /**
     * 展示在线人数
     */
    void setOnlineCount(int count);

    /**
     * 聊天服务连接上
     */
    void onConnected();

    /**
     * 聊天服务断开了
     */
    void onDisconnected();


    /**
     * 清除所有消息
     */
    void clearMessages();

    /**
     * 释放
     */
    void release();
}
