package com.lornevo.http.message.responce;

/**
 * What posting a note answers: the note's id and times.
 */
public class PostNoteResponse {
    private String id;
    private Long createTime;
    private Long updateTime;

    public String getId() { return id; }

    public Long getCreateTime() { return createTime; }

    public Long getUpdateTime() { return updateTime; }
}
