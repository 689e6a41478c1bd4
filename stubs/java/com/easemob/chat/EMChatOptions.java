// Stand-in for the Easemob chat SDK (not served by any registry): in-process replacement.
package com.easemob.chat;

/** Chat settings; kept, they change nothing in the in-process replacement. */
public class EMChatOptions {
    private boolean acceptInvitationAlways;
    private boolean useRoster;
    private boolean requireAck;
    private boolean requireDeliveryAck;
    private int numberOfMessagesLoaded;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setUseRoster(boolean value) {
        useRoster = value;
    }

    public void setRequireAck(boolean value) {
        requireAck = value;
    }

    public void setRequireDeliveryAck(boolean value) {
        requireDeliveryAck = value;
    }

    public void setNumberOfMessagesLoaded(int count) {
        numberOfMessagesLoaded = count;
    }
}
