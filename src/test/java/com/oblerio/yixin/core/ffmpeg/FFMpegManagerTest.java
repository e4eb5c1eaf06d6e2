/*
 * Runs the app's ffmpeg wrappers on real files in a per-test temporary folder. picture writes a
 * solid 64 by 64 PNG, and clip turns it into an mp4 through imageToVideo. clip requires that
 * success with the output path was already reported when the call returns. The tests feed such
 * clips to ImageToVideoStepInvoker or FeedActionHelper.compressVideo and compare the ends that
 * Result recorded. Invoker runs are awaited on a latch for up to 60 seconds.
 * ImageToVideoStepInvoker.outputPath is static and is set before each invoker run.
 */
package com.oblerio.yixin.core.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.oblerio.yixin.core.ffmpeg.callback.FfmpegCallback;
import com.oblerio.yixin.core.model.Pair2;
import com.oblerio.yixin.discover.feed.FeedActionHelper;
import com.oblerio.yixin.discover.feed.imagetovideo.ImageToVideoStepInvoker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Video editing runs the app's ffmpeg command lines: pictures become clips, clips are merged by
 * the step invoker of the picture-to-video screen, which also draws the captions, and a feed
 * video is compressed before upload. The app's callback reports a finished file through
 * onSuccess(path) and a failure through onFailure().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FFMpegManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Records how a command ended: the finished path, or "failed". */
    private static class Result implements FfmpegCallback {
        final List<String> ends = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onFailure() {
            ends.add("failed");
            done.countDown();
        }

        /**
         * Progress reports are ignored; only how a command ends matters.
         */
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onSuccess(String path) {
            ends.add(path);
            done.countDown();
        }
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; the file is a solid square of the
     * given colour.
     */
    private String picture(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * The output is named after the picture, so a.png becomes a.png.mp4 in the folder root. The
     * list is checked right after the call, so an end reported later than the call's return would
     * leave it empty and fail.
     */
    private String clip(String picture) throws Exception {
        String output = new File(tmp.getRoot(), new File(picture).getName() + ".mp4").getAbsolutePath();
        Result result = new Result();
        // as ImageToVideoActivity does: one picture shown for 2 seconds at 10 frames a second
        FFMpegManager.getInstance().imageToVideo(picture, output, 64, 64, 1.f / 2, 10, result);
        assertEquals(Arrays.asList(output), result.ends);
        return output;
    }

    @Test
    public void picturesBecomeOneMergedVideo() throws Exception {
        List<String> clips = new ArrayList<>();
        clips.add(clip(picture("a.png", Color.RED)));
        clips.add(clip(picture("b.png", Color.BLUE)));

        // The invoker writes to this static path, and the success it reports must carry exactly
        // this path.
        ImageToVideoStepInvoker.outputPath = new File(tmp.getRoot(), "output.mp4").getAbsolutePath();
        ImageToVideoStepInvoker invoker = new ImageToVideoStepInvoker();
        List<Pair2<String, Object[]>> steps = new ArrayList<>();
        // mergeVideos takes no arguments; the clip paths reach it as the input given to
        // runNextStep.
        steps.add(new Pair2("mergeVideos", null));
        invoker.setSteps(steps);
        Result result = new Result();
        invoker.runNextStep(clips, result);

        assertTrue(result.done.await(60, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(ImageToVideoStepInvoker.outputPath), result.ends);
        File merged = new File(ImageToVideoStepInvoker.outputPath);
        // Two two-second clips joined should give a file larger than either one alone.
        assertTrue(merged.length() > new File(clips.get(0)).length());
    }

    @Test
    public void feedVideoIsCompressedAndAMissingOneFails() throws Exception {
        String video = clip(picture("c.png", Color.GREEN));
        String compressed = new File(tmp.getRoot(), "cmpr_1.mp4").getAbsolutePath();
        Result result = new Result();
        FeedActionHelper.compressVideo(video, compressed, result);
        assertEquals(Arrays.asList(compressed), result.ends);
        assertTrue(new File(compressed).length() > 0);

        // The input file does not exist. The list is read straight after the call, and exactly one
        // failed end is expected.
        Result missing = new Result();
        FeedActionHelper.compressVideo(new File(tmp.getRoot(), "none.mp4").getAbsolutePath(),
                new File(tmp.getRoot(), "cmpr_2.mp4").getAbsolutePath(), missing);
        assertEquals(Arrays.asList("failed"), missing.ends);
    }

    @Test
    public void captionStepDrawsTheTextOnTheVideo() throws Exception {
        String video = clip(picture("d.png", Color.GRAY));
        // the font that CaptionPopup downloads as chinese.ttf: a CJK font of the test host
        File font = new File(tmp.getRoot(), "chinese.ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/DroidSansFallback.ttf")) {
            // Files.copy throws if the target exists; TemporaryFolder gives each test a fresh
            // folder, so it never does here.
            Files.copy(in, font.toPath());
        }

        ImageToVideoStepInvoker.outputPath = new File(tmp.getRoot(), "captioned.mp4").getAbsolutePath();
        ImageToVideoStepInvoker invoker = new ImageToVideoStepInvoker();
        List<Pair2<String, Object[]>> steps = new ArrayList<>();
        // as ImageToVideoActivity adds it: texts, {start, end} seconds, size, margins, spacing, font
        steps.add(new Pair2("addCaption", new Object[]{Arrays.asList("术后第一周要多走动"),
                Arrays.asList(new float[]{0f, 1.5f}), 32, 60, 96, 12, font.getAbsolutePath()}));
        // The caption shows from 0 to 1.5 seconds, within the two-second clip, at size 32; the
        // single text pairs with the single time range.
        invoker.setSteps(steps);
        Result result = new Result();
        // The input here is one path string, unlike the list of paths given for merging.
        invoker.runNextStep(video, result);

        assertTrue(result.done.await(60, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(ImageToVideoStepInvoker.outputPath), result.ends);
        assertTrue(new File(ImageToVideoStepInvoker.outputPath).length() > 0);
    }
}
