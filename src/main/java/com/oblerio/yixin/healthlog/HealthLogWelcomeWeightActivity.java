/*
 * Provides a welcome screen where the user sets today's weight on a horizontal ruler. The ruler's
 * listener copies every change into a text view, and that text is what the complete button
 * submits. Submitting uploads a weight health log for the current account. On success it closes
 * this flow and opens HealthLogActivity with the same intent. On failure it only hides the loading
 * dialog and shows a toast, so the user can try again.
 */
package com.oblerio.yixin.healthlog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.healthlog.view.HorizontalRuler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 欢迎语-体重
 *
 */
public class HealthLogWelcomeWeightActivity extends SlideAnimActivity {
    private HorizontalRuler ruler;// 标尺布局
    private TextView valueText;// 选中刻度展示文字
    private TextView completeButton;// 完成

    private LoadingDialog loadingDialog;
    private ImageView titleBarLeftButton;// 标题栏返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log_welcome_weight);

        initViews();
    }

    private void initViews() {
        titleBarLeftButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);

        loadingDialog = LoadingDialog.create(mActivity);
        completeButton = (TextView)findViewById(R.id.tv_completed);
        valueText = (TextView)findViewById(R.id.health_log_weight_popup_value);
        ruler = (HorizontalRuler)findViewById(R.id.health_log_weight_popup_ruler);
        // The ruler's scale is set before the listener is attached, so no value change is reported
        // for this initial setup.
        ruler.setScale(60,300,10);

        // Pre-fills "60" so the empty check on submit passes even if the ruler is never moved.
        valueText.setText(String.valueOf(60));
        ruler.setValueChangeListener(
                new HorizontalRuler.OnValueChangeListener() {

                    // String.valueOf(float) writes values such as "65.5", and that exact text is
                    // later sent as the weight.
                    @Override
                    public void onValueChanged(float value) {
                        // 实时绑定
                        valueText.setText(String.valueOf(value));
                    }
                }
        );

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is also the upload value, so an empty text is never sent; an untouched
                // ruler sends "60" without a decimal part.
                if(TextUtils.isEmpty(valueText.getText().toString())){
                    ToastUtils.showBottom(mActivity, "");
                }else{
                    // The inspect date is always today; the user cannot pick another day here.
                    submitWeight(DateUtils.getToday(),valueText.getText().toString());
                }

            }
        });

        titleBarLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 提交体重
     */
    private void submitWeight(String inspectDate,String weight) {
        // The dialog is dismissed in both onSubmitSuccess and onFail, so every upload outcome
        // closes it.
        loadingDialog.show();

        HashMap<String,Object> attributes = new HashMap<>();
        // The only metric attribute uploaded is "weight", sent as the display string rather than a
        // number.
        attributes.put("weight",weight);

        BusinessLogic.uploadHealthLog(HealthLogType.WEIGHT.getmMetricsId(),inspectDate,
                SessionStore.getAccountId(mActivity),null,null,attributes,null,null,
                null,null,new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The success payload is cast to JSONObject; any other type throws
                        // ClassCastException here.
                        onSubmitSuccess((JSONObject) data);
                    }

                    public void onSubmitSuccess(JSONObject info) {
                        loadingDialog.dismiss();
                        // The broadcast is sent before finish() so that other screens listening
                        // for it close along with this one.
                        FinishActivityHelper.sendFinishBroadcast(mActivity);
                        finish();
                        // 跳转
                        navigateToHealthLog();
                    }

                    @Override
                    public void onFail(int retCode, String retMsg) {
                        // The activity stays open after a failure, keeping the chosen value for
                        // another attempt.
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "");
                    }
                }
        );

    }

    /**
     * finish() only schedules this activity to close, so it can still start the next screen.
     */
    private void navigateToHealthLog() {
        // 连续跳转,跳到健康日志
        Intent intent = getIntent();
        // The incoming intent is reused with a new target, so whatever extras opened this screen
        // are passed on to HealthLogActivity.
        intent.setClass(mActivity,HealthLogActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int actionId, String result) {
        super.onActionArrived(actionId, result);
    }

}
