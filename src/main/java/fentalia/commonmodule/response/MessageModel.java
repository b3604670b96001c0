/*
 * Outgoing message descriptor with three string identifiers. No getters exist, so they are written
 * through setters and leave only through serialization, with @Expose keeping all three for an
 * expose-only Gson.
 */
package fentalia.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MessageModel implements Serializable {

    @Expose
    private String messageId;
    @Expose
    private String channelGroupId;
    @Expose
    private String messageType;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setChannelGroupId(String channelGroupId) {
        this.channelGroupId = channelGroupId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
