/*
 * Lets a new user pick a height on a vertical ruler, uploads it as today's height record, then
 * opens the weight welcome screen. The ruler writes each value into the text view, and the next
 * button reads that text back, so the text view holds the only copy of the chosen value. The
 * activity registers with FinishActivityHelper when created and unregisters when destroyed.
 */
package com.oblerio.yixin.healthlog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.healthlog.view.VerticalRuler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新用户，提示用户记录身高信息
 */
public class HealthLogWelcomeHeightActivity extends SlideAnimActivity {

    private VerticalRuler ruler;
    private ImageView titleBarLeftButton;
    private TextView heightValueView;
    private TextView nextButton;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_log_welcome_height);
        initViews();
        new FinishActivityHelper(mActivity).register();
    }

    private void initViews() {
        titleBarLeftButton = (ImageView) findViewById(R.id.view_title_bar_left_btn_iv);
        loadingDialog = LoadingDialog.create(mActivity);
        nextButton = (TextView) findViewById(R.id.tv_next);
        heightValueView = (TextView) findViewById(R.id.health_log_height_popup_value);
        // The ruler is placed on the activity's content view and scrolled to 170 before its
        // listener is attached.
        ruler = new VerticalRuler(mActivity, getWindow().getDecorView().findViewById(android.R.id.content));
        ruler.scrollToValue(170);
        ruler.setOnValueChangeListener(new VerticalRuler.OnRulerValueChangeListener() {

            @Override
            public void onValueChanged(int value) {
                heightValueView.setText(String.valueOf(value));
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty value shows a prompt instead of saving.
                if (TextUtils.isEmpty(heightValueView.getText().toString())) {
                    ToastUtils.showBottom(mActivity, "请记录身高");
                    return;
                }
                // DateUtils.getToday supplies the measurement time.
                saveHeight(DateUtils.getToday(), heightValueView.getText().toString());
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
     * Uploads the height for the stored account id with a null session id. Success moves to the
     * next screen; failure shows a save-failed message and stays here.
     */
    private void saveHeight(final String measuredAt, String height) {
        loadingDialog.show();
        HashMap<String, Object> metricsParams = new HashMap<>();
        metricsParams.put("height", height);
        BusinessLogic.uploadHealthLog(HealthLogType.HEIGHT.getmMetricsId(), measuredAt, SessionStore.getAccountId(mActivity), null,
                null, null, null, null, metricsParams, null, new ResultCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        handleSaved((JSONObject) data);
                    }

                    public void handleSaved(JSONObject data) {
                        loadingDialog.dismiss();
                        navigateToNext();
                    }

                    @Override
                    public void onFail(int errorId, String errorMessage) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "保存失败,请稍后再试");
                    }
                });
    }

    /**
     * Reuses the incoming intent, with its extras, to open the weight welcome screen; without one,
     * a new intent carries only the stored account id. This activity is not finished here.
     */
    private void navigateToNext() {
        Intent it;
        if (getIntent() == null) {
            it = new Intent();
            it.putExtra("accountId", SessionStore.getAccountId(mActivity));
        } else {
            it = getIntent();
        }
        it.setClass(mActivity, HealthLogWelcomeWeightActivity.class);
        startActivity(it);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call made in onCreate.
        new FinishActivityHelper(mActivity).unregister();
    }

    @Override
    public void onActionArrived(int actionId, String data) {
        super.onActionArrived(actionId, data);
    }

}
