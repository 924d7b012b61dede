/*
 * Holds one frame of the push protocol, with a type code, an encoding code, a length and the raw
 * content, plus the code constants the Data classes use. persistent writes just the content bytes
 * to a stream, and resurrect fills content with everything a stream yields until it ends. Both
 * also print the content as text.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.LogEx;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HailPack {
    private static final String TAG = "HailPack";

    /**
     * Type codes passed by the Data subclasses: Identity uses 0, PushMessage 2 and ACKMessage 3.
     */
    public static final int TYPE_IN_IDENTITY = 0;
    public static final int TYPE_OUT_RESULT = 1;
    public static final int TYPE_OUT_PUSHMESSAGE = 2;
    public static final int TYPE_IN_ACKMESSAGE = 3;

    /**
     * Data.toHailPack accepts JSON and JSON_GZIP and rejects JAVABINARY.
     */
    public static final int ENCODE_JSON = 0;
    public static final int ENCODE_JSON_GZIP = 1;
    public static final int ENCODE_JAVABINARY = 2;

    private Integer encode;
    private Integer type;
    private int length;
    private byte[] content;

    
    
    public Integer getLength() {
        return length;
    }

    /**
     * The argument is unboxed into an int, so a null argument throws NullPointerException.
     */
    public void setLength(Integer length) {
        this.length = length;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(" Len:").append(this.length);
        sb.append(" Type:").append(this.type);
        sb.append(" Encode:").append(this.encode);
        return sb.toString();
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return type;
    }

    public void setEncode(Integer encode) {
        this.encode = encode;
    }

    public Integer getEncode() {
        return encode;
    }

    /**
     * Length, type and encode are not written, only content, so content must be set first.
     */
    public void persistent(OutputStream o) throws IOException {
        if (o == null) {
            LogEx.e(TAG, "persistent OutputStream is null !!!");
            return;
        }
        DataOutputStream dos = new DataOutputStream(o);
        dos.write(this.content);
        String s = new String(this.content);
        System.out.println(s);
    }

    public void resurrect(InputStream i) throws IOException {
        if (i == null) {
            LogEx.e(TAG, "resurrect() InputStream is null !");
            return;
        }
        LogEx.d(TAG, "resurrect() began");
        // Copies in chunks of up to 1024 bytes, so a 2500-byte stream may arrive as 1024, 1024 and
        // 452 bytes. Any earlier content is replaced.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer= new byte[1024];
        int len;
        while ((len = i.read(buffer, 0, buffer.length)) != -1) { //注：不用判是否可读,可读的话就一直读直到读完，阻塞的
            bos.write(buffer, 0, len);
        }
        this.content = bos.toByteArray();
        String s = new String(this.content);
        System.out.println(s);
        LogEx.d(TAG, "resurrect() end");
        
    }
}
