/*
 * Takes one reading from the device's cumulative step counter and turns it into a step total per
 * day and per account, stored through BusinessLogic. startStepCounting registers a listener that
 * saves the first reading and then unregisters itself. saveStepCount keeps a base reading under a
 * key built from today's date and the account id. The stored total is the current reading minus
 * that base.
 */
package com.oblerio.yixin.core.date;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.text.TextUtils;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.StepData;

public class StepCounterHelper {

	public static void startStepCounting(final Context context){
		String accountId = SessionStore.getAccountId(context);
		// Without a signed-in account there is no key to store under, so no listener is
		// registered.
		if(TextUtils.isEmpty(accountId)){
			return ;
		}
		
		if (isStepSensorAvailable(context)) {
			final SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			final Sensor stepSensor = getStepSensor(context);
			SensorEventListener listener = new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent event) {
					int count = (int) event.values[0];
					Logger.logDebug("StepCounterHelper", "count = " + count);
					saveStepCount(context, count);
					// Unregistering after the first event makes each startStepCounting call
					// produce a single reading.
					sensorManager.unregisterListener(this, stepSensor);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			sensorManager.registerListener(listener, stepSensor,
					SensorManager.SENSOR_DELAY_FASTEST);

		}
	}

	public static void saveStepCount(Context context, int count) {
		String accountId = SessionStore.getAccountId(context);
		String today = DateUtils.getToday();
		String key = today + "_" + accountId;
		StepData stepData = BusinessLogic.getStepDataByKey(key);
		if(stepData != null){
			int baseStepCount = stepData.getBaseStepCount();
			int latestStepCount = count - baseStepCount;
			// The counter restarts from zero on reboot, so a result below the stored total is
			// treated as a reset. The base then becomes minus the old total, so later readings
			// keep adding to it. Example: base 1000, stored 500 and a new reading of 30 give -970.
			// The base is then set to -500 and the total to 530, and a next reading of 40 gives
			// 540.
			if(latestStepCount < stepData.getLatestStepCount()){
				stepData.setBaseStepCount(-stepData.getLatestStepCount());
				latestStepCount = count + stepData.getLatestStepCount();
			}
			stepData.setLatestStepCount(latestStepCount);
			BusinessLogic.addOrUpdateStepData(stepData);
		} else {
			stepData = new StepData();
			stepData.setAccountId(accountId);
			stepData.setKey(key);
			// The first reading of the day only sets the base, and the total starts at 0.
			stepData.setLatestStepCount(0);
			stepData.setBaseStepCount(count);
			BusinessLogic.addOrUpdateStepData(stepData);
		}
	}
	
	/**
	 * Overwrites the stored total without touching the base. It does nothing if today's record
	 * does not exist yet.
	 */
	public static void updateLatestStepCount(Context context, int stepCount){
		String accountId = SessionStore.getAccountId(context);
		String today = DateUtils.getToday();
		String key = today + "_" + accountId;
		StepData stepData = BusinessLogic.getStepDataByKey(key);
		if(stepData != null){
			stepData.setLatestStepCount(stepCount);
			BusinessLogic.addOrUpdateStepData(stepData);
		} 
	}

	public static Sensor getStepSensor(Context context) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		return stepSensor;
	}

	public static boolean isStepSensorAvailable(Context context) {
		// Sensor.TYPE_STEP_COUNTER exists from API 19. Earlier devices, and devices without the
		// sensor, report false.
		if (Build.VERSION.SDK_INT >= 19) {
			Sensor stepSensor = getStepSensor(context);
			if (stepSensor != null) {
				return true;
			}
		}
		return false;
	}
}
