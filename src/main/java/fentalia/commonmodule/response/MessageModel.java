package fentalia.commonmodule.response;

import java.io.Serializable;

public class MessageModel implements Serializable {

    private String messageId;
    private String channelGroupId;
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
