/*
 * Shows a captured screening photo with the patient's name and the current time, then submits it
 * as a cancer-screening task. Name, phone number, account id and image path all come from the
 * launching Intent's extras. On confirm, the bitmap is encoded as a Base64 JPEG and a title is
 * built from the name and the phone. When no account id was passed, the flow registers an account,
 * then calls addDoctorFriend with the new id, and only then calls submitScreening; otherwise it
 * goes straight to submitScreening. Each failure dismisses the shared loading dialog and shows a
 * toast, and success of the last step returns RESULT_OK and finishes.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AddFriendRequestType;
import com.oblerio.yixin.login.LoginClient;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class CancerScreeningPreviewActivity extends SlideAnimActivity {
    /**
     * Decoded photo as read from disk; the image view gets a copy rotated by 90 degrees, while
     * this bitmap itself is what gets encoded and submitted.
     */
    private Bitmap previewBitmap;
    /**
     * Created once in onCreate and shared by all three network steps; each outcome that ends the
     * flow dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_screening_preview);

        // Must exist before initViews wires the confirm button, because the button's handler shows
        // it.
        loadingDialog = LoadingDialog.create(mActivity, "正在提交信息...");

        setupTitleBar();
        initViews();
    }

    private void initViews() {
        TextView nameView = findViewById(R.id.cancer_screening_preview_name);
        nameView.setText(getName());
        TextView timeView = findViewById(R.id.cancer_screening_preview_time);
        // Shows the moment the screen was opened, formatted by DateUtils, not a time taken from
        // the photo.
        timeView.setText(DateUtils.formatDateTime(new Date().getTime()));
        ImageView ivBack = findViewById(R.id.cancer_screening_preview_image);
        String photoPath = getIntent().getStringExtra("imagePath");
        // With no path, or a file that fails to decode, previewBitmap stays null and the image
        // view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(photoPath)) {
            previewBitmap = BitmapUtils.decodePathToBitmap(photoPath, false);
            if (previewBitmap != null) {
                ivBack.setImageBitmap(BitmapUtils.rotateBitmap(previewBitmap, 90));
            }
        }

        TextView submitView = findViewById(R.id.cancer_screening_preview_confirm);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session user's value is sent with the task; if it is empty, submission stops
                // here before the dialog is shown.
                String userPhone = SessionStore.getNameWithoutPrefix(mActivity);
                if (TextUtils.isEmpty(userPhone)) {
                    ToastUtils.showBottom(mActivity, "您没有有效的电话号码");
                    return;
                }
                try {
                    // Encoding happens before the dialog is shown, so if it throws an IOException
                    // the trace is only printed, no request starts and the dialog never appears.
                    String imgBase64 = BitmapUtils.bitmapToBase64Jpeg(previewBitmap);
                    // Name and phone extras joined by one space; for example, name "A" and phone
                    // "123" give the title "A 123".
                    String title = getName() + " " + getPhoneNumber();
                    // No accountId extra means the patient has no account yet, so the registration
                    // and add-friend steps run before the task is saved.
                    if (TextUtils.isEmpty(getAccountId())) {
                        loadingDialog.show();
                        registerAndSubmit(title, userPhone, imgBase64);
                    } else {
                        loadingDialog.show();
                        submitScreening(title, userPhone, imgBase64);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First step of the no-account path: registers the intent's phone number with a random string
     * from CommonUtils and the intent's name, with the remaining arguments passed as fixed
     * literals.
     */
    private void registerAndSubmit(final String title, final String userPhone, final String imgBase64) {
        new LoginClient(mActivity).registerAccount(
                getPhoneNumber(),
                CommonUtils.generateRandomString(),
                "",
                getName(),
                "1",
                "",
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        // A success response without an accountId counts as a failure: a toast is
                        // shown, the dialog is dismissed and the chain stops here.
                        String accountId = jsonObject.optString("accountId");
                        if (TextUtils.isEmpty(accountId)) {
                            ToastUtils.showBottom(mActivity, "手机号码注册失败，请稍候再试");
                            loadingDialog.dismiss();
                            return;
                        }
                        addDoctorFriend(accountId, title, userPhone, imgBase64);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // Concatenating with an empty string turns a null message into the text
                        // "null" instead of passing null to the toast.
                        ToastUtils.showBottom(mActivity, msg + "");
                        loadingDialog.dismiss();
                    }
                }
        );
    }

    /**
     * Middle step: calls fetchRecordDetail with the new account id and the DOCTOR_PATIENT ordinal
     * as a decimal string. The response body is ignored, and any success goes on to
     * submitScreening.
     */
    public void addDoctorFriend(final String accountId, final String title, final String userPhone, final String imgBase64) {
        BusinessLogic.fetchRecordDetail(accountId, AddFriendRequestType.DOCTOR_PATIENT.ordinal() + "",
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        submitScreening(title, userPhone, imgBase64);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, msg + "");
                    }
                });
    }


    /**
     * Final step shared by both paths. On success it shows a toast, dismisses the dialog, sets
     * RESULT_OK and finishes so the caller learns the task was saved; on failure it stays on this
     * screen so the user can retry.
     */
    private void submitScreening(final String title, final String userPhone, final String imgBase64) {
        BusinessLogic.saveCancerTasks(
                title,
                userPhone,
                imgBase64,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((JSONObject) result);
                    }

                    public void handleResponse(JSONObject jsonObject) {
                        ToastUtils.showBottom(mActivity, "信息提交成功");
                        loadingDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "提交失败，" + msg);
                    }
                });
    }

    private void setupTitleBar() {
        // The title bar is built against this activity and not kept in a field; only its title,
        // right-text visibility and left alignment are set.
        TitleBar titleBarView = new TitleBar(this);
        titleBarView.setTitle("检测详情");
        titleBarView.setRightTextVisibility(View.VISIBLE);
        titleBarView.alignTitleLeft();
    }

    private String getName() {
        return getIntent().getStringExtra("name");
    }

    private String getPhoneNumber() {
        return getIntent().getStringExtra("phoneNumber");
    }

    private String getAccountId() {
        return getIntent().getStringExtra("accountId");
    }

}
