/*
 * Acts as an invisible relay for push notifications: it sets a translucent status bar, loads no
 * layout, hands its launch Intent to PushIntentHandler and finishes at once.
 */
package com.oblerio.yixin.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.oblerio.yixin.common.utils.Logger;

public class TransparentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		Logger.logDebug("TransparentActivity", "intent");
		PushIntentHandler handler = new PushIntentHandler(this);
		handler.dispatchPushIntent(getIntent());
		finish();
	}
}
