package com.dorrono.libs.vmovierlive.chat.message;

import io.rong.imlib.model.UserInfo;

/**
 * A message the chat room screen can show: its type (see ChatMessage's TYPE_* values), text,
 * sender and send time. ChatMessage is the implementation.
 */
public interface LiveMessage {

    int getType();

    String getContent();

    UserInfo getUserInfo();

    long getSendTime();
}
