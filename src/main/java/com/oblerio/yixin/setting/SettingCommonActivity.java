/*
 * Base for settings screens: it wires the shared setting rows and supplies update checking,
 * logout, account-switch and dual-account helpers that subclasses call from their own click
 * handlers. A subclass must set a layout holding every referenced view id before calling
 * initViews, which creates the loading dialog, sets the update badge from CoreDataPref and
 * configures the contact, theme, policy, collection and notify rows. Logout and account switch
 * both ask BusinessLogic for pending offline-signed records first, and change the dialog text or
 * add a confirmation step when any exist. onActivityResult relays the theme screen's result (code
 * 137) and handles the install retry for request code 404.
 */
package com.oblerio.yixin.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.AppUpdateHandler;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.pref.CommonPreferences;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.update.AppUpdateChecker;
import com.oblerio.yixin.core.update.UpdateListener;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.OfflineSigned;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.List;
import java.util.Map;

public class SettingCommonActivity extends ActivityBase {

    /**
     * Created in initViews and shown by yesListener, so initViews must have run before a logout is
     * confirmed.
     */
    protected LoadingDialog loadingDialog = null;
    private AppUpdateChecker updateChecker;
    /**
     * Created lazily together with updateChecker in checkUpdate; it stays null until the first
     * check, a case onActivityResult logs for request 404.
     */
    AppUpdateHandler updateHandler = null;

    protected TextView updateTip;
    /**
     * Created on first use in showOfflineDialog and then reused, so repeated taps do not stack
     * dialogs.
     */
    private VerifyCodeDialog offlineDataDialog;

    protected void initViews(){
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        updateTip = (TextView) findViewById(R.id.tv_has_new_update);
        // The badge starts from the locally stored new-version flag; checkUpdate later overwrites
        // it with each checked result.
        setUpdateTipVisible(CoreDataPref.getInstance(mActivity).hasNewAppVersion());

        // 联系我们
        setupContactUsItem();

        // 主题字体
        setupThemeItem();

        // 各种协议
        setupPolicyItems();

        // 各种清单
        setupCollectionItems();

        // 推送设置
        setupNotifyItem();
    }

