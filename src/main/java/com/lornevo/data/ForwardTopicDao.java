/*
 * Holds one forward action: the source id, the target id, the text sent, whether the forward
 * succeeded, and two positions that link it to entries in two lists held elsewhere. Instances are
 * plain Serializable value holders, and their equality and hash cover all six fields.
 */
package com.lornevo.data;

import java.io.Serializable;

public class ForwardTopicDao implements Serializable {
    String forwordTeid;
    String toTeid;
    String content;
    boolean result;
    //在转发说说列表中的index
    int indexInForwardTopicList;
    //在TeidItemList中的位置
    int indexInToTeidList;

    /**
     * The constructor takes the to-list index before the forward-list index, which is the reverse
     * of the field declaration order. Callers must pass the arguments in this order, since both
     * are ints and a swap would compile without error.
     */
    public ForwardTopicDao(String inForwordTeid, String inForwordToTeid,
                           String inContent, boolean inResult,
                           int inIndexInToTeidList, int inIndexInForwardTopicList) {
        forwordTeid = inForwordTeid;
        toTeid = inForwordToTeid;
        content = inContent;
        result = inResult;
        this.indexInForwardTopicList = inIndexInForwardTopicList;
        this.indexInToTeidList = inIndexInToTeidList;

    }
    public String getForwordTeid() {
        return forwordTeid;
    }
    public void setForwordTeid(String forwordTeid) {
        this.forwordTeid = forwordTeid;
    }
    public String getToTeid() {
        return toTeid;
    }
    public void setToTeid(String toTeid) {
        this.toTeid = toTeid;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public boolean isResult() {
        return result;
    }
    public void setResult(boolean result) {
        this.result = result;
    }
    public int getIndexInForwardTopicList() {
        return indexInForwardTopicList;
    }
    public void setIndexInForwardTopicList(int indexInForwardTopicList) {
        this.indexInForwardTopicList = indexInForwardTopicList;
    }
    public int getIndexInToTeidList() {
        return indexInToTeidList;
    }
    public void setIndexInToTeidList(int indexInToTeidList) {
        this.indexInToTeidList = indexInToTeidList;
    }

    @Override
    public boolean equals(Object that) {
        if (null == that) {
            return false;
        }
        if (that == this) {
            return true;
        }
        // The three strings are compared with equals against the other object's values. The result
        // flag and both indexes must match exactly.
        if ((that instanceof ForwardTopicDao )  ) {

            if (((ForwardTopicDao)that).forwordTeid.equals(this.forwordTeid) &&
                    ((ForwardTopicDao)that).toTeid.equals(this.toTeid) &&
                    ((ForwardTopicDao)that).content.equals(this.content) &&
                    ((ForwardTopicDao)that).result == this.result &&
                    ((ForwardTopicDao)that).indexInForwardTopicList == this.indexInForwardTopicList &&
                    ((ForwardTopicDao)that).indexInToTeidList == this.indexInToTeidList
            ) {
                return true;
            }

        }
        return false;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with the usual 31 multiplier, and a null string
        // counts as 0. For example, null strings, result true, indexInForwardTopicList 2 and
        // indexInToTeidList 3 give 1, then 33, then 1026.
        int h = forwordTeid == null ? 0 : forwordTeid.hashCode();
        h = 31 * h + (toTeid == null ? 0 : toTeid.hashCode());
        h = 31 * h + (content == null ? 0 : content.hashCode());
        h = 31 * h + (result ? 1 : 0);
        h = 31 * h + indexInForwardTopicList;
        h = 31 * h + indexInToTeidList;
        return h;
    }

}
