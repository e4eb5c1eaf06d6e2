/*
 * Doctor settings screen built on SettingCommonActivity: onCreate sets the doctor layout and
 * title, then calls initViews, whose override runs the shared setup before binding the doctor-only
 * rows. The activity itself is the click listener for every doctor row and routes by view id
 * either to a new screen or to an inherited helper for update checking, logout and account
 * switching. The switch-role row is shown only when hasDualAccount reports both account flags set,
 * and the logoff row shows a warning followed by a notice dialog. It also registers a
 * FinishActivityHelper.
 */
package com.oblerio.yixin.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.FinishActivityHelper;
import com.oblerio.yixin.core.component.SettingItem;

public class SettingDocActivity extends SettingCommonActivity implements View.OnClickListener {

    private SettingItem docProtocolItem;
    private SettingItem changePwdItem;
    private SettingItem aboutItem;
    private SettingItem logoffItem;

    private TextView quitText;

    private RelativeLayout checkUpdateLayout;

    private LinearLayout switchRoleLayout;
    private TextView switchRoleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since both the base and this override look up
        // their views in it.
        setContentView(R.layout.activity_doc_setting);

        setupTitleBar();
        initViews();

        new FinishActivityHelper(mActivity).register();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("设置");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void initViews(){
        // Base setup runs first so the shared rows and loadingDialog exist before the doctor rows
        // are bound.
        super.initViews();

        docProtocolItem = findViewById(R.id.doc_protocol_item);
        changePwdItem = findViewById(R.id.changepwd_item);
        aboutItem = findViewById(R.id.about_yuge_item);
        quitText = findViewById(R.id.tv_quit_yuge);
        checkUpdateLayout = findViewById(R.id.rl_check_update);
        switchRoleLayout = findViewById(R.id.ll_switch_role_view);
        switchRoleText = findViewById(R.id.tv_switch_role);
        logoffItem = findViewById(R.id.logoff_item);

        docProtocolItem.setLeftText(R.string.doc_protocol);
        changePwdItem.setLeftText(R.string.change_pwd);
        aboutItem.setLeftText(R.string.about_yuge);
        logoffItem.setLeftText("注销账号");

        docProtocolItem.setRightArrow(true);
        changePwdItem.setRightArrow(true);
        aboutItem.setRightArrow(true);
        logoffItem.setRightArrow(true);

        // Three rows attach through setLayoutOnClickListener while logoffItem uses
        // setOnClickListener; onClick routes by the clicked view's id, which is matched against
        // these ids.
        docProtocolItem.setLayoutOnClickListener(this);
        changePwdItem.setLayoutOnClickListener(this);
        aboutItem.setLayoutOnClickListener(this);
        quitText.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        switchRoleLayout.setOnClickListener(this);
        logoffItem.setOnClickListener(this);

        updateSwitchRoleVisibility();
    }

    @Override
    public void onClick(View v) {
        // Rows that open a screen set intent and start it after the switch; action rows leave it
        // null and call an inherited helper instead.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.doc_protocol_item:
                intent = new Intent(this, DoctorProtocolActivity.class);
                break;
            case R.id.changepwd_item:
                intent = new Intent(this, ChangePwdActivity.class);
                break;
            case R.id.about_yuge_item:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.rl_check_update:
                checkUpdate();
                break;
            case R.id.tv_quit_yuge:
                showLogoutDialog();
                break;
            case R.id.ll_switch_role_view:
                confirmSwitchAccount();
                break;
            case R.id.logoff_item:
                showLogoffConfirm();
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int type, String data) {
        super.onActionArrived(type, data);
    }

    private void updateSwitchRoleVisibility(){
        // The stored account status is read only during initViews, so the row is not re-evaluated
        // while the screen stays open.
        if(hasDualAccount()){
            switchRoleLayout.setVisibility(View.VISIBLE);
            switchRoleText.setText("切换为普通用户账号");
        }else{
            switchRoleLayout.setVisibility(View.GONE);
        }
    }

    private void showLogoffConfirm(){
        CustomAlertDialog.showStringConfirmDialog(
                mActivity,
                getResources().getString(R.string.alert_text),
                "注意：您即将进行账号注销操作，注销后您账号下的所有记录都将删除，后续都将无法查看，请谨慎操作",
                "注销账号",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming closes the warning and only shows a submitted-for-review
                        // message; nothing else is called from this handler.
                        CustomAlertDialog.dismissAll();
                        CustomAlertDialog.showStringMessageDialog(
                                mActivity,
                                getResources().getString(R.string.alert_text),
                                "您的账号注销申请已经提交成功，我们将对此进行人工审核，在15个工作日内完成核查和处理。",
                                "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CustomAlertDialog.dismissAll();
                                    }
                                }
                        );
                    }
                },
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }
}
