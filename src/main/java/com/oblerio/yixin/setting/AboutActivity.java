/*
 * Shows the about screen: a left-aligned title bar, plus a version label built from the app
 * version name, a fixed "32位" tag and a phone tag picked by DeviceInfo.isVmFlagSet().
 */
package com.oblerio.yixin.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.common.utils.DeviceInfo;

/**
 * 关于
 **/
public class AboutActivity extends ActivityBase {
	private int flag = 0;
	private long mill = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		this.initTitleBar();
		TextView tvVer = (TextView) findViewById(R.id.tv_version);
		// For example, with versionName "1.0" and the flag set, the label reads
		// "Version1.0_32位_手机64位".
		tvVer.setText("Version"+ AppInfo.versionName+"_"+"32位"+"_手机"+(DeviceInfo.isVmFlagSet() ? "64位" : "32位"));
		TextView appName = (TextView) findViewById(R.id.tv_app_name);
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(mActivity);
		titleBar.setTitle("关于示例应用");
		titleBar.alignTitleLeft();
	}
}
