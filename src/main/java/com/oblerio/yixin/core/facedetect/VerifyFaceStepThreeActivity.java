/*
 * Third screen of face verification. The capture button calls
 * ActivityUtils.startFaceRecognizeActivity, and onActivityResult takes the photo path that comes
 * back under request code 410. The isFirstTime extra decides the next step: the photo is either
 * uploaded as the account's face data or compared with it. On success, the verify_face_result
 * local broadcast goes out, followed by FinishActivityHelper's finish broadcast. On failure, the
 * progress bar, tips and button are reset so the user can take another photo.
 */
package com.oblerio.yixin.core.facedetect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;

/**
 * 人脸认证第三步：拍下面部照片(FaceRecognizeActivity)。首次录入(isFirstTime，默认 true)时上传为该账号的
 * 面部信息，否则与已录入的面部信息比对。结果以 com.oblerio.yixin.verify_face_result 广播(verifyResult)，
 * 随后关闭认证的各个页面。
 */
public class VerifyFaceStepThreeActivity extends SlideAnimActivity {
    private VerifyFaceProgressBar progressBar;
    private TextView tipsView;
    private Button captureButton;
    private FinishActivityHelper finishActivityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_face_step_three);
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("人脸认证");
        progressBar = (VerifyFaceProgressBar) findViewById(R.id.verify_face_step_three_progress);
        tipsView = (TextView) findViewById(R.id.verify_face_step_three_tips);
        captureButton = (Button) findViewById(R.id.verify_face_step_three_capture);
        progressBar.setPercent(0f);
        tipsView.setText(isFirstTime() ? "请拍摄面部照片，完成面部信息录入" : "请拍摄面部照片，完成人脸认证");
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startFaceRecognizeActivity(mActivity, new Bundle());
            }
        });
        finishActivityHelper = new FinishActivityHelper(mActivity);
        // The helper is registered here and unregistered in onDestroy; the two calls must stay
        // paired.
        finishActivityHelper.register();
    }

    private boolean isFirstTime() {
        // A missing extra counts as first time, so without it the photo is uploaded rather than
        // compared.
        return getIntent().getBooleanExtra("isFirstTime", true);
    }

    private String getAccountId() {
        String accountId = getIntent().getStringExtra("accountId");
        // A null account id becomes an empty string, so the upload and compare calls never receive
        // null.
        return accountId == null ? "" : accountId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 410 with RESULT_OK and a non-null intent is handled; a cancelled capture
        // leaves the screen unchanged.
        if (requestCode != 410 || resultCode != RESULT_OK || data == null) {
            return;
        }
        String filePath = data.getStringExtra("filePath");
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showBottom(mActivity, "面部图片获取错误");
            return;
        }
        // Disabling the button blocks a second submission while one is in flight; only onFail
        // turns it back on.
        captureButton.setEnabled(false);
        progressBar.setPercent(0.5f);
        tipsView.setText(isFirstTime() ? "正在录入面部信息..." : "正在认证...");
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // 录入成功即认证通过；比对时由结果决定
                boolean passed = isFirstTime() || Boolean.TRUE.equals(result);
                // In comparison mode, the result must be exactly Boolean.TRUE. A null result,
                // Boolean.FALSE or the string "true" all count as a failed match, while a
                // first-time upload passes whatever comes back.
                progressBar.setPercent(1f);
                ToastUtils.showBottom(mActivity, passed ? "人脸认证成功" : "人脸认证失败，与录入的面部信息不符");
                Intent intent = new Intent("com.oblerio.yixin.verify_face_result");
                intent.putExtra("verifyResult", passed);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                // Sent for both a passed and a failed match; only onFail skips it and keeps the
                // screens open.
                FinishActivityHelper.sendFinishBroadcast(mActivity);
            }

            @Override
            public void onFail(int errorCode, String error) {
                // Concatenating with "" turns a null error into the text "null" instead of
                // throwing.
                ToastUtils.showBottom(mActivity, "" + error);
                progressBar.setPercent(0f);
                tipsView.setText("认证未完成，请重新拍照");
                captureButton.setEnabled(true);
            }
        };
        // Both branches share one callback, whose onSuccess reads isFirstTime again to decide
        // whether a result is needed.
        if (isFirstTime()) {
            BusinessLogic.uploadFaceImage(filePath, getAccountId(), callback);
        } else {
            BusinessLogic.verifyFace(filePath, getAccountId(), callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finishActivityHelper.unregister();
    }
}
