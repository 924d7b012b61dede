package com.lornevo.new_im.transport.tcp.data;

/**
 * Keepalive frame, wire type -3, with no content.
 */
public class Ping extends Data {

    public Ping() {
        super((byte) -3);
    }

    @Override
    public void persistent() {
        setData(new byte[0]);
    }

    @Override
    public void resurrect() {
    }
}
