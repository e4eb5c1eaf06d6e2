/*
 * Controller over password views that must already exist in the activity's content view under
 * fixed ids; it is not a view itself. Focus and text listeners show requirement hints and a state
 * icon while the user types. getValidatedPassword repeats the check and, if the confirm row is
 * shown, compares both entries. A true result from CommonUtils.validatePassword is treated as a
 * failure throughout. hasError is set true by showPasswordValid and false by showPasswordError,
 * and getValidatedPassword requires it to be true.
 */
package com.oblerio.yixin.common.component;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;

/**
 * @Description: 新密码编辑框：符合输入要求的公共密码输入框
 */
public class NewPasswordEditText {

    private ImageView lineView;

    private EditText passwordEdit;

    private ImageView passwordStateIcon;

    private RelativeLayout confirmLayout;

    private EditText confirmEdit;

    private View errorLayout;

    private TextView errorTips;

    private boolean hasError = false;

    private Activity activity;

    private PasswordEditTextType type;

    public enum PasswordEditTextType {

        CHANGE_PWD,

        REGISTER_PWD;
    }

    /**
     * The activity must have set a layout containing all the ids used in initViews before
     * construction, since the views are looked up immediately.
     */
    public NewPasswordEditText(Activity activity, PasswordEditTextType type) {
        this.activity = activity;
        this.type = type;
        initViews();
    }

    private View findView(int resId) {
        return activity.findViewById(resId);
    }

    private void initViews() {
        lineView = (ImageView) findView(R.id.iv_line_1);
        passwordEdit = (EditText) findView(R.id.et_password);
        passwordStateIcon = (ImageView) findView(R.id.iv_password_state);
        confirmLayout = (RelativeLayout) findView(R.id.rl_confirm_new_password);
        confirmEdit = (EditText) findView(R.id.et_password_again);
        errorLayout = findView(R.id.ll_password_error);
        errorTips = (TextView) findView(R.id.tv_password_error_tips);

        // Register mode hides the confirm row, which also turns off the match check in
        // getValidatedPassword.
        if (type == PasswordEditTextType.REGISTER_PWD) {
            passwordEdit.setHint("密码");
            adjustLineLayout();
            confirmLayout.setVisibility(View.GONE);
        }

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus on an empty field shows the requirement hint. Losing focus on a
                // non-empty field runs the full check against the saved account.
                if (hasFocus) {
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorTips.setText("密码须由8位以上数字和字母组合而成");
                    }
                } else {
                    if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                        return;
                    }

                    if (CommonUtils.validatePassword(activity,
                            passwordEdit.getText().toString(),
                            SessionStore.getSavedAccount(activity), true)) {
                        showPasswordError();
                    } else {
                        showPasswordValid();
                    }
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only clearing the field acts here: the hint returns and the state icon is
                // removed. Other edits wait for focus loss.
                if (!TextUtils.isEmpty(s.toString())) {
                    return;
                }

                errorLayout.setVisibility(View.VISIBLE);
                errorTips.setText("密码须由8位以上数字和字母组合而成");
                passwordStateIcon.setImageDrawable(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stretches the divider to full width at 0.5 dp tall with no left margin.
     */
    private void adjustLineLayout() {
        LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(activity, 0.5f));
        iLP.setMargins(DensityUtils.dp2px(activity, 0f), 0, 0, 0);
        lineView.setLayoutParams(iLP);
    }

    private void showPasswordError() {
        hasError = false;
        String tips;
        // An empty message hides the error row, but the icon still shows the unsafe state.
        tips = CommonUtils.getPasswordErrorMessage(passwordEdit.getText().toString(),
                SessionStore.getSavedAccount(activity));
        if (!TextUtils.isEmpty(tips)) {
            errorLayout.setVisibility(View.VISIBLE);
            errorTips.setText(tips);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
        passwordStateIcon.setImageResource(R.drawable.ic_password_not_safe);
    }

    private void showPasswordValid() {
        hasError = true;
        errorLayout.setVisibility(View.GONE);
        passwordStateIcon.setImageResource(R.drawable.ic_checkbox_checked4);
    }

    /**
     * 输入验证，返回符合要求的密码
     * @return 符合要求的密码，不符合时为 null
     */
    public String getValidatedPassword() {
        // Checks run in order: empty field, rule check, flag, then the confirm row. The first
        // failure shows a toast or error and returns null.
        if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastUtils.showBottom(activity, "请输入密码");
            return null;
        }
        if (CommonUtils.validatePassword(activity, passwordEdit.getText().toString(),
                SessionStore.getSavedAccount(activity), true)) {
            showPasswordError();
            return null;
        } else {
            showPasswordValid();
        }
        if (!hasError) {
            ToastUtils.showBottom(activity, "输入的密码不合法");
            return null;
        }

        // The confirm row is visible only in CHANGE_PWD mode, so only that mode requires a
        // non-empty, matching second entry.
        if (confirmLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(confirmEdit.getText().toString())) {
                ToastUtils.showBottom(activity, "请输入新密码");
                return null;
            }
            if (!passwordEdit.getText().toString().equals(confirmEdit.getText().toString())) {
                ToastUtils.showBottom(activity, "两次输入的密码不一致");
                return null;
            }
        }
        return passwordEdit.getText().toString();
    }
}
