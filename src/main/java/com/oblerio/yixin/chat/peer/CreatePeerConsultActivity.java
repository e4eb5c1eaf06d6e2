/*
 * Form for creating a peer consultation with another doctor. The target doctor comes from the
 * launching intent's accountId or from a pick made in SearchDocActivity, and the form collects a
 * preliminary diagnosis, a description and image attachments. The chosen doctor's account id is
 * kept only in the activity's own intent, which loadDoctorInfo replaces on each lookup and
 * submitConsult reads back. A successful submit creates a chat room and opens its chat window, and
 * backing out after entering data first asks whether to discard it.
 */
package com.oblerio.yixin.chat.peer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.trace.ImagePickerHelper;
import com.oblerio.yixin.clinic.SearchDocActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.speechrecognizer.ScrollSpeechRecognizerEditText;

public class CreatePeerConsultActivity extends AbsCreateServiceActivity implements View.OnClickListener {
    /**
     * Collects the picked images, whose paths are sent with the new room. It also receives every
     * activity result that is not a doctor pick.
     */
    private ImagePickerHelper attachmentManager;
    protected View commitButton;
    protected EditText doctorNameInput;
    protected EditText hospitalNameInput;
    private LoadingDialog loadingDialog;
    private TextView nameIconView;
    /**
     * Holds the preliminary diagnosis, which submit requires.
     */
    protected ScrollSpeechRecognizerEditText titleInput;
    /**
     * Holds the condition summary, which submit requires.
     */
    protected ScrollSpeechRecognizerEditText descInput;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_create_peer_consult);
        this.loadingDialog = LoadingDialog.create(this.mActivity);
        initTitleBar();
        // initViews must run before the name fields are filled below, because it looks up the
        // inputs.
        initViews();
        String stringExtra = getIntent().getStringExtra("accountId");
        // A cached detail is used when present. Otherwise loadDoctorInfo fetches it, and that does
        // nothing for an empty id, so the form then opens blank.
        DocDetailInfo docDetailInfoFromLocal = BusinessLogic.getDocDetailInfoFromLocal(stringExtra);
        if (docDetailInfoFromLocal == null) {
            loadDoctorInfo(stringExtra);
            return;
        }
        this.hospitalNameInput.setText(docDetailInfoFromLocal.getHospitalNameForDoc());
        this.doctorNameInput.setText(docDetailInfoFromLocal.getName());
    }

    private void loadDoctorInfo(String str) {
        // An empty id skips the request and leaves the fields and the intent as they are.
        if (!TextUtils.isEmpty(str)) {
            BusinessLogic.fetchDocDetailInfo(str, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    handleDocDetail((DocDetailInfo) obj);
                }

                public void handleDocDetail(DocDetailInfo docDetailInfo) {
                    if (docDetailInfo != null) {
                        // Picking one's own account leaves the fields and the intent untouched and
                        // only shows a toast saying the user cannot consult themselves.
                        if (!docDetailInfo.getBasicInfo().getAccountId().equals(SessionStore.getAccountId(mActivity))) {
                            hospitalNameInput.setText(docDetailInfo.getHospitalNameForDoc());
                            doctorNameInput.setText(docDetailInfo.getName());
                            Intent intent = new Intent();
                            intent.putExtra("accountId", docDetailInfo.getBasicInfo().getAccountId());
                            // The new intent carries only accountId, so submitConsult now targets
                            // this doctor. Any other extras of the launching intent are dropped.
                            setIntent(intent);
                            return;
                        }
                        ToastUtils.showBottom(getApplicationContext(), "不能选择自己作为咨询对象");
                    }
                }

                @Override
                public void onFail(int i, String str) {
                    ToastUtils.showBottom(mActivity, "" + str);
                    // On failure the fields are cleared and the intent is emptied, so a later
                    // submit stops at the missing-accountId check.
                    hospitalNameInput.setText("");
                    doctorNameInput.setText("");
                    Intent intent = new Intent();
                    setIntent(intent);
                }
            });
        }
    }

    protected void initViews() {
        this.attachmentManager = new ImagePickerHelper(this.mActivity);
        this.hospitalNameInput = (EditText) findViewById(R.id.activity_create_peer_consult_hospital_name);
        this.doctorNameInput = (EditText) findViewById(R.id.activity_create_peer_consult_doctor_name);
        this.commitButton = findViewById(R.id.activity_create_peer_consult_commit);
        this.commitButton.setOnClickListener(this);
        this.titleInput = (ScrollSpeechRecognizerEditText) findViewById(R.id.activity_create_peer_consult_title);
        this.descInput = (ScrollSpeechRecognizerEditText) findViewById(R.id.activity_create_peer_consult_desc);
        this.nameIconView = (TextView) findViewById(R.id.activity_create_peer_consult_name_icon);
        this.nameIconView.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("创建咨询");
        // Back-button clicks go to onClick, which sends them through onBackPressed and its discard
        // check.
        titleBar.setBackButtonOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.activity_create_peer_consult_commit) {
            submitConsult();
        } else if (id == R.id.view_title_bar_left_btn_layout) {
            onBackPressed();
        } else if (id == R.id.activity_create_peer_consult_name_icon) {
            Intent intent = new Intent(this.mActivity, SearchDocActivity.class);
            intent.putExtra("is_from_create_down_trace_peer_consult", true);
            // Request code 304 ties the pick to onActivityResult, which then loads the selected
            // doctor.
            this.mActivity.startActivityForResult(intent, 304);
        }
    }

    protected void submitConsult() {
        // Checks run in order: doctor name, diagnosis, description, then the account id held in
        // the intent, then that this id is not the user's own. The first check that fails shows
        // its toast and stops the submit.
        if (TextUtils.isEmpty(this.doctorNameInput.getText().toString())) {
            ToastUtils.showBottom(getApplicationContext(), "请填写医生信息");
            return;
        }
        if (TextUtils.isEmpty((CharSequence) this.titleInput.getText())) {
            ToastUtils.showBottom(getApplicationContext(), "请填写初步诊断内容");
            return;
        } else if (TextUtils.isEmpty((CharSequence) this.descInput.getText())) {
            ToastUtils.showBottom(getApplicationContext(), "请填写病情简介内容");
            return;
        } else {
            // A doctor name typed by hand is not enough. With no accountId in the intent, for
            // example after a failed lookup, the same fill-in-doctor toast appears.
            String stringExtra = getIntent().getStringExtra("accountId");
            if (TextUtils.isEmpty(stringExtra)) {
                ToastUtils.showBottom(getApplicationContext(), "请填写医生信息");
                return;
            } else if (stringExtra.equals(SessionStore.getAccountId(this.mActivity))) {
                ToastUtils.showBottom(getApplicationContext(), "不能选择自己作为咨询对象");
                return;
            } else {
                this.loadingDialog.setMessage("请稍候...");
                // Both callbacks dismiss the loading dialog, so it stays up only for the request.
                this.loadingDialog.show();
                BusinessLogic.createChatRoom(stringExtra, this.titleInput.getText().toString(), this.descInput.getText().toString(), this.attachmentManager.getImagePaths(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleChatRoom((ChatRoom) obj);
                    }

                    public void handleChatRoom(ChatRoom chatRoom) {
                        loadingDialog.dismiss();
                        // The new room's session id opens its chat window through the base class.
                        startChatWindow(chatRoom.getSessionId());
                    }

                    @Override
                    public void onFail(int i, String str) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "" + str);
                    }
                });
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only request 304 with RESULT_OK (-1) and data counts as a doctor pick. A pick without a
        // UserInfo under selected_contact is ignored.
        if (i == 304 && i2 == -1 && intent != null) {
            UserInfo userInfo = (UserInfo) intent.getSerializableExtra("selected_contact");
            if (userInfo != null) {
                loadDoctorInfo(userInfo.getAccountId());
                return;
            }
            return;
        }
        // Every other result, including a cancelled doctor pick, goes to the image picker helper,
        // which is null only before initViews.
        ImagePickerHelper imagePickerHelper = this.attachmentManager;
        if (imagePickerHelper != null) {
            imagePickerHelper.handleActivityResult(i, i2, intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedInput()) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean hasUnsavedInput() {
        // Any of five sources counts: both names, both texts and the attachments. Names prefilled
        // from the launching doctor are enough on their own to bring up the discard prompt.
        return !TextUtils.isEmpty(this.hospitalNameInput.getText()) || !TextUtils.isEmpty(this.doctorNameInput.getText()) || !TextUtils.isEmpty(this.titleInput.getText()) || !TextUtils.isEmpty(this.descInput.getText()) || !this.attachmentManager.getImagePaths().isEmpty();
    }

    protected void showDiscardDialog() {
        CustomAlertDialog.showConfirmDialog(this.mActivity, getResources().getString(R.string.alert_text), "是否放弃本次咨询?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming hides the keyboard and finishes without saving. The cancel listener
                // does nothing.
                CommonUtils.hideKeyboard(view);
                mActivity.finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
