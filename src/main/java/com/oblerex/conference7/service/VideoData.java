/*
 * Holds one frame's pixel bytes together with its size, color-space code, sender id, index and
 * active-speaker flag. Set copies the pixel array and fills every field except the user name,
 * which SetUserName supplies separately. GetVideoData returns that internal copy itself.
 */
package com.oblerex.conference7.service;

public class VideoData {
    private int m_index = 0;
    private int m_user_id = 0;
    private int m_width = 0;
    private int m_height = 0;
    private int m_len = 0;
    private int m_color_space = 0;
    private byte[] m_video_data_bytes = null;
    private boolean m_is_active_speaker = false;
    private String m_user_name = "";

    /**
     * len is stored as given and never checked against the buffer length. A null video_buff throws
     * NullPointerException from clone.
     */
    public void Set(int index, int uid, byte[] video_buff, int len, int width, int height, int color_space, boolean is_active) {
        m_index = index;
        m_user_id = uid;
        m_video_data_bytes = video_buff.clone();
        m_len = len;
        m_width = width;
        m_height = height;
        m_color_space = color_space;
        m_is_active_speaker = is_active;
    }

    public int GetIndex() {
        return m_index;
    }

    public int GetWidth() {
        return m_width;
    }

    public int GetHeight() {
        return m_height;
    }

    public int GetColorSpace() {
        return m_color_space;
    }

    public byte[] GetVideoData() {
        return m_video_data_bytes;
    }

    public int GetVideoDataLen() {
        return m_len;
    }

    public int GetUserId() {
        return m_user_id;
    }

    public void SetUserId(int uid) {
        m_user_id = uid;
    }

    public boolean IsActiveSpeaker() {
        return m_is_active_speaker;
    }

    public void SetUserName(String name) {
        m_user_name = name;
    }

    public String GetName() {
        return m_user_name;
    }
}
