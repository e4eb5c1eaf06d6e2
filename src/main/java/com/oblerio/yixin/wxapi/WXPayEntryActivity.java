/*
 * Receives WeChat pay results. The SDK API is built with the configured app id, and each intent,
 * whether from creation or onNewIntent, is parsed into onResp. A pay response becomes a toast,
 * then a local broadcast with action com.oblerio.yixin.weixin_pay_result carrying weixin_payResult
 * "1" for success or "0" otherwise, and then the activity closes.
 */
package com.oblerio.yixin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.oblerio.yixin.common.pay.PayConfig;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler  {
	
	private static final String TAG = "WXPayEntryActivity";
	
    private IWXAPI api;
    /**
     * Counts handled success responses, so a repeated success in this instance neither toasts nor
     * broadcasts twice.
     */
    private int resultCount = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
        api = WXAPIFactory.createWXAPI(this, PayConfig.appId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent() returning the latest one before the API parses
		// it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any type other than payment are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int retCode = resp.errCode;
			
			Intent localIntent = new Intent();
			localIntent.setAction("com.oblerio.yixin.weixin_pay_result");			
			
	         Logger.logError(TAG,"weixin code = " + retCode + " and resultRespCount= " + resultCount);				
			switch(retCode){
			case 0: //支付成功
				// Success is announced only on the first delivery, and a later success response is
				// only logged.
				if(resultCount == 0){
					resultCount++;
				    ToastUtils.showBottom(this, "支付成功");
					localIntent.putExtra("weixin_payResult", "1");
					LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
					finish();
				}
				break;
			case -1: //错误
				//主动关闭掉界面
				ToastUtils.showBottom(this, "支付失败");
				localIntent.putExtra("weixin_payResult", "0");
				LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
				finish();
				break;
			case -2: //取消
				ToastUtils.showBottom(this, "支付取消");
				localIntent.putExtra("weixin_payResult", "0");
				LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
				finish();
				break;
			// Unknown codes take the -1 path but also set result code -1 before finishing.
			default: //错误  当成是 -1 的情况来处理
				ToastUtils.showBottom(this, "支付失败");
				localIntent.putExtra("weixin_payResult", "0");
				LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
				setResult(-1);
				finish();
				break;
			}
		}
	}
}
