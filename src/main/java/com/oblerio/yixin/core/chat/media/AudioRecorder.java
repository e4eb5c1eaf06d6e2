/*
 * Records microphone audio to a file as raw AMR-NB through MediaRecorder. start deletes any old
 * file at the output path, then prepares and starts a new MediaRecorder. stop stops and releases
 * it, and getVolume reads its peak amplitude as decibels while it runs. Only MODE_NONE is handled;
 * any other mode makes start and stop throw. Each start must be matched by a stop, because
 * finalization checks for a live recorder.
 */
package com.oblerio.yixin.core.chat.media;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    final private static String TAG = "AudioRecorder";

    /* CONSTANS */
    final private static byte MODE_NONE = 0;

    /* mode of this recorder */
    private byte mode = 0;

    boolean stopped;

    public AudioRecorder(byte mode, String outputPath) {

        this.mode = mode;
        this.outputPath = outputPath;
        // Minimum buffer size for the given rate, channel and encoding values, raised to at least
        // 10240 bytes.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelCount, encoding);
        if (bufferSize <= 10240) bufferSize = 10240;
    }

    public AudioRecorder(String outputPath) {
        this(AudioRecorder.MODE_NONE, outputPath);
    }

    public byte start() {
        stopRequested = false;
        recording = false;
        switch (mode) {
            case MODE_NONE:
                return startRecording();
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Returns 0 once recording, -2 if prepare fails with an IOException, and -1 for any other
     * error.
     */
    private byte startRecording() {
        try {
            // Deleting first means each take starts from an empty file at outputPath.
            FileUtils.deleteFile(new File(outputPath));

            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            recorder.setOutputFile(outputPath);

            try {
                recorder.prepare();
            } catch (IOException e) {
                Logger.logError(TAG, e.getMessage());
                return -2;
            }
            recorder.start();
            recording = true;
            return 0;
        } catch (Throwable err) {
            Logger.logError(TAG, err.getMessage());
            return -1;
        }
    }

    /**
     * Returns 0 once stopped or if nothing was recording. Returns -1 if MediaRecorder.stop threw,
     * for example when stop comes right after start with no audio captured; the recorder is then
     * released as well.
     */
    public byte stop() {
        stopRequested = true;
        stopped = true;
        switch (mode) {
            case MODE_NONE:
                return stopRecording();
            default:
                throw new RuntimeException();
        }

    }

    private byte stopRecording() {

        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Throwable err) {
                Logger.logError(TAG, err.getMessage());
                recorder.release();
                recorder = null;
                return -1;
            }


            recorder.release();
            recorder = null;
        }
        return 0;
    }

    /**
     * this member is to prevent the user forget to call stop method<br>
     * danger: to rely on the gc behavior
     */
    @Override
    protected void finalize() throws Throwable {
        // A recorder that is still set here means stop was never called.
        if (recorder != null || audioRecord != null)
            throw new RuntimeException("someone forgot to close AmrInputStream");
    }

    /*RECORDER PARAMS*/
    private MediaRecorder recorder;
    private boolean stopRequested;
    private final int audioSource = 1;
    private final int sampleRate = 8000;
    private final int channelCount = 1;
    private final int encoding = 2;
    private int bufferSize;
    private AudioRecord audioRecord;
    private boolean recording;

    public int getVolume() {
        int db = 0;// 分贝
        if (recorder != null) {
            // getMaxAmplitude gives the peak since the previous call, so each poll reports the
            // loudest sample in that interval.
            int ratio = recorder.getMaxAmplitude();
            Logger.logDebug(TAG, "mMediaRecorder.getMaxAmplitude() = " + ratio);
            ratio = ratio / 1;
            Logger.logDebug(TAG, "ratio11 = " + ratio);
            if (ratio > 1) {
                // Converts amplitude to decibels as 20 * log10(amplitude): 1000 gives 60 and 100
                // gives 40.
                db = (int) (20 * Math.log10(ratio));//计算分贝
                Logger.logDebug(TAG, "ratio= " + ratio + ", db = " + db);
            } else {
                // Amplitudes of 0 or 1 map to 0, including the 0 returned on the first poll.
                db = 0;// 消除初始值的影响
            }
        }
        Logger.logDebug(TAG, "db result = " + db);

        return db;
    }
    /**
     * audio header, this header must be at the beginning of every (untouched) amr audio file.
     */
    private byte amrHeader[] = {'#', '!', 'A', 'M', 'R', '\n',};
    private String outputPath;
}
