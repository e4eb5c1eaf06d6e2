/*
 * Shows a health-record dashboard for the account in `accountId`. Cached metrics are drawn first,
 * then the same views are redrawn from a server fetch, with text colors picked by fixed thresholds
 * or by `AppHelper` labels. Popup windows record new temperature, weight, blood pressure, glycemia
 * and lab values; each save is followed by a refetch of that metric. The model fields are shared
 * between `showHealthLogs`, the click handlers and the step card. `onCreate` must build the views
 * and adapter before `onResume` renders into them. The screen also shows a step counter card and
 * sleep time, and uploads local step data recorded since the last upload.
 */
package com.oblerio.yixin.healthlog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.date.StepCounterHelper;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.HealthStatus;
import com.oblerio.yixin.core.model.Height;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.core.model.Pair2;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.core.model.StepData;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.healthlog.view.BloodPressurePopupView;
import com.oblerio.yixin.healthlog.view.BloodSugarPopupWindow;
import com.oblerio.yixin.healthlog.view.GlycemiaSelectPopup;
import com.oblerio.yixin.healthlog.view.OtherLogPopupWindow;
import com.oblerio.yixin.healthlog.view.StepCounterCard;
import com.oblerio.yixin.healthlog.view.TemperaturePopupWindow;
import com.oblerio.yixin.healthlog.view.WeightPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户的健康记录界面
 */
public class HealthLogActivity extends AbsHealthLogActivity implements OnClickListener {

    //健康状态
    private HealthStatus healthStatus;

    //身高
    private Height height;

    //体重
    private Weight weight;

    //体温
    private Temperature temperature;

    //血压
    private BloodPressure bloodPressure;

    //血糖
    private Glycemia glycemia;

    //血氧指标
    private OximeterHealthLog spo2Log;
      
    //脉率指标
    private OximeterHealthLog prbmpLog;
      
    //脉灌注指标
    private OximeterHealthLog piLog;

    /**
     * Inspect dates of the records now shown for these three metrics, written by `showHealthLogs`
     * and read by the save callbacks to decide whether to refetch. They stay null until a record
     * is shown, and `TextUtils.isEmpty` treats null as empty, so the first save of each metric
     * always refetches. `bloodPressureInspectDate` is only updated when the low pressure value is
     * present.
     */
    private String weightInspectDate, temperatureInspectDate, bloodPressureInspectDate;

    //体温页面
    private TemperaturePopupWindow temperatureDialog;

    //体重页面
    private WeightPopupWindow weightDialog;

    //血压页面
    private BloodPressurePopupView bloodPressureDialog;

    //血糖页面
    private GlycemiaSelectPopup glycemiaDialog;

    //血糖记录对话框
    private BloodSugarPopupWindow bloodSugarDialog;

    //其他指标记录对话框
    private OtherLogPopupWindow healthStatusDialog;

    //其他体征指标列表
    private NoScrollListView otherHealthLogListView;
    /**
     * Holds the seven fixed lab rows from `buildOtherHealthLogItems`. `showHealthLogs` writes new
     * values into these items in place and then calls `notifyDataSetChanged`, instead of storing
     * the lab records in fields.
     */
    private HealthLogAdapter otherHealthLogAdapter;

    //计步器信息
    private StepCounterCard stepView;

    private LinearLayout sleepLayout;
    private TextView sleepValueView;

    private View healthStatusLayout;
    private TextView healthStatusValueView;

    /**
     * Whole-row containers that open the detail screens through `onClick`. They stay clickable
     * even when the record buttons are hidden.
     */
    private RelativeLayout weightLayout;
    private RelativeLayout temperatureLayout;
    private RelativeLayout bloodPressureLayout;
    private RelativeLayout glycemiaLayout;
    private RelativeLayout spo2Layout;
    private RelativeLayout prbmpLayout;
    private RelativeLayout piLayout;

    /**
     * Record buttons open the input popups through `openRecordDialog`. `initViews` hides them for
     * viewers who are neither the account owner nor `docToHisPatient`.
     */
    private ImageView temperatureRecordButton;
    private TextView temperatureValueView;
    private TextView temperatureTypeView;

    private ImageView weightRecordButton;
    private TextView weightValueView;
    private TextView weightTypeView;

    private ImageView bloodPressureRecordButton;
    private TextView highBloodPressureValueView;
    private TextView lowBloodPressureValueView;
    private TextView bloodPressureTypeView;

    private ImageView glycemiaRecordButton;
    
      // 血氧指标
      private TextView spo2ValueView;
      private TextView spo2TypeView;
      
      // 脉率指标
      private TextView prbmpValueView;
      private TextView prbmpTypeView;
  
      // 脉灌注指标
      private TextView piValueView;
      private TextView piTypeView;
      
