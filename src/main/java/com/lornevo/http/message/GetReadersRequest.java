package com.lornevo.http.message;

/**
 * Body of the "who read this message" query: the action, the message's sequence and the page.
 */
public class GetReadersRequest {
    private String action;
    private long seq;
    private int offset;
    private int l;

    public void setAction(String action) { this.action = action; }

    public void setSeq(long seq) { this.seq = seq; }

    public void setOffset(int offset) { this.offset = offset; }

    public void setL(int l) { this.l = l; }
}
