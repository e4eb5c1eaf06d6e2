/*
 * Builds the user settings screen with a left-aligned title bar and rows for personal info, coins,
 * applying as a doctor, password change, about, account deletion, logout, update check and role
 * switching. initViews binds each row, sets its label and arrow, and routes clicks to this
 * activity. onClick tells the rows apart by view id and opens an activity or runs a dialog or
 * action. The role-switch row is shown only when hasDualAccount() is true. Account deletion goes
 * through a confirm dialog and then BusinessLogic.logoutAccount; on success it finishes this
 * screen and sends the app back to login.
 */
package com.oblerio.yixin.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.login.PerfectDocInfoActivity;

import org.json.JSONObject;

public class SettingUserActivity extends SettingCommonActivity implements View.OnClickListener {

    private SettingItem userInfoItem;   //个人信息
    private SettingItem myCoinItem;     //我的币
    private SettingItem applyToDocItem; //申请成为医生
    private SettingItem changePwdItem;  //修改密码
    private SettingItem aboutItem;      //关于应用
    private TextView quitText; //退出登录
    private RelativeLayout checkUpdateLayout; //检查版本
    private LinearLayout switchRoleLayout; //支持同时拥有患者和医生账户时候，显示此选项
    private TextView      switchRoleText; //切换角色提示
    private SettingItem logoffItem;     //注销账号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        initTitleBar();
        // initViews must follow setContentView, because every findViewById inside it resolves
        // against this layout.
        initViews();

        new FinishActivityHelper(mActivity).register();
    }

    private void initTitleBar()
    {
        // The TitleBar is built against this activity and not kept in a field, so its title and
        // alignment are set only here.
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("设置");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void initViews() {
        // super.initViews runs before this class binds its own views.
        super.initViews();
        userInfoItem = (SettingItem) findViewById(R.id.userinfo_item);
        myCoinItem = (SettingItem) findViewById(R.id.my_yuge_coin_item);
        applyToDocItem = (SettingItem) findViewById(R.id.apply_to_doc_item);
        changePwdItem = (SettingItem) findViewById(R.id.changepwd_item);
        aboutItem = (SettingItem) findViewById(R.id.about_yuge_item);
        quitText = (TextView) findViewById(R.id.tv_quit_yuge);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.rl_check_update);
        switchRoleLayout = (LinearLayout) findViewById(R.id.ll_switch_role_view);
        switchRoleText = (TextView) findViewById(R.id.tv_switch_role);
        logoffItem = (SettingItem) findViewById(R.id.logoff_item);

        userInfoItem.setLeftText(R.string.user_info);
        myCoinItem.setLeftText(R.string.my_yuge_coin);
        applyToDocItem.setLeftText(R.string.apply_to_doc);
        changePwdItem.setLeftText(R.string.change_pwd);
        aboutItem.setLeftText(R.string.about_yuge);
        // This label is a literal string, while the other rows take theirs from string resources.
        logoffItem.setLeftText("注销账号");

        userInfoItem.setRightArrow(true);
        // The coin row has no arrow and gets no click listener below, so tapping it reaches no
        // case in onClick.
        myCoinItem.setRightArrow(false);
        applyToDocItem.setRightArrow(true);
        changePwdItem.setRightArrow(true);
        aboutItem.setRightArrow(true);
        logoffItem.setRightArrow(true);

        // Every listener is this activity; onClick separates the rows by the id of the clicked
        // view.
        userInfoItem.setLayoutOnClickListener(this);
        applyToDocItem.setLayoutOnClickListener(this);
        changePwdItem.setLayoutOnClickListener(this);
        aboutItem.setLayoutOnClickListener(this);
        quitText.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        switchRoleLayout.setOnClickListener(this);
        logoffItem.setOnClickListener(this);

        // Runs last, once switchRoleLayout and switchRoleText are bound, because it writes to
        // both.
        updateSwitchRoleView();
    }

    @Override
    public void onClick(View view) {

        // A click from a view whose id has no case falls through the switch and does nothing.
        switch (view.getId())
        {
            case R.id.userinfo_item:
                Intent intent = new Intent(SettingUserActivity.this, UserInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.apply_to_doc_item:
                Intent intent1 = new Intent(this, PerfectDocInfoActivity.class);
                intent1.putExtra("isRegisterByUser", true);
                startActivity(intent1);
                break;

            case R.id.changepwd_item:
                Intent intent2 = new Intent(SettingUserActivity.this, ChangePwdActivity.class);
                startActivity(intent2);
                break;

            case R.id.about_yuge_item:
                Intent intent3 = new Intent(SettingUserActivity.this, AboutActivity.class);
                startActivity(intent3);
                break;

            // Logout, update check and role switching call inherited helpers rather than opening
            // an activity from here.
            case R.id.tv_quit_yuge:
                showLogoutDialog();
                break;

            case R.id.rl_check_update:
                checkUpdate();
                break;

            case R.id.ll_switch_role_view:
                confirmSwitchAccount();
                break;

            case R.id.logoff_item:
                showLogoffDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; this class adds no cleanup of its own.
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int subEvent, String errorMsg) {
        super.onActionArrived(subEvent, errorMsg);
    }

    //是否有双账号(同时拥有医生和用户)
    private void updateSwitchRoleView()
    {
        // GONE rather than INVISIBLE, so the row takes no space in the layout when only one
        // account type exists.
        if (hasDualAccount()) {
            switchRoleLayout.setVisibility(View.VISIBLE);
            // The prompt text is fixed, so this screen always offers the switch to the doctor
            // account.
            switchRoleText.setText("切换为医生账号");
        }
        else {
            switchRoleLayout.setVisibility(View.GONE);
        }
    }

    //注销账号
    private void showLogoffDialog(){
        // The title comes from a resource; the body warns that deletion removes every record under
        // the account and that they cannot be viewed afterwards.
        String alertText = this.getResources().getString(R.string.alert_text);
        CustomAlertDialog.showStringConfirmDialog(mActivity, alertText, "注意：您即将进行账号注销操作，注销后您账号下的所有记录都将删除，后续都将无法查看，请谨慎操作","注销账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request starts and dismissed in both callbacks, so it never
                // outlives the request.
                loadingDialog.show();

                BusinessLogic.logoutAccount(new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        loadingDialog.dismiss();
                        // finish comes before logoutAppAndRelogin, so this screen is already
                        // closing when the app returns to login.
                        mActivity.finish();
                        ActivityUtils.logoutAppAndRelogin(mActivity);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        loadingDialog.dismiss();
                        // A null or empty error message falls back to a fixed ask-to-retry-later
                        // text.
                        String msg = TextUtils.isEmpty(errorMsg) ? "注销失败，请稍后再试" : errorMsg;
                        ToastUtils.showBottom(mActivity, msg);
                    }
                });
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

}
