/*
 * Drives the step count card, which shows today's steps in a round progress bar and passes them to
 * a bottom view that also takes a history list. The constructor binds views from the activity's
 * layout. start registers a listener on the step sensor, and each running total it reports becomes
 * today's steps by subtracting a stored per-day base. stop unregisters that listener and saves the
 * last count shown.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.StepCounterHelper;
import com.oblerio.yixin.core.model.Pair2;
import com.oblerio.yixin.core.model.StepData;

import java.util.List;

public class StepCounterCard {

    private String logTag = "StepCounterCardView";
    private Activity activity;

    private View rootView;

    private SensorManager sensorManager;
    private Sensor stepSensor;
    private RoundProgressBar progressBar;
    private StepCounterBottomView bottomView;

    /**
     * -1 means the day's base has not been loaded yet; the first sensor event fills it in.
     */
    private int baseStepCount = -1;

    public StepCounterCard(Activity activity) {
        this.activity = activity;
        initViews();
    }

    public void start() {
        registerSensor();
    }

    public void setHistory(List<Pair2<String, Integer>> stepDatas) {
        if (bottomView != null) {
            bottomView.setStepDatas(stepDatas);
        }
    }

    public void stop() {
        // Uses the sensor chosen in registerSensor, so start is expected to have run first.
        this.sensorManager.unregisterListener(sensorListener, stepSensor);

        try {
            // The bar's text is the only record of the latest count, so it is read back here; text
            // that does not parse lands in the catch and nothing is saved.
            int lastStepCount = Integer.parseInt(progressBar.getMiddleText());
            if (lastStepCount != -1) {
                StepCounterHelper.updateLatestStepCount(activity, lastStepCount);
            }
        } catch (Exception e) {
            Logger.logError(this.logTag, "" + e.getMessage());
        }
    }

    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    private void initViews() {
        sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);

        // The card's views must already be in the activity's layout; every later findViewById
        // searches under this root.
        rootView = activity.findViewById(R.id.root_step_count_card_view);
        bottomView = (StepCounterBottomView)findViewById(R.id.view_step_counter_bottom);
        progressBar = (RoundProgressBar)findViewById(R.id.view_step_counter_progressbar);

        rootView.setVisibility(View.VISIBLE);

        progressBar.setTopText("");
        progressBar.setBottomText("今日");
        progressBar.setMiddleText(String.valueOf(0));
        progressBar.invalidate();
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The sensor reports a running total as a float, truncated here to an int.
            int count = (int)event.values[0];
            Logger.logDebug(logTag, "count = " + count);
            onStepCountChanged(count);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void onStepCountChanged(int count) {
        // The base is looked up once per card. Today's stored record for the signed-in account,
        // keyed as date, underscore and account id, supplies it. Without such a record, the
        // current total is saved and becomes the base, so the card starts at zero.
        if (baseStepCount == -1) {
            String currentUserId = SessionStore.getAccountId(activity);
            StepData lastStepData = BusinessLogic.getStepDataByKey(DateUtils.getToday() + "_" + currentUserId);
            if (lastStepData != null) {
                baseStepCount = lastStepData.getBaseStepCount();
            } else {
                StepCounterHelper.saveStepCount(activity, count);
                baseStepCount = count;
            }
        }

        // Clamped at zero when the total falls below the base; a total of 12500 with a base of
        // 10000 shows 2500.
        int currentStepCount = count - baseStepCount < 0 ? 0 : count - baseStepCount;
        // Progress is a fraction of 10000 steps, so 2500 steps fills a quarter of the ring.
        progressBar.setPercent(currentStepCount / (float)10000.0);
        progressBar.setMiddleText(String.valueOf(currentStepCount));
        progressBar.invalidate();

        bottomView.updateCurrentSteps(currentStepCount);
    }

    private void registerSensor() {
        stepSensor = StepCounterHelper.getStepSensor(activity);

        // A rate of 0 is SensorManager.SENSOR_DELAY_FASTEST.
        sensorManager.registerListener(sensorListener, stepSensor, 0);
    }

    public void setOnClickListener(View.OnClickListener listner) {
        rootView.setOnClickListener(listner);
    }

    public String getStepCountText() {
        return progressBar.getMiddleText();
    }
}
