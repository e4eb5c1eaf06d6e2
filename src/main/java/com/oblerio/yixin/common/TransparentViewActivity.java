/*
 * Shows, over a window with a translucent status bar, an alert saying a doctor account is logged
 * in and must be switched to a regular user account under personal center settings; its button
 * calls CustomAlertDialog.dismissAll and then finishes the activity.
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.oblerio.yixin.common.component.CustomAlertDialog;

public class TransparentViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		CustomAlertDialog.showDialogWithCancelable(this, "提示", "您现在登录的是医生账号，请在个人中心-设置切换到普通用户账号后进行操作", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomAlertDialog.dismissAll();
				finish();
			}
		}, false);
	}
}
