/*
 * Watches a phone-number EditText and, once it holds eleven digits, looks the account up remotely.
 * It reports the result through overridable hooks and an optional listener. Each edit clears the
 * field's tag, calls resetState and notifies the listener before any lookup starts. lookupAccount
 * rejects the signed-in user's own account, fetches by type, and may retry once as the other type
 * depending on switchEnabled and retryOnFailure. It ends in onAccountFound or onLookupFailed, and
 * those hooks record accountId and the field tag that hasValidTag and isTagEmptyOrValid later
 * check.
 */
package com.oblerio.yixin.chat.trace;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.RawUserInfo;

public abstract class AccountInputBase {

    protected Activity activity;
    /**
     * Id from the last successful lookup; it is emptied on failure and after a not-registered tip.
     */
    private String accountId;
    protected LoadingDialog progressDialog;
    protected AccountInputListener listener;
    protected AccountTextWatcher watcher;
    private boolean switchEnabled = false;
    /**
     * With switchEnabled, this makes a failed doctor lookup retry as a user and sends a found
     * doctor to onTypeMismatch.
     */
    private boolean retryOnFailure;

    public AccountInputBase(Activity activity) {
        this(activity, null);
    }

    public AccountInputBase(Activity activity, AccountInputListener listener) {
        this.activity = activity;
        // getRoleName runs during construction, so overrides must not rely on subclass fields.
        progressDialog = LoadingDialog.create(activity,"正在校验" + getRoleName() + "账号信息...");
        this.listener = listener;
    }

    public void bindInputWatcher(EditText input) {
        // Only the first call creates the watcher, so it keeps the first EditText even if later
        // calls attach it to other fields.
        if (watcher == null) {
            watcher = new AccountTextWatcher(input);
        }
        input.addTextChangedListener(watcher);
    }

    public String getInputText() {
        // Requires bindInputWatcher to have run first; watcher is null until then.
        return watcher.editText.getText().toString();
    }

    protected abstract String getRoleName();

    protected abstract String getRolePrefix();

    protected boolean isValidMobile(String text) {
        // Needs exactly eleven digits: "13812345678" starts a lookup, but a masked "138****5678"
        // does not.
        return !TextUtils.isEmpty(text) && text.length() == 11 &&
                CommonUtils.isDigitsOnly(text);
    }

