/*
 * Wire envelope of target ids plus a message string, read from JSON by parse. The message string
 * is itself JSON for a MediaInsideMessage. InternalMessage holds that message decoded, and publish
 * turns it back into an envelope with the message serialized again.
 */
package com.calviren.modules.forwarding.metas.messages.rtc;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class ForwardingMessage {
    private String msg;
    private List<String> targets;

    public static ForwardingMessage parse(String msg) {
        return JSON.parseObject(msg, ForwardingMessage.class);
    }

    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class InternalMessage {
        private List<String> targets;
        private MediaInsideMessage message;

        /**
         * Takes the envelope's target list by reference and decodes msg. Because
         * MediaInsideMessage is used as a raw type here, content is not bound to any specific Java
         * class.
         */
        public InternalMessage(ForwardingMessage forwardingMessage) {
            this.targets = forwardingMessage.getTargets();
            this.message = JSON.parseObject(forwardingMessage.getMsg(), MediaInsideMessage.class);
        }

        public InternalMessage() {}

        public List<String> getTargets() {
            return targets;
        }

        public MediaInsideMessage getMessage() {
            return message;
        }

        public void setTargets(List<String> targets) {
            this.targets = targets;
        }

        public void setMessage(MediaInsideMessage message) {
            this.message = message;
        }

        /**
         * Reverses the constructor: targets are shared, not copied, and the held
         * MediaInsideMessage is written back to a JSON string in msg.
         */
        public ForwardingMessage publish() {
            ForwardingMessage message = new ForwardingMessage();
            message.targets = this.targets;
            message.msg = JSON.toJSONString(this.message);
            return message;
        }
    }
}
