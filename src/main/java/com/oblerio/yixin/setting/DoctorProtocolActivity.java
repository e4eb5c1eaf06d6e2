/*
 * Shows a fixed agreement screen: onCreate sets its layout and a left-aligned title bar, and the
 * other overrides only call the superclass.
 */
package com.oblerio.yixin.setting;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

public class DoctorProtocolActivity extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docprotocal);
		initTitleBar();
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(mActivity);
		titleBar.setTitle("晨光医生保密协议");
		titleBar.alignTitleLeft();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActionArrived(int action, String data) {
		super.onActionArrived(action, data);
	}
}
