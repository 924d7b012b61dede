package com.lornevo.activities.manager.dummy.util;

public class LameUtil {

    static{
        // Loads the native mp3lame library on first use of the class, before convert can run.
        System.loadLibrary("mp3lame");
    }

    /**
     * 将 wave 文件编码为 mp3
     * @param wave 原始 wave 路径
     * @param mp3 编码后的生成的 mp3 文件路径
     * @param numChannels   channels
     * @param bRate   比特率
     * @param mode    输出模式
     */
    public static native void convert(String wave, String mp3, int numChannels, int bRate, int mode);
}