    protected void setupContactUsItem(){
        SettingItem contactUsItem = (SettingItem) findViewById(R.id.contact_us);
        contactUsItem.setLeftText("联系我们");
        contactUsItem.setRightArrow(true);
        contactUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoContactUsActivity(mActivity);
            }
        });
    }

    protected void setupThemeItem(){
        SettingItem themeItem = (SettingItem) findViewById(R.id.setting_theme);
        themeItem.setLeftText("字体大小");
        themeItem.setRightArrow(true);
        themeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ThemeSettingActivity.class);
                // Request code 137 is matched in onActivityResult, which finishes this screen with
                // the theme screen's result when it returns RESULT_OK.
                startActivityForResult(intent, 137);
            }
        });
    }

    protected void setupNotifyItem() {
        SettingItem notifyItem = (SettingItem) findViewById(R.id.notify_setting);
        notifyItem.setLeftText("推送设置");
        notifyItem.setRightArrow(true);
        notifyItem.setOnClickListener(v -> startActivity(new Intent(mActivity, NotifySettingActivity.class)));
    }

    protected void setupPolicyItems(){
        SettingItem privacyItem = (SettingItem) findViewById(R.id.privacy_policy);
        privacyItem.setLeftText("隐私声明");
        privacyItem.setRightArrow(true);
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoPrivacyStatementWebViewActivity(mActivity);
            }
        });

        SettingItem userPolicyItem = (SettingItem) findViewById(R.id.user_policy);
        userPolicyItem.setLeftText("用户协议");
        userPolicyItem.setRightArrow(true);
        userPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoUserAgreementWebViewActivity(mActivity);
            }
        });
    }

    protected void setupCollectionItems(){
        SettingItem personItem = (SettingItem) findViewById(R.id.user_info_collection);
        personItem.setLeftText("个人信息收集清单");
        personItem.setRightArrow(true);
        personItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoIndividualInfoGatherActivity(mActivity);
            }
        });

        SettingItem thirdItem = (SettingItem) findViewById(R.id.third_party_collection);
        thirdItem.setLeftText("个人信息共享清单");
        thirdItem.setRightArrow(true);
        thirdItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoThirdPartyWebViewActivity(mActivity);
            }
        });
    }

    protected void setUpdateTipVisible(boolean isVisible) {
        if (isVisible) {
            updateTip.setVisibility(View.VISIBLE);
        } else {
            updateTip.setVisibility(View.GONE);
        }
    }

    /**
     * 检查新版本
     */
    protected void checkUpdate() {
        // Handler, checker and listener are built once and reused, so later taps only run
        // checkUpdate again; the listener shows or hides the badge from each result.
        if (updateChecker == null) {
            updateHandler = new AppUpdateHandler(mActivity, false);
            updateChecker = new AppUpdateChecker(updateHandler, false, new UpdateListener() {
                @Override
                public void onUpdateChecked(boolean hasUpdate) {
                    setUpdateTipVisible(hasUpdate);
                }
            });
        }
        updateChecker.checkUpdate();
    }

    protected void showLogoutDialog() {
        List<OfflineSigned> array = BusinessLogic.getAllOfflineSigned();
        String msgStr = getResources().getString(R.string.confirm_quit);
        String yesStr = "确定";
        // Any pending offline-signed record swaps the default quit message and 确定 button for a
        // warning and a quit-anyway label; the confirm action is yesListener either way.
        if (array != null && !array.isEmpty()) {
            //存在离线签约数据
            msgStr = "发现您有未上传的离线签约数据！若切换账号将会清空数据，请上传后再退出。";
            yesStr = "直接退出";
        }
        CustomAlertDialog.showStringConfirmDialog(
                mActivity,
                getResources().getString(R.string.alert_text),
                msgStr,
                yesStr,
                yesListener,
                "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
    }

    private View.OnClickListener yesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadingDialog.show();
            // The worker thread only posts back to the UI thread, where the dialog is dismissed
            // before logoutAppAndRelogin is called.
            new Thread(){
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ActivityUtils.logoutAppAndRelogin(mActivity);
                        }
                    });
                }
            }.start();
        }
    };

    protected void confirmSwitchAccount(){
        List<OfflineSigned> array = BusinessLogic.getAllOfflineSigned();
        // With pending offline records the user must confirm 直接切换 first, and dismissAll closes
        // that prompt before the verify-code dialog opens; with none the dialog opens at once.
        if(array != null && !array.isEmpty()){
            CustomAlertDialog.showStringConfirmDialog(
                    mActivity,
                    getResources().getString(R.string.alert_text),
                    "发现您有未上传的离线签约数据！若切换账号将会清空数据，请上传后再切换。",
                    "直接切换",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomAlertDialog.dismissAll();
                            showOfflineDialog();
                        }
                    },
                    "取消",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }
            );
        }else{
            showOfflineDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two request codes are checked independently; 137 with RESULT_OK and data passes the
        // theme result up and finishes this screen.
        if(requestCode == 137 && resultCode == Activity.RESULT_OK && data!=null){
            setResult(resultCode, data);
            finish();
        }
        // Request 404 forwards a RESULT_OK to the update handler's retryInstall; any other result
        // code shows a permission-failure toast.
        if (requestCode == 404) {
            if (resultCode == Activity.RESULT_OK) {
                if (updateHandler != null) {
                    updateHandler.retryInstall(requestCode, resultCode, data);
                } else {
                    Logger.logError("SettingCommonActivity", "defaultUpdateHandler == null !");
                }
            } else {
                ToastUtils.showBottom(mActivity, "获取权限失败");
            }
        }
    }

    /**
     * True only when the stored JSON has both doctorFlag and userFlag equal to the string 1; for
     * example {"doctorFlag":"1","userFlag":"0"} gives false, and an empty stored value or an empty
     * parsed map also gives false.
     */
    protected boolean hasDualAccount(){
        String statusStr = CommonPreferences.getInstance(mActivity).getAccountNumberStatus();
        if(TextUtils.isEmpty(statusStr)){
            return false;
        }else{
            Map<String, String> statusMap = JSON.parseObject(statusStr, Map.class);
            if(statusMap == null || statusMap.isEmpty()){
                return false;
            }else{
                return TextUtils.equals("1", statusMap.get("doctorFlag")) && TextUtils.equals("1", statusMap.get("userFlag"));
            }
        }
    }

    private void showOfflineDialog(){
        // Returns without showing anything when ActivityUtils.isActivityExist reports the activity
        // gone.
        if(!ActivityUtils.isActivityExist(mActivity)){
            return;
        }
        if(offlineDataDialog == null){
            offlineDataDialog = new VerifyCodeDialog(mActivity);
        }
        // The isShowing guard keeps a second call from showing an already open dialog again.
        if(!offlineDataDialog.isShowing()){
            offlineDataDialog.show();
        }
    }
}
