/*
 * Builds binary packets in big-endian order through one shared buffer. create() returns the single
 * instance, chained write calls append bytes, and toBytes() returns everything written so far and
 * empties the buffer. Because the instance and buffer are shared, a packet must be finished with
 * toBytes() before the next one starts, or their bytes mix.
 */
package com.lornevo.new_im;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteArrayUtils {

    /**
     * Created eagerly when the class loads; create() never builds another.
     */
    private static ByteArrayUtils sByteArrayUtils = new ByteArrayUtils();
    private final ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
    private final DataOutputStream mDataOutputStream = new DataOutputStream(mByteArrayOutputStream);

    private ByteArrayUtils() {
    }

    public byte[] toBytes() {
        byte[] bytes = mByteArrayOutputStream.toByteArray();
        // Reset after copying so the next packet starts empty; the returned array is a separate
        // copy and stays valid.
        mByteArrayOutputStream.reset();
        return bytes;
    }

    public static ByteArrayUtils create() {
        return sByteArrayUtils;
    }

    /**
     * 写入某字节
     * @return
     * @throws IOException
     */
    public ByteArrayUtils writeByte(byte b) throws IOException {
        mDataOutputStream.writeByte(b);
        return this;
    }

    /**
     * 写入两个字节
     * @return
     * @throws IOException
     */
    public ByteArrayUtils writeShort(int v) throws IOException {
        // Only the low 16 bits of v are written, e.g. 0x12345 becomes bytes 0x23 0x45.
        mDataOutputStream.writeShort(v);
        return this;
    }

    /**
     * 写入四个字节
     * @return
     * @throws IOException
     */
    public ByteArrayUtils writeInt(int v) throws IOException {
        mDataOutputStream.writeInt(v);
        return this;
    }

    /**
     * 写入字节数组
     * @return
     * @throws IOException
     */
    public ByteArrayUtils write(byte[] bytes) throws IOException {
        mDataOutputStream.write(bytes);
        return this;
    }
}
