package com.lornevo.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A DataOutputStream that also writes null strings: each string is preceded by one byte, 1 when
 * a value follows and 0 for null. Numbers are plain big-endian. DataInputStreamEx reads it back.
 */
public class DataOutputStreamEx {
    private final DataOutputStream out;

    public DataOutputStreamEx(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    public void writeUTF(String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
        out.flush();
    }

    public void writeInt(int v) throws IOException {
        out.writeInt(v);
        out.flush();
    }

    public void writeLong(long v) throws IOException {
        out.writeLong(v);
        out.flush();
    }
}
