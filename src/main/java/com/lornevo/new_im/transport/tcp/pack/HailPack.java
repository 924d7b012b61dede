package com.lornevo.new_im.transport.tcp.pack;

import com.lornevo.new_im.Config;
import com.lornevo.new_im.transport.CoreException;
import com.lornevo.new_im.transport.tcp.data.Data;

/**
 * Header fields and content of one frame. On the wire a frame is the type byte, the int length and
 * the content; the login frame puts the version byte, the short encode version, the type byte and
 * the encode byte before the length (see OkWebSocketListener).
 */
public class HailPack implements Pack {
    private Byte version;
    private short encodeVersion;
    private byte type;
    private Byte encode;
    private int length;
    private byte[] content;

    public HailPack() {
    }

    /**
     * Encodes data (protobuf unless it names another encoding) and takes its type, encoding and
     * bytes. Throws IllegalArgumentException when the data cannot be encoded.
     */
    public HailPack(Data data) {
        if (data.getEncode() == null) {
            data.setEncode(Config.ENCODE); // protobuf
        }
        try {
            data.persistent();
        } catch (CoreException e) {
            throw new IllegalArgumentException("Persistent data failed, " + e.getMessage() + " for " + data, e);
        }
        type = data.getType();
        encode = data.getEncode();
        encodeVersion = data.getEncodeVersion();
        content = data.getData() == null ? new byte[0] : data.getData();
        length = content.length;
    }

    public Byte getVersion() {
        return version;
    }

    public void setVersion(Byte version) {
        this.version = version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public short getEncodeVersion() {
        return encodeVersion;
    }

    public void setEncodeVersion(short encodeVersion) {
        this.encodeVersion = encodeVersion;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public Byte getEncode() {
        return encode;
    }

    public void setEncode(Byte encode) {
        this.encode = encode;
    }

    public void setEncode(byte encode) {
        this.encode = encode;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    @Override
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "HailPack{type=" + type + ", encode=" + encode + ", length=" + length + '}';
    }
}
