/*
 * Builds ffmpeg argument strings for video edits (re-encoding at a lower frame rate, overlaying
 * images and captions, mixing audio tracks, turning images into clips, fading and concatenating)
 * and hands each to EpEditor.a with an anonymous c handler. Every handler forwards a() to the
 * caller's onSuccess with the output path, b() to onFailure and a(float) to onProgress, and skips
 * the call when the callback is null. A single shared instance is created when the class loads,
 * and its only instance state is a one-permit semaphore used by fadeInOutBatch. That method works
 * through a list of images one at a time, chaining fadeIn and fadeOut through their callbacks, and
 * passes the collected clips to mergeVideos. Caption text goes through escapeDrawText before it is
 * placed into drawtext filters.
 */
package com.oblerio.yixin.core.ffmpeg;

import VideoHandle.EpEditor;
import VideoHandle.EpText;
import VideoHandle.c;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.ffmpeg.callback.FfmpegCallback;
import com.oblerio.yixin.core.ffmpeg.filter.AudioTrimFilter;
import com.oblerio.yixin.core.ffmpeg.filter.FadeFilter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

public class FFMpegManager {


    private static final String TAG = "FFMpegManager";

    private static FFMpegManager sInstance;

    private FFMpegManager() {

    }

    static {
        // Created when the class loads, and nothing in this class reassigns it, so getInstance
        // needs no locking and returns the same object every time.
        sInstance = new FFMpegManager();
    }

    public static FFMpegManager getInstance() {
        return sInstance;
    }

    /**
     * 压缩视频，降低帧率
     */
    public void compressVideo(String inputPath, String outputPath, FfmpegCallback callback) {
        // -r 20 after the input sets the output to 20 frames per second, and -b:a 16k sets the
        // audio bitrate.
        String cmd = String.format("-i %s -r 20 -b:a 16k %s", inputPath, outputPath);
        // The progress value is multiplied by 100 and cast to int, which truncates: 0.456 reports
        // 45. Every later handler in this class does the same.
        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }


