/*
 * Turns the images passed in the intent into a slideshow video, with optional voice-over captions,
 * background music, text overlays and fade effects, and either previews the result or returns it.
 * Images are first normalized on a worker thread into 720x1280 JPEG frames. The handler then
 * chains the build: message 3 encodes one sub-video per frame, and message 2 hands those
 * sub-videos to ImageToVideoStepInvoker for merging, overlays, audio and captions. When captions
 * are set, text-to-speech runs first: its PCM is gathered per segment and converted to MP3, and
 * segment timings are derived before message 3. The exporting flag decides whether the finished
 * file is returned as the activity result or played in PreviewPlayer.
 */
package com.oblerio.yixin.discover.feed.imagetovideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alivc.live.pusher.SurfaceStatus;
import com.oblerio.yixin.JniNativeExcutor;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.chat.media.AudioPlayer;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.ffmpeg.FFMpegManager;
import com.oblerio.yixin.core.ffmpeg.callback.FfmpegCallback;
import com.oblerio.yixin.core.ffmpeg.filter.AudioTrimFilter;
import com.oblerio.yixin.core.ffmpeg.filter.FadeFilter;
import com.oblerio.yixin.core.ffmpeg.filter.FilterBase;
import com.oblerio.yixin.core.model.Pair2;
import com.oblerio.yixin.discover.feed.imagetovideo.settings.ImageToVideoStepSettings;
import com.oblerio.yixin.discover.feed.imagetovideo.view.AnimStylePopup;
import com.oblerio.yixin.discover.feed.imagetovideo.view.CaptionPopup;
import com.oblerio.yixin.discover.feed.imagetovideo.view.DraggableImageView;
import com.oblerio.yixin.discover.feed.imagetovideo.view.ImageToVideoExportPopup;
import com.oblerio.yixin.discover.feed.imagetovideo.view.ImageToVideoTextPopup;
import com.oblerio.yixin.discover.feed.imagetovideo.view.IntervalPopup;
import com.oblerio.yixin.discover.feed.imagetovideo.view.MusicPopup;
import com.oblerio.yixin.module.baidutts.TTSSynthesizeCallback;
import com.oblerio.yixin.module.baidutts.WebViewTTSController;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageToVideoActivity extends SlideAnimActivity
{
    /**
     * Shown while images load and while preview builds run; startExport does not show it for
     * export builds. Handler message 1 and the invoker callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Raw PCM from all TTS segments is written here before conversion. Both audio files live in
     * the cache directory, which synthesizeAndEncode and clearTempDir delete and recreate, so they
     * last for a single build only.
     */
    final File pcmFile = new File(StoragePaths.imageToVideoCacheDir, "caption.pcm");
    /**
     * Output of pcmToMP3. Its length drives segment timing, the filler clip and the voice track in
     * exportVideo, and getAudioDiffSeconds reads it even when no caption was synthesized.
     */
    final File mp3File = new File(StoragePaths.imageToVideoCacheDir, "caption.mp3");

    private PreviewPlayer previewPlayer;
    /**
     * Absolute paths of the normalized frames, one for each input image that converted. Entry 0
     * also serves as the still preview, the export popup background and the result thumbnail.
     */
    private List<String> imagePaths = new ArrayList<>();

    /**
     * Size of the on-screen preview box with origin 0,0, set in bindViews. Draggable text layers
     * are bounded by it, and buildTextLayers scales from its width to the 720-pixel video width.
     */
    private Rect previewRect = new Rect();

    /**
     * Still image of the first frame, raised above the video surface whenever playback stops.
     */
    private ImageView firstFrame;

    /**
     * 用户添加的文字图片
     */
    private FrameLayout textContainer;
    /**
     * Manages the text overlay layers inside textContainer; at export time those layers are
     * rasterized into PNG files for the addBitmap step.
     */
    private TextLayerManager textLayerManager;

    /**
     * Text-to-speech source. Its callbacks fill ttsBytes and pcmBytes and advance currentIndex.
     */
    private WebViewTTSController ttsController;

    /**
     * Caption size in pixels, taken from 14 dp through the application context. It is sent to the
     * caption step and also divides 600 px to estimate preview characters per line.
     */
    private static final int captionTextSize = DensityUtils.dp2px(YixinApplication.instance, 14.f);
    /**
     * Holds at most one TextView, which shows the first caption segment in the preview.
     */
    private FrameLayout captionContainer;

    /**
     * Number of finished TTS segments. onSynthesizeFinish writes it and the polling timer reads
     * it. It is also the index of the segment whose byte count is filled next.
     */
    private int currentIndex = 0;
    /**
     * Polls TTS progress. synthesizeAndEncode creates a new one each run, and stopTimer cancels it
     * and sets the field to null.
     */
    private Timer timer = new Timer();
    private JniNativeExcutor nativeExecutor = new JniNativeExcutor();

    /**
     * Audio of all segments, concatenated in finish order. Its total size is the denominator that
     * turns one segment's byte count into milliseconds.
     */
    private List<Byte> pcmBytes = new ArrayList<>();
    /**
     * Audio of the segment being synthesized right now; it is cleared at the start of each
     * utterance.
     */
    private List<Byte> ttsBytes = new ArrayList<>();

    /**
     * One caption piece: its text, its PCM byte count, and its span inside the voice track.
     */
    private class SubtitleSegment
    {
        /**
         * Holds the caption text of this piece, which is passed on to the caption step.
         */
        public String path;
        /**
         * A PCM byte count rather than a time; synthesizeAndEncode converts it to milliseconds.
         */
        public int duration;

        /**
         * startMs and endMs are measured from the start of the MP3, with 100 ms left between
         * neighbouring segments.
         */
        public long startMs;
        public long endMs;
    }

    /**
     * startExport fills this list in the same order it calls synthesize. onSynthesizeFinish picks
     * its entry by currentIndex, so segments must finish in request order.
     */
    private List<SubtitleSegment> subtitleSegments = new ArrayList<>();

    /**
     * Holds the user's choices: interval, caption string and enabled flag, music path and effect.
     * It also holds the change state that startExport checks before reusing the last output.
     */
    private ImageToVideoStepSettings videoConfig = new ImageToVideoStepSettings();

    /**
     * Start of the current build stage; only used for the timing log lines.
     */
    private long startTime;

    /**
     * Static fair semaphore with one permit. The loop in createSubVideos takes it before each
     * sub-video and the encoder callbacks give it back, so encodes run one after another, even
     * across activity instances.
     */
    private static final Semaphore encodeSemaphore = new Semaphore(1, true);

    /**
     * Set by the export button and cleared in onVideoExported. It decides between returning a
     * result and playing a preview, and it makes onExportClicked refuse to start a second build.
     */
    private boolean exporting = false;

    ////////////////////////////////////////////

    private static final String workDir = StoragePaths.imageToVideoDir;

    /**
     * Maps step and stage keys to loading-dialog messages; setLoadingText ignores any key that has
     * no entry here.
     */
    private static Map<String, String> prompts = new HashMap<>();

    /**
     * Created while the activity is constructed, so it is bound to the main looper; worker threads
     * post here to get back to the UI thread. Message 1 means frames are ready, 3 means audio is
     * ready and sub-videos should be made, and 2 carries the finished sub-videos.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {

                // Sent by loadImages after prepareImages: closes the loading dialog, shows the
                // first frame, then opens the interval picker half a second later.
                case 1:
                    loadingDialog.dismiss();
                    super.handleMessage(msg);

                    // prepareImages may already have called finish() when no image was usable; the
                    // UI work is skipped in that case.
                    if(isFinishing())
                    {
                        break;
                    }

                    if(imagePaths != null && !imagePaths.isEmpty())
                    {
                        Bitmap bitmap = BitmapUtils.decodePathToBitmap(imagePaths.get(0), false);
                        firstFrame.setImageBitmap(bitmap);
                    }

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showIntervalPicker();
                        }
                    }, 500);
                    break;

                // msg.obj is the list of sub-video paths built in createSubVideos.
                case 2:
                    Logger.logDebug("ImageToVideoActivity", "create video, create subVideo and merge cost time = " +
                            (System.currentTimeMillis() - startTime));
                    startTime = System.currentTimeMillis();
                    exportVideo((List<String>) msg.obj);
                    break;

                // Sent either by the MP3 thread in synthesizeAndEncode or directly by startExport
                // when there is no caption.
                case 3:
                    Logger.logDebug("ImageToVideoActivity", "create video, create mp3 cost time = " +
                            (System.currentTimeMillis() - startTime));
                    startTime = System.currentTimeMillis();
                    createSubVideos();
                    break;
            }
        }
    };

    /**
     * Keys match the step names built in exportVideo and the stage names passed to setLoadingText,
     * so each running step shows its own message.
     */
    static
    {
        prompts.put("mergeVideos", "正在合并子视频...");
        prompts.put("createAudio", "正在生成配音...");
        prompts.put("createSubVideo", "正在生成子视频...");
        prompts.put("addBitmap", "正在添加标题文字...");
        prompts.put("addAudio", "正在添加配乐...");
        prompts.put("addCaption", "正在添加字幕...");
        prompts.put("createAnim", "正在生成动画效果...");
    }

    /**
     * Waits for all totalCount TTS segments, then writes the PCM to a file, converts it to MP3 and
     * gives each SubtitleSegment its time span before sending message 3. Completion is found by
     * polling currentIndex every 500 ms. The cache directory is wiped first, which removes earlier
     * PCM and MP3 files.
     */
    private void synthesizeAndEncode(int totalCount)
    {
        // Cancels any earlier poll so only one timer watches currentIndex. A new Timer is needed
        // because a cancelled java.util.Timer cannot schedule tasks again.
        stopTimer();

        timer = new Timer();
        currentIndex = 0;

        pcmBytes.clear();
        FileUtils.deleteFile(new File(StoragePaths.imageToVideoCacheDir));
        FileUtils.createDir(StoragePaths.imageToVideoCacheDir);

        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer thread. Polling stops as soon as every segment has reported
                // finish, so the file work below runs only once per build.
                if(currentIndex == totalCount)
                {
                    stopTimer();

                    try
                    {
                        // Unboxes the List<Byte> into a plain array so it can be written in one
                        // call.
                        byte[] pcmData = new byte[pcmBytes.size()];
                        for(int i = 0; i < pcmBytes.size(); i++)
                        {
                            pcmData[i] = pcmBytes.get(i).byteValue();
                        }

                        FileOutputStream out = new FileOutputStream(pcmFile);
                        com.oblerio.yixin.common.utils.IoUtils.writeBytes(pcmData, out);

                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                // Conversion runs on its own thread, and the MP3 duration can only
                                // be read after it returns.
                                nativeExecutor.pcmToMP3(pcmFile.getAbsolutePath(), mp3File.getAbsolutePath(), 8000, 2, 128);

                                long duration = AudioPlayer.getDuration(mp3File.getAbsolutePath());

                                // Segments are laid end to end with a 100 ms gap. Example: with
                                // 32000 PCM bytes and a 2000 ms MP3, an 8000-byte segment spans
                                // 0–500 ms, and the next one starts at 600 ms.
                                int startTime = 0;
                                for(SubtitleSegment segment : subtitleSegments)
                                {
                                    // Each segment's share of the MP3 length is proportional to
                                    // its byte count. The product is computed as a long before the
                                    // division, so precision is kept until the end.
                                    long segmentDuration = segment.duration * duration / pcmBytes.size();
                                    segment.startMs = startTime;
                                    segment.endMs = startTime + segmentDuration;

                                    startTime = (int) (segment.endMs + 100);
                                }

                                // Hands over to sub-video encoding on the main thread.
                                handler.obtainMessage(3).sendToTarget();
                            }
                        }.start();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, 0, 500);
    }

    /**
     * Can be called repeatedly: after the first call the field is null, so later calls do nothing.
     */
    private void stopTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Assembles the post-processing steps and runs them through ImageToVideoStepInvoker, starting
     * from the sub-video paths. The order is merge, text bitmaps, audio, then captions. Each step
     * is a name plus its arguments, and the name doubles as the loading-message key.
     */
    private void exportVideo(final List<String> filePaths)
    {
        List<Pair2<String, Object[]>> steps = new ArrayList<>();
        getAudioDiffSeconds();

        steps.add(new Pair2("mergeVideos", null));

        // Null when there are no text layers, in which case no addBitmap step is added.
        Pair2<List<String>, List<int[]>> bitmapInfo = textLayerManager.buildTextLayers();
        if(bitmapInfo != null)
        {
            steps.add(new Pair2("addBitmap", new Object[]{bitmapInfo.getFirst(), bitmapInfo.getSecond()}));
        }

        List<String> audioPaths = new ArrayList<>();
        long totalAudioDuration = 0;
        // Slideshow length in seconds: the interval per image times the frame count.
        long totalVideoDuration = (long)(videoConfig.getDuration() * imagePaths.size());

        List<FilterBase> filterList = new ArrayList<>();

        // A non-empty caption string means a voice track was synthesized. Its MP3 becomes the
        // first audio input, trimmed to its own length in seconds.
        if(!TextUtils.isEmpty(videoConfig.getPath()))
        {
            audioPaths.add(mp3File.getAbsolutePath());

            totalAudioDuration = AudioPlayer.getDuration(mp3File.getAbsolutePath());
            // The first constructor argument follows the input's position among the audio paths: 1
            // here, and filterList.size() + 1 for the music.
            filterList.add(new AudioTrimFilter(1, 0, totalAudioDuration / 1000.f, 1));
        }

        // The music path chosen in MusicPopup is copied into workDir as bg.mp3 before it is used.
        if(!TextUtils.isEmpty(videoConfig.getName()))
        {
            String dstPath = workDir + "bg.mp3";

            try
            {
                FileUtils.copyFile(videoConfig.getName(), dstPath);
                audioPaths.add(dstPath);

                //调整音量
                float duration = Math.max(totalVideoDuration, totalAudioDuration / 1000.f) + 1;
                // Music is cut to whichever is longer, video or voice, plus one second. Example:
                // with 5 images × 3 s and a 20 s voice track it ends at 21 s, and it plays at 30%
                // volume.
                AudioTrimFilter audioTrimFilter = new AudioTrimFilter(filterList.size() + 1, 0, duration, 1);
                audioTrimFilter.setVolume(0.3f);
                filterList.add(audioTrimFilter);
            }
            catch(IOException e)
            {
                // If the copy fails, the music is left out, and any voice track is still added.
                e.printStackTrace();
            }
        }

        // Captions are only added together with audio, because their timings come from the voice
        // track.
        if(!audioPaths.isEmpty())
        {
            steps.add(new Pair2("addAudio", new Object[]{audioPaths, filterList}));

            // Each caption gets its text and its start and end in seconds; a segment from 500 to
            // 1100 ms becomes {0.5, 1.1}.
            if(videoConfig.isEnabled())
            {
                List<String> captionPaths = new ArrayList<>();
                List<float[]> captionDurations = new ArrayList<>();

                for(SubtitleSegment segment : subtitleSegments)
                {
                    captionPaths.add(segment.path);
                    captionDurations.add(new float[]{segment.startMs / 1000.f, segment.endMs / 1000.f});
                }

                // A font path from the caption popup is required; without one, no caption step is
                // added.
                String text = captionDialog.getFontPath();
                if(!TextUtils.isEmpty(text))
                {
                    steps.add(new Pair2("addCaption", new Object[]{captionPaths, captionDurations, captionTextSize, 60, 96, 12, text}));
                }
            }
        }

        ImageToVideoStepInvoker invoker = new ImageToVideoStepInvoker();
        invoker.setSteps(steps);
        // The loading text follows whichever step the invoker is about to run.
        invoker.setListener(new ImageToVideoStepInvoker.StepListener()
        {
            @Override
            public void onStepStarted(String name)
            {
                setLoadingText(name);
            }
        });

        invoker.runNextStep(filePaths, new FfmpegCallback()
        {
            @Override
            public void onSuccess(final String path)
            {
                // The invoker delivers the output path through onSuccess. It is taken as the
                // finished video: returned when exporting, played otherwise.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.logDebug("ImageToVideoActivity", "create video cost total Time = " +
                                (System.currentTimeMillis() - startTime));

                        // Runs on the UI thread, because the dialog and the player are view-bound.
                        loadingDialog.dismiss();
                        if(exporting)
                        {
                            onVideoExported(path);
                        }
                        else
                        {
                            previewPlayer.play(path);

                            // Runs only after a successful preview build; startExport checks
                            // isUnchanged before reusing the output file.
                            videoConfig.resetChanges();
                        }
                    }
                });
            }

            @Override
            public void onFailure()
            {
                // Only the dialog is closed: nothing is played and no result is returned.
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(int progress)
            {

            }
        });
    }

    /**
     * Clears the exporting flag. The result is returned only while the export popup is still
     * showing, so dismissing that popup during a build keeps the activity open.
     */
    private void onVideoExported(String path)
    {
        exporting = false;

        if(exportDialog.isShowing())
        {
            exportDialog.dismiss();
            returnResult(path);
        }
    }

    /**
     * Returns the video path as "filePath" and the first frame as "thumbnail" with RESULT_OK, then
     * finishes. It does nothing if the activity is already finishing.
     */
    private void returnResult(String path)
    {
        if(isFinishing())
        {
            return;
        }

        ToastUtils.showBottom(mActivity, "视频导出成功");

        Intent data = new Intent();
        data.putExtra("filePath", path);
        if(imagePaths != null && !imagePaths.isEmpty())
        {
            data.putExtra("thumbnail", imagePaths.get(0));
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_to_video);

        // Views must be bound before loadImages runs, because handler message 1 writes into
        // firstFrame.
        initViews();

        loadingDialog = LoadingDialog.create(mActivity);

        // The user can cancel the dialog; the worker thread in loadImages keeps running anyway.
        loadingDialog.setCancelable(true);
        loadImages();
    }

    /**
     * bindViews creates textLayerManager and sizes the preview box. PreviewPlayer and TTS are set
     * up after the views exist.
     */
    private void initViews()
    {
        bindTitleClicks();
        bindConfigClicks();
        bindViews();
        initPreview();
        initTts();
    }

    /**
     * 配音
     */
    private void initTts()
    {
        ttsController = new WebViewTTSController(mActivity, null, null);
        ttsController.setSynthesizeCallback(new TTSSynthesizeCallback()
        {
            @Override
            public void onSynthesizeDataArrived(String text, byte[] byteTTSAudioData, int length, int audioSaveType)
            {
                // Logs the chunk size; each chunk is then appended byte by byte to ttsBytes.
                Logger.logDebug("ImageToVideoActivity", "onSuccess byte[] length = " + byteTTSAudioData.length +
                        ", progress = " + length);

                for(int i = 0; i < byteTTSAudioData.length; i++)
                {
                    ttsBytes.add(byteTTSAudioData[i]);
                }
            }

            @Override
            public void onSynthesizeStart(String utteranceId)
            {
                // Each utterance starts with an empty buffer, so ttsBytes holds exactly one
                // segment's audio at finish.
                ttsBytes.clear();
            }

            @Override
            public void onSynthesizeFinish(String utteranceId)
            {
                // The finished segment is matched by currentIndex rather than by utterance id. The
                // byte count stored here is turned into milliseconds after MP3 conversion.
                SubtitleSegment segment = subtitleSegments.get(currentIndex);
                segment.duration = ttsBytes.size();

                currentIndex++;
                // Appending after the increment builds up pcmBytes segment by segment, in finish
                // order.
                pcmBytes.addAll(ttsBytes);
            }
        });

        ttsController.initTTS();
    }

    /**
     * Shows loading, runs prepareImages on a worker thread, and posts message 1 when it is done,
     * even after prepareImages has called finish().
     */
    private void loadImages()
    {
        loadingDialog.show();

        new Thread()
        {
            @Override
            public void run()
            {
                prepareImages();
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * Reads the "imageUrls" string list. workDir is wiped first, so frames and cached sub-videos
     * from earlier sessions are discarded. An empty list, or no image converting, ends the
     * activity with a toast.
     */
    private void prepareImages()
    {
        List<String> imageUrls = getIntent().getStringArrayListExtra("imageUrls");
        if(imageUrls == null || imageUrls.isEmpty())
        {
            showInvalidImageToast();
            finish();
            return;
        }

        FileUtils.deleteFile(new File(workDir));
        FileUtils.createDir(workDir);
        FileUtils.createDir(StoragePaths.imageToVideoCacheDir);

        convertImages(imageUrls);

        if(imagePaths.isEmpty())
        {
            showInvalidImageToast();
            finish();
        }
    }

    /**
     * Posted to the UI thread because prepareImages calls it from the worker thread.
     */
    private void showInvalidImageToast()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ToastUtils.showBottom(mActivity, "请选择正确的图片");
            }
        });
    }

    /**
     * Input i becomes workDir/<i+1>/raw_image_<i+1>.jpg, in its own subdirectory, so its
     * sub-videos are written next to it. A failing image is skipped with a toast of the exception
     * message, so imagePaths can be shorter than the input list.
     */
    private void convertImages(List<String> images)
    {
        imagePaths.clear();

        for(int i = 0; i < images.size(); i++)
        {
            try
            {
                String imagePath = images.get(i);

                //压缩图片
                String name = String.format("raw_image_%d.jpg", i + 1);
                String destPath = workDir + (i + 1);
                FileUtils.createDir(destPath);

                Bitmap bitmap = makeFrame(imagePath);

                BitmapUtils.saveBitmapAsJpeg(bitmap, destPath, name);
                imagePaths.add(new File(destPath, name).getAbsolutePath());
            }
            catch(Exception e)
            {
                ToastUtils.showBottom(mActivity, e.getMessage() + "");
            }
        }
    }

    /**
     * Deletes every entry in workDir except the invoker's final output file. It is called from
     * onDestroy, so the exported video stays on disk after the activity closes.
     */
    public void clearTempFiles()
    {
        File dir = new File(workDir);
        File[] files = dir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return !file.getAbsolutePath().equals(ImageToVideoStepInvoker.outputPath);
            }
        });

        for(File file : files)
        {
            FileUtils.deleteFile(file);
        }
    }

    /**
     * Fits the image inside 720x1280 with scaleBitmap and draws it centred on a black canvas of
     * that size. Example: 1000x2000 becomes 640x1280 drawn at x=40; 1920x1080 becomes 720x405
     * drawn at y=437. Images already smaller keep their size.
     */
    private Bitmap makeFrame(String path)
    {
        int width = 720;
        int height = 1280;
        Bitmap originBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(originBitmap);
        canvas.drawColor(Color.BLACK);
        Bitmap bitmap = BitmapUtils.decodePathToBitmap(path, false);

        final Bitmap scaleBitmap = scaleBitmap(bitmap, 1280);
        // The scaled bitmap is written to temp.png and decoded again before drawing; the temporary
        // file is deleted afterwards.
        BitmapUtils.saveBitmapAsPng(scaleBitmap, workDir, "temp.png");
        Bitmap displayBitmap = BitmapFactory.decodeFile(workDir + "temp.png");

        Logger.logDebug("ImageToVideoActivity", "raw bitmap width = " +
                bitmap.getWidth() + ", height = " + bitmap.getHeight() + ", canvas = " +
                originBitmap.getWidth() + "x" + originBitmap.getHeight() + ", " +
                "scaleBitmap = " + scaleBitmap.getWidth() + "x" + scaleBitmap.getHeight());

        // Integer centring offsets: half of the leftover width and height.
        canvas.drawBitmap(displayBitmap, (originBitmap.getWidth() - displayBitmap.getWidth()) / 2,
                (originBitmap.getHeight() - displayBitmap.getHeight()) / 2, null);
        canvas.save();
        canvas.restore();

        // Only the decoded copy is recycled; the canvas bitmap is returned for saving as JPEG.
        BitmapUtils.recycleBitmap(displayBitmap);
        FileUtils.deleteFile(new File(workDir, "temp.png"));

        return originBitmap;
    }

    /**
     * 配置预览宫格
     */
    private void bindViews()
    {
        // captionContainer and textContainer sit over the same preview box as firstFrame and the
        // video surface.
        captionContainer = (FrameLayout) findViewById(R.id.activity_image_to_video_caption_container);
        textContainer = (FrameLayout) findViewById(R.id.activity_image_to_video_text_container);
        textLayerManager = new TextLayerManager(textContainer);

        firstFrame = (ImageView) findViewById(R.id.activity_image_to_video_first_frame);

        // 9:16 ratio, matching the 720x1280 frames.
        int imageRatioWidth = 720;
        int imageRatioHeight = 1280;

        RelativeLayout previewContainer = (RelativeLayout) findViewById(R.id.activity_image_to_video_preview_container);

        int padding = getResources().getDimensionPixelSize(R.dimen.image_to_video_preview_padding);
        previewContainer.setPadding(padding, 0, padding, 0);

        // The preview gets the height left after the top, config and play bars, and its width
        // follows 720:1280. Example: 1120 px left gives 1120 × 720 / 1280 = 630 px.
        int containerHeight = DensityUtils.getScreenHeight(mActivity) -
                getResources().getDimensionPixelSize(R.dimen.image_to_video_top_layout) -
                getResources().getDimensionPixelSize(R.dimen.image_to_video_config_layout) -
                getResources().getDimensionPixelSize(R.dimen.image_to_video_play_layout);

        int containerWidth = containerHeight * imageRatioWidth / imageRatioHeight;

        FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(containerWidth, containerHeight);
        firstFrame.setLayoutParams(lpFrame);

        // The shared parent of the frame, surface and overlays is resized to the same box, so they
        // all overlap exactly.
        RelativeLayout.LayoutParams lpParent = (RelativeLayout.LayoutParams) ((FrameLayout) firstFrame.getParent()).getLayoutParams();
        lpParent.width = containerWidth;
        lpParent.height = containerHeight;

        // Later text layers and export scaling read this box.
        previewRect.set(0, 0, containerWidth, containerHeight);
    }

    public void initPreview()
    {
        previewPlayer = new PreviewPlayer();
        previewPlayer.initPlayer();
    }

    /**
     * Each config button opens its picker and stops playback, which also brings the still preview
     * back to the front.
     */
    private void bindConfigClicks()
    {
        TextView tvMusic = (TextView) findViewById(R.id.activity_image_to_video_config_music);
        tvMusic.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMusicPicker();

                previewPlayer.stop();
            }
        });

        // The config_caption view opens the caption picker.
        TextView tvText = (TextView) findViewById(R.id.activity_image_to_video_config_caption);
        tvText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCaptionPicker();

                previewPlayer.stop();
            }
        });

        // The config_text view opens an empty text editor and appends a new empty layer; the
        // editor's onConfigChanged fills that top layer later.
        TextView tvCaption = (TextView) findViewById(R.id.activity_image_to_video_config_text);
        tvCaption.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                textLayerManager.showTextEditor(null);
                textLayerManager.addLayer();

                previewPlayer.stop();
            }
        });

        TextView tvAnim = (TextView) findViewById(R.id.activity_image_to_video_config_anim);
        tvAnim.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showAnimPicker();

                previewPlayer.stop();
            }
        });
    }

    /**
     * Each popup is created on first use and reused afterwards; releaseViews dismisses them in
     * onDestroy.
     */
    private IntervalPopup intervalPicker;
    private MusicPopup musicPicker;
    private CaptionPopup captionDialog;
    private AnimStylePopup animPicker;
    private ImageToVideoExportPopup exportDialog;

    /**
     * The listener is set again on every show. The chosen path is stored with setName, and
     * exportVideo copies it as the music file.
     */
    private void showMusicPicker()
    {
        if(musicPicker == null)
        {
            musicPicker = new MusicPopup(mActivity);
        }

        musicPicker.setMusicListener(new MusicPopup.MusicListener()
        {
            @Override
            public void onMusicSelected(String path)
            {
                videoConfig.setName(path);
            }
        });

        musicPicker.show();
    }

    /**
     * A non-null effect switches createSubVideos to fade encoding and adds the filter name to the
     * cached sub-video file names.
     */
    private void showAnimPicker()
    {
        if(animPicker == null)
        {
            animPicker = new AnimStylePopup(mActivity);
        }

        animPicker.setListener(new AnimStylePopup.AnimSelectListener()
        {
            @Override
            public void onEffectSelected(FilterBase effect)
            {
                videoConfig.setEffect(effect);
            }
        });

        animPicker.show();
    }

    /**
     * The chosen value is the seconds per image. It sets sub-video length, total video length and
     * the cached file names.
     */
    private void showIntervalPicker()
    {
        if(intervalPicker == null)
        {
            intervalPicker = new IntervalPopup(mActivity);
        }

        intervalPicker.setOnItemClickListener(new IntervalPopup.IntervalListener()
        {
            @Override
            public void onIntervalSelected(int interval)
            {
                videoConfig.setDuration(interval);
            }
        });

        intervalPicker.show();
    }

    /**
     * 设置字幕，预览区只显示第一段字幕
     */
    private void showCaptionPicker()
    {
        if(captionDialog == null)
        {
            captionDialog = new CaptionPopup(mActivity);
        }

        captionDialog.setCaptionListener(new CaptionPopup.CaptionListener()
        {
            @Override
            public void onCaptionChanged(String path, boolean isEnabled)
            {
                // The caption string is stored as-is; splitText derives the spoken and displayed
                // pieces from it.
                videoConfig.setPath(path);
                videoConfig.setEnabled(isEnabled);

                // Disabling captions or clearing the text removes the preview line below.
                if(isEnabled && !TextUtils.isEmpty(path))
                {
                    List<String> texts = splitText(path);
                    TextView textView;

                    if(captionContainer.getChildCount() == 0)
                    {
                        textView = new TextView(mActivity);
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        captionContainer.addView(textView, lp);
                    }
                    else
                    {
                        textView = (TextView) captionContainer.getChildAt(0);
                    }

                    textView.setTextColor(Color.WHITE);
                    textView.setMaxLines(2);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);

                    // The preview uses 8 dip with two lines at most, while the exported video uses
                    // captionTextSize.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.f);
                    textView.setShadowLayer(DensityUtils.dp2px(mActivity, 4.f), 0, 0, 0x78000000);

                    if(!TextUtils.isEmpty(path) && !texts.isEmpty())
                    {
                        String text = texts.get(0);

                        // Estimated characters per line: 600 px divided by the caption pixel size.
                        // If 14 dp converts to 42 px, that is 14 characters, and a 30-character
                        // segment shows characters 0–13 and 14–27, dropping the rest.
                        int maxCharNumber = 600 / captionTextSize;
                        //超过一行的话，只取前两行
                        if(text.length() > maxCharNumber)
                        {
                            String line1 = text.substring(0, maxCharNumber);

                            int start = line1.length();
                            int end = line1.length() + maxCharNumber;
                            if(end > text.length())
                            {
                                end = text.length();
                            }
                            String line2 = text.substring(start, end);
                            textView.setText(line1 + "\n" + line2);
                        }
                        else
                        {
                            textView.setText(text);
                        }
                    }
                }
                else
                {
                    captionContainer.removeAllViews();
                }
            }
        });

        captionDialog.show();
    }

    /**
     * The back button finishes the activity without setting a result.
     */
    private void bindTitleClicks()
    {
        ImageView ivBack = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView tvInterval = (TextView) findViewById(R.id.activity_image_to_video_select_interval);
        tvInterval.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showIntervalPicker();

                previewPlayer.stop();
            }
        });

        TextView tvExport = (TextView) findViewById(R.id.activity_image_to_video_export);
        // Sets exporting before the build starts, so its completion returns a result instead of
        // playing.
        tvExport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                exporting = true;

                showExportPreview();
                previewPlayer.stop();

                startExport();
            }
        });
    }

    /**
     * 导出预览
     */
    private void showExportPreview()
    {
        // The first normalized frame becomes the background of the export popup while the build
        // runs.
        Bitmap bitmap = BitmapUtils.decodePathToBitmap(imagePaths.get(0), false);

        if(exportDialog == null)
        {
            exportDialog = new ImageToVideoExportPopup(mActivity);
        }

        exportDialog.show();
        exportDialog.setBackgroundBitmap(bitmap);
    }

    /**
     * Fits the bitmap inside imageHeight × (imageHeight × 720 / 1280), keeping its aspect ratio,
     * and only ever shrinks. Landscape images are sized by width first, others by height first,
     * and the other side is clamped if it still overflows. Example: 2000x1000 into 720x1280
     * becomes 720x360.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int imageHeight)
    {
        int height = imageHeight;
        int width = imageHeight * 720 / 1280;
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        if(originWidth > width || originHeight > height)
        {
            if(originWidth > originHeight)
            {
                int scaleWidth = width;
                int scaleHeight = scaleWidth * originHeight / originWidth;
                if(scaleHeight > height)
                {
                    scaleHeight = height;
                    scaleWidth = scaleHeight * originWidth / originHeight;
                }

                width = scaleWidth;
                height = scaleHeight;
            }
            else
            {
                int scaleHeight = height;
                int scaleWidth = scaleHeight * originWidth / originHeight;
                if(scaleWidth > width)
                {
                    scaleWidth = width;
                    scaleHeight = scaleWidth * originHeight / originWidth;
                }

                width = scaleWidth;
                height = scaleHeight;
            }

            Logger.logDebug("ImageToVideoActivity",
                    "bitmap target width = " + width + ", target height = " + height);

            return BitmapUtils.scaleBitmap(bitmap, width, height, true);
        }

        return bitmap;
    }

    /**
     * Reached from the play button when nothing is paused. A build already running for export
     * blocks a new one.
     */
    private void onExportClicked()
    {
        if(exporting)
        {
            ToastUtils.showBottom(mActivity, "后台还在进行视频导出，请稍后再试...");
            return;
        }

        startExport();
    }

    /**
     * Reuses the last output when the settings are unchanged and the file exists. Otherwise it
     * rebuilds: stop playback, clear temp files, then either queue every caption piece for TTS and
     * poll for completion, or go straight to message 3.
     */
    private void startExport()
    {
        startTime = System.currentTimeMillis();

        if(videoConfig.isUnchanged() && new File(ImageToVideoStepInvoker.outputPath).exists())
        {
            if(exporting)
            {
                onVideoExported(ImageToVideoStepInvoker.outputPath);
            }
            else
            {
                previewPlayer.play(ImageToVideoStepInvoker.outputPath);
            }
        }
        else
        {
            // Export builds show only the export popup, not the loading dialog.
            if(!exporting)
            {
                loadingDialog.show();
            }

            previewPlayer.stop();
            // Per-image subdirectories survive this, so sub-videos cached for unchanged settings
            // are reused.
            clearTempDir();
            subtitleSegments.clear();

            if(!TextUtils.isEmpty(videoConfig.getPath()))
            {
                setLoadingText("createAudio");

                List<String> texts = splitText(videoConfig.getPath());

                for(int i = 0; i < texts.size(); i++)
                {
                    // The utterance id is the piece's index as a string. Segments are created in
                    // the same order, so onSynthesizeFinish can match them by currentIndex.
                    ttsController.synthesize(texts.get(i), String.valueOf(i));

                    SubtitleSegment segment = new SubtitleSegment();
                    segment.path = texts.get(i);
                    subtitleSegments.add(segment);
                }

                synthesizeAndEncode(texts.size());
            }
            else
            {
                // Without captions there is no audio to wait for, so encoding starts at once.
                handler.obtainMessage(3).sendToTarget();
            }
        }
    }

    /**
     * Voice length minus slideshow length, in seconds; a positive value means the voice outlasts
     * the images. Example: 20000 ms of voice over 5 images × 3 s gives 5.0.
     */
    private float getAudioDiffSeconds()
    {
        long audioDuration = (long) AudioPlayer.getDuration(mp3File.getAbsolutePath());
        float videoDuration = imagePaths.size() * videoConfig.getDuration();
        float diff = audioDuration / 1000.f - videoDuration;

        Logger.logDebug("ImageToVideoActivity", "diff seconds = " + diff);
        return diff;
    }

    /**
     * Builds one FadeFilter per input only when an effect is chosen; otherwise the list is empty,
     * and createSubVideos uses plain imageToVideo. A normal clip fades in for 1 s at 0 and fades
     * out for its last second. The filler clip has no fades and lasts diff. When diff is positive,
     * the entry just before the last loses its fade-out.
     */
    private List<FilterBase> buildAnimConfigs(List<String> images, float diff)
    {
        List<FilterBase> configs = new ArrayList<>();

        if(videoConfig.getEffect() != null)
        {
            for(int i = 0; i < images.size(); i++)
            {
                FadeFilter config = new FadeFilter();
                if(images.get(i).contains("_silent_"))
                {
                    config.setTotalDuration(diff);
                    config.setFadeInEnabled(false);
                    config.setFadeOutEnabled(false);
                }
                else
                {
                    config.setTotalDuration(videoConfig.getDuration());
                    config.setFadeInEnabled(true);
                    config.setFadeInStart(0);
                    config.setFadeInDuration(1);

                    config.setFadeOutEnabled(true);
                    config.setFadeOutDuration(1);
                    // The fade-out ends at the clip's end: with a 3 s interval it starts at 2 s.
                    config.setFadeOutStart(videoConfig.getDuration() - config.getFadeOutDuration());

                    if(diff > 0)
                    {
                        if(i == images.size() - 1)
                        {
                            config.setFadeOutEnabled(false);
                            config.setFadeInEnabled(false);
                        }

                        if(i == images.size() - 2)
                        {
                            config.setFadeOutEnabled(false);
                            config.setFadeInEnabled(true);
                        }
                    }
                }

                configs.add(config);
            }
        }

        return configs;
    }

    /**
     * Looks up the prompt and posts it to the UI thread, so it can be called from worker and
     * callback threads.
     */
    private void setLoadingText(String key)
    {
        final String prompt = prompts.get(key);
        if(!TextUtils.isEmpty(prompt))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadingDialog.setMessage(prompt);
                }
            });
        }
    }

    /**
     * Encodes one sub-video per frame, plus a filler clip of the last frame when the voice
     * outlasts the slideshow, then sends message 2 with the paths. A worker thread loops until the
     * count of collected paths equals the number of inputs. It takes the semaphore before each
     * input, and the encoder callbacks collect the path and release the permit.
     */
    public void createSubVideos()
    {
        final List<String> images = new ArrayList<>(imagePaths);
        Logger.logDebug("ImageToVideoActivity", "image list size = " + images.size());

        final List<String> subVideos = new ArrayList<>();
        final float diff = getAudioDiffSeconds();
        if(diff > 0)
        {
            // The filler is a copy of the last frame in the cache directory. Its name carries
            // "_silent_", the marker that buildAnimConfigs and the encode loop check.
            String dstPath = StoragePaths.imageToVideoCacheDir + "_silent_." + FileUtils.getExtension(imagePaths.get(0));
            try
            {
                FileUtils.copyFile(imagePaths.get(imagePaths.size() - 1), dstPath);
                images.add(dstPath);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        final List<FilterBase> animConfigs = buildAnimConfigs(images, diff);

        final int totalCount = images.size();
        new Thread()
        {
            @Override
            public void run()
            {
                // Busy-waits on the permit: tryAcquire fails while an encode is running, and the
                // loop tries again.
                while(subVideos.size() != totalCount)
                {
                    if(!encodeSemaphore.tryAcquire())
                    {
                        continue;
                    }

                    if(images.size() <= 0)
                    {
                        continue;
                    }

                    // Inputs are taken from the front, in order. The output name is <directory
                    // name>_<interval>, then _<filter name> when an effect is set, then .mp4,
                    // inside the image's own folder. A later build with the same interval and
                    // effect therefore finds it.
                    String path = images.remove(0);
                    String filePath = new File(path).getParent() + "/";
                    String outputPath = new File(filePath).getName() + "_" + videoConfig.getDuration();
                    if(videoConfig.getEffect() != null)
                    {
                        outputPath += "_" + videoConfig.getEffect().getFilterName() + ".mp4";
                    }
                    else
                    {
                        outputPath += ".mp4";
                    }

                    outputPath = filePath + outputPath;

                    // Cache hit: the existing file is collected and the permit is returned without
                    // encoding.
                    if(new File(outputPath).exists())
                    {
                        subVideos.add(outputPath);
                        encodeSemaphore.release();
                    }
                    else
                    {
                        float duration = videoConfig.getDuration();
                        if(path.contains("_silent_"))
                        {
                            // The filler gets a fixed name and, for plain encoding, runs one
                            // second longer than the overhang.
                            outputPath = filePath + "_silent_.mp4";
                            if(diff > 0)
                            {
                                // Filler length is the overhang plus one second. For example, 20 s
                                // of voice over 5 images × 3 s gives diff 5 and a 6 s clip.
                                duration = diff + 1;
                            }
                        }

                        if(!animConfigs.isEmpty())
                        {
                            setLoadingText("createAnim");
                            // The config is chosen by the count of sub-videos already collected;
                            // that count advances one input at a time because of the semaphore.
                            FadeFilter config = (FadeFilter) animConfigs.get(subVideos.size());
                            // Fade encoding takes its length from the FadeFilter, so the local
                            // duration above only applies to plain encoding.
                            FFMpegManager.getInstance().fadeInOutEach(path, outputPath, config, new FfmpegCallback()
                            {
                                @Override
                                public void onSuccess(String path)
                                {
                                    // The path handed to onSuccess is collected as the finished
                                    // sub-video; onFailure only frees the permit.
                                    subVideos.add(path);
                                    encodeSemaphore.release();
                                }

                                @Override
                                public void onFailure()
                                {
                                    encodeSemaphore.release();
                                }

                                @Override
                                public void onProgress(int progress)
                                {

                                }
                            });
                        }
                        else
                        {
                            setLoadingText("createSubVideo");

                            imageToVideo(path, outputPath, duration, new FfmpegCallback()
                            {
                                @Override
                                public void onSuccess(String path)
                                {
                                    subVideos.add(path);
                                    encodeSemaphore.release();
                                }

                                @Override
                                public void onFailure()
                                {
                                    encodeSemaphore.release();
                                }

                                @Override
                                public void onProgress(int progress)
                                {

                                }
                            });
                        }
                    }
                }

                // Sent once the collected paths reach totalCount.
                handler.obtainMessage(2, subVideos).sendToTarget();
            }
        }.start();
    }

    /**
     * Encodes one still frame at 720x1280. The fifth argument is the reciprocal of the clip
     * length, for example 0.2 for a 5 s clip.
     */
    private void imageToVideo(String inputPath, String outputPath, float duration, FfmpegCallback callback)
    {
        FFMpegManager.getInstance().imageToVideo(inputPath, outputPath, 720, 1280, 1.f / duration, 10, callback);
    }

    /**
     * Forwards touches to the text layers and reports whether a layer handled them.
     */
    public boolean dispatchTouch(MotionEvent ev)
    {
        return textLayerManager.dispatchTouch(ev);
    }

    /**
     * Plays built videos on the SurfaceView inside the preview box and drives the seek bar, the
     * time label and the play button. One MediaPlayer is reset for each file, and a Timer
     * refreshes progress every 100 ms while playing.
     */
    private class PreviewPlayer
    {
        private SurfaceHolder surfaceHolder;
        private SurfaceView surfaceView;
        private MediaPlayer player;

        private TextView durationText;
        private SeekBar seekBar;
        private ImageView playButton;

        /**
         * Surface lifecycle state, updated by surfaceCallback.
         */
        private SurfaceStatus surfaceStatus = SurfaceStatus.UNINITED;

        /**
         * A new Timer is created on each startProgressTimer, and stopProgressTimer cancels it and
         * sets it to null.
         */
        private Timer progressTimer = new Timer();

        public void initPlayer()
        {
            surfaceView = (SurfaceView) findViewById(R.id.image_to_video_surface_view);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);

            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer)
                {
                    onPlaybackComplete();
                }
            });

            bindControls();
        }

        private void bindControls()
        {
            playButton = (ImageView) findViewById(R.id.activity_image_to_video_preview_video);

            seekBar = (SeekBar) findViewById(R.id.activity_image_to_video_seek_bar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Only user drags seek. Progress is a percentage of the duration: with 15000
                    // ms, 40 seeks to 6000 ms. SEEK_CLOSEST, which needs API 26, seeks to the
                    // nearest frame; older devices use plain seekTo.
                    if(fromUser)
                    {
                        Logger.logDebug("ImageToVideoActivity", "progress = " + progress);
                        int pos = player.getDuration();
                        int dst = pos * progress / 100;

                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                        {
                            player.seekTo(dst, MediaPlayer.SEEK_CLOSEST);
                        }
                        else
                        {
                            player.seekTo(dst);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }
            });

            durationText = (TextView) findViewById(R.id.activity_image_to_video_video_duration);

            // Both icons are loaded once, so the identity check below can tell the paused state
            // apart.
            final Drawable playingDrawable = getResources().getDrawable(R.drawable.alivc_playstate_pause);
            final Drawable pausedDrawable = getResources().getDrawable(R.drawable.ic_image_to_video_play);
            playButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Playing pauses; paused resumes; any other idle state starts or reuses a
                    // build through onExportClicked.
                    if(player.isPlaying())
                    {
                        player.pause();
                        playButton.setImageDrawable(pausedDrawable);
                    }
                    else
                    {
                        // Only the exact pausedDrawable object set by the pause branch matches.
                        // Icons set elsewhere with setImageResource are different objects, so
                        // after a stop or completion a tap goes to onExportClicked.
                        if(playButton.getDrawable() == pausedDrawable)
                        {
                            player.start();
                            playButton.setImageDrawable(playingDrawable);
                        }
                        else
                        {
                            onExportClicked();
                        }
                    }
                }
            });
        }

        /**
         * Raises the surface, resets the player to the new file and prepares it asynchronously.
         * Playback and the progress timer start in onPrepared. Errors are only logged.
         */
        public void play(String path)
        {
            try
            {
                Logger.logDebug("ImageToVideoActivity", "play path = " + path);
                showVideo();

                stopProgressTimer();

                playButton.setImageResource(R.drawable.alivc_playstate_pause);

                player.reset();
                player.setDataSource(path);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer)
                    {
                        player.start();
                        startProgressTimer();

                        int displayWidth = mediaPlayer.getVideoWidth();
                        Logger.logDebug("ImageToVideoActivity", "onPrepared = " + displayWidth);
                    }
                });
            }
            catch(Exception e)
            {
                Logger.logDebug("ImageToVideoActivity", "e. = " + e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Stops the player and restores the still preview, with progress reset to 0.
         */
        public void stop()
        {
            if(player != null)
            {
                player.stop();
            }

            onPlaybackComplete();
        }

        /**
         * Turns a position into a percentage and a passed/total label on the UI thread; 6000 of
         * 15000 ms gives 40. A duration of zero or less returns early, avoiding a division by
         * zero.
         */
        private void updateProgress(final int duration, final int position)
        {
            Logger.logDebug("ImageToVideoActivity", "past time = " + position);
            if(duration <= 0)
            {
                return;
            }

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    seekBar.setProgress(position * 100 / duration);
                    String totalDuration = DateUtils.formatMinutesSeconds(Long.valueOf(duration));
                    String passTime = DateUtils.formatMinutesSeconds(Long.valueOf(position));

                    durationText.setText(String.format("%s/%s", passTime, totalDuration));
                }
            });
        }

        /**
         * Every 100 ms, reads position and duration from the timer thread and forwards them when
         * the duration is known.
         */
        private void startProgressTimer()
        {
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask()
            {

                @Override
                public void run()
                {
                    int passTime = player.getCurrentPosition();
                    int duration = player.getDuration();
                    if(duration > 0)
                    {
                        updateProgress(duration, passTime);
                    }
                }
            }, 0, 100);
        }

        /**
         * Exceptions from cancelling are ignored; the field is set to null only after a successful
         * cancel.
         */
        private void stopProgressTimer()
        {
            try
            {
                if(progressTimer != null)
                {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }
            }
            catch(Exception e)
            {

            }
        }

        /**
         * Stops progress updates; the player is stopped and released only while it is playing.
         */
        public void release()
        {
            stopProgressTimer();
            if(player != null && player.isPlaying())
            {
                player.stop();
                player.release();
                player = null;
            }
        }

        /**
         * Shared end state for completion and stop: still preview on top, progress bar at 0, play
         * icon.
         */
        public void onPlaybackComplete()
        {
            showPreviewHideVideo();
            updateProgress(player.getDuration(), 0);
            stopProgressTimer();

            playButton.setImageResource(R.drawable.ic_image_to_video_play);
        }

        /**
         * Raises the first frame, then the text layers, then the caption, so the caption ends up
         * on top, and hides the surface.
         */
        public void showPreviewHideVideo()
        {
            FrameLayout parent = (FrameLayout) surfaceView.getParent();
            parent.bringChildToFront(firstFrame);
            parent.bringChildToFront(textContainer);
            parent.bringChildToFront(captionContainer);

            surfaceView.setVisibility(View.INVISIBLE);
        }

        public void showVideo()
        {
            FrameLayout parent = (FrameLayout) surfaceView.getParent();
            parent.bringChildToFront(surfaceView);
            surfaceView.setVisibility(View.VISIBLE);
        }

        /**
         * Attaches the player to the surface when it is created. Status moves UNINITED→CREATED,
         * DESTROYED→RECREATED, and becomes CHANGED on any size or format change.
         */
        SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder)
            {
                Logger.logDebug("ImageToVideoActivity", "surfaceCreated, surfaceHolder = " + surfaceHolder);
                player.setDisplay(surfaceHolder);
                if(surfaceStatus == SurfaceStatus.UNINITED)
                {
                    surfaceStatus = SurfaceStatus.CREATED;
                }
                else if(surfaceStatus == SurfaceStatus.DESTROYED)
                {
                    surfaceStatus = SurfaceStatus.RECREATED;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
            {
                surfaceStatus = SurfaceStatus.CHANGED;
                Logger.logDebug("ImageToVideoActivity", "surfaceChanged, surfaceHolder = " + surfaceHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder)
            {
                surfaceStatus = SurfaceStatus.DESTROYED;
                Logger.logDebug("ImageToVideoActivity", "surfaceDestroyed, surfaceHolder = " + surfaceHolder);
            }
        };
    }

    /**
     * Spaces in each caption piece become hyphens.
     */
    private String replaceSpaces(String text)
    {
        return text.replace(" ", "-");
    }

    /**
     * 将用户输入的文字按照标点符号分割成若干段
     */
    private List<String> splitText(String text)
    {
        // Each piece keeps its trailing mark; "a,b;c" yields "a,", "b;" and "c". An empty string
        // yields no pieces.
        List<String> texts = new ArrayList<>();

        // Separators are ASCII ; and , plus full-width ， ； and 。
        String patternStr = "(;|,|，|；|。)";
        Pattern pattern = Pattern.compile(patternStr);

        Matcher matcher = pattern.matcher(text);
        int offset = 0;
        while(matcher.find())
        {
            String group = matcher.group();
            int index = matcher.start();

            String item = text.substring(offset, index + group.length());
            texts.add(replaceSpaces(item));

            offset = index + group.length();
        }

        String lastItem = text.substring(offset);
        if(!TextUtils.isEmpty(lastItem))
        {
            texts.add(replaceSpaces(lastItem));
        }

        // Pieces the TTS controller accepts pass unchanged. Others are cut into chunks of
        // maxGBKLength / 2 characters until the rest fits in maxGBKLength GBK bytes, since GBK
        // uses two bytes per Chinese character. Example: with a limit of 20, a 25-character
        // Chinese piece of 50 bytes gives chunks of 10, 10 and 5.
        List<String> result = new ArrayList<>();

        for(String item : texts)
        {
            if(ttsController.isValidTtsText(item))
            {
                result.add(item);
            }
            else
            {
                while(true)
                {
                    try
                    {
                        if(item.getBytes("gbk").length <= ttsController.maxGBKLength)
                        {
                            break;
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    result.add(item.substring(0, ttsController.maxGBKLength / 2));
                    item = item.substring(ttsController.maxGBKLength / 2);
                }

                if(!TextUtils.isEmpty(item))
                {
                    result.add(item);
                }
            }
        }

        return result;
    }

    /**
     * Deletes the cache directory and the loose files at the top of workDir, then recreates the
     * cache directory. Subdirectories holding frames, cached sub-videos and bitmaps are kept.
     */
    private void clearTempDir()
    {
        FileUtils.deleteFile(new File(StoragePaths.imageToVideoCacheDir));
        File dir = new File(workDir);
        for(File file : dir.listFiles())
        {
            if(!file.isDirectory())
            {
                FileUtils.deleteFile(file);
            }
        }

        FileUtils.createDir(StoragePaths.imageToVideoCacheDir);
    }

    /**
     * Releases the player, the TTS timer, the popups and the TTS controller. The native executor
     * is destroyed only when the caption popup loaded a font. Temporary files go last, except the
     * final output.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        previewPlayer.release();
        stopTimer();
        releaseViews();

        if(ttsController != null)
        {
            ttsController.onDestroy();
        }

        if(captionDialog != null && captionDialog.isFontLoaded())
        {
            nativeExecutor.destroy();
        }

        clearTempFiles();
    }

    /**
     * Dismisses every popup that was created, so none outlives the activity window.
     */
    private void releaseViews()
    {
        if(intervalPicker != null)
        {
            intervalPicker.dismiss();
        }

        if(musicPicker != null)
        {
            musicPicker.dismiss();
        }

        if(captionDialog != null)
        {
            captionDialog.dismiss();
        }

        if(animPicker != null)
        {
            animPicker.dismiss();
        }

        if(exportDialog != null)
        {
            exportDialog.dismiss();
        }
    }

    /**
     * 操作图片叠加层
     */
    private class TextLayerManager
    {
        /**
         * Each child is a FrameLayout layer holding at most one DraggableImageView, tagged with
         * its TextConfig. The last child is the top layer that the editor callbacks act on.
         */
        private FrameLayout container;
        /**
         * Only one editor exists at a time; each showTextEditor replaces it unless it is already
         * editing the same config.
         */
        private ImageToVideoTextPopup captionEditor;

        public TextLayerManager(FrameLayout container)
        {
            this.container = container;
        }

        /**
         * 显示字幕输入框
         */
        private void showTextEditor(ImageToVideoTextPopup.TextConfig config)
        {
            // A showing editor for the same non-null config stays open; with a null config, which
            // means a new layer, it is always replaced.
            if(captionEditor != null && captionEditor.isShowing())
            {
                if(captionEditor.getConfig() == null || config != captionEditor.getConfig())
                {
                    captionEditor.dismiss();
                }
                else
                {
                    return;
                }
            }

            captionEditor = new ImageToVideoTextPopup(mActivity, config);
            captionEditor.setListener(new ImageToVideoTextPopup.TextPopupListener()
            {
                @Override
                public void onCancel()
                {
                    // Cancelling discards the top layer, including a fresh empty one.
                    removeTopLayer();
                }

                @Override
                public void onDone()
                {
                    FrameLayout topLayout = topLayer();

                    ImageToVideoTextPopup.TextConfig config = (ImageToVideoTextPopup.TextConfig) topLayout.getTag();
                    // Finishing with empty text removes the layer; otherwise it leaves edit mode.
                    if(config != null && TextUtils.isEmpty(config.texts))
                    {
                        removeTopLayer();
                    }
                    else
                    {
                        setLayerEditMode(topLayout, false);
                    }
                }

                @Override
                public void onClose()
                {
                    FrameLayout topLayout = topLayer();
                    setLayerEditMode(topLayout, false);
                }

                @Override
                public void onConfigChanged(ImageToVideoTextPopup.TextConfig config)
                {
                    FrameLayout topLayout = topLayer();
                    // The tag lets a later tap on the layer reopen the editor with its config.
                    topLayout.setTag(config);

                    videoConfig.setSkipped(true);

                    if(topLayout != null)
                    {
                        // The first change creates the layer's image view; later ones only redraw
                        // its text.
                        if(topLayout.getChildCount() == 0)
                        {
                            ImageView layer = createLayerView(config);
                            topLayout.addView(layer);
                        }
                        else
                        {
                            DraggableImageView imageView = (DraggableImageView) topLayout.getChildAt(0);
                            imageView.setText(config.texts, config.textColor, config.backgroundColor);
                        }
                    }
                }
            });

            captionEditor.show();
        }

        /**
         * The view is bounded by previewRect. Touches inside and outside it both go to
         * onTouchInside, which selects whichever layer is under the point.
         */
        private ImageView createLayerView(ImageToVideoTextPopup.TextConfig config)
        {
            DraggableImageView layer = new DraggableImageView(mActivity);
            layer.setParentRect(previewRect);

            layer.setOnBoundChangedListener(new DraggableImageView.BoundChangeListener()
            {
                @Override
                public void onInsideTouched(MotionEvent ev)
                {
                    Logger.logDebug("ImageToVideoActivity", "onTouchInSideDrawable, event = " + ev.getAction());
                    onTouchInside(ev.getX(), ev.getY());
                }

                @Override
                public void onCloseClicked()
                {
                    // The close button removes the top layer and its editor.
                    removeTopLayer();
                    captionEditor.dismiss();
                }

                @Override
                public void onOutsideTouched(MotionEvent ev)
                {
                    Logger.logDebug("ImageToVideoActivity", "onTouchOutSideDrawable, find layer = " + findLayerAt(ev.getX(), ev.getY()));
                    onTouchInside(ev.getX(), ev.getY());
                }
            });

            layer.setText(config.texts, config.textColor, config.backgroundColor);

            return layer;
        }

        /**
         * bringChildToFront moves the target to the end of the child list, so it becomes
         * topLayer() for the editor callbacks; every other layer leaves edit mode.
         */
        private void selectLayer(FrameLayout target)
        {
            container.bringChildToFront(target);
            setLayerEditMode(target, true);

            for(int i = 0; i < container.getChildCount(); i++)
            {
                if(target != container.getChildAt(i))
                {
                    setLayerEditMode((FrameLayout) container.getChildAt(i), false);
                }
            }
        }

        /**
         * Saves each non-empty layer as a PNG in workDir/bitmap, scaled from preview pixels to the
         * 720-pixel video width, and returns the paths with top-left positions in video pixels.
         * Example: with a 630 px preview, a 200x80 rect at (100,300) scales by about 1.143 to a
         * 228x91 bitmap at (114,342).
         */
        public Pair2<List<String>, List<int[]>> buildTextLayers()
        {
            if(container.getChildCount() == 0)
            {
                return null;
            }

            List<String> bitmapPaths = new ArrayList<>();
            List<int[]> startPoints = new ArrayList<>();

            String bitmapDir = workDir + "/bitmap";
            FileUtils.createDir(bitmapDir);

            for(int i = 0; i < container.getChildCount(); i++)
            {
                FrameLayout layout = (FrameLayout) container.getChildAt(i);
                if(layout.getChildCount() > 0)
                {
                    DraggableImageView imageView = (DraggableImageView) layout.getChildAt(0);

                    Drawable drawable = imageView.getDrawable();
                    Rect rect = imageView.getTextDrawableRect();

                    float scale = 720.f / imageView.getParentRect().width();

                    int width = (int) (rect.width() * scale);
                    int height = (int) (rect.height() * scale);

                    Bitmap bitmap = BitmapUtils.extractBitmap(drawable);
                    bitmap = BitmapUtils.scaleBitmap(bitmap, width, height, true);

                    Logger.logDebug("ImageToVideoActivity", "bitmap width = " + bitmap.getWidth() + "," +
                            " height = " + bitmap.getHeight());

                    // Files are named after the child index, so skipped empty layers leave gaps in
                    // the numbering.
                    bitmapPaths.add(BitmapUtils.saveBitmapAsPng(bitmap, bitmapDir, (i + 1) + ".png"));
                    startPoints.add(new int[]{(int)(rect.left * scale), (int)(rect.top * scale)});

                    Logger.logDebug("ImageToVideoActivity",
                            "text drawable width = " + drawable.getIntrinsicWidth() + ", height = " + drawable.getIntrinsicHeight() + ", " +
                                    "mDrawableRect = " + imageView.getTextDrawableRect());
                }
            }

            return new Pair2<>(bitmapPaths, startPoints);
        }

        private void setLayerEditMode(FrameLayout layout, boolean editMode)
        {
            if(layout != null && layout.getChildCount() > 0)
            {
                DraggableImageView imageView = (DraggableImageView) layout.getChildAt(0);
                imageView.setEditMode(editMode);
            }
        }

        /**
         * Selects the layer under the point and opens the editor with that layer's config.
         */
        private void onTouchInside(float x, float y)
        {
            FrameLayout target = findLayerAt(x, y);
            if(target != null)
            {
                selectLayer(target);
                ImageToVideoTextPopup.TextConfig clickedLayerConfig = (ImageToVideoTextPopup.TextConfig) target.getTag();
                showTextEditor(clickedLayerConfig);
            }
        }

        /**
         * Returns the first child, in list order, whose image contains the point, or null if none
         * does.
         */
        private FrameLayout findLayerAt(float touchX, float touchY)
        {
            for(int i = 0; i < container.getChildCount(); i++)
            {
                FrameLayout layer = (FrameLayout) container.getChildAt(i);
                if(layer.getChildCount() > 0)
                {
                    DraggableImageView imageView = (DraggableImageView) layer.getChildAt(0);
                    if(imageView.containsPoint((int) touchX, (int) touchY))
                    {
                        return layer;
                    }
                }
            }

            return null;
        }

        /**
         * Subtracts the container's on-screen origin from the event coordinates.
         */
        private float[] toContainerCoords(float eventX, float eventY)
        {
            int[] parentOrigin = new int[]{0, 0};
            container.getLocationOnScreen(parentOrigin);

            float containerTouchX = eventX - parentOrigin[0];
            float containerTouchY = eventY - parentOrigin[1];

            return new float[]{containerTouchX, containerTouchY};
        }

        /**
         * Sends a touch to the layer under it, or to the top layer when none is hit. A layer
         * without a view swallows the event, and the method returns false only when there are no
         * layers.
         */
        public boolean dispatchTouch(MotionEvent ev)
        {
            float[] result = toContainerCoords(ev.getX(), ev.getY());

            FrameLayout targetLayer = findLayerAt(result[0], result[1]);
            Logger.logDebug("ImageToVideoActivity", "targetLayer = " + targetLayer);

            if(targetLayer == null)
            {
                targetLayer = topLayer();
            }

            if(targetLayer != null)
            {
                //  Offset
                ev.setLocation(result[0], result[1]);
                if(targetLayer.getChildCount() == 0)
                {
                    return true;
                }
                else
                {
                    return targetLayer.getChildAt(0).dispatchTouchEvent(ev);
                }
            }

            return false;
        }

        /**
         * A new empty layer takes the container's layout params and is appended, so it becomes
         * topLayer().
         */
        private void addLayer()
        {
            FrameLayout frameLayout = new FrameLayout(mActivity);
            frameLayout.setLayoutParams(container.getLayoutParams());

            container.addView(frameLayout);
        }

        /**
         * The last child, or null when there are no layers.
         */
        private FrameLayout topLayer()
        {
            int index = container.getChildCount() - 1;
            if(index >= 0)
            {
                return (FrameLayout) container.getChildAt(index);
            }

            return null;
        }

        /**
         * Removes the last child; used on cancel, on the close button and when a layer is finished
         * with empty text.
         */
        private void removeTopLayer()
        {
            Logger.logDebug("ImageToVideoActivity", "removeTopLayerLayout");
            container.removeView(topLayer());
        }
    }
}
