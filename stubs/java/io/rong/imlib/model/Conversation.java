// Stand-in for the Rong Cloud IM SDK (not served by any registry): in-process replacement.
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE, CHATROOM
    }
}
