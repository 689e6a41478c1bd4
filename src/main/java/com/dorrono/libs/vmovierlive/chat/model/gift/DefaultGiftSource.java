/*
 * Supplies a fixed catalogue of eight gifts, returned as a new list on every call. Each entry is a
 * ChatMessage.GiftMessage with a display name, a price and a number string from "1" to "8" that
 * matches its position in the list. Nothing is cached, so a caller may change the returned list
 * without affecting later calls.
 */
package com.dorrono.libs.vmovierlive.chat.model.gift;

import java.util.ArrayList;

import com.dorrono.libs.vmovierlive.chat.kit.ChatMessage;

/**
 * Des: 默认礼物来源
 */

public class DefaultGiftSource implements GiftSource {
    @Override
    public ArrayList<ChatMessage.GiftMessage> getGifts() {
        // Entries stay in insertion order and are not sorted by price; for example, the 188 entry
        // comes before the 10 entry.
        ArrayList<ChatMessage.GiftMessage> list = new ArrayList<>();

        ChatMessage.GiftMessage g1 = new ChatMessage.GiftMessage();
        g1.setName("喜欢你");
        g1.setNumber("1");
        g1.setPrice(188L);

        list.add(g1);


        ChatMessage.GiftMessage g2 = new ChatMessage.GiftMessage();
        g2.setName("甜甜圈");
        g2.setNumber("2");
        g2.setPrice(10L);

        list.add(g2);

        ChatMessage.GiftMessage g3 = new ChatMessage.GiftMessage();
        g3.setName("棒棒哒");
        g3.setNumber("3");
        g3.setPrice(6L);

        list.add(g3);

        ChatMessage.GiftMessage g4 = new ChatMessage.GiftMessage();
        g4.setName("小金人");
        g4.setNumber("4");
        g4.setPrice(888L);

        list.add(g4);

        ChatMessage.GiftMessage g5 = new ChatMessage.GiftMessage();
        g5.setName("好帅啊");
        g5.setNumber("5");
        g5.setPrice(18L);

        list.add(g5);

        ChatMessage.GiftMessage g6 = new ChatMessage.GiftMessage();
        g6.setName("熊抱");
        g6.setNumber("6");
        g6.setPrice(88L);

        list.add(g6);

        ChatMessage.GiftMessage g7 = new ChatMessage.GiftMessage();
        g7.setName("豪华大蛋糕");
        g7.setNumber("7");
        g7.setPrice(666L);

        list.add(g7);

        ChatMessage.GiftMessage g8 = new ChatMessage.GiftMessage();
        g8.setName("包养卡");
        g8.setNumber("8");
        g8.setPrice(1888L);

        list.add(g8);
        return list;
    }
}
