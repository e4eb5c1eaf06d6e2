package com.oblerio.yixin.healthlog.heartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

/**
 * Measuring the pulse with the camera: a fingertip over the lens turns the frames red, each dip
 * in redness counts as a beat, and when the countdown ends the average pulse is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateMeasuringActivityTest {

    /** An NV21 frame whose red average comes out near the given luma. */
    private static byte[] frame(Camera.Size size, int luma) {
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, 0, size.width * size.height, (byte) luma);
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        return data;
    }

    @Test
    public void pulseIsMeasuredFromTheRedOfTheFrames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HeartRateMeasuringActivity activity = Robolectric.buildActivity(HeartRateMeasuringActivity.class,
                new Intent(app, HeartRateMeasuringActivity.class)).setup().get();
        activity.findViewById(R.id.tv_heart_rate_start_end_btn).performClick();

        Field field = HeartRateMeasuringActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] bright = frame(size, 222);   // red about 239
        byte[] dip = frame(size, 205);      // red about 220
        // a dip every 600 ms for 5 s: the screen's 2 s window starts when it opens, and a window that
        // passes before the first dip starts again, so at least one whole window must follow it
        for (int i = 0; i < 50; i++) {
            shadowOf(camera).invokePreviewCallback(i % 6 == 5 ? dip : bright);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_heart_rate_measure_result).getVisibility());
        int pulse = Integer.parseInt(((TextView) activity.findViewById(R.id.tv_heart_rate_result_value)).getText().toString());
        assertTrue("pulse " + pulse, pulse >= 30 && pulse <= 180);
        assertTrue(((TextView) activity.findViewById(R.id.tv_heart_rate_result_tips)).getText().toString().startsWith("您的脉率"));
    }
}