    /**
     * Shows which glycemia reading is displayed ("餐后" or "空腹") and is colored together with the
     * value.
     */
    private TextView glycemiaNameView;
    private TextView glycemiaValueView;
    private TextView glycemiaTypeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `initViews` must run right after the layout is set, because it creates
        // `otherHealthLogAdapter`. `showHealthLogs` reads that adapter from `onResume`, which runs
        // after `onCreate`.
        setContentView(R.layout.activity_health_log);
        initTitleBar();
        initViews();
        initStepView();
        // Step upload and step history load run once per creation. Health logs and sleep time are
        // reloaded on every resume.
        loadHealthLogTimeRange();
        loadStepCounts();
        // The dialog shown here is dismissed only by the callbacks of `requestHealthLogs`, which
        // `onResume` starts. Both success and failure dismiss it.
        progressDialog.show();
    }

    private void initTitleBar() {
        // The title bar object is not kept; only its title is set.
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("健康记录");
    }

    private void initViews() {
        healthStatusLayout = findViewById(R.id.ll_health_log_health_status);
        healthStatusValueView = (TextView) findViewById(R.id.tv_health_log_health_status_value);
        weightLayout = (RelativeLayout) findViewById(R.id.rl_health_log_weight);
        temperatureLayout = (RelativeLayout) findViewById(R.id.rl_health_log_temperature);
        bloodPressureLayout = (RelativeLayout) findViewById(R.id.rl_health_log_bloodpressure);
        glycemiaLayout = (RelativeLayout) findViewById(R.id.rl_health_log_glycemia);
        spo2Layout = (RelativeLayout) findViewById(R.id.rl_health_log_spo2);
        prbmpLayout = (RelativeLayout) findViewById(R.id.rl_health_log_prbmp);
        piLayout = (RelativeLayout) findViewById(R.id.rl_health_log_pi);

        temperatureRecordButton = (ImageView) findViewById(R.id.iv_health_log_temperature_record);
        temperatureValueView = (TextView) findViewById(R.id.tv_health_log_temperature_value);
        temperatureTypeView = (TextView) findViewById(R.id.tv_health_log_temperature_type);
        weightRecordButton = (ImageView) findViewById(R.id.iv_health_log_weight_record);
        weightValueView = (TextView) findViewById(R.id.tv_health_log_weight_value);
        weightTypeView = (TextView) findViewById(R.id.tv_health_log_weight_type);

        bloodPressureRecordButton = (ImageView) findViewById(R.id.iv_health_log_bloodpressure_record);
        highBloodPressureValueView = (TextView) findViewById(R.id.tv_health_log_high_bloodpressure_value);
        lowBloodPressureValueView = (TextView) findViewById(R.id.tv_health_log_low_bloodpressure_value);
        bloodPressureTypeView = (TextView) findViewById(R.id.tv_health_log_bloodpressure_type);

        glycemiaRecordButton = (ImageView) findViewById(R.id.iv_health_log_glycemia_record);
        glycemiaNameView = (TextView) findViewById(R.id.tv_health_log_glycemia_name);
        glycemiaValueView = (TextView) findViewById(R.id.tv_health_log_glycemia_value);
        glycemiaTypeView = (TextView) findViewById(R.id.tv_health_log_glycemia_type);

        otherHealthLogListView = (NoScrollListView) findViewById(R.id.list_view_other_health_log);


        sleepLayout = (LinearLayout) findViewById(R.id.ll_health_log_sleep);
        sleepValueView = (TextView) findViewById(R.id.tv_health_log_sleep_value);

        //------血氧、脉率、脉灌注--------------------//
        spo2ValueView = (TextView) findViewById(R.id.tv_health_log_spo2_value);
        spo2TypeView = (TextView) findViewById(R.id.tv_health_log_spo2_type);

        prbmpValueView = (TextView) findViewById(R.id.tv_health_log_prbmp_value);
        prbmpTypeView = (TextView) findViewById(R.id.tv_health_log_prbmp_type);

        piValueView = (TextView) findViewById(R.id.tv_health_log_pi_value);
        piTypeView = (TextView) findViewById(R.id.tv_health_log_pi_type);
        //------血氧、脉率、脉灌注--------------------//

        if (otherHealthLogAdapter == null) {
            otherHealthLogAdapter = new HealthLogAdapter(mActivity, buildOtherHealthLogItems());
            otherHealthLogListView.setAdapter(otherHealthLogAdapter);
        }
        otherHealthLogListView.setOnItemClickListener(new OtherHealthLogItemClickListener());

        // 非本人且非医护端无法编辑
        if (!isOwnAccount && !docToHisPatient) {
            temperatureRecordButton.setVisibility(View.GONE);
            weightRecordButton.setVisibility(View.GONE);
            bloodPressureRecordButton.setVisibility(View.GONE);
            glycemiaRecordButton.setVisibility(View.GONE);
        }
        // Every row and button routes to this activity's `onClick`, which dispatches on the view
        // id.
        healthStatusLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        temperatureLayout.setOnClickListener(this);
        bloodPressureLayout.setOnClickListener(this);
        glycemiaLayout.setOnClickListener(this);

        temperatureRecordButton.setOnClickListener(this);
        weightRecordButton.setOnClickListener(this);
        bloodPressureRecordButton.setOnClickListener(this);
        glycemiaRecordButton.setOnClickListener(this);

        sleepLayout.setOnClickListener(this);

        //------血氧、脉率、脉灌注--------------------//
        spo2Layout.setOnClickListener(this);
        prbmpLayout.setOnClickListener(this);
        piLayout.setOnClickListener(this);
        //------血氧、脉率、脉灌注--------------------//
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values are drawn first so the screen fills at once; `requestHealthLogs` then
        // redraws from the server answer. This pair runs on every resume, so returning from a
        // detail or record screen refreshes all metrics.
        loadUserHealthLogs();
        requestHealthLogs();
        loadSleepTime();
    }

    /**
     * 先显示已保存的体征指标
     */
    private void loadUserHealthLogs() {
        // The map is keyed by metric type. A null or empty result makes `showHealthLogs` return
        // without touching any view.
        Map<HealthLogType, Object> healthLogTypeObjectMap = BusinessLogic
            .getHealthLogs(accountId);
        showHealthLogs(healthLogTypeObjectMap);
    }

    /**
     * 从服务器请求体征指标
     */
    private void requestHealthLogs() {
        // Builds one metrics id for every `HealthLogType` constant, in enum order, so a single
        // request asks for all metrics at once.
        ArrayList<String> requestTypeStrings = new ArrayList<String>();
        for (int i = 0; i < HealthLogType.values().length; i++) {
            requestTypeStrings.add(HealthLogType.values()[i].getmMetricsId());
        }
        BusinessLogic.fetchHealthLogs(requestTypeStrings, accountId, sessionId,
            new ResultCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object data) {
                    // The callback data is cast without a check, so it must be a map keyed by
                    // `HealthLogType`.
                    handleHealthLogs((Map<HealthLogType, Object>) data);
                }

                void handleHealthLogs(Map<HealthLogType, Object> data) {
                    progressDialog.dismiss();
                    showHealthLogs(data);
                }

                @Override
                public void onFail(int code, String msg) {
                    progressDialog.dismiss();
                    // Falls back to a generic network message when the server gives none.
                    ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(msg) ? "网络异常，请稍后再试" : msg);
                }
            });
    }

    /**
     * Works in two phases. First, every entry in the map overwrites the matching field, or the
     * matching lab row; types absent from the map keep their earlier values. Second, every metric
     * is rendered from the fields. Because of this, a one-metric map from `refreshHealthLog`
     * updates that metric and redraws the others unchanged. A null or empty map returns before
     * either phase, leaving all views as they were.
     */
    private void showHealthLogs(Map<HealthLogType, Object> healthLogTypeObjectMap) {
        if (healthLogTypeObjectMap == null || healthLogTypeObjectMap.isEmpty()) {
            return;
        }
        for (HealthLogType healthLogType : healthLogTypeObjectMap.keySet()) {
            if (healthLogType == HealthLogType.HEALTHSTATUS) {
                // Each value is cast to the model class of its type, so the producer of the map
                // must store matching objects under each key.
                healthStatus = (HealthStatus) healthLogTypeObjectMap.get(healthLogType);
            } else if (healthLogType == HealthLogType.WEIGHT) {
                weight = (Weight) healthLogTypeObjectMap.get(healthLogType);
            } else if (healthLogType == HealthLogType.HEIGHT) {
                height = (Height) healthLogTypeObjectMap.get(healthLogType);
            } else if (healthLogType == HealthLogType.TEMPERATURE) {
                temperature = (Temperature) healthLogTypeObjectMap.get(healthLogType);
            } else if (healthLogType == HealthLogType.BLOODPRESSURE) {
                bloodPressure = (BloodPressure) healthLogTypeObjectMap
                    .get(healthLogType);
            } else if (healthLogType == HealthLogType.GLYCEMIA) {
                // Glycemia may arrive as a single record or as a list. Only a single `Glycemia`
                // replaces the field; a list leaves the previously shown record in place.
                if (healthLogTypeObjectMap.get(healthLogType) instanceof Glycemia) {
                    glycemia = (Glycemia) healthLogTypeObjectMap.get(healthLogType);
                } else if ((healthLogTypeObjectMap.get(healthLogType) instanceof List<?>)) {

                }
            } else if (healthLogType == HealthLogType.UCR || healthLogType == HealthLogType.SCR
                || healthLogType == HealthLogType.BUN || healthLogType == HealthLogType.BUA
                || healthLogType == HealthLogType.HBALC || healthLogType == HealthLogType.HCY
                || healthLogType == HealthLogType.VD) {
                // The seven lab types are not kept in fields. Each item whose type matches gets
                // its value, and the list redraws once after the loop over items.
                OtherHealthLog otherHealthLog = (OtherHealthLog) healthLogTypeObjectMap.get(healthLogType);
                if (otherHealthLogAdapter.getData() != null) {
                    for (HealthLogItem item : otherHealthLogAdapter.getData()) {
                        if (item.type == healthLogType) {
                            item.value = otherHealthLog.getMetricsAttributeMap().getValue();
                        }
                    }
                    otherHealthLogAdapter.notifyDataSetChanged();
                }
            } else if(healthLogType == HealthLogType.SPO2) {
                spo2Log = (OximeterHealthLog) healthLogTypeObjectMap.get(healthLogType);
            } else if(healthLogType == HealthLogType.PRBMP) {
                prbmpLog = (OximeterHealthLog) healthLogTypeObjectMap.get(healthLogType);
            } else if (healthLogType == HealthLogType.PI) {
                piLog = (OximeterHealthLog) healthLogTypeObjectMap.get(healthLogType);
            }
        }

        // Weight is shown only when its string is non-empty. Otherwise the branch further down
        // shows "0" with "未记录", and leaves `weightInspectDate` at its old value.
        if (weight != null && !weight.getMetricsAttributeMap().getWeight().isEmpty()) {
            weightValueView.setText(weight.getMetricsAttributeMap().getWeight());
            weightValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
            if (height != null && height.getMetricsAttributeMap() != null
                    && !TextUtils.isEmpty(height.getMetricsAttributeMap().getHeight())) {
                // A height of "0.0" or "0" counts as missing height, just like a null or empty
                // height, and gives "无身高数据" instead of a BMI label.
                if (TextUtils.equals(height.getMetricsAttributeMap().getHeight(), "0.0") 
                    || TextUtils.equals(height.getMetricsAttributeMap().getHeight(), "0")) {//身高为空
                    weightTypeView.setText("无身高数据");
                    weightTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
                } else {
                    // The BMI string is replaced by its classification label before display. The
                    // value keeps the normal color only when the label is empty or exactly "标准";
                    // any other label colors the weight with the alert color.
                    String bmi = AppHelper.calculateBmi(height.getMetricsAttributeMap().getHeight(), weight.getMetricsAttributeMap().getWeight());
                    bmi = AppHelper.classifyBmi(bmi);
                    weightTypeView.setText(bmi);
                    weightTypeView.setTextColor(getBodyShapeColor(bmi));
                    
                    if (!TextUtils.isEmpty(bmi) && !bmi.equals("标准")) {
                        weightValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                    } else {
                        weightValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                    }
                }
            } else {//身高为空
                weightTypeView.setText("无身高数据");
                weightTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
            }
            // Remembered so that a later `saveWeight` can compare the new record's date against
            // it.
            weightInspectDate = weight.getInspectDate();
        } else {
            weightValueView.setText("0");
            weightTypeView.setText("未记录");
            weightValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
            weightTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
        }

        // A missing temperature record, a null string or an empty string all show "0" with "未记录".
        if (temperature == null || temperature.getMetricsAttributeMap().getTemperature() == null
                || temperature.getMetricsAttributeMap().getTemperature().isEmpty()) {
            temperatureValueView.setText("0");
            temperatureTypeView.setText("未记录");
            temperatureValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
            temperatureTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
        } else {
            String temperatureValue = temperature.getMetricsAttributeMap().getTemperature();
            temperatureValueView.setText(temperatureValue);
            String temperatureType = AppHelper.classifyTemperature(temperature.getMetricsAttributeMap().getTemperature());
            temperatureTypeView.setText(temperatureType);
            temperatureTypeView.setTextColor(getStatusColor(temperatureType));
            
            if (!TextUtils.isEmpty(temperatureValue)) {
                // The alert color starts strictly above 37.4: "37.5" is colored as high, while
                // "37.4" keeps the normal color. A string that is not a number makes
                // `Double.parseDouble` throw `NumberFormatException`.
                if (Double.parseDouble(temperatureValue) > 37.4) {
                    temperatureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                } else {
                    temperatureValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                }
            } else {
                temperatureValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
            }
            temperatureInspectDate = temperature.getInspectDate();
        }

        // Low and high pressure are handled independently, and each shows "0" when missing. The
        // inspect date is taken only in this low-pressure branch.
        if (bloodPressure == null || bloodPressure.getMetricsAttributeMap().getLowPressure() == null
                || bloodPressure.getMetricsAttributeMap().getLowPressure().isEmpty()) {
            lowBloodPressureValueView.setText("0");
            lowBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
        } else {
            lowBloodPressureValueView.setText(bloodPressure.getMetricsAttributeMap().getLowPressure());
            lowBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
            bloodPressureInspectDate = bloodPressure.getInspectDate();
        }

        if (bloodPressure == null || bloodPressure.getMetricsAttributeMap().getHighPressure() == null
                || bloodPressure.getMetricsAttributeMap().getHighPressure().isEmpty()) {
            highBloodPressureValueView.setText("0");
            highBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
        } else {
            highBloodPressureValueView.setText(bloodPressure.getMetricsAttributeMap().getHighPressure());
            highBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
        }

        // This compares the displayed text, not the record. The "未记录" label survives only when
        // `bloodPressure` is null, because otherwise the next block replaces it with the
        // classifier's label.
        if ("0".equals(highBloodPressureValueView.getText().toString())
                && "0".equals(lowBloodPressureValueView.getText().toString())) {
            bloodPressureTypeView.setText("未记录");
            bloodPressureTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
        }
        // The label checks run in a fixed order because "单纯收缩期高血压" also contains "高血压". It must be
        // tested first, and colors both values; otherwise it would fall into the per-value branch.
        // For 150/85 labeled 高血压, only the high value turns alert (150 ≥ 140) and the low keeps
        // the color set above. In the 低血压 branch, 85/65 turns only the high value alert (85 < 90).
        // Any other label, except one containing "未记录", resets both values to the normal color.
        if (bloodPressure != null) {
            String bloodPressureType = AppHelper.classifyBloodPressure(
                    bloodPressure.getMetricsAttributeMap().getHighPressure(),
                    bloodPressure.getMetricsAttributeMap().getLowPressure());
            bloodPressureTypeView.setText(bloodPressureType);
            bloodPressureTypeView.setTextColor(getCheckColor(bloodPressureType));
            if (bloodPressureType.contains("单纯收缩期高血压")) {
                highBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                lowBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
            } else if (bloodPressureType.contains("高血压")) {
                // Both pressure strings must parse as numbers here; an empty or non-numeric string
                // throws `NumberFormatException`.
                if (Double.parseDouble(bloodPressure.getMetricsAttributeMap().getHighPressure()) >= 140) {
                    highBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                }
                if (Double.parseDouble(bloodPressure.getMetricsAttributeMap().getLowPressure()) >= 90) {
                    lowBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                }
            } else if (bloodPressureType.contains("低血压")){
                if (Double.parseDouble(bloodPressure.getMetricsAttributeMap().getHighPressure()) < 90) {
                    highBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                }
                if (Double.parseDouble(bloodPressure.getMetricsAttributeMap().getLowPressure()) < 60) {
                    lowBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                }
            } else if (!bloodPressureType.contains("未记录")){
                highBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                lowBloodPressureValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
            }
        }

        if (glycemia == null) {
            glycemiaValueView.setText("0");
            glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
            glycemiaTypeView.setText("未记录");
            glycemiaTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
        } else {
            // The reading type that is not present stays "0" and is passed as "0" to
            // `classifyBloodGlucose`. If the type is neither "1" nor "2", both arguments are "0"
            // and the name and value views keep their previous text.
            String lunchGlycemia = "0";
            String beforeLunchGlycemia = "0";
            // Type "2" is shown as "餐后" and stored in `beforeLunchGlycemia`. It is alert-colored
            // above 7.8 or at 3.9 and below; for example, 3.9 is alert here, while 3.9 under type
            // "1" is normal.
            if ("2".equals(glycemia.getMetricsAttributeMap().getType())) {
                beforeLunchGlycemia = glycemia.getMetricsAttributeMap().getGlycemia();
                if (!TextUtils.isEmpty(beforeLunchGlycemia)) {
                    if (Double.parseDouble(beforeLunchGlycemia) > 7.8 
                            || Double.parseDouble(beforeLunchGlycemia) <= 3.9) {
                        glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                        glycemiaNameView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                    } else {
                        glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                        glycemiaNameView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                    }
                } else {
                    glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                    glycemiaNameView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                }
                glycemiaNameView.setText("餐后");
                glycemiaValueView.setText(beforeLunchGlycemia);
            }
            
            if ("1".equals(glycemia.getMetricsAttributeMap().getType())) {
                lunchGlycemia = glycemia.getMetricsAttributeMap().getGlycemia();
                if (!TextUtils.isEmpty(lunchGlycemia)) {
                    // Type "1" is shown as "空腹" and stored in `lunchGlycemia`. It is alert-colored
                    // above 6.1 or strictly below 3.9, so 6.5 is alert and 5.0 is normal.
                    if (Double.parseDouble(lunchGlycemia) > 6.1 
                            || Double.parseDouble(lunchGlycemia) < 3.9) {
                        glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                        glycemiaNameView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
                    } else {
                        glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                        glycemiaNameView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                    }
                } else {
                    glycemiaValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                    glycemiaNameView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                }
                glycemiaNameView.setText("空腹");
                glycemiaValueView.setText(lunchGlycemia);
            }
            String glycemiaType = AppHelper.classifyBloodGlucose(beforeLunchGlycemia, lunchGlycemia);
            glycemiaTypeView.setText(glycemiaType);
            glycemiaTypeView.setTextColor(getValueColor(glycemiaType));
        }

      // 血氧
      if (spo2Log == null || TextUtils.isEmpty(spo2Log.getMetricsAttributeMap().getMaxValue()) ||
          TextUtils.isEmpty(spo2Log.getMetricsAttributeMap().getMinValue())) {
          spo2ValueView.setText("0");
          spo2TypeView.setText("未记录");
          spo2ValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
          spo2TypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
      } else {
          String min = spo2Log.getMetricsAttributeMap().getMinValue();
          String max = spo2Log.getMetricsAttributeMap().getMaxValue();
          // Always shown as a range, "min-max", even when both ends are equal.
          spo2ValueView.setText(min + "-" + max);

          // The classifier receives max before min. Only the exact label "正常" is blue; any other
          // label, null included, is red, because `TextUtils.equals` accepts null.
          String spo2Type = AppHelper.classifyVitalSign(HealthLogType.SPO2, max, min);
          spo2TypeView.setText(spo2Type);
          spo2TypeView.setTextColor(TextUtils.equals("正常", spo2Type) ? getResources()
                  .getColor(R.color.common_yuge_blue) : getResources()
                  .getColor(R.color.common_red));
          // The value turns alert if either end falls outside 94 to 100. For example, 95-99 is
          // normal and 92-98 is alert. Both ends must parse as floats.
          if (Float.parseFloat(min) < 94 || Float.parseFloat(min) > 100 ||
              Float.parseFloat(max) < 94 || Float.parseFloat(max) > 100) {
              spo2ValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
          } else {
              spo2ValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
          }

      }

      // 脉率
      if (prbmpLog == null || TextUtils.isEmpty(prbmpLog.getMetricsAttributeMap().getMaxValue()) ||
          TextUtils.isEmpty(prbmpLog.getMetricsAttributeMap().getMinValue())) {
          prbmpValueView.setText("0");
          prbmpTypeView.setText("未记录");
          prbmpValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
          prbmpTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
      } else {
          String min = prbmpLog.getMetricsAttributeMap().getMinValue();
          String max = prbmpLog.getMetricsAttributeMap().getMaxValue();
          //最大值和最小值一样就显示1个值
          if (TextUtils.equals(min, max)) {
              prbmpValueView.setText(min);
          } else {
              prbmpValueView.setText(min + "-" + max);
          }
          
          String spo2Type = AppHelper.classifyVitalSign(HealthLogType.PRBMP, max, min);
          prbmpTypeView.setText(spo2Type);
          prbmpTypeView.setTextColor(TextUtils.equals("正常", spo2Type) ? getResources()
                  .getColor(R.color.common_yuge_blue) : getResources()
                  .getColor(R.color.common_red));
          // The pulse-rate range is 60 to 100 at both ends; 58-80 is alert.
          if (Float.parseFloat(min) < 60 || Float.parseFloat(min) > 100 ||
              Float.parseFloat(max) < 60 || Float.parseFloat(max) > 100) {
              prbmpValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
          } else {
              prbmpValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
          }

      }

      // 脉灌注
      if (piLog == null || TextUtils.isEmpty(piLog.getMetricsAttributeMap().getMaxValue()) ||
          TextUtils.isEmpty(piLog.getMetricsAttributeMap().getMinValue())) {
          piValueView.setText("0");
          piTypeView.setText("未记录");
          piValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
          piTypeView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
      } else {
          String min = piLog.getMetricsAttributeMap().getMinValue();
          String max = piLog.getMetricsAttributeMap().getMaxValue();
          piValueView.setText(min + "-" + max);

          String spo2Type = AppHelper.classifyVitalSign(HealthLogType.PI, max, min);
          piTypeView.setText(spo2Type);
          piTypeView.setTextColor(TextUtils.equals("正常", spo2Type) ? getResources()
                  .getColor(R.color.common_yuge_blue) : getResources()
                  .getColor(R.color.common_red));
          // The range is 1 to 100 at both ends, so 0.8-3 is alert and 1.2-3 is normal.
          if (Float.parseFloat(min) < 1 || Float.parseFloat(min) > 100 ||
              Float.parseFloat(max) < 1 || Float.parseFloat(max) > 100) {
              piValueView.setTextColor(getResources().getColor(R.color.common_health_log_high_pressure));
          } else {
              piValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
          }

      }
    }

    @Override
    public void onClick(View v) {
        // The detail branches reuse the activity's own Intent object from `getIntent()`, changing
        // its target class and adding extras. Extras added for one screen stay on that object and
        // are passed to every later screen too, along with the extras the activity was started
        // with.
        switch (v.getId()) {
        case R.id.ll_health_log_health_status:
            ActivityUtils.startHealthLogStatusWebViewActivity(mActivity, accountId);
            break;
        case R.id.rl_health_log_temperature:
            Intent intentTemperature = getIntent();
            intentTemperature.setClass(mActivity, HealthLogTemperatureActivity.class);
            // Passes the current field, which is null if no temperature record has been loaded
            // yet.
            intentTemperature.putExtra("extra_temperature", temperature);
            startActivity(intentTemperature);
            break;
        case R.id.rl_health_log_weight:
            Intent intentWeight = getIntent();
            intentWeight.setClass(mActivity, HealthLogWeightActivity.class);
            intentWeight.putExtra("extra_weight", weight);
            intentWeight.putExtra("extra_height", height);
            startActivity(intentWeight);
            break;
        case R.id.rl_health_log_bloodpressure:
            Intent intentBloodPressure = getIntent();
            intentBloodPressure.setClass(mActivity, HealthLogBloodpressureActivity.class);
            intentBloodPressure.putExtra("extra_bloodpressure", bloodPressure);
            startActivity(intentBloodPressure);
            break;
        case R.id.rl_health_log_glycemia:
            Intent intentGlycemia = getIntent();
            intentGlycemia.setClass(mActivity, HealthLogGlycemiaActivity.class);
            intentGlycemia.putExtra("extra_glycemia", glycemia);
            startActivity(intentGlycemia);
            break;

        case R.id.iv_health_log_temperature_record:
            openRecordDialog(HealthLogType.TEMPERATURE);
            break;
        case R.id.iv_health_log_weight_record:
            openRecordDialog(HealthLogType.WEIGHT);
            break;
        case R.id.iv_health_log_bloodpressure_record:
            openRecordDialog(HealthLogType.BLOODPRESSURE);
            break;
        case R.id.iv_health_log_glycemia_record:
            openRecordDialog(HealthLogType.GLYCEMIA);
            break;
        case R.id.ll_health_log_sleep:
            ActivityUtils.gotoRecordHealthLogSleepTimeWebViewActivity(mActivity, accountId);
            break;
        //------血氧、脉率、脉灌注--------------------//
        case R.id.rl_health_log_spo2:
            Intent intentSpo2 = getIntent();
            intentSpo2.setClass(mActivity, HealthLogOxmeterActivity.class);
            // The three oximeter rows open the same activity and differ only by the enum in
            // "health_type".
            intentSpo2.putExtra("health_type", HealthLogType.SPO2);
            startActivity(intentSpo2);
            break;
        case R.id.rl_health_log_prbmp:
            Intent intentPrbmp = getIntent();
            intentPrbmp.setClass(mActivity, HealthLogOxmeterActivity.class);
            intentPrbmp.putExtra("health_type", HealthLogType.PRBMP);
            startActivity(intentPrbmp);
            break;
        case R.id.rl_health_log_pi:
            Intent intentPi = getIntent();
            intentPi.setClass(mActivity, HealthLogOxmeterActivity.class);
            intentPi.putExtra("health_type", HealthLogType.PI);
            startActivity(intentPi);
            break;
        //------血氧、脉率、脉灌注--------------------//
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // `stepView` is null when the device has no step sensor. It is stopped here only if
        // `initStepView` created and started it.
        if (stepView != null) {
            stepView.stop();
        }
    }

    @Override
    public void onActionArrived(int action, String scid) {
        super.onActionArrived(action, scid);
    }

    /**
     * The temperature, weight and blood-pressure popups are created on first use and then reused,
     * so their listeners are registered once. The glycemia chooser is rebuilt on every tap. Each
     * listener turns the Long timestamp into the inspect-date string with
     * `DateUtils.formatDateTime` before saving, so the popups must store that timestamp as a Long.
     */
    private void openRecordDialog(HealthLogType type) {
        switch (type) {
        case TEMPERATURE:
            if (temperatureDialog == null) {
                temperatureDialog = new TemperaturePopupWindow(mActivity);
                temperatureDialog.setOnSetSuccessListener(new ParamsConsumer() {

                    @Override
                    public void applyParams(Map<String, Object> params) {
                        if (params != null && !params.isEmpty()) {
                            // Nothing is saved unless both the timestamp and the value key are
                            // present.
                            if (params.containsKey("key_current_time_stamp")
                                    && params.containsKey("key_temperature")) {
                                saveTemperature(DateUtils.formatDateTime((Long) params
                                    .get("key_current_time_stamp")),
                                    (String) params.get("key_temperature"));
                            }
                        }
                    }
                });
                temperatureDialog.show();
            } else {
                temperatureDialog.show();
            }
            break;
        case WEIGHT:
            if (weightDialog == null) {
                weightDialog = new WeightPopupWindow(mActivity);
                weightDialog.setOnSetSuccessListener(new ParamsConsumer() {

                    @Override
                    public void applyParams(Map<String, Object> params) {
                        if (params != null && !params.isEmpty()) {
                            if (params.containsKey("key_current_time_stamp")
                                    && params.containsKey("key_weight")) {
                                saveWeight(DateUtils.formatDateTime((Long) params
                                    .get("key_current_time_stamp")),
                                    (String) params.get("key_weight"));
                            }
                        }
                    }
                });
                weightDialog.show();
            } else {
                weightDialog.show();
            }
            break;
        case BLOODPRESSURE:
            if (bloodPressureDialog == null) {
                bloodPressureDialog = new BloodPressurePopupView(mActivity);
                bloodPressureDialog
                    .setOnSetSuccessListener(new ParamsConsumer() {

                        @Override
                        public void applyParams(Map<String, Object> params) {
                            if (params != null && !params.isEmpty()) {
                                // Only the timestamp key is checked here. A missing pressure key
                                // passes null for that value to `saveBloodPressure`.
                                if (params.containsKey("key_current_time_stamp")) {
                                    saveBloodPressure(
                                        DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")),
                                        (String) params.get("key_blood_pressure_high"),
                                        (String) params.get("key_blood_pressure_low"));
                                }
                            }
                        }
                    });
                bloodPressureDialog.show();
            } else {
                bloodPressureDialog.show();
            }
            break;
        case GLYCEMIA:
            // A new chooser is built on each tap, and its listener is attached after `show()`. The
            // chosen type string is passed on to `saveBloodSugarType`.
            glycemiaDialog = new GlycemiaSelectPopup(mActivity);
            glycemiaDialog.show();
            glycemiaDialog.setOnSetSuccessListener(new ParamsConsumer() {
                @Override
                public void applyParams(Map<String, Object> params) {
                    if (params != null && !params.isEmpty()) {
                        saveBloodSugarType((String) params.get("key_select_glycemia"));
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Opens the blood-sugar entry window for the chosen type. The type must be a decimal integer
     * string: `Integer.parseInt` throws `NumberFormatException` on null or other text, before any
     * window opens. The same string, unparsed, is captured as `type` and sent to `saveGlycemia`. A
     * new window and listener are built on every call.
     */
    private void saveBloodSugarType(final String type) {
                    Intent intent = new Intent(getIntent());
                    intent.putExtra("blood_sugar_type", Integer.parseInt(type));
                // This replaces the activity's own intent with a copy that also holds
                // blood_sugar_type, and it is set before the window is built. From here on,
                // getIntent() in the click handlers returns this intent, which keeps the extras
                // the screen was started with.
                mActivity.setIntent(intent);
                bloodSugarDialog = new BloodSugarPopupWindow(mActivity);
                bloodSugarDialog.setOnSetSuccessListener(new ParamsConsumer() {
                    @Override
                    public void applyParams(Map<String, Object> params) {
                        if (params != null && !params.isEmpty()) {
                            if (params.containsKey("key_current_time_stamp")
                                    && params.containsKey("key_blood_sugar")) {
                                saveGlycemia(
                                    DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")),
                                    type,
                                    (String) params.get("key_blood_sugar"));
                            }
                        }
                    }
                });
                bloodSugarDialog.show();
    }

    /**
     * Each save method fills a different one of `saveHealthLog`'s six map arguments and passes
     * null for the rest. Blood pressure uses the first, weight the second, glycemia the third,
     * temperature the fourth and lab metrics the sixth; the fifth is null in every call here.
     */
    private void saveTemperature(final String inspectDate, String value) {
        progressDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("temperature", value);
        BusinessLogic.saveHealthLog(HealthLogType.TEMPERATURE
            .getmMetricsId(), inspectDate, accountId, sessionId,
            null, null, null, map,  null, null, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleSaveResult((JSONObject) data);
                }

                void handleSaveResult(JSONObject data) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存成功");
                    // Refetches only when no record date is known yet, or when
                    // `compareDateStrings` of the new date against the shown record's date returns
                    // -1. Any other result leaves the display as is until the next `onResume`
                    // fetch.
                    if (TextUtils.isEmpty(temperatureInspectDate)
                            || DateUtils.compareDateStrings(inspectDate, temperatureInspectDate) == -1) {
                        refreshHealthLog(HealthLogType.TEMPERATURE);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                }

            });
    }

    private void saveWeight(final String inspectDate, String value) {
        progressDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("weight", value);
        BusinessLogic.saveHealthLog(HealthLogType.WEIGHT
            .getmMetricsId(), inspectDate, accountId, sessionId,
            null, map, null, null, null, null, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleSaveResult((JSONObject) data);
                }

                void handleSaveResult(JSONObject data) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存成功");
                    if (TextUtils.isEmpty(weightInspectDate)
                            || DateUtils.compareDateStrings(inspectDate, weightInspectDate) == -1) {
                        refreshHealthLog(HealthLogType.WEIGHT);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                }

            });
    }

    private void saveBloodPressure(final String inspectDate, String highBloodPressure, String lowBloodPressure) {
        progressDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("highPressure", highBloodPressure);
        map.put("lowPressure", lowBloodPressure);
        BusinessLogic.saveHealthLog(HealthLogType.BLOODPRESSURE
            .getmMetricsId(), inspectDate, accountId, sessionId,
            map, null, null, null, null, null, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleSaveResult((JSONObject) data);
                }

                void handleSaveResult(JSONObject data) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存成功");
                    if (TextUtils.isEmpty(bloodPressureInspectDate)
                            || DateUtils.compareDateStrings(inspectDate, bloodPressureInspectDate) == -1) {
                        refreshHealthLog(HealthLogType.BLOODPRESSURE);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                }

            });
    }

    private void saveGlycemia(final String inspectDate, String type, String value) {
        progressDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("glycemia", value);
        map.put("type", type);
        BusinessLogic.saveHealthLog(HealthLogType.GLYCEMIA.getmMetricsId(), inspectDate,
            accountId, sessionId, 
            null, null, map, null, null, null, new ResultCallback() {

                @Override
                public void onSuccess(Object data) {
                    handleSaveResult((JSONObject) data);
                }

                void handleSaveResult(JSONObject data) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存成功");
                    // Glycemia saves always refetch, because no glycemia inspect date is tracked.
                    refreshHealthLog(HealthLogType.GLYCEMIA);
                }

                @Override
                public void onFail(int code, String msg) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                }

            });
    }

    /**
     * Requests a single metric id and merges the answer through `showHealthLogs`, which keeps
     * every other metric's field as it was. No progress dialog is shown here, and a failed fetch
     * changes nothing.
     */
    private void refreshHealthLog(HealthLogType type) {
        ArrayList<String> requestTypeStrings = new ArrayList<String>();
        requestTypeStrings.add(type.getmMetricsId());
        BusinessLogic.fetchHealthLogs(requestTypeStrings, accountId, sessionId,
            new ResultCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void onSuccess(Object data) {
                    handleHealthLogs((Map<HealthLogType, Object>) data);
                }

                void handleHealthLogs(Map<HealthLogType, Object> data) {
                    showHealthLogs(data);
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });
    }

    /**
     * Builds one row per lab metric, in a fixed order, labeled "name(unit)" and with a null value,
     * so every row starts as "未记录". `showHealthLogs` matches rows by `type`, so every lab type it
     * handles needs a row here for its value to appear.
     */
    private List<HealthLogItem> buildOtherHealthLogItems() {
        List<HealthLogItem> items = new ArrayList<HealthLogItem>();
        HealthLogItem item;
        item = new HealthLogItem();
        item.name = HealthLogType.UCR.getName() + "(" + HealthLogType.UCR.getmUnit() + ")";
        item.type = HealthLogType.UCR;
        items.add(item);

        item = new HealthLogItem();
        item.name = HealthLogType.SCR.getName() + "(" + HealthLogType.SCR.getmUnit() + ")";
        item.type = HealthLogType.SCR;
        items.add(item);

        item = new HealthLogItem();
        item.name = HealthLogType.BUN.getName() + "(" + HealthLogType.BUN.getmUnit() + ")";
        item.type = HealthLogType.BUN;
        items.add(item);

        item = new HealthLogItem();
        item.name = HealthLogType.BUA.getName() + "(" + HealthLogType.BUA.getmUnit() + ")";
        item.type = HealthLogType.BUA;
        items.add(item);

        item = new HealthLogItem();
        item.name = HealthLogType.HBALC.getName() + "(" + HealthLogType.HBALC.getmUnit() + ")";
        item.type = HealthLogType.HBALC;
        items.add(item);

        item = new HealthLogItem();
        item.name = HealthLogType.HCY.getName() + "(" + HealthLogType.HCY.getmUnit() + ")";
        item.type = HealthLogType.HCY;
        items.add(item);

        item = new HealthLogItem();
        item.name = HealthLogType.VD.getName() + "(" + HealthLogType.VD.getmUnit() + ")";
        item.type = HealthLogType.VD;
        items.add(item);
        return items;
    }

    private void openOtherHealthLogDialog(final HealthLogType type) {
        // A new popup is built on every tap, and `buildParams()` runs before `show()`. The save
        // listener is attached after the popup is shown, and captures `type` for the save and the
        // refetch.
        healthStatusDialog = new OtherLogPopupWindow(mActivity, type);
        healthStatusDialog.buildParams();
        healthStatusDialog.show();
        healthStatusDialog.setTitleBarLeftBtnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        healthStatusDialog.setOnSetSuccessListener(new ParamsConsumer() {
            @Override
            public void applyParams(Map<String, Object> param) {
                if (param != null && !param.isEmpty()) {
                    if (param.containsKey("key_current_time_stamp")
                            && param.containsKey("key_otherhealthlog")) {
                        saveOtherHealthLog(
                            type,
                            DateUtils.formatDateTime((Long) param.get("key_current_time_stamp")),
                            (String) param.get("key_otherhealthlog"));
                    }
                }
            }
        });
    }

    /**
     * Sends the entered string under "value" for the given lab type. On success it always
     * refetches that type, which updates its list row.
     */
    private void saveOtherHealthLog(final HealthLogType type, final String inspectDate, String value) {
        progressDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("value", value);
        BusinessLogic.saveHealthLog(type
            .getmMetricsId(), inspectDate, accountId, sessionId,
            null, null, null, null, null, map, new ResultCallback() {

                @Override
                public void onSuccess(Object data) {
                    handleSaveResult((JSONObject) data);
                }

                void handleSaveResult(JSONObject data) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存成功");
                    refreshHealthLog(type);
                }

                @Override
                public void onFail(int code, String msg) {
                    progressDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                }

            });
    }

    /**
     * 初始化计步器视图
     */
    private void initStepView() {
        // The card exists only on devices with a step sensor. For `docToHisPatient` the local
        // history is skipped and `loadStepCounts` supplies server history instead. `start()` runs
        // in both cases.
        if (StepCounterHelper.isStepSensorAvailable(mActivity)) {
            stepView = new StepCounterCard(mActivity);
            List<Pair2<String, Integer>> historyDataList = buildStepDataList();
            //医护端查看不显示本机的步数数据
            if (!docToHisPatient) {
                stepView.setHistory(historyDataList);
            }
            stepView.start();
            stepView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mutates the activity's own Intent, like the detail rows do. It passes the
                    // card's current count text and the weight field as it is at click time, which
                    // may be null.
                    Intent intent = getIntent();
                    intent.setClass(mActivity, HealthLogStepActivity.class);
                    intent.putExtra("todayCount",
                        stepView.getStepCountText());
                    intent.putExtra("weight",
                        weight);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 构建每日的步数数据，没有记录的置为0
     */
    private List<Pair2<String, Integer>> buildStepDataList() {
        // Produces one pair per date from `getWeekDates(now)`, in that list's order. Each day is
        // read from local storage under the key "<date>_<accountId>", and a day with no stored
        // data gets 0 steps.
        List<Pair2<String, Integer>> dataList = new ArrayList<Pair2<String, Integer>>();
        List<String> dateList = DateUtils.getWeekDates(new Date());
        String currentAccountId = accountId;
        for (int i = 0; i < dateList.size(); i++) {
            String date = dateList.get(i);
            Integer daySteps = 0;
            StepData stepData = BusinessLogic.getStepDataByKey(date + "_" + currentAccountId);
            if (stepData != null) {
                daySteps = stepData.getLatestStepCount();
            }
            dataList.add(new Pair2<String, Integer>(date, daySteps));
        }
        return dataList;
    }

    /**
     * Runs only when the card exists and the viewer is `docToHisPatient`; in all other cases the
     * card keeps the local history set in `initStepView`. It asks the server for step records
     * between the current week's start and end dates.
     */
    private void loadStepCounts() {
        if (stepView == null)
            return;
        //非医护端使用传感器步数，不请求网络数据
        if (!docToHisPatient) {
            return;
        }
        String beginDate = DateUtils.getWeekStart(new Date());
        String endDate = DateUtils.getWeekEnd(new Date());
        BusinessLogic.fetchHealthLogHistory(accountId,
            HealthLogType.STEP.getmMetricsId(), beginDate, endDate,
            10000, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleStepHistory((List<?>) data);
                }

                void handleStepHistory(List<?> data) {
                    // An empty or null answer returns without calling `setHistory`, leaving the
                    // card without history.
                    if (data == null || data.isEmpty()) {
                        return;
                    }
                    List<Pair2<String, Integer>> history = new ArrayList<Pair2<String, Integer>>();
                    for (int i = 0; i < data.size(); i++) {
                        Step step = (Step) data.get(i);
                        Integer count = 0;
                        try {
                            // A count that is null or not an integer throws
                            // `NumberFormatException` inside `Integer.valueOf`, and that day is
                            // kept with 0 steps. Each list element must be a `Step`.
                            count = Integer.valueOf(step.getMetricsAttributeMap().getCount());
                        } catch (NumberFormatException e) {
                            // 步数无法解析时按0处理
                        }
                        history.add(new Pair2<String, Integer>(step.getInspectDate(), count));
                    }
                    stepView.setHistory(history);
                }

                @Override
                public void onFail(int code, String msg) {
                }
            });
    }

    /**
     * 上传上次上传之后的步数数据，从未上传过则上传该账号的全部步数数据
     */
    private void loadHealthLogTimeRange() {
        // Runs only for the owner's own account. Local step data is keyed by the logged-in account
        // from `SessionStore`, not by `accountId`.
        if (!isOwnAccount){
            return;
        }
        long timeStamp = NoEncryptCorePref.getInstance(mActivity)
            .getLastUploadStepCountTimestamp();
        // A stored timestamp of zero or less means nothing has been uploaded yet, so all local
        // step data of the account is sent. Otherwise, one key is built per day from
        // `listDaysBetween(lastUpload, now)` and only those days are sent.
        if (timeStamp <= 0) {
            uploadStepData(BusinessLogic.getStepDataListByAccountId(SessionStore.getAccountId(mActivity)));
        } else {
            Date beginDate = new Date();
            beginDate.setTime(timeStamp);
            List<String> dateStrings = DateUtils.listDaysBetween(beginDate, new Date());
            List<String> keyStrings = new ArrayList<String>();
            if (dateStrings != null && !dateStrings.isEmpty()) {
                for (int i = 0; i < dateStrings.size(); i++) {
                    keyStrings.add(dateStrings.get(i) + "_" + SessionStore.getAccountId(mActivity));
                }
            }
            uploadStepData(BusinessLogic.getStepDataListByKeys(keyStrings));
        }
    }

    private void uploadStepData(List<StepData> stepDataList) {
        if (stepDataList == null || stepDataList.isEmpty()) {
            return;
        }
        // An empty or null list returns before any request. A failed upload leaves the timestamp
        // unchanged, so the next creation of this screen sends the same range again.
        BusinessLogic.uploadStepCounts(stepDataList, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleUploadResult((JSONObject) data);
            }

            void handleUploadResult(JSONObject data) {
                // The new timestamp is set to yesterday, not to the upload time, so the next range
                // starts at yesterday and the most recent days are sent again.
                NoEncryptCorePref.getInstance(mActivity)
                    .setLastUploadStepCountTimestamp(DateUtils.getYesterday().getTime());
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void loadSleepTime() {
        BusinessLogic.fetchSleepTime(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSleepTime((String) data);
            }

            void handleSleepTime(String data) {
                // An empty answer shows "未记录". A failed request leaves the view's previous text
                // and color in place.
                if (TextUtils.isEmpty(data)) {
                    sleepValueView.setText("未记录");
                    sleepValueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
                } else {
                    sleepValueView.setText(data);
                    sleepValueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * One lab row. `name` is set once, `value` is updated in place by `showHealthLogs`, and `type`
     * ties the row to its metric for the record popup and the detail screen.
     */
    public class HealthLogItem {
        public String name;
        public String value;
        public HealthLogType type;
    }

    private class HealthLogAdapter extends ListDataAdapter<HealthLogItem> {
        public HealthLogAdapter(Context context, List<HealthLogItem> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Rows are inflated once and then reused through the `ViewHolder` tag, so every
                // bind below must reset everything it sets.
                convertView = mInflater.inflate(
                    R.layout.listview_item_other_health_log, null);
                viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.other_health_log_name);
                viewHolder.valueView = (TextView) convertView
                    .findViewById(R.id.other_health_log_value);
                viewHolder.recordButton = (ImageView) convertView.findViewById(R.id.other_health_log_record);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // 非本人且非医护端无法编辑
            if (!isOwnAccount && !docToHisPatient) {
                // The button is only ever hidden here, never made visible again.
                viewHolder.recordButton.setVisibility(View.GONE);
            }
            final HealthLogItem item = getItem(position);
            viewHolder.nameView.setText(item.name);
            // Text, size and color are set in both branches, because a reused row would otherwise
            // keep the size and color from its previous item. Empty rows use 20dip and recorded
            // rows 27dip.
            if (TextUtils.isEmpty(item.value)) {
                viewHolder.valueView.setText("未记录");
                viewHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                viewHolder.valueView.setTextColor(getResources().getColor(R.color.common_health_log_not_record));
            } else {
                viewHolder.valueView.setText(item.value);
                viewHolder.valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 27);
                viewHolder.valueView.setTextColor(getResources().getColor(R.color.common_health_log_value));
            }
            // The listener is replaced on every bind, so a reused button opens the popup for the
            // item now shown in that row.
            viewHolder.recordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOtherHealthLogDialog(item.type);
                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView nameView;
            public TextView valueView;
            public ImageView recordButton;
        }
    }

    private class OtherHealthLogItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Mutates the activity's own Intent, like the other detail clicks. `position` is used
            // as a direct index into the adapter data, and that row's value and type are read at
            // click time.
            Intent intent = getIntent();
            intent.setClass(mActivity,HealthLogOtherActivity.class);
            intent.putExtra("other_health_log_value",
                    otherHealthLogAdapter.getData().get(position).value);
            intent.putExtra("health_type",
                    otherHealthLogAdapter.getData().get(position).type);
            startActivity(intent);
        }
    }
}
