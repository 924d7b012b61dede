/*
 * Event holding the ID of a message once it has been sent successfully.
 */
package com.lornevo.new_im.handleReceiveMessage.event;

public class MessageSuccessEvent {
    /**
     * 成功发送之后，对应的消息id
     */
    private String messageId;

    /**
     * Returns an empty string rather than null when no ID was set.
     */
    public String getMessageId() {
        return messageId == null ? "" : messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "MessageSuccessEvent{" +
                "messageId='" + messageId + '\'' +
                '}';
    }
}
