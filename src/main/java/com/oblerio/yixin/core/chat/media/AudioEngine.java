/*
 * Drives one voice-message recording into a fixed temp AMR file. start marks the take as
 * recording, launches a 100 ms tick thread and starts the AudioRecorder. Each tick posts to the
 * handler, which passes the listener the current volume and the seconds left; reaching the tick
 * limit posts a timeout that calls stop. stop grades the take as too short, unreadable or
 * successful, while cancel ends it silently. After a successful take, createVoiceMessage turns the
 * temp file into a chat message and copies it into the session cache; this must happen before the
 * next start overwrites the file.
 */
package com.oblerio.yixin.core.chat.media;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.model.ChatMessage;

public class AudioEngine {


    private static final String tempFilePath = StoragePaths.tempDir + "temp.amr";
    private final int tickInterval = 100;
    /**
     * Limits are counted in ticks of tickInterval ms, so 600 ticks is 60 seconds. minDuration is
     * in ms, so the minimum is 700 / 100 = 7 ticks.
     */
    private final int maxDuration = 600;
    private final int minDuration = 700;
    private final int msgTimeOut = 0;
    private final int msgSuccess = 1;
    private final int msgIdle = 2;
    private final int msgTick = 3;
    private AudioRecorder recorder;
    private boolean recording = false;
    private Thread timerThread;
    private int elapsedTicks = 0;
    private ChatMessageManager messageFactory;
    private RecordListener listener;
    /**
     * Bound to the looper of the thread that constructs the engine, so listener callbacks
     * triggered by the timer run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgTimeOut:
                    // If the take is still running, stop first reports its own graded result, and
                    // TimeOut is then reported after it.
                    AudioEngine.this.stop();
                    if (listener != null) {
                        listener.onResult(VoiceRecordResult.TimeOut);
                    }
                    break;
                case msgSuccess:
                    recording = false;
                    if (listener != null) {
                        listener.onResult(VoiceRecordResult.Success);
                    }
                    break;
                case msgTick:
                    if (recording && listener != null && recorder != null) {
                        Logger.logDebug("AudioEngine", "mAudioRecorder.getVolume() = " + recorder.getVolume());
                        // The second argument is the seconds left: (600 - elapsedTicks) * 100 /
                        // 1000. For example, 150 ticks gives 45.
                        listener.onVolume(recorder.getVolume(), (maxDuration - elapsedTicks) * 100 / 1000);
                    }
                    break;
                case msgIdle:
                    break;
                default:
                    break;
            }
        }
    };


    public AudioEngine(Context context) {
        messageFactory = new ChatMessageManager(context);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        recording = true;
        startTimer();
        startRecorder();
    }

    public synchronized void stop() {
        if (!recording) {
            return;
        }
        if (recorder != null) {
            recorder.stop();
        }
        recording = false;
        // Fewer than 7 ticks, under about 0.7 s, counts as too short whatever the file holds.
        if (elapsedTicks < minDuration / tickInterval) {
            if (listener != null) {
                listener.onResult(VoiceRecordResult.TooShort);
            }
        } else {

            // A file whose duration can't be read, returned as -1, is reported as TimeOut.
            long dur = AudioPlayer.getDuration(tempFilePath);
            if (dur == -1) {
                if (listener != null) {
                    listener.onResult(VoiceRecordResult.TimeOut);
                }
            } else {
                if (listener != null) {
                    listener.onResult(VoiceRecordResult.Success);
                }
            }
        }
        // Interrupting the sleeping tick thread ends its loop before the limit, so no timeout is
        // posted.
        timerThread.interrupt();
    }

    private void startTimer() {
        timerThread = new Thread("VoiceTimerThread") {
            @Override
            public void run() {
                elapsedTicks = 0;
                // The loop ends when recording clears, on interrupt, or after maxDuration ticks;
                // only the last case posts msgTimeOut.
                while (recording && elapsedTicks < maxDuration) {
                    try {
                        sleep(tickInterval);
                    } catch (InterruptedException e1) {
                        break;
                    }
                    elapsedTicks++;
                    handler.sendEmptyMessage(msgTick);
                }
                if (maxDuration == elapsedTicks) {
                    handler.sendEmptyMessage(msgTimeOut);
                }

            }
        };
        timerThread.start();
    }

    private void startRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(tempFilePath);
        }
        recorder.start();
    }

    public void cancel() {
        try {
            recording = false;
            // Ends the timer and the recorder without any listener result, and leaves the temp
            // file as it is.
            timerThread.interrupt();
            if (recorder != null) {
                recorder.stop();
            }
        } catch (Exception err) {

        }
    }

    public ChatMessage createVoiceMessage(String sessionId) {
        ChatMessage message = messageFactory.sendAudioMessage(sessionId, tempFilePath);
        moveToSession(message);
        return message;
    }

    private void moveToSession(ChatMessage message) {
        String cacheDirectory = ChatMessageUtils.getSessionCacheDirectory(message.getSessionId());
        String targetPath = null;
        try {
            // The target is the session cache directory plus requestId.messageType. A failed copy
            // is only printed, and the message is returned anyway.
            targetPath = cacheDirectory + message.getRequestId() + "." + message.getMessageType();
            FileUtils.copyFile(tempFilePath, targetPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface RecordListener {
        void onVolume(int db, int alarm);

        void onResult(VoiceRecordResult result);
    }

    public enum VoiceRecordResult {Success, TooShort, TimeOut}
}
