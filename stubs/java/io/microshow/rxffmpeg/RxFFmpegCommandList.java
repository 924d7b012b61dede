// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry serves:
// the arguments of one ffmpeg command, in order.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList append(String argument) {
        add(argument);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