    /**
     * Each path that ends without a retry dismisses progressDialog, and a retry keeps it showing.
     * The type is sent as its ordinal.
     */
    protected void lookupAccount(EditText input, final AccountType type) {
        final String accountName = input.getText().toString();
        // 获取账号信息
        final String selfAccount = SessionStore.getNameWithoutPrefix(activity);
        // Rejects the user's own name locally, before any request is made.
        if (!TextUtils.isEmpty(selfAccount) && selfAccount.equals(accountName)) {
            progressDialog.dismiss();
            if (isAddingDisabled()) {
                ToastUtils.showBottom(activity,"您若是主治医生无需再添加");
            } else {
                showSelfSelectError();
            }
            return;
        }
        BusinessLogic.fetchRawUserInfo(accountName, String.valueOf(type.ordinal()), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleAccount((RawUserInfo) result);
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {
                // With retryOnFailure and switchEnabled, a DOCTOR failure retries as USER and a
                // USER failure is final. Otherwise a USER failure with errorCode 0 and
                // switchEnabled retries as DOCTOR, and everything else goes to onLookupFailed.
                if (retryOnFailure && type == AccountType.DOCTOR && isSwitchEnabled()) {
                    lookupAccount(input, AccountType.USER);
                } else if (retryOnFailure && type == AccountType.USER && isSwitchEnabled()) {
                    progressDialog.dismiss();
                    onLookupFailed(errorCode, errorDesc);
                } else if (errorCode == 0 && isSwitchEnabled() && type == AccountType.USER) {
                    lookupAccount(input, AccountType.DOCTOR);
                } else {
                    progressDialog.dismiss();
                    onLookupFailed(errorCode, errorDesc);
                }
            }

            public void handleAccount(RawUserInfo info) {
                progressDialog.dismiss();
                // isSelfAccount shows its own toast; returning here leaves accountId and the tag
                // as they were.
                if (isSelfAccount(info.getAccountId())) {
                    return;
                }
                if (retryOnFailure && type == AccountType.DOCTOR && isSwitchEnabled()) {
                    onTypeMismatch();
                } else {
                    // onAccountFound implementations may overwrite this tag.
                    accountId = info.getAccountId();
                    input.setTag(accountName);
                    onAccountFound(info);
                }
            }
        });
    }

    public void onTypeMismatch() {
    }

    protected void showSelfSelectError() {
        ToastUtils.showBottom(activity,"不能选择自己作为" + getRolePrefix() + getRoleName());
    }

    protected AccountType getAccountType() {
        return AccountType.USER;
    }

    protected void onAccountFound(RawUserInfo info) {
        bindAccount(info);
    }

    protected void onLookupFailed(int code, String msg) {
        accountId = "";
    }

    protected void bindAccount(RawUserInfo info) {
        resetInputFocus();
        accountId = info.getAccountId();
        if (TextUtils.isEmpty(info.getMobile())) {
            ToastUtils.showBottom(activity,"未关联手机号，请先完善信息");
        } else if (info.getMobile().contains("****")){
            // setText must come before setTag, because setText fires onTextChanged, which clears
            // the tag.
            watcher.editText.setText(maskMobile(info.getMobile()));
            watcher.editText.setTag("12345678901");
        } else {
            watcher.editText.setText(maskMobile(info.getMobile()));
            watcher.editText.setTag(info.getMobile());
        }
    }

    /**
     * setFocusableInTouchMode(true) makes the field focusable again, so focus is dropped while a
     * later tap can still focus it.
     */
    public void resetInputFocus() {
        if (watcher.editText != null) {
            watcher.editText.setFocusable(false);
            watcher.editText.setFocusableInTouchMode(true);
            watcher.editText.clearFocus();
        }
    }

    protected void showNotRegistered(TextView tag) {
        tag.setVisibility(View.VISIBLE);
        tag.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable
                (R.drawable.ic_doctor_consultationfollowup_create_accountinexistence), null, null, null);
        tag.setTextColor(activity.getResources().getColor(R.color.clinic_msg_title));
        if (listener != null) {
            listener.onNotRegistered(accountId);
        }
        // Cleared after notifying, so the listener still receives the previous id.
        accountId = "";
    }

    /**
     * Ends with the tag view hidden and passes the accountId field to the listener.
     */
    protected void showRegistered(TextView tag, String account) {
        tag.setVisibility(View.VISIBLE);
        tag.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable
                .ic_doctor_consultationfollowup_create_accountright), null, null,
                null);
        tag.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRegistered(accountId);
        }
    }

    /**
     * Keeps the three leading characters and everything from index 7, so "13812345678" becomes
     * "138****5678". Seven characters or fewer come back unchanged, and null or empty gives "".
     */
    protected String maskMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return "";
        }
        if (mobile.length() > 7) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return mobile;
    }

    public boolean hasValidTag() {
        String account = (String) watcher.editText.getTag();
        return !TextUtils.isEmpty(account) &&
                (CommonUtils.isValidPhoneNumber(account) || CommonUtils.isValidEmail(account));
    }

    /**
     * Unlike hasValidTag, an empty or null tag counts as acceptable here.
     */
    public boolean isTagEmptyOrValid() {
        String account = (String) watcher.editText.getTag();
        if (TextUtils.isEmpty(account)) {
            return true;
        }
        return CommonUtils.isValidPhoneNumber(account) || CommonUtils.isValidEmail(account);
    }

    protected boolean isSelfAccount(String userId) {
        boolean self = userId != null && userId.equals(SessionStore.getAccountId(activity));
        if (self) {
            ToastUtils.showBottom(activity,getSelfErrorMessage());
        }
        return self;
    }

    protected abstract String getSelfErrorMessage();

    protected abstract int getIconResId();

    protected abstract String getSearchLabel();

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isSwitchEnabled() {
        return switchEnabled;
    }

    public void setSwitchEnabled(boolean switchEnabled) {
        this.switchEnabled = switchEnabled;
    }

    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure = retryOnFailure;
    }

    /**
     * Runs on every edit, before the listener and any lookup; subclasses clear result views here.
     */
    protected void resetState() {

    }

    /**
     * When true, typing the signed-in account shows a fixed message instead of calling
     * showSelfSelectError.
     */
    protected boolean isAddingDisabled() {
        return false;
    }

    public interface AccountInputListener {

        void onInputChanged(View view, String account);

        void onRegistered(String account);

        void onNotRegistered(String account);
    }

    public class AccountTextWatcher implements TextWatcher {

        public EditText editText;

        public AccountTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editText.setTextColor(activity.getResources().getColor(R.color.text_black));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 重置
            editText.setTag(null);
            resetState();
            if (listener != null) {
                listener.onInputChanged(editText, editText.getText().toString());
            }
            // Programmatic setText calls, such as the one in bindAccount, also pass through here,
            // so only all-digit text restarts a lookup.
            if (isValidMobile(editText.getText().toString())) {
                progressDialog.show();
                lookupAccount(editText, getAccountType());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
