/*
 * Holds one shared Vibrator system service and plays a short double buzz that does not repeat. It
 * uses VibrationEffect on Android O and later, and the older pattern call below that.
 */
package com.oblerio.yixin.chat.rtav;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorHelper {

    private static VibratorHelper instance;
    private Context context;

    Vibrator vibrator = null;

    /**
     * The first caller's context is kept for the life of the shared instance; contexts passed
     * later are ignored.
     */
    public static VibratorHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VibratorHelper(context);
        }
        return instance;
    }

    public VibratorHelper(Context context) {
        this.context = context;
        initVibrator();
    }


    private void initVibrator() {
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrate() {
        if (vibrator == null) {
            // cancelVibrate sets the service to null, so it is fetched again here before the next
            // buzz.
            initVibrator();
        }
        //节律：停100ms，震100ms，停100ms，震100ms；-1 表示不重复
        long[] pattern = {100, 100, 100, 100};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createWaveform(pattern, -1);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }

    public void cancelVibrate() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
