/*
 * Binds the doctor picker layout to the account lookup of AccountInputBase, with lookups starting
 * as DOCTOR. A doctor can arrive three ways: typed into the mobile field, picked through
 * SearchDocActivity and handed to onContactSelected, or named in the launching intent. The last
 * two call loadDoctorInfo, which fetches by id. Results fill the name field, the tips view and the
 * mobile field's tag, which validateInput then checks. resetState clears the name and tips on each
 * edit, so these views are filled only after any setText on the mobile field.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.SearchDocActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.UserInfo;

public abstract class DoctorAccountInput extends AccountInputBase implements View.OnClickListener {

    private View rootView;
    private EditText mobileInput;
    private TextView doctorNameView;
    private TextView tipsView;
    private View searchButton;

    public DoctorAccountInput(Activity activity, View rootView, AccountInputListener listener) {
        super(activity, listener);
        this.rootView = rootView;
        // initViews must run before the intent check, because loadDoctorInfo writes to the views
        // it finds.
        initViews();
        // 启动参数中带有医生账号时直接加载该医生信息
        if (activity.getIntent() != null) {
            String intentId = activity.getIntent().getStringExtra("accountId");
            int intentType = activity.getIntent().getIntExtra("accountType", -1);
            // Only a non-empty id whose type equals the DOCTOR ordinal is loaded, and only when
            // adding is allowed. A missing type reads as -1 and is skipped.
            if (!TextUtils.isEmpty(intentId) && intentType == AccountType.DOCTOR.ordinal() && !isAddingDisabled()) {
                loadDoctorInfo(intentId);
            }
        }
    }

    private View findRootChild(int id) {
        return rootView.findViewById(id);
    }

    private void initViews() {
        mobileInput = (EditText) findRootChild(R.id.activity_create_down_trace_name_et);
        tipsView = (TextView) findRootChild(R.id.activity_create_down_trace_name_tips);
        doctorNameView = (TextView) findRootChild(R.id.activity_create_down_trace_doctor_name);
        mobileInput.setHint(getMobileHint());
        doctorNameView.setHint(getNameHint());
        initSearchButton();
        // Attaching the watcher here makes mobileInput the field that getInputText and the tag
        // checks read.
        bindInputWatcher(mobileInput);
    }

    private void initSearchButton() {
        searchButton = findRootChild(R.id.create_down_trace_doctor_search);
        searchButton.setOnClickListener(this);
        ((ImageView) searchButton.findViewById(R.id.create_down_trace_doctor_search_iv))
                .setImageResource(getIconResId());
        ((TextView) searchButton.findViewById(R.id.create_down_trace_doctor_search_tv))
                .setText(getSearchLabel());
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.create_down_trace_doctor_search:
                Intent intent = new Intent(activity, SearchDocActivity.class);
                // Starts the search screen for a result with request code 101, passing this root
                // view's id.
                intent.putExtra("is_from_create_down_trace_peer_consult", true);
                if (rootView != null) {
                    intent.putExtra("select_contact_root_view_id", rootView.getId());
                }
                activity.startActivityForResult(intent, 101);
                break;
        }
    }

    /**
     * Reads a UserInfo from the "selected_contact" extra. A null extra does nothing, and the
     * signed-in account is rejected.
     */
    public void onContactSelected(Intent data) {
        UserInfo contact = (UserInfo) data.getSerializableExtra("selected_contact");
        if (contact != null) {
            if (isSelfAccount(contact.getAccountId())) {
                ToastUtils.showBottom(activity,getSelfErrorMessage());
                return;
            }
            doctorNameView.setText(contact.getAccountName());
            loadDoctorInfo(contact.getAccountId());
        }
    }

    /**
     * hasGuardian accepts an empty tag; otherwise a valid phone or email tag is required.
     * allowEmpty then skips the name check. For example, hasGuardian false with no tag fails,
     * while hasGuardian true with no tag and allowEmpty true passes.
     */
    public boolean validateInput(boolean showTip, boolean hasGuardian, boolean allowEmpty) {
        if (hasGuardian) {
            if (!super.isTagEmptyOrValid()) {
                if (showTip) {
                    ToastUtils.showBottom(activity,"请填写正确的医生手机号");
                }
                return false;
            }
        } else if (!super.hasValidTag()) {
            if (showTip) {
                ToastUtils.showBottom(activity,"请填写正确的医生手机号");
            }
            return false;
        }
        if (allowEmpty) {
            return true;
        }
        if (TextUtils.isEmpty(doctorNameView.getText())) {
            if (showTip) {
                ToastUtils.showBottom(activity,"请填写正确的姓名");
            }
            return false;
        }
        return true;
    }

    @Override
    protected String getRoleName() {
        return "医生";
    }

    @Override
    protected AccountType getAccountType() {
        return AccountType.DOCTOR;
    }

    protected void loadDoctorInfo(String accountId) {
        // Skips the request when the activity is finishing, so no dialog is shown on a closing
        // screen.
        if (activity.isFinishing()) {
            return;
        }
        progressDialog.setMessage("正在获取" + getRolePrefix() + "医生账号信息...");
        progressDialog.show();
        BusinessLogic.fetchRawUserInfoById(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAccount((RawUserInfo) result);
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {
                progressDialog.dismiss();
                // The asterisks are not digits, so this setText triggers the watcher's reset but
                // no new lookup.
                mobileInput.setText("***********");
            }

            public void handleAccount(RawUserInfo info) {
                progressDialog.dismiss();
                if (info == null) {
                    return;
                }
                // A mobile starting with "delete" marks a removed account. The deleted message is
                // set after onLookupFailed because that call writes its own tip text.
                if (!TextUtils.isEmpty(info.getMobile()) && info.getMobile().startsWith("delete")) {
                    onLookupFailed(-1, "");
                    tipsView.setText("该医生帐号已经删除");
                } else {
                    bindAccount(info);
                    // Set after bindAccount, whose setText triggers resetState and would otherwise
                    // clear the name.
                    doctorNameView.setText(info.getAccountName());
                    showRegistered(tipsView, info.getAccountId());
                }
            }
        });
    }

    @Override
    protected void onAccountFound(RawUserInfo info) {
        super.onAccountFound(info);
        if (info != null) {
            // Replaces the tag bindAccount set with the raw mobile, or with the email when no
            // mobile exists, so email-only accounts still leave a tag to validate.
            mobileInput.setTag(TextUtils.isEmpty(info.getMobile()) ? info.getEmail() : info.getMobile());
            doctorNameView.setText(info.getAccountName());
            showRegistered(tipsView, info.getAccountId());
        }
    }

    @Override
    protected void onLookupFailed(int code, String msg) {
        super.onLookupFailed(code, msg);
        showNotRegistered(tipsView);
        tipsView.setText("非云杉认证医生，请重新填写");
        doctorNameView.setText("");
        mobileInput.setTag(null);
    }

    @Override
    protected void resetState() {
        super.resetState();
        tipsView.setVisibility(View.GONE);
        doctorNameView.setText("");
    }

    /**
     * The final setText("") also runs the watcher, which clears the tag again and reports empty
     * input to the listener without starting a lookup.
     */
    public void reset() {
        setAccountId("");
        doctorNameView.setText("");
        mobileInput.setTag(null);
        tipsView.setVisibility(View.GONE);
        mobileInput.setText("");
    }

    public void setVisibility(int visibility) {
        if (rootView == null) {
            return;
        }
        rootView.setVisibility(visibility);
        // Only GONE resets the fields; VISIBLE and INVISIBLE keep them.
        if (visibility == View.GONE) {
            reset();
        }
    }

    @Override
    protected String getSelfErrorMessage() {
        return "不能选择自己作为" + getRolePrefix() + "医生";
    }

    private String getNameHint() {
        return getRolePrefix() + "医生姓名";
    }

    private String getMobileHint() {
        return getRolePrefix() + "医生手机号码";
    }

}
