/*
 * Defines where a list of ChatMessage.GiftMessage gifts comes from.
 */
package com.dorrono.libs.vmovierlive.chat.model.gift;

import java.util.ArrayList;

import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

/**
 * Des: 礼物来源定义
 */

public interface GiftSource {
    ArrayList<ChatMessage.GiftMessage> getGifts();
}
