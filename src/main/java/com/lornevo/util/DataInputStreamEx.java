package com.lornevo.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what DataOutputStreamEx writes: nullable strings behind a one-byte marker,
 * numbers as plain big-endian ints and longs.
 */
public class DataInputStreamEx {
    private final DataInputStream in;

    public DataInputStreamEx(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public String readUTF() throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public long readLong() throws IOException {
        return in.readLong();
    }
}
