/*
 * Declares the contract a chat room presenter offers its screen: a lifecycle of start and release,
 * binding to and from a ChatView, and sending join, like, text and gift messages into the live
 * chat room.
 */
package com.dorrono.libs.vmovierlive.chat.controller;

import android.support.annotation.NonNull;

import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;
import com.dorrono.libs.vmovierlive.chat.room.ChatView;

public interface ChatController {

    /**
     * 开始使用聊天组建
     */
    void start();

    /**
     * 释放资源
     */
    void release();

    /**
     * 与主界面绑定
     */
    void attachView(ChatView chatView);

    /**
     * 与主界面解绑定
     */
    void detachView();

    /**
     * 发送加入群聊消息
     */
    void sendJoinMessage();

    /**
     * 发送点赞消息
     */
    void sendLike();

    /**
     * 发送聊天消息
     */
    void sendChatMessage(@NonNull String chatContent );

    /**
     * 发送礼物消息。
     */
    void sendChatGift(@NonNull ChatMessage.GiftMessage giftEntity);

}
