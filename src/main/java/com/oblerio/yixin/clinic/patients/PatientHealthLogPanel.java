/*
 * Records a patient's temperature, weight, blood pressure, and fasting or postprandial blood sugar
 * from rows in the host activity's layout. Tapping a row opens the matching entry popup. When the
 * popup reports values, the row's text is updated and the value is uploaded for patientId through
 * BusinessLogic.uploadHealthLog. Each successful upload is parsed into a model field and its raw
 * JSON kept, and getRecords gathers the models saved so far. Uploads finish asynchronously, so
 * getRecords sees only metrics whose success callback has already run.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.core.speechrecognizer.ScrollSpeechRecognizerEditText;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.healthlog.ParamsConsumer;
import com.oblerio.yixin.healthlog.view.BloodPressurePopupView;
import com.oblerio.yixin.healthlog.view.BloodSugarPopupWindow;
import com.oblerio.yixin.healthlog.view.TemperaturePopupWindow;
import com.oblerio.yixin.healthlog.view.WeightPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PatientHealthLogPanel implements View.OnClickListener {

	protected LoadingDialog commonComponent;

	/**
	 * Raw response of the last successful upload for each metric, replaced in the matching
	 * saveResult; each starts as an empty object until then.
	 */
	private JSONObject temperatureJson = new JSONObject();
	private JSONObject weightJson = new JSONObject();
	private JSONObject bloodPressureJson = new JSONObject();
	private JSONObject postprandialJson = new JSONObject();
	private JSONObject fastingJson = new JSONObject();

	private TemperaturePopupWindow temperatureDialog;

	private WeightPopupWindow weightDialog;

	private BloodPressurePopupView bloodPressureDialog;

	private BloodSugarPopupWindow glycemiaDialog;

	private Activity activity;

	private View temperatureRow;
	private View weightRow;
	private View bloodPressureRow;
	private View postprandialRow;
	private View fastingRow;

	private TextView temperatureValue;
	private TextView weightValue;
	private TextView bloodPressureValue;
	private TextView postprandialValue;
	private TextView fastingValue;

	/**
	 * Parsed models of the last successful upload per metric; each stays null until that metric's
	 * upload succeeds, and getRecords skips null entries.
	 */
	private Temperature temperature;
	private Weight weight;
	private BloodPressure bloodPressure;
	private Glycemia fastingGlycemia;
	private Glycemia postprandialGlycemia;
	/**
	 * Reused by getRecords, which clears and refills it on every call.
	 */
	private List<Object> records = new ArrayList<>();

	private ScrollSpeechRecognizerEditText contentEditText;
	private String patientId;

	/**
	 * Must be constructed after the activity has set a layout containing all the row and value
	 * ids. bindViews looks them up on the activity and calls setOnClickListener on the results, so
	 * a missing row id returns null and fails there.
	 */
	public PatientHealthLogPanel(Activity activity, String patientId) {
		this.activity = activity;
		this.patientId = patientId;
		commonComponent = LoadingDialog.create(activity);
		bindViews();
	}

	private View findView(int id) {
		return activity.findViewById(id);
	}

	private void bindViews() {
		temperatureRow = findView(R.id.rl_temperature);
		weightRow = findView(R.id.rl_weight);
		bloodPressureRow = findView(R.id.rl_blood_pressure);
		postprandialRow = findView(R.id.rl_postprandial_glycemia);
		fastingRow = findView(R.id.rl_fasting_glycemia);

		temperatureValue = (TextView) findView(R.id.tv_temperature_value);
		weightValue = (TextView) findView(R.id.tv_weight_value);
		bloodPressureValue = (TextView) findView(R.id.tv_blood_pressure_value);
		postprandialValue = (TextView) findView(R.id.tv_postprandial_glycemia_value);
		fastingValue = (TextView) findView(R.id.tv_fasting_glycemia_value);

		// Free-text field read by getContentText and exposed by getContentEditText; it gets no
		// listener here.
		contentEditText = (ScrollSpeechRecognizerEditText) findView((R.id.activity_create_trace_treat_health_log_content));

		// The panel itself handles all five row clicks and tells them apart by view id in onClick.
		temperatureRow.setOnClickListener(this);
		weightRow.setOnClickListener(this);
		bloodPressureRow.setOnClickListener(this);
		postprandialRow.setOnClickListener(this);
		fastingRow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_temperature) {
			showHealthLogDialog(HealthLogType.TEMPERATURE);
		} else if (id == R.id.rl_weight) {
			showHealthLogDialog(HealthLogType.WEIGHT);
		} else if (id == R.id.rl_blood_pressure) {
			showHealthLogDialog(HealthLogType.BLOODPRESSURE);
		} else if (id == R.id.rl_postprandial_glycemia) {
			// The glycemia type travels as a string: "2" for the postprandial row and "1" for the
			// fasting row. The same string later decides which value view and which model field
			// receive the result.
			showGlycemiaDialog("2");
		} else if (id == R.id.rl_fasting_glycemia) {
			showGlycemiaDialog("1");
		}
	}

	/**
	 * 显示健康日志数据信息
	 *
	 * @param type
	 */
	private void showHealthLogDialog(HealthLogType type) {
		switch (type) {
		case TEMPERATURE:
			// Each of these popups is created and given its listener on the first tap only, then
			// reused, so its listener is attached once and later taps just show it again.
			if (temperatureDialog == null) {
				temperatureDialog = new TemperaturePopupWindow(activity);
				temperatureDialog.setOnSetSuccessListener(new ParamsConsumer() {

					@Override
					public void applyParams(Map<String, Object> params) {
						if (params == null || params.isEmpty())
							return;
						// Both the timestamp and the value must be present. The row text is set
						// before the upload starts, so it shows the entered value even if
						// saveTemperature later fails.
						if (params.containsKey("key_current_time_stamp") && params.containsKey("key_temperature")) {
							temperatureValue.setText((String) params.get("key_temperature"));
							// The timestamp arrives as a Long in the params map and is formatted
							// by DateUtils before upload.
							saveTemperature(DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")),
									(String) params.get("key_temperature"));
						}
					}
				});
				temperatureDialog.show();
			} else {
				temperatureDialog.show();
			}
			break;
		case WEIGHT:
			if (weightDialog == null) {
				weightDialog = new WeightPopupWindow(activity);
				weightDialog.setOnSetSuccessListener(new ParamsConsumer() {

					@Override
					public void applyParams(Map<String, Object> params) {
						if (params == null || params.isEmpty())
							return;
						if (params.containsKey("key_current_time_stamp") && params.containsKey("key_weight")) {
							weightValue.setText((String) params.get("key_weight"));
							saveWeight(DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")),
									(String) params.get("key_weight"));
						}
					}
				});
				weightDialog.show();
			} else {
				weightDialog.show();
			}
			break;
		case BLOODPRESSURE:
			if (bloodPressureDialog == null) {
				bloodPressureDialog = new BloodPressurePopupView(activity);
				bloodPressureDialog.setOnSetSuccessListener(new ParamsConsumer() {

					@Override
					public void applyParams(Map<String, Object> params) {
						if (params == null || params.isEmpty())
							return;
						// Only the timestamp key is checked here; the high and low values are read
						// directly and joined with a slash, so 120 and 80 display as "120/80".
						if (params.containsKey("key_current_time_stamp")) {
							bloodPressureValue
									.setText((String) params.get("key_blood_pressure_high")
											+ "/"
											+ (String) params
													.get("key_blood_pressure_low"));
							saveBloodPressure(DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")),
									(String) params.get("key_blood_pressure_high"),
									(String) params.get("key_blood_pressure_low"));
						}
					}
				});
				bloodPressureDialog.show();
			} else {
				bloodPressureDialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void showGlycemiaDialog(final String type) {
		 // Writes the type into the activity's intent as an int extra (for example "2" becomes 2)
		 // before the popup is constructed, creating an intent if the activity has none.
		 Intent intent = activity.getIntent();
	        if (intent == null) {
	            intent = new Intent();
	        }
	        intent.putExtra("blood_sugar_type", Integer.parseInt(type));
	        activity.setIntent(intent);
		// Unlike the other popups, a new popup and listener are made on every tap. Each listener
		// therefore captures the type of the row that opened it, and the field holds only the
		// latest popup.
		glycemiaDialog = new BloodSugarPopupWindow(activity);
		glycemiaDialog.setOnSetSuccessListener(new ParamsConsumer() {

			@Override
			public void applyParams(Map<String, Object> params) {
				if (params == null || params.isEmpty())
					return;
				if (params.containsKey("key_current_time_stamp") && params.containsKey("key_blood_sugar")) {
					if ("1".equals(type)) {
						fastingValue.setText((String) params.get("key_blood_sugar"));
					} else if ("2".equals(type)) {
						postprandialValue.setText((String) params.get("key_blood_sugar"));
					}
					saveGlycemia(DateUtils.formatDateTime((Long) params.get("key_current_time_stamp")), type,
							(String) params.get("key_blood_sugar"));
				}
			}
		});
		glycemiaDialog.show();
	}

	/**
	 * 保存体温信息
	 *
	 * @param measureDatetime
	 * @param temperatureValue
	 */
	private void saveTemperature(String measureDatetime, String temperatureValue) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("temperature", temperatureValue);
		// The params map goes into the argument slot for its metric, and the other slots are null:
		// temperature uses the eighth argument, weight the sixth, blood pressure the fifth and
		// glycemia the seventh.
		BusinessLogic.uploadHealthLog(HealthLogType.TEMPERATURE.getmMetricsId(), measureDatetime, patientId, null,
				null, null, null, params, null, null, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						// The result is cast to an org.json JSONObject, and saveResult re-parses
						// its string form with fastjson into the model class.
						saveResult((JSONObject) result);
					}

					@Override
					public void onFail(int statusCode, String error) {
						// On failure the server message is shown, or a fixed save-failed message
						// when that message is empty. The model field keeps its earlier value, so
						// getRecords still returns any previous successful save.
						ToastUtils.showBottom(activity, TextUtils.isEmpty(error) ? "保存失败，请稍后再试" : error);
					}

					public void saveResult(JSONObject result) {
						temperature = JSON.parseObject(result.toString(), Temperature.class);
						temperatureJson = result;
					}
				});
	}

	/**
	 * 保存体重信息
	 *
	 * @param measureDatetime
	 * @param weightNum
	 */
	private void saveWeight(String measureDatetime, String weightNum) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("weight", weightNum);
		BusinessLogic.uploadHealthLog(HealthLogType.WEIGHT.getmMetricsId(), measureDatetime, patientId, null, null,
				params, null, null, null, null, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						saveResult((JSONObject) result);
					}

					@Override
					public void onFail(int statusCode, String error) {
						ToastUtils.showBottom(activity, TextUtils.isEmpty(error) ? "保存失败，请稍后再试" : error);
					}

					public void saveResult(JSONObject result) {
						weight = JSON.parseObject(result.toString(), Weight.class);
						weightJson = result;
					}
				});
	}

	/**
	 * 保存血压信息
	 *
	 * @param measureDatetime
	 * @param highPressure
	 * @param lowPressure
	 */
	private void saveBloodPressure(String measureDatetime, String highPressure, String lowPressure) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("highPressure", highPressure);
		params.put("lowPressure", lowPressure);
		BusinessLogic.uploadHealthLog(HealthLogType.BLOODPRESSURE.getmMetricsId(), measureDatetime, patientId, null,
				params, null, null, null, null, null, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						saveResult((JSONObject) result);
					}

					@Override
					public void onFail(int statusCode, String error) {
						ToastUtils.showBottom(activity, TextUtils.isEmpty(error) ? "保存失败，请稍后再试" : error);
					}

					public void saveResult(JSONObject result) {
						bloodPressure = JSON.parseObject(result.toString(), BloodPressure.class);
						bloodPressureJson = result;
					}
				});
	}

	/**
	 * 保存血糖信息
	 *
	 * @param measureDatetime
	 * @param type
	 * @param bloodSugar
	 */
	private void saveGlycemia(String measureDatetime, final String type, String bloodSugar) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("glycemia", bloodSugar);
		params.put("type", type);
		// The type string is sent with the value and, when the response arrives, also decides
		// which of the two glycemia fields it fills.
		BusinessLogic.uploadHealthLog(HealthLogType.GLYCEMIA.getmMetricsId(), measureDatetime, patientId, null, null,
				null, params, null, null, null, new ResultCallback() {

					@Override
					public void onSuccess(Object result) {
						saveResult((JSONObject) result);
					}

					@Override
					public void onFail(int statusCode, String error) {
						ToastUtils.showBottom(activity, TextUtils.isEmpty(error) ? "保存失败，请稍后再试" : error);
					}

					public void saveResult(JSONObject result) {
						Glycemia glycemia = JSON.parseObject(result.toString(), Glycemia.class);
						// Type "1" fills the fasting fields and "2" the postprandial ones; a
						// response for any other type string is parsed but stored in neither.
						if ("1".equals(type)) {
							fastingGlycemia = JSON.parseObject(result.toString(), Glycemia.class);
							fastingJson = result;
						} else if ("2".equals(type)) {
							postprandialGlycemia = JSON.parseObject(result.toString(), Glycemia.class);
							postprandialJson = result;
						}
					}
				});
	}

	/**
	 * Rebuilds the shared list from the non-null models in a fixed order: temperature, weight,
	 * blood pressure, fasting, postprandial. With nothing saved it returns an empty list. The same
	 * list instance is returned every time, so a list obtained earlier changes on the next call.
	 */
	public List<Object> getRecords() {
		records.clear();
		if (null != temperature) {
			records.add(temperature);
		}
		if (null != weight) {
			records.add(weight);
		}
		if (null != bloodPressure) {
			records.add(bloodPressure);
		}
		if (null != fastingGlycemia) {
			records.add(fastingGlycemia);
		}
		if (null != postprandialGlycemia) {
			records.add(postprandialGlycemia);
		}
		return records;
	}

	/**
	 * Returns the current text of the free-text field as a plain String.
	 */
	public String getContentText() {
		return contentEditText.getText().toString();
	}

	public ScrollSpeechRecognizerEditText getContentEditText() {
		return contentEditText;
	}

}
