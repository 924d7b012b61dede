// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), which no registry serves: no codec runs here.
// A command is read for its input ("-i FILE") and its output (the last argument); the input
// is copied unchanged to the output, reported as 100 % and finished, on an io thread. A
// missing input or a failed copy ends in onError.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            String input = null;
            for (int i = 0; i + 1 < command.length; i++) {
                if ("-i".equals(command[i])) {
                    input = command[i + 1];
                }
            }
            String output = command.length > 0 ? command[command.length - 1] : null;
            if (input == null || output == null || input.equals(output) || !new File(input).isFile()) {
                emitter.onError(new IOException("no input file: " + input));
                return;
            }
            File source = new File(input);
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !emitter.isCancelled()) {
                    out.write(buffer, 0, n);
                }
                if (emitter.isCancelled()) {
                    return;
                }
            }
            emitter.onNext(new RxFFmpegProgress(100, 0));
            emitter.onComplete();
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io());
    }
}
