/*
 * Shows one signed patient's check-in record as a read-only detail screen; the record arrives as a
 * serialized TraceSign under the "traceSign" intent extra. onCreate runs the title bar setup, the
 * view lookup and the data binding in that order, because bindData writes into the views that
 * initViews looks up. Record types 1 and 2 change the title and which sections are visible. Vital
 * signs come from a JSON array in the record and images from a comma-separated list. When opened
 * with the "isFromDoc" flag, the screen offers a delete action that, on success, returns RESULT_OK
 * to the caller and closes.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.TraceSign;
import com.oblerio.yixin.core.model.Weight;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraceTreatDetailActivity extends SlideAnimActivity{
    /**
     * The record being shown; it stays null when the extra is absent, and every later step reads
     * it.
     */
    private TraceSign traceSign;
    private View reasonView;
    private TextView reasonContent;
    private TextView chiefComplaintContent;
    private TextView assessmentContent;
    private TextView dispositionPlanContent;
    private TextView temperatureValue;
    private TextView weightValue;
    private TextView bloodPressureValue;
    private TextView postprandialGlycemiaValue;
    private TextView fastingGlycemiaValue;
    private TextView healthLogContent;

    private LinearLayout imageContainer;

    private ServiceTypeForm attr8Panel;
    private DiseaseHistoryForm attr9Panel;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_treat_detail);

        if(getIntent() != null) {
            traceSign = (TraceSign) getIntent().getSerializableExtra("traceSign");
        }

        initTitleBar();
        initViews();
        bindData();
    }

    /**
     * Picks the title from the record type; other types and a missing record both get the generic
     * title. The delete action is added only when the caller set "isFromDoc" to true, so otherwise
     * the title bar has no right-hand action.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        if (traceSign != null) {
            if (traceSign.getRecordType() == 1) { // 随访记录
                titleBar.setTitle("随访记录详情");
            } else if (traceSign.getRecordType() == 2) { // 就诊记录
                titleBar.setTitle("诊疗记录详情");
            } else {
                titleBar.setTitle("记录详情");
            }
        } else {
            titleBar.setTitle("记录详情");
        }
        titleBar.alignTitleLeft();
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("isFromDoc", false)) {
                titleBar.setRightTextVisibility(View.VISIBLE);
                titleBar.setRightText("删除");
                titleBar.setRightTextColor(getResources().getColor(R.color.common_red));
                titleBar.setButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete();
                    }
                });
            }
        }
    }

    private void initViews() {
        // Cancelable, so the user can dismiss the spinner while a delete request is still pending.
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        reasonView = findViewById(R.id.activity_trace_treat_detail_reason_view);
        reasonContent = (TextView) findViewById(R.id.activity_trace_treat_detail_reason_content);
        chiefComplaintContent = (TextView) findViewById(R.id.activity_trace_treat_detail_chief_complaint_content);
        assessmentContent = (TextView) findViewById(R.id.activity_trace_treat_detail_assessment_content);
        dispositionPlanContent = (TextView) findViewById(R.id.activity_trace_treat_detail_disposition_plan_content);
        temperatureValue = (TextView) findViewById(R.id.tv_temperature_value);
        weightValue = (TextView) findViewById(R.id.tv_weight_value);
        bloodPressureValue = (TextView) findViewById(R.id.tv_blood_pressure_value);
        postprandialGlycemiaValue = (TextView) findViewById(R.id.tv_postprandial_glycemia_value);
        fastingGlycemiaValue = (TextView) findViewById(R.id.tv_fasting_glycemia_value);
        healthLogContent = (TextView) findViewById(R.id.activity_trace_treat_detail_health_log_content);

        imageContainer = (LinearLayout) findViewById(R.id.activity_trace_treat_detail_image_container);

        // Both panels are built from the record's attr8 and attr9 values, but type 2 records hide
        // them, so they only show for other types.
        attr8Panel = new ServiceTypeForm(mActivity, true, traceSign.getAttr8());
        attr9Panel = new DiseaseHistoryForm(mActivity, true, traceSign.getAttr9());
        if (traceSign.getRecordType() == 2) {
            attr8Panel.setRootVisibility(View.GONE);
            attr9Panel.setRootVisibility(View.GONE);
        }
    }

    private void bindData() {
        if(traceSign == null) {
            return;
        }
        // The reason section only shows for type 1 records, although its text is filled for every
        // type.
        if (traceSign.getRecordType() == 1) {
            reasonView.setVisibility(View.VISIBLE);
        } else {
            reasonView.setVisibility(View.GONE);
        }
        // Each text field falls back to a fixed placeholder when the record's value is null or
        // empty, so no section is left blank.
        reasonContent.setText(TextUtils.isEmpty(traceSign.getCheckContent()) ? "无" : traceSign.getCheckContent());
        chiefComplaintContent.setText(TextUtils.isEmpty(traceSign.getComplaint()) ? "无" : traceSign.getComplaint());
        assessmentContent.setText(TextUtils.isEmpty(traceSign.getEstimation()) ? "无" : traceSign.getEstimation());
        dispositionPlanContent.setText(TextUtils.isEmpty(traceSign.getDisposalPlan()) ? "无" : traceSign.getDisposalPlan());
        healthLogContent.setText(!TextUtils.isEmpty(traceSign.getOtherHealthCheck()) ? traceSign.getOtherHealthCheck() : "无");

        // The early return and the normal path both end in showImages, so images are shown whether
        // or not vital signs exist.
        String normalHealthCheck = traceSign.getNormalHealthCheck();
        if(TextUtils.isEmpty(normalHealthCheck)) {
            showImages();
            return;
        }
        try {
            // Expects an array of objects, each with a "metricsId" that selects the vital-sign
            // kind; the whole object is then re-parsed with fastjson into the matching model.
            // Kinds not handled below are skipped, and a later entry of the same kind overwrites
            // an earlier one.
            JSONArray checks = new JSONArray(normalHealthCheck);
            if(checks.length() > 0) {
                for(int i=0; i<checks.length(); i++) {
                    JSONObject item = checks.getJSONObject(i);
                    String metricsId = item.optString("metricsId");
                    HealthLogType healthLogType = HealthLogType.getHealthLogTypeById(metricsId);
                    switch (healthLogType) {
                        case TEMPERATURE:
                            Temperature temperature = JSON.parseObject(item.toString(), Temperature.class);
                            if(temperature != null && temperature.getMetricsAttributeMap() != null) {
                                temperatureValue.setText(temperature.getMetricsAttributeMap().getTemperature());
                            }
                            break;
                        case WEIGHT:
                            Weight weight = JSON.parseObject(item.toString(), Weight.class);
                            if(weight != null && weight.getMetricsAttributeMap() != null) {
                                weightValue.setText(weight.getMetricsAttributeMap().getWeight());
                            }
                            break;
                        case BLOODPRESSURE:
                            BloodPressure bloodPressure = JSON.parseObject(item.toString(), BloodPressure.class);
                            if(bloodPressure != null && bloodPressure.getMetricsAttributeMap() != null) {
                                // Shown as high over low, so 120 and 80 become "120/80".
                                bloodPressureValue.setText(bloodPressure.getMetricsAttributeMap().getHighPressure() + "/" + bloodPressure.getMetricsAttributeMap().getLowPressure());
                            }
                            break;
                        case GLYCEMIA:
                            Glycemia glycemia = JSON.parseObject(item.toString(), Glycemia.class);
                            if (glycemia != null && glycemia.getMetricsAttributeMap() != null) {
                                // Type "1" goes to the fasting field with its prefix; any other
                                // type, including a missing one, goes to the postprandial field.
                                if("1".equals(glycemia.getMetricsAttributeMap().getType())) {
                                    fastingGlycemiaValue.setText("空腹" + glycemia.getMetricsAttributeMap().getGlycemia());
                                } else {
                                    postprandialGlycemiaValue.setText("餐后" + glycemia.getMetricsAttributeMap().getGlycemia());
                                }
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showImages();
    }

    /**
     * attr10 holds comma-separated image paths, one thumbnail each, so "a.jpg,b.jpg" gives two. A
     * value made only of commas splits into an empty list and hides the container.
     */
    private void showImages() {
        String attr10 = traceSign.getAttr10();
        if (TextUtils.isEmpty(attr10)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            List<String> urlsList = Arrays.asList(attr10.split(","));

            // Clears old thumbnails first so that a repeated call does not add duplicates.
            imageContainer.removeAllViews();
            if (urlsList == null || urlsList.isEmpty()) {
                imageContainer.setVisibility(View.GONE);
            } else {
                imageContainer.setVisibility(View.VISIBLE);
                for(int i=0; i<urlsList.size(); i++) {
                    imageContainer.addView(createImageView(urlsList.get(i)));
                }
            }
        }
    }

    /**
     * Inflates one thumbnail item without a parent and loads the path after turning it into a full
     * URL via ChatMessageUtils. Tapping the thumbnail opens the viewer at that same full URL.
     */
    private View createImageView(String url) {
        final String fullUrl = ChatMessageUtils.toFullImageUrl(url);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View root = inflater.inflate(R.layout.view_activity_create_peer_consult_add_image_item, null);
        SimpleDraweeView imageView = (SimpleDraweeView) root.findViewById(R.id.view_add_picture_iv);
        imageView.setImageURI(fullUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(fullUrl);
            }
        });

        return root;
    }

    /**
     * Splits attr10 again on every tap and hands the viewer the tapped URL plus every entry of
     * that list.
     */
    protected void openImageViewer(String drawingUrl) {
        List<String> drawingUrlSet = Arrays.asList(traceSign.getAttr10().split(","));

        ActivityUtils.startSimpleImageViewerActivity(mActivity, drawingUrl, drawingUrlSet);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int type, String data) {
        super.onActionArrived(type, data);
    }
    
    /**
     * Asks for confirmation before deleting; the cancel button's handler is empty, so cancelling
     * sends no request.
     */
    private void confirmDelete() {
        CustomAlertDialog.showStringColoredConfirmDialog(mActivity, "提示", "删除后无法恢复，是否确定？",
                "确定删除", R.color.common_red,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The record is identified by its signedId and by its numeric id sent as a string.
                // The spinner stays up until one of the callbacks below dismisses it.
                BusinessLogic.deleteCheckinRecord(traceSign.getSignedId(), String.valueOf(traceSign.getId()), new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The success response is cast to an org.json JSONObject, so the callback
                        // must deliver that type.
                        onDeleteSuccess((JSONObject) response);
                    }

                    @Override
                    public void onFail(int status, String msg) {
                        loadingDialog.dismiss();
                        // Shows the server's message if there is one, and otherwise a generic
                        // failure text.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "删除失败，请稍后再试" : msg);
                    }

                    public void onDeleteSuccess(JSONObject result) {
                        loadingDialog.dismiss();
                        // Returns the launching intent with RESULT_OK so the caller can tell that
                        // the record was removed.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }
}
