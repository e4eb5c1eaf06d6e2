/*
 * Shows the push-permission and system-notification status rows and a push toggle, and rebuilds
 * all three on every resume so they match what the user changed in system settings. onCreate only
 * sets the layout and title; onResume then calls refreshPushItem, refreshSysNotifyItem and
 * setupPushToggle in that order. The push row opens app permission settings, or, when
 * AppHelper.hasBasicPermissions() is false, requests the permissions array; on success it redraws
 * itself and restarts PushManager2. The toggle is set from ThirdPartyPushManager's stored flag
 * before its change listener is attached.
 */
package com.oblerio.yixin.setting;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.PushManager2;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.core.push.thirdparty.ThirdPartyPushManager;

public class NotifySettingActivity extends ActivityBase {

    /**
     * Requested together when the push row is tapped while basic permissions are missing; the same
     * array goes to AppHelper.requestPermissions on every tap.
     */
    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_setting);
        setupTitleBar();
    }

    /**
     * Called from onResume and again from the permission callback, so each call replaces the
     * right-hand layout's click listener rather than adding one; only the status text and the tap
     * action depend on hasBasicPermissions.
     */
    private void refreshPushItem() {
        TextView leftTv = findViewById(R.id.yuge_notify_item_left_text);
        TextView rightTv = findViewById(R.id.yuge_notify_item_right_text);
        View rightLayout = findViewById(R.id.yuge_notify_item_right_layout);
        leftTv.setText("医信推送权限：\n"+"保证收发医信信息、小秘书、直播等即时通信功能");
        if (AppHelper.hasBasicPermissions()) {
            rightTv.setText("已开启");
            rightLayout.setOnClickListener(v -> PermissionsUtil.openAppPermissionSettings(mActivity));
        } else {
            rightTv.setText("未开启");
            rightLayout.setOnClickListener(v -> AppHelper.requestPermissions(mActivity, permissions, false, false, false,
                    new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // Redraws the row first so its status and listener match the new grant
                            // state even when the check below is still false.
                            refreshPushItem();
                            if (AppHelper.hasBasicPermissions()) {
                                //获得基础权限后，重连推送
                                PushManager2.disconnect(mActivity);
                                PushManager2.init(mActivity);
                            }
                        }

                        @Override
                        public void onFail(int errorNo, String message) {

                        }
                    }));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so coming back from the settings screen a row
        // opened updates its 已开启/未开启 text.
        refreshPushItem();
        refreshSysNotifyItem();
        setupPushToggle();
    }

    private void setupPushToggle(){
        final ToggleButton toggle = findViewById(R.id.directional_puash_button);
        ThirdPartyPushManager.getInstance().queryPushFlag(mActivity, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success payload is cast straight to Boolean, so queryPushFlag must deliver a
                // Boolean for this path.
                onFlagResult((Boolean) data);
            }

            public void onFlagResult(Boolean flag){
                // The saved flag is applied before this call attaches its listener, so restoring
                // the state here does not itself call uploadToken or checkToken.
                toggle.setChecked(flag);
                toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Switching on uploads the push token; switching off calls checkToken with
                        // no callback.
                        if(isChecked){
                            ThirdPartyPushManager.getInstance().uploadToken(mActivity);
                        }else{
                            ThirdPartyPushManager.getInstance().checkToken(mActivity, null);
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorNo, String message) {

            }
        });
    }

    private void refreshSysNotifyItem() {
        TextView leftTv = findViewById(R.id.sys_notify_item_left_text);
        TextView rightTv = findViewById(R.id.sys_notify_item_right_text);
        View rightLayout = findViewById(R.id.sys_notify_item_right_layout);
        leftTv.setText("允许APP通知：\n"+"保证手机在未打开APP的状态下收到推送信息，例如医信聊天信息、就诊通知等重要信息");
        // Status is read from CommonUtils.isNotificationEnabled at refresh time; tapping goes to
        // the app permission settings whatever the state.
        rightTv.setText(CommonUtils.isNotificationEnabled(this) ? "已开启" : "未开启");
        rightLayout.setOnClickListener(v -> PermissionsUtil.openAppPermissionSettings(mActivity));
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("推送和权限设置");
        titleBar.alignTitleLeft();
    }
}
