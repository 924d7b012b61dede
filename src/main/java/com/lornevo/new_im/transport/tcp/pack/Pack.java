package com.lornevo.new_im.transport.tcp.pack;

/**
 * One frame of the IM channel; its content is the encoded Data.
 */
public interface Pack {
    byte[] getContent();
}
