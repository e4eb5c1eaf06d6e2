/*
 * Chains FFMpegManager operations, found by reflection, into one pipeline. A caller queues steps
 * with setSteps, each a method name plus that method's extra arguments, then calls runNextStep
 * with the first input and a final callback. Each step is invoked on a new thread with a
 * StepCallback, which starts the next step until the queue is empty and then reports outputPath.
 * Steps before the last write temporary files beside outputPath, and the optional StepListener
 * hears each step name as it starts.
 */
package com.oblerio.yixin.discover.feed.imagetovideo;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ReflectUtils;
import com.oblerio.yixin.core.ffmpeg.FFMpegManager;
import com.oblerio.yixin.core.ffmpeg.callback.FfmpegCallback;
import com.oblerio.yixin.core.model.Pair2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs FFMpegManager steps one after another; the result passed to a step's callback
 * becomes the input of the next step.
 */
public class ImageToVideoStepInvoker {
    /**
     * runNextStep consumes this from the front, so a list handed to setSteps is emptied as the
     * steps run and must support remove.
     */
    List<Pair2<String, Object[]>> pendingSteps = new ArrayList<>();
    /**
     * Keys are the step names a step entry must use; only the four looked up in loadMethods
     * resolve.
     */
    Map<String, Method> methodsByName = new HashMap<>();
    /**
     * Static and public, so every instance shares it; the last step writes here and the final
     * success reports this path.
     */
    public static String outputPath = StoragePaths.imageToVideoDir + "output.mp4";
    private FfmpegCallback currentCallback;

    public ImageToVideoStepInvoker() {
        loadMethods();
    }

    public void setSteps(List<Pair2<String, Object[]>> steps) {
        pendingSteps = steps;
    }

    public void loadMethods() {
        try {
            // If any lookup throws, the catch skips the remaining lookups, and only the methods
            // found before it stay in the map.
            Method addBitmapMethod = ReflectUtils.findMethod(FFMpegManager.getInstance(), "addBitmap", String.class, String.class, List.class, List.class, FfmpegCallback.class);
            methodsByName.put("addBitmap", addBitmapMethod);
            Method addCaptionMethod = ReflectUtils.findMethod(FFMpegManager.getInstance(), "addCaption", String.class, String.class, List.class, List.class, int.class, int.class, int.class, int.class, String.class, FfmpegCallback.class);
            methodsByName.put("addCaption", addCaptionMethod);
            Method mergeMethod = ReflectUtils.findMethod(FFMpegManager.getInstance(), "mergeVideos", List.class, String.class, FfmpegCallback.class);
            methodsByName.put("mergeVideos", mergeMethod);
            Method addAudioMethod = ReflectUtils.findMethod(FFMpegManager.getInstance(), "addAudio", String.class, String.class, List.class, List.class, FfmpegCallback.class);
            methodsByName.put("addAudio", addAudioMethod);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private StepListener listener;
    public void setListener(StepListener listener) {
        this.listener = listener;
    }

    public void runNextStep(Object param, FfmpegCallback callback) {
        this.currentCallback = callback;
        FileUtils.prepareFile(new File(outputPath));

        if (pendingSteps.size() > 0) {
            Pair2<String, Object[]> nextStep = pendingSteps.remove(0);
            final Method method = methodsByName.get(nextStep.getFirst());

            Object[] stepArgs = nextStep.getSecond();
            if (stepArgs == null) {
                stepArgs = new Object[0];
            }
            // arguments: input, output path, the step's own arguments, callback
            Object[] args = new Object[stepArgs.length + 3];
            // Extras start at index 2. addCaption's extras are two lists, four ints and a string,
            // so its array holds 10 entries: input, output, the seven extras, then the callback.
            System.arraycopy(stepArgs, 0, args, 2, stepArgs.length);
            args[0] = param;
            if (pendingSteps.isEmpty()) {
                args[1] = outputPath;
            } else {
                File outputFile = new File(outputPath);
                File tmpOutputDir = new File(outputFile.getParent());
                // Temp names use the count of steps still queued, so each step gets its own file.
                // With three steps, the first writes tempOutput_2.mp4, the second tempOutput_1.mp4
                // and the last writes outputPath.
                File tmpOutputFile = new File(tmpOutputDir, "tempOutput_" + pendingSteps.size() + ".mp4");
                args[1] = tmpOutputFile.getAbsolutePath();
            }
            // Each step reports to a StepCallback, while the caller's callback, kept in
            // currentCallback, only hears how the whole chain ends.
            args[args.length - 1] = new StepCallback();
            new Thread() {
                @Override
                public void run() {
                    try {
                        startTime = System.currentTimeMillis();
                        Logger.logDebug("ImageToVideoStepInvoker", "start execute method = " + method.getName());
                        method.invoke(FFMpegManager.getInstance(), args);
                    } catch (Exception e) {
                        // An invocation error goes straight to the caller's callback and ends the
                        // chain, leaving any queued steps unrun.
                        e.printStackTrace();
                        // A failure is reported through onFailure, as FFMpegManager does.
                        currentCallback.onFailure();
                    }
                }
            }.start();
            // This runs on the calling thread after the worker has started, so the step may
            // already be running when the listener hears of it.
            if(listener != null) {
                listener.onStepStarted(method.getName());
            }
        }
    }

    private long startTime;

    public class StepCallback implements FfmpegCallback {
        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(String message) {
            if (pendingSteps.size() > 0) {
                runNextStep(message, currentCallback);
            } else {
                currentCallback.onSuccess(outputPath);
            }
        }

        @Override
        public void onFailure() {
            // A failed step does not stop the chain while steps remain: the next step runs with a
            // null input, and only a failure of the last step reaches the caller.
            if (pendingSteps.size() > 0) {
                runNextStep(null, currentCallback);
            } else {
                currentCallback.onFailure();
            }
        }
    }

    public interface StepListener {
        void onStepStarted(String name);
    }
}
