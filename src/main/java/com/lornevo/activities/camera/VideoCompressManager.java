/*
 * Compresses a video file with RxFFmpeg into an H.264 .mp4 in a temporary directory and reports
 * the outcome through VideoCompressListener. compressVideo derives the output names from the input
 * path, returns at once if a finished file for that path already exists, and otherwise builds the
 * argument list with getCompressCommand and subscribes to the encoder run. Encoding writes to a
 * "temp" file that is renamed to the final name only in onFinish, so the existence check matches
 * only outputs whose rename succeeded.
 */
package com.lornevo.activities.camera;

import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;

public class VideoCompressManager {
    private static String outputDir = DataUtil.getTempPath(Utils.getSDAbsPath());

    /**
     * Order matters to ffmpeg: -y lets it overwrite an existing temp file, the input follows -i,
     * the frame-rate, codec, quality and preset options come after the input so they apply to the
     * output, and the output path is last.
     */
    private static String[] getCompressCommand(String videoPath, String outpath) {
        final RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-y");
        cmdlist.append("-i");
        cmdlist.append(videoPath);
        cmdlist.add("-r");
        cmdlist.add("30");
        cmdlist.add("-vcodec");
        cmdlist.add("libx264");
        cmdlist.add("-crf");
        cmdlist.add("30");

        cmdlist.append("-preset");
        cmdlist.append("superfast");
        cmdlist.append(outpath);

        return cmdlist.build();
    }

    public static void compressVideo(String videoPath, VideoCompressListener listener) {
        // The file name must contain a dot, or substring(0, -1) throws. For
        // "/sdcard/DCIM/clip.mov" this gives "clip.mov", then suffix "clip_" plus the hex hash of
        // the whole path.
        final String filename = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        final String suffix = filename.substring(0, filename.lastIndexOf("."))
                + "_" + Integer.toHexString(videoPath.hashCode());
        final String finishFileName = outputDir + suffix + ".mp4";
        final String destPath = outputDir + suffix + "temp.mp4";
        final File finishFile = new File(finishFileName);
        final File file = new File(videoPath);
        // An input with the same full path reuses this output.
        if (finishFile.exists()) {
            listener.compressSuccess(finishFileName);
            return;
        }

        String[] command = getCompressCommand(videoPath, destPath);


        RxFFmpegInvoke.getInstance()
                .runCommandRxJava(command).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                // A failed rename leaves only the temp file and reports an error instead of
                // success.
                if (new File(destPath).renameTo(finishFile)) {
                    listener.compressSuccess(finishFileName);
                } else {
                    listener.compressError();
                }
            }


            @Override
            public void onProgress(int progress, long progressTime) {
                // Progress values of zero or below are not forwarded.
                if (progress > 0) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onCancel() {
                listener.compressError();
            }

            @Override
            public void onError(String message) {

                listener.compressError();
            }
        });
    }

    public interface VideoCompressListener {
        void compressError();

        void onProgress(float progress);

        void compressSuccess(String outfilepath);
    }
}
