/*
 * Settings screen for the ECG connection. Two checkboxes act as a pair in which one stays checked,
 * and the choice is stored as connect setting 0 or 1. A button reports whether a USB ECG device is
 * present, and a row shows the preferred device address and opens EcgDeviceListActivity. The row
 * is rebuilt in onResume, so a device chosen in that list shows up on return.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;

/**
 * 心电连接设置Activity
 */
public class EcgSettingActivity extends SlideAnimActivity {

    private LoadingDialog loadingDialog;
    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg_setting);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("心电连接设置");
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        firstCheckBox = (CheckBox) findViewById(R.id.ecg_info_checkbox1);
        secondCheckBox = (CheckBox) findViewById(R.id.ecg_info_checkbox2);
        firstCheckBox.setOnClickListener(new CheckBoxClickListener());
        secondCheckBox.setOnClickListener(new CheckBoxClickListener());

        restoreCheckedState();

        findViewById(R.id.ecg_check_usb_driver).setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {

                // The check runs on every tap, and each result replaces the previous text.
                boolean is = UsbEcgDevice.isDevicePresent(mActivity);

                TextView textView = (TextView) findViewById(R.id.ecg_check_usb_result);
                if (is) {
                    textView.setText("USB驱动成功");
                } else {
                    textView.setText("USB驱动失败，未找到心电设备");
                }
            }
        });
    }

    /**
     * Shows "(未设置)" when no MAC is stored, otherwise the stored MAC in parentheses.
     */
    private void refreshDeviceSetting() {
        View deviceView = findViewById(R.id.ecg_info_item_devices);
        TextView deviceTextView = (TextView) deviceView.findViewById(R.id.ecg_info_item_devices_text);
        String latestMac = EcgHelper.latestMac();
        if (TextUtils.isEmpty(latestMac)) {
            deviceTextView.setText("设置优先连接的设备" + "(未设置)");
        } else {
            deviceTextView.setText("设置优先连接的设备" + "(" + latestMac + ")");
        }
        deviceView.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                Intent intent = new Intent(mActivity, EcgDeviceListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        refreshDeviceSetting();
    }

    /**
     * A stored setting other than 0 or 1 leaves both boxes unchecked until the user picks one.
     */
    private void restoreCheckedState() {
        int setting = EcgHelper.connectSetting();
        if (setting == 0) {
            firstCheckBox.setChecked(true);
        } else if (setting == 1) {
            secondCheckBox.setChecked(true);
        }
    }

    private class CheckBoxClickListener implements View.OnClickListener {

        /**
         * 注意:只有这两个checkBox选中的时候,才更改状态
         */

        @Override public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            // Forcing the clicked box back to checked means a tap on the already-checked box
            // cannot clear it, so the isChecked test below always passes and the pair behaves like
            // radio buttons.
            checkBox.setChecked(true); // 点击之后先设为true

            if (checkBox.isChecked()) { // 已选中
                if (checkBox == firstCheckBox) {
                    secondCheckBox.setChecked(false);
                    EcgHelper.setConnectSetting(0);
                }

                if (checkBox == secondCheckBox) {
                    firstCheckBox.setChecked(false);
                    EcgHelper.setConnectSetting(1);
                }
            }
        }
    }
}
