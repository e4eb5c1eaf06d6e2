package com.daasuu.mp4compose.composer;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the mp4 composer (names as the app calls them): a(true) mirrors the picture
 * left to right. start() hands the work to the ffmpeg program of org.bytedeco:ffmpeg on a
 * background thread and reports to the listener from there.
 */
public class Mp4Composer {
    static {
        // the GPL build of the served ffmpeg has the libx264 encoder that the app's commands name
        System.setProperty("org.bytedeco.javacpp.platform.extension", "-gpl");
    }

    private final String srcPath;
    private final String destPath;
    private boolean flipHorizontal;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer a(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        }, "mp4-composer").start();
        return this;
    }

    private void compose() {
        try {
            List<String> command = new ArrayList<>();
            command.add(Loader.load(ffmpeg.class));
            command.add("-nostdin");
            command.add("-y");
            command.add("-i");
            command.add(srcPath);
            if (flipHorizontal) {
                command.add("-vf");
                command.add("hflip");
            }
            command.add(destPath);
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            InputStream log = process.getInputStream();
            while (log.read() != -1) {
                // ffmpeg's log is read so that it never blocks on a full pipe
            }
            int code = process.waitFor();
            if (listener == null) {
                return;
            }
            if (code == 0) {
                listener.onProgress(1);
                listener.onCompleted();
            } else {
                listener.onFailed(new Exception("ffmpeg exited with " + code));
            }
        } catch (InterruptedException e) {
            if (listener != null) {
                listener.onCanceled();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onCanceled();

        void onFailed(Exception exception);
    }
}