    /**
     * 添加图片，支持多张图片
     *
     * @param rect       int[]{x, y}
     */
    public void addBitmap(String inputPath, String outputPath, List<String> bitmapPath, List<int[]> rect, FfmpegCallback callback) {
        // rect entries are positions, not sizes: each image's width and height are read from the
        // file inside build. rect needs an entry for every path, or build throws
        // IndexOutOfBoundsException.
        VideoBuilder builder = new VideoBuilder();
        VideoHandle.b video = builder.setInputPath(inputPath)
                .setOutputPath(outputPath)
                .setImages(bitmapPath, rect)
                .build();
        // Unlike the other methods, this passes a built VideoHandle.b and an EpEditor.a_2 made
        // from the output path rather than a command string; the handler is the same.
        EpEditor.a(video, new EpEditor.a_2(outputPath), new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    public void addCaption(String inputPath, String outputPath,
                           List<String> textList, List<float[]> time, int textSize,
                           int horizontalMargin, int verticalMargin, int spacing,
                           String fontPath, FfmpegCallback callback) {
        StringBuilder builder = new StringBuilder();
        // The whole graph goes into one -filter_complex argument, with the drawtext filters
        // chained by commas, so input 0's video passes through every caption in turn.
        builder.append("-i " + inputPath);
        builder.append(" -filter_complex ");
        // textList and time are read in parallel by index, so time needs at least as many entries
        // as textList; any extra time entries are ignored.
        Logger.logDebug(TAG, "textList size = " + textList.size() + ", time size = " + time.size() + ", text size = " + textSize);
        // Line width assumes a 720-pixel frame whatever the input size, minus both horizontal
        // margins, and each character is counted as textSize pixels wide. Example: margin 40 and
        // textSize 32 give 640 / 32 = 20 characters per line. A textSize of 0 throws
        // ArithmeticException at the division.
        int screenWidth = 720;
        int lineWidth = screenWidth - horizontalMargin * 2;
        int maxCharsPerLine = lineWidth / textSize;
        for (int i = 0; i < textList.size(); i++) {
            String text = textList.get(i);
            // timeRange[0] and timeRange[1] are the start and end, in seconds, compared with the
            // filter's t.
            float[] timeRange = time.get(i);
            // Longer text is split into two drawtext filters that share the same time window. The
            // second line holds at most maxCharsPerLine more characters, so anything beyond twice
            // that length is not drawn.
            if (text.length() > maxCharsPerLine) {
                String firstLine = text.substring(0, maxCharsPerLine);
                String positionXLine1 = "(w-text_w)/2";
                // The first line sits two line heights plus spacing above the bottom margin, which
                // leaves room for the second line drawn at main_h-line_h-margin beneath it. Both
                // lines are centred by (w-text_w)/2.
                String positionYLine1 = String.format("main_h-(line_h*2+%d)-%d", spacing, verticalMargin);
                String shadowX = "2";
                String shadowY = "2";
                String color = "White";
                // Locale.US keeps %f printing a dot, because a comma decimal separator would be
                // read as a filter separator. The commas inside between() are escaped for the same
                // reason. The text shows only while t lies between the two times.
                builder.append(String.format(Locale.US, "drawtext=" +
                        "fontfile=%s:" +
                        "fontsize=%d:" +
                        "fontcolor=%s:" +
                        "x=%s:y=%s:" +
                        "shadowx=%s:shadowy=%s:" +
                        "text=%s:" +
                        "enable=between(t\\,%f\\,%f)", fontPath, textSize, color, positionXLine1, positionYLine1, shadowX, shadowY,
                        escapeDrawText(firstLine), timeRange[0], timeRange[1]));
                // Joins the two drawtext filters of one caption into the same chain.
                builder.append(",");
                // 第二行
                int start = firstLine.length();
                // end is capped at the text length. With 20 characters per line, a 30-character
                // text gets characters 20 to 29 as its second line, and a 45-character text stops
                // at 40.
                int end = start + maxCharsPerLine > text.length() ? text.length() : start + maxCharsPerLine;
                String secondLine = text.substring(start, end);
                String positionYLine2 = String.format("main_h-line_h-%d", verticalMargin);
                builder.append(String.format(Locale.US, "drawtext=" +
                                "fontfile=%s:" +
                                "fontsize=%d:" +
                                "fontcolor=%s:" +
                                "x=%s:" +
                                "y=%s:" +
                                "shadowx=%s:" +
                                "shadowy=%s:" +
                                "text=%s:enable=between" +
                                "(t\\,%f\\,%f)",
                        fontPath, textSize, color, positionXLine1, positionYLine2, shadowX, shadowY, escapeDrawText(secondLine),
                        timeRange[0], timeRange[1]));
            } else {
                String positionXLine1 = "(w-text_w)/2";
                // Short text uses only the lower position, so one-line and two-line captions share
                // the same bottom edge.
                String positionYLine1 = String.format("main_h-line_h-%s", verticalMargin);
                String shadowX = "2";
                String shadowY = "2";
                String color = "White";
                builder.append(String.format(Locale.US, "drawtext=" +
                        "fontfile=%s:" +
                        "fontsize=%d:" +
                        "fontcolor=%s:" +
                        "x=%s:y=%s:" +
                        "shadowx=%s:shadowy=%s:" +
                        "text=%s:" +
                        "enable=between(t\\,%f\\,%f)", fontPath, textSize, color, positionXLine1, positionYLine1, shadowX, shadowY,
                        escapeDrawText(text), timeRange[0], timeRange[1]));
            }
            // Captions are separated by commas, with none after the last one, so the graph ends
            // cleanly before -y.
            if (i != textList.size() - 1) {
                builder.append(",");
            }
        }
        // -y overwrites an existing output file.
        builder.append(String.format(" -y %s", outputPath));
        String cmd = builder.toString();
        Logger.logDebug(TAG, "add caption, cmd = " + cmd);
        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    /**
     *
     * @param inputPath 输入文件
     * @param outputPath 输出文件
     * @param musicPath 添加音频文件列表
     * @param filters 添加音频文件的过滤器
     */
    public void addAudio(String inputPath, String outputPath, List<String> musicPath, List<AudioTrimFilter> filters, FfmpegCallback callback) {

        // Input 0 is the video, and each music file becomes input 1, 2 and so on, in list order.
        StringBuilder builder = new StringBuilder();
        // 添加视频资源
        builder.append("-i " + inputPath);
        // 添加音频资源
        for (String path: musicPath) {
            builder.append(" -i " + path);
        }
        // 添加过滤器
        builder.append(" -filter_complex ");
        // 添加每个音频的过滤器
        for (AudioTrimFilter filter: filters) {
            // Each filter's text is written as its own chain ending in ';', so the next part of
            // the graph starts fresh.
            builder.append(filter.toString() + ";");
        }
        // 将所有标签混合在一起，生成一个输出[a]
        for (AudioTrimFilter filter: filters) {
            // One getLabel() string per filter is written directly in front of amix, and amix is
            // given filters.size() as its input count. The mixed result is named [a].
            builder.append(filter.getLabel());
        }
        String audioMixStr = "amix=" + filters.size() + "[a]";
        builder.append(audioMixStr);
        String audioTrackStr = "";
        builder.append(audioTrackStr);
        // Explicit -map keeps only input 0's video and the [a] mix, so any audio already in the
        // video is dropped. -c:v copy leaves the video stream unencoded, and -ac 2 makes the mix
        // stereo.
        String cmd = builder.append(String.format(" -map 0:v -map [a] -c:v copy -ac 2 -y %s", outputPath)).toString();
        Logger.logDebug(TAG, "imageToVideo, addAudio cmd = " + cmd);

        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    /**
     * No -map is given, so ffmpeg's default stream selection decides which audio is kept. Without
     * -c:v, the video stream is re-encoded.
     */
    public void addMusic(String inputPath, String outputPath, String musicPath, FfmpegCallback callback) {
        // 使用ffmpeg 将背景音乐添加到生成的视频上
        // -shortest: 指定生成的输出长度为最短的输入的长度
        String cmd = String.format("-i %s -i %s -c:a aac -shortest -y %s", inputPath, musicPath, outputPath);
        Logger.logDebug(TAG, "imageToVideo, cmd = " + cmd);

        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                Logger.logDebug(TAG, "onSuccess, cmd = " + outputPath);
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    /**
     *
     * @param inputPath 输入文件(图片)
     * @param outputPath 输出文件（视频）
     */
    public void fadeInOutEach(String inputPath, String outputPath, FadeFilter fadeFilter, FfmpegCallback callback) {
        StringBuilder builder = new StringBuilder();
        // -loop 1 repeats the single input image, and -t, placed before -i, limits that input to
        // the filter's total duration, which gives the clip its length.
        builder.append("-loop 1 -t " + fadeFilter.getTotalDuration() + " -i " + inputPath);
        String each = fadeFilter.toString();
        // An empty filter string would leave -filter_complex with no graph, so the option is added
        // only when the fade filter produced text.
        if (!each.isEmpty()) {
            builder.append(String.format(" -filter_complex %s", each));
        }
        String cmd = builder.append(String.format(" -y %s", outputPath)).toString();
        Logger.logDebug(TAG, "cmd = " + cmd);
        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });

    }

    /**
     * 使用ffmpeg，将图片转换成视频
     *
     * @param width  输出视频的宽度
     * @param height 输出视频的高度
     * @param fps   输出视频的帧率
     * @param inputFrameRate 图片的播放帧率
     */
    public void imageToVideo(String inputPath, String outputPath, int width, int height, float inputFrameRate, int fps, FfmpegCallback callback) {
        // -f 是强制输入或输出的格式
        // -s 视频设置分辨率
        String cmd = String.format(Locale.US, "-threads 2 -r %f -f image2 -i %s -vcodec libx264 -r %d -s %s -c:a aac -shortest -y %s", inputFrameRate, inputPath, fps, width + "x" + height, outputPath);
        // The first -r, before -i, sets how fast the image2 sequence is read, and the second sets
        // the output rate. With inputFrameRate 0.5 and fps 25, each image stays on screen for two
        // seconds and is repeated as 50 output frames. Locale.US keeps the %f value dotted.
        Logger.logDebug(TAG, "imageToVideo, cmd = " + cmd);
        EpEditor.a(cmd, 0, new c() {

            @Override
            public void a() {
                Logger.logDebug(TAG, "onSuccess, cmd = " + outputPath);
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });

    }

    /**
     * 合并视频
     */
    public void mergeVideos(List<String> inputPaths, String outputPath, FfmpegCallback callback) {
        // The list file sits next to the output under a fixed name, so each call overwrites it,
        // and merges into the same directory use the same file. If outputPath has no parent,
        // getParent returns null and the file resolves against the working directory.
        File mergeListFile = new File(new File(outputPath).getParent(), "mergeList.txt");

        // writing file paths to a txt file (-f concat)
        try {
            // Each entry uses the concat demuxer's file 'path' form, one per line. List order is
            // the playback order of the result.
            BufferedWriter bw = new BufferedWriter(new FileWriter(mergeListFile));
            for (String path : inputPaths) {
                bw.write("file '" + path + "'");
                bw.newLine();
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -safe 0 lets the list hold absolute paths. -c copy joins the streams without
        // re-encoding, which requires all inputs to share codec parameters.
        String cmd = String.format("-f concat -safe 0 -i %s -c copy -y %s", mergeListFile.getAbsolutePath(), outputPath);
        Logger.logDebug(TAG, "cmd = " + cmd);

        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    /**
     * One permit, shared by every fadeInOutBatch call on the singleton. The loop takes it before
     * starting a conversion, and that conversion's callback gives it back, so these loops have at
     * most one conversion in flight at a time.
     */
    private Semaphore mSemaphore = new Semaphore(1);

    /**
     * inOrOut holds one {fadeIn, fadeOut} pair per input, read by index. The call does not return
     * until every input is handled or one fails; only then is callback used, either for onFailure
     * or by handing it to mergeVideos. With an empty inputPaths the loop ends at once and no
     * callback method is called.
     */
    public void fadeInOutBatch(List<String> inputPaths, String outputPath, List<boolean[]> inOrOut, int r, int fps, FfmpegCallback callback) {
        List<String> outputList = new ArrayList();
        // A one-element array, so the anonymous callbacks can set the flag even though captured
        // locals must be effectively final.
        boolean[] failed = new boolean[1];
        while (true) {
            // 等待线程
            if (outputList.size() == inputPaths.size()) {
                break;
            }

            // tryAcquire does not block, so while a conversion holds the permit the loop keeps
            // retrying here.
            if (!mSemaphore.tryAcquire()) {
                continue;
            }

            // Re-checked while holding the permit, because a callback may have added the last
            // output or set failed between the first check and the acquire. The permit is released
            // before leaving so later calls can take it.
            if (outputList.size() == inputPaths.size() || failed[0]) {
                mSemaphore.release();
                break;
            }

            // The next input is chosen by outputList.size(). A successful conversion must therefore
            // add an entry for the current input before releasing the permit, or the same input is started again.
            String inputPath = inputPaths.get(outputList.size());

            // The flag pair is read at the same index as the input: flag[0] asks for a fade-in and
            // flag[1] for a fade-out.
            boolean[] flag = inOrOut.get(outputList.size());
            boolean isFadeIn = flag[0];
            boolean isFadeOut = flag[1];
            // 同时满足淡入淡出
            if (isFadeIn && isFadeOut) {
                // fadeInOut chooses its own temporary paths and reports the second file, so that
                // path is the one collected.
                fadeInOut(inputPath, r, fps, new FfmpegCallback() {
                    @Override
                    public void onSuccess(String outputPath) {
                        outputList.add(outputPath);
                        mSemaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        // failed is set before the permit is released, so the re-check after the
                        // next tryAcquire sees it and stops without starting another input.
                        failed[0] = true;
                        mSemaphore.release();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            } else if (isFadeIn && !isFadeOut) {
                // 仅满足淡入
                String tempPath = new File(StoragePaths.imageToVideoCacheDir, System.currentTimeMillis() + "_temp_in.mp4").getAbsolutePath();
                // The fade starts at frame 0 and lasts r frames.
                fadeIn(inputPath, tempPath, 0, r, new FfmpegCallback() {
                    @Override
                    public void onSuccess(String outputPath) {
                        outputList.add(outputPath);
                        mSemaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        failed[0] = true;
                        mSemaphore.release();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            } else if (!isFadeIn && isFadeOut) {
                // 仅满足淡出
                String tempPath = new File(StoragePaths.imageToVideoCacheDir, System.currentTimeMillis() + "_temp_out.mp4").getAbsolutePath();
                // Here the fade-out starts at frame r and lasts fps frames. fadeInOut instead
                // starts it at fps - r and runs it for r frames.
                fadeOut(inputPath, tempPath, r, fps, new FfmpegCallback() {
                    @Override
                    public void onSuccess(String outputPath) {
                        outputList.add(outputPath);
                        mSemaphore.release();
                    }

                    @Override
                    public void onFailure() {
                        failed[0] = true;
                        mSemaphore.release();
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            } else {
                // 不需要淡入淡出
                outputList.add(inputPath);
                // An input without fades is collected as it is, and the permit is returned right
                // away because no callback will do it.
                mSemaphore.release();
            }
        }

        Logger.logDebug(TAG, "fadeInOutBatchAndMerge, outputList.size = " + outputList.size());
        // failed takes precedence even when some outputs were collected.
        if (failed[0]) {
            if (callback != null) {
                callback.onFailure();
            }
        } else if (outputList.size() > 0) {
            // On success the merge reports straight to the caller's callback, with outputPath.
            mergeVideos(outputList, outputPath, callback);
        }

    }

    // 淡入淡出过渡效果
    // 转换为视频后，添加淡入淡出效果
    public void fadeInOut(String inputPath, int r, int fps, FfmpegCallback callback) {
        // One timestamp names both temporary files, so the in and out files of a clip share a
        // prefix.
        long timestamp = System.currentTimeMillis();
        // 淡入
        // fade=in:<淡入效果开始的帧>:<淡入效果的长度>
        String tempPathIn = new File(StoragePaths.imageToVideoCacheDir, "" + timestamp + "_temp_in.mp4").getAbsolutePath();
        // The fade-in covers frames 0 to r-1. With r 10 and fps 25, the fade-out below starts at
        // frame 15 and lasts 10 frames, ending at frame 24.
        fadeIn(inputPath, tempPathIn, 0, r, new FfmpegCallback() {
            @Override
            public void onSuccess(String outputPath) {
                // 淡出
                String tempPathOut = new File(StoragePaths.imageToVideoCacheDir, "" + timestamp + "_temp_out.mp4").getAbsolutePath();
                // The fade-out runs from within the first step's onSuccess, taking the path that
                // handler receives as its input. Only this second step reports to the caller.
                fadeOut(outputPath, tempPathOut, fps - r, r, new FfmpegCallback() {
                    @Override
                    public void onSuccess(String outputPath) {
                        if (callback != null) {
                            callback.onSuccess(outputPath);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // A fade-in failure ends the chain here, and fadeOut is never started.
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onProgress(int progress) {
                // Progress from both steps is forwarded unchanged, so the caller sees each step's
                // values in turn rather than one combined figure.
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
    }

    /**
     * fade=in:start:count takes start as the first frame of the fade and count as its length in
     * frames. With 0 and 10, the picture ramps up from black over frames 0 to 9.
     */
    private void fadeIn(String inputPath, String outputPath, int start, int frameCount, FfmpegCallback callback) {
        // fade 淡入淡出
        // 指定开始渐变的帧和渐变多长
        String cmd = String.format("-i %s -vf fade=in:%s:%s %s", inputPath, start, frameCount, outputPath);
        Logger.logDebug(TAG, "cmd = " + cmd);
        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    /**
     * Same form with fade=out. With start 15 and count 10, the picture goes to black over frames
     * 15 to 24 and stays black after that.
     */
    private void fadeOut(String inputPath, String outputPath, int start, int frameCount, FfmpegCallback callback) {
        // fade 淡入淡出
        // 指定开始渐变的帧和渐变多长
        String cmd = String.format("-i %s -vf fade=out:%s:%s %s", inputPath, start, frameCount, outputPath);
        Logger.logDebug(TAG, "cmd = " + cmd);
        EpEditor.a(cmd, 0, new c() {
            @Override
            public void a() {
                if (callback != null) {
                    callback.onSuccess(outputPath);
                }
            }

            @Override
            public void b() {
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void a(float v) {
                if (callback != null) {
                    callback.onProgress((int) (100 * v));
                }
            }
        });
    }

    /**
     * 转义drawtext的text值：依次处理drawtext文本展开、滤镜选项和滤镜图三层转义，
     * 空白字符替换为不换行空格，避免命令被拆分
     */
    private static String escapeDrawText(String text) {
        // The passes run innermost level first, and each later pass also doubles the backslashes
        // the earlier ones added. Tracing "50%": the passes give 50\%, then 50\\%, then 50\\\\%.
        // Tracing "a:b": it is unchanged by the first pass, becomes a\:b after the second and
        // a\\:b after the third.
        String value = text.replaceAll("\\s", "\u00A0");
        value = escapeChars(value, "\\%");
        value = escapeChars(value, "\\':");
        return escapeChars(value, "\\'[],;");
    }

    /**
     * Puts a backslash before every character listed in specialChars and copies the rest. An empty
     * specialChars returns the value unchanged. The builder is sized for the case where nothing
     * needs escaping.
     */
    private static String escapeChars(String value, String specialChars) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char ch : value.toCharArray()) {
            if (specialChars.indexOf(ch) >= 0) {
                sb.append('\\');
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * A non-static inner class, so each instance holds a reference to the manager. It collects
     * paths and image positions through setters that each return this, and build turns them into a
     * VideoHandle.b; in this class only addBitmap uses it.
     */
    public class VideoBuilder {

        private String inputPath;
        private String outputPath;
        private List<String> imagePaths;
        private List<int[]> imageRects;
        private List<String> captionTexts;
        private List<EpText.a_2> captionStyles;
        private List<int[]> captionRects;

        // 字体颜色
        private EpText.Color textColor = EpText.Color.White;
        // 字体大小
        private int textSize = DensityUtils.dp2px(YixinApplication.instance, 16.0F);


        public VideoBuilder() {

        }

        public VideoBuilder setInputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public VideoBuilder setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        /**
         * @param rects      int[]{左边的点，上边的点} 左上角为起始点
         */
        public VideoBuilder setImages(List<String> imagePaths, List<int[]> rects) {
            this.imagePaths = imagePaths;
            this.imageRects = rects;
            return this;
        }

        /**
         * imagePaths and imageRects are read by the same index, so imageRects must be at least as
         * long, or get throws. Each image's size comes from the file itself, with bounds[0] used
         * as width and bounds[1] as height.
         */
        public VideoHandle.b build() {
            VideoHandle.b videoBuilder = new VideoHandle.b(inputPath);

            // Without setImages this loop is skipped.
            if (imagePaths != null) {
                for (int i = 0; i < imagePaths.size(); i++) {
                    String bitmapPath = imagePaths.get(i);
                    int[] bounds = BitmapUtils.getImageSize(new File(bitmapPath));
                    int[] bitmapPos = imageRects.get(i);
                    VideoHandle.a_2 imgPart = new VideoHandle.a_2(bitmapPath, bitmapPos[0],
                            bitmapPos[1], bounds[0], bounds[1], false);
                    Logger.logDebug("ImageToVideoActivity",
                            "bitmapPath =" + bitmapPath +", video path = " + inputPath + ", width = " + bounds[0] + ", height = " + bounds[1]);
                    videoBuilder.a(imgPart);
                }
            }

            if (captionTexts != null) {
                for (int i = 0; i < captionTexts.size(); i++) {
                    int[] captionRect = captionRects.get(i);
                    EpText.a_2 textStyle = captionStyles.get(i);
                    Logger.logDebug(TAG, "caption text = " + captionTexts.get(i));
                    EpText text = new EpText(captionRect[0], captionRect[1], textSize, textColor, StoragePaths.tempDir + "chinese.ttf", captionTexts.get(i), textStyle);
                    videoBuilder.a(text);
                }
            }
            return videoBuilder;

        }



    }
}
