package com.lornevo.new_im.transport.tcp.data;

import com.lornevo.new_im.transport.CoreException;

/**
 * Payload of one HailPack. type is the wire type byte (see DataVersioning), encode the content
 * encoding (1 protobuf, 10 JSON) and data the encoded bytes. persistent() encodes the fields of the
 * subclass into data; resurrect() decodes data back into them. The framing fields are transient so
 * that the JSON encoding carries only the message fields.
 */
public abstract class Data {
    private final transient byte type;
    private transient Byte encode;
    private transient short encodeVersion;
    private transient byte[] data;

    public Data(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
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

    public short getEncodeVersion() {
        return encodeVersion;
    }

    public void setEncodeVersion(short encodeVersion) {
        this.encodeVersion = encodeVersion;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getId() {
        return null;
    }

    public abstract void persistent() throws CoreException;

    public abstract void resurrect() throws CoreException;
}
