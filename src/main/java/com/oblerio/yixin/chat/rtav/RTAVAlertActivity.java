/*
 * Shows one confirm dialog and finishes itself from either of its buttons.
 */
package com.oblerio.yixin.chat.rtav;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.oblerio.yixin.common.component.CustomAlertDialog;

/**
 * 通话或会议转到后台而没有悬浮窗权限时弹出：提示通话仍在进行（可从通知栏回到通话），并可前往开启悬浮窗权限。
 */
public class RTAVAlertActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomAlertDialog.showConfirmDialog(this, "提示", "通话仍在进行，可从通知栏回到通话。开启悬浮窗权限后可显示通话小窗",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every CustomAlertDialog is dismissed before finishing, in both
                        // listeners, so no dialog outlives this activity.
                        CustomAlertDialog.dismissAll();
                        // Opens the system overlay-permission page for this package.
                        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomAlertDialog.dismissAll();
                        finish();
                    }
                });
    }
}
