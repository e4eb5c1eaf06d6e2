/*
 * Serves as the base for the health-log screens. onCreate reads the viewed account, the doctor
 * flag and the session id from the intent, then works out whether the signed-in user owns that
 * account; subclasses build their edit rights on this state. It supplies confirm-then-delete and
 * per-metric save requests through BusinessLogic. Both show the shared progress dialog and leave
 * dismissing it to the caller's callback. The color helpers map result labels to fixed colors, and
 * loadData and shouldShowRecordPopup are hooks for subclasses to override.
 */
package com.oblerio.yixin.healthlog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.HealthLogType;

import java.util.HashMap;

import org.json.JSONObject;

public class AbsHealthLogActivity extends SlideAnimActivity {

	protected LoadingDialog progressDialog;
	
	/**
	 * Account whose logs are shown and written; it comes from the accountId intent extra and is
	 * passed to every BusinessLogic call here.
	 */
	protected String accountId;
	
	/**
	 * Comes from the docToHisPatient intent extra and defaults to false when absent; subclasses
	 * combine it with isOwnAccount to decide whether recording is offered.
	 */
	protected boolean docToHisPatient;
	
	protected boolean isOwnAccount = false;
	
	/**
	 * Session id from the intent, forwarded by subclasses to fetch and upload requests.
	 */
	protected String sessionId = null;
	
