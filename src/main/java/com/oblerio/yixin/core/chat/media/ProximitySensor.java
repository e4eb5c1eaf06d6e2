/*
 * Wraps the device proximity sensor for voice playback. start registers a listener on the default
 * proximity sensor, and each reading is reduced to near (callback value 0) or far (1). stop
 * unregisters the listener and clears the sensor, so a second stop does nothing. Devices without
 * the sensor never get a callback.
 */
package com.oblerio.yixin.core.chat.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.oblerio.yixin.common.utils.Logger;

public class ProximitySensor {

    private SensorManager sensorManager;
    private Sensor sensor;
    private Callback callback;
    private Context context;
    private float maxRange;
    private boolean near;

    public ProximitySensor(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            Logger.logDebug("onProximityChanged", "event.values[0]: " + event.values[0] + ", farValue: " + maxRange);
            // Near means a reading below the capped range. With a 5 cm sensor, 0 is near and 5 is
            // far; a 100-unit range is capped to 10, so 3 is near and 10 is far.
            if (event.values[0] < maxRange) {
                near = true;
                callback.onProximity(0f);
            } else {
                near = false;
                callback.onProximity(1f);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void start() {
        near = false;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor != null) {
            maxRange = sensor.getMaximumRange();
            if (maxRange > 10) {
                maxRange = 10f;
            }
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }

    }

    public void stop() {
        if (sensor != null) {
            sensorManager.unregisterListener(listener);
            sensor = null;
        }
    }

    public interface Callback {
        void onProximity(float percent);
    }

}
