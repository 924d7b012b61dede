package com.calviren.modules.forwarding.metas.messages.datachannel;

import com.alibaba.fastjson.JSON;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.webrtc.DataChannel;

/**
 * A message on a peer's data channel, sent as the UTF-8 JSON text {"type": ...}.
 */
public class DataChannelMessage {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DataChannel.Buffer toBuffer() {
        byte[] bytes = JSON.toJSONString(this).getBytes(StandardCharsets.UTF_8);
        return new DataChannel.Buffer(ByteBuffer.wrap(bytes), false);
    }

    public static DataChannelMessage fromBuffer(DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), DataChannelMessage.class);
    }
}