	/**
	 * Passed by subclasses as the length argument of fetchHealthLogs.
	 */
	protected int maxLength = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = LoadingDialog.create(mActivity);
		progressDialog.setCancelable(true);
		if(getIntent() != null){
			accountId = getIntent().getStringExtra("accountId");
			docToHisPatient = getIntent().getBooleanExtra("docToHisPatient", false);
			sessionId = getIntent().getStringExtra("sessionId");
		}
		// Uses equals on the stored id, so a missing accountId extra (null) gives false.
		isOwnAccount = SessionStore.getAccountId(mActivity).equals(accountId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void loadData(){
		
	}
	
	// Returning true suppresses the record popup shown when the window is attached
	protected boolean shouldShowRecordPopup(){
		return false;
	}
	
	/**
	 * The request runs only after the user confirms, and cancel just dismisses all dialogs.
	 * logType must be non-null because its metrics id is read on confirm.
	 */
	protected void deleteRecord(final String rowKey, final HealthLogType logType, final ResultCallback<JSONObject> callback){
		CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除此记录？", new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				progressDialog.show();
				BusinessLogic.deleteHealthLog(rowKey, accountId, logType.getmMetricsId(), callback);
			}}, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				CustomAlertDialog.dismissAll();
			}});
	}
	
	/**
	 * Labels that are unknown or null keep the default green. For example, 低烧 gives #C7DC44 and
	 * 未记录 gives the grey #CDCDCD.
	 */
	protected int getStatusColor(String tips){
		int color = Color.parseColor("#44DC7E");
		if ("正常".equals(tips)) {
			color = Color.parseColor("#44DC7E");
		} else if ("低烧".equals(tips)) {
			color = Color.parseColor("#C7DC44");
		} else if ("中度发烧".equals(tips)) {
			color = Color.parseColor("#FED520");
		} else if ("高烧".equals(tips)) {
			color = Color.parseColor("#FFA64C");
		} else if ("超高烧".equals(tips)) {
			color = Color.parseColor("#F27243");
		} else if(TextUtils.equals("未记录", tips)) {
			color = Color.parseColor("#CDCDCD");
		}
		return color;
	}
	
	/**
	 * Applies the same scheme to body-shape labels: 偏瘦 gets the darker green #33B364, and
	 * unmatched input stays #44DC7E.
	 */
	protected int getBodyShapeColor(String shapeTips) {
		int color = Color.parseColor("#44DC7E");
		if("偏瘦".equals(shapeTips)){
			color = Color.parseColor("#33B364");
		}else if("标准".equals(shapeTips)){
			color = Color.parseColor("#44DC7E");
		}else if("微胖".equals(shapeTips)){
			color = Color.parseColor("#FED520");
		}else if("肥胖".equals(shapeTips)){
			color = Color.parseColor("#FFA64C");
		}else if("非常肥胖".equals(shapeTips)){
			color = Color.parseColor("#F27243");
		}else if(TextUtils.equals("未记录", shapeTips)){
			color = Color.parseColor("#CDCDCD");
		}
		return color;
	}
	
	/**
	 * Builds one attribute map and places it in the positional argument of submitHealthLog that
	 * belongs to the metric, so which slot is non-null depends on logType. rowKey names the record
	 * being updated.
	 */
	protected void saveRecord(final String rowKey, final HealthLogType logType, final String[] values, final ResultCallback<JSONObject> callback){
		progressDialog.show();
		HashMap<String, Object> metricsAttributeMap = new HashMap<String, Object>();
		switch (logType) {
		case TEMPERATURE:
			metricsAttributeMap.put("temperature", values[0]);
			BusinessLogic.submitHealthLog(rowKey, logType.getmMetricsId(), accountId, null, null, null, metricsAttributeMap, null, null, callback);
			break;
		case WEIGHT:
			metricsAttributeMap.put("weight", values[0]);
			BusinessLogic.submitHealthLog(rowKey, logType.getmMetricsId(), accountId, null, metricsAttributeMap, null, null, null, null, callback);
			break;
		// Here values must hold at least two entries, with index 0 the high reading and index 1
		// the low one.
		case BLOODPRESSURE:
			metricsAttributeMap.put("highPressure", values[0]);
			metricsAttributeMap.put("lowPressure", values[1]);
			BusinessLogic.submitHealthLog(rowKey, logType.getmMetricsId(), accountId, metricsAttributeMap, null, null, null, null, null, callback);
			break;
		// values[1] supplies the glycemia type next to the reading in values[0].
		case GLYCEMIA:
			metricsAttributeMap.put("glycemia", values[0]);
			metricsAttributeMap.put("type", values[1]);
			BusinessLogic.submitHealthLog(rowKey, logType.getmMetricsId(), accountId, null, null, metricsAttributeMap, null, null, null, callback);
			break;
		case HEIGHT:
			metricsAttributeMap.put("height", values[0]);
			BusinessLogic.submitHealthLog(rowKey, logType.getmMetricsId(), accountId, null, null, null, null, metricsAttributeMap, null, callback);
			break;
		// These lab metrics share the generic value key and the last attribute slot.
		case UCR:
		case SCR:
		case BUN:
		case BUA:
		case HBALC:
		case HCY:
		case VD:
			metricsAttributeMap.put("value", values[0]);
			BusinessLogic.submitHealthLog(rowKey, logType.getmMetricsId(), accountId, null, null, null, null, null, metricsAttributeMap, callback);
			break;
		// Oximeter metrics use a separate request and carry a max/min pair taken from values[0]
		// and values[1].
		case SPO2:
		case PRBMP:
		case PI:
			metricsAttributeMap.put("maxValue", values[0]);
			metricsAttributeMap.put("minValue", values[1]);
			BusinessLogic.submitOximeterLog(rowKey, logType.getmMetricsId(), accountId, metricsAttributeMap, callback);
			break;
		// Any other type sends no request.
		default:
			break;
		}
	}

	/**
	 * 正常 gives green, 未记录 gives grey, and any other label, including null, gives the red #F27243.
	 */
	protected int getCheckColor(String result){
		return TextUtils.equals("正常", result)?Color.parseColor("#44DC7E"):(TextUtils.equals("未记录", result)?Color.parseColor("#CDCDCD"):Color.parseColor("#F27243"));
	}
	
	/**
	 * Applies the same three-way rule as getCheckColor, here to a value label.
	 */
	protected int getValueColor(String value){
		return TextUtils.equals("正常", value)?Color.parseColor("#44DC7E"):(TextUtils.equals("未记录", value)?Color.parseColor("#CDCDCD"):Color.parseColor("#F27243"));
	}
	
	// Receives the values entered in a popup instead of saving a new record
	protected interface ValuesCallback{
		public void onValuesSet(String[] values);
	}
	
}
