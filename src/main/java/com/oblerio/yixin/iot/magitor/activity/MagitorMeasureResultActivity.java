/*
 * Displays one stored ECG recording and its XML report, and lets the user add a chief complaint,
 * generate a server diagnosis report and save it to the medical file. onCreate reads the ECGData
 * extra, opens the record through Nat and sizes the seek bar to the sample count. It then posts
 * message 0 to the Handler, which draws the first window of samples with QRS data and parses the
 * report into a heart-rate trend, rhythm-event tags and a summary grid. The seek bar listener
 * moves currentIndex and redraws; message 1 only refreshes the time text. Report URLs and saved
 * flags live in MagitorPrefs under a key derived from the diagnosis date, and refreshButtons reads
 * them to choose the button labels.
 */
package com.oblerio.yixin.iot.magitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.iot.magitor.Nat;
import com.oblerio.yixin.iot.magitor.bean.ChiefComplaintCodec;
import com.oblerio.yixin.iot.magitor.bean.ECGData;
import com.oblerio.yixin.iot.magitor.bean.RhyBlockBean;
import com.oblerio.yixin.iot.magitor.util.DrawableFactory;
import com.oblerio.yixin.iot.magitor.util.HexConverter;
import com.oblerio.yixin.iot.magitor.util.MagicMedXmlParser;
import com.oblerio.yixin.iot.magitor.util.MagitorPrefs;
import com.oblerio.yixin.iot.magitor.util.TimeFormatter;
import com.oblerio.yixin.iot.magitor.view.HeartRateBack;
import com.oblerio.yixin.iot.magitor.view.HeartRateMark;
import com.oblerio.yixin.iot.magitor.view.HeartRatePoint;
import com.oblerio.yixin.iot.magitor.view.HistoryECGView;
import com.oblerio.yixin.iot.magitor.view.MapBackgroundView;
import com.oblerio.yixin.iot.magitor.view.RadioGroupEx;
import com.oblerio.yixin.me.healthrecord.HealthRecordActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MagitorMeasureResultActivity extends SlideAnimActivity implements View.OnClickListener {
	
	private static final String TAG = "MagitorMeasureResultActivity";

    /** Tabs switching between the heart analysis and the measurement result view. */
    private Button heartAnalyzeButton;
	private Button measureResultButton;
	private RelativeLayout reportResultLayout;
	private RelativeLayout measureResultLayout;
	private RelativeLayout educationLayout;
	private ImageView healthImage;
	private TextView statusText;
	private TextView healthWordText;
	private LinearLayout abnormalListLayout;
    /** Abnormal rhythm tag buttons. */
    private RadioGroupEx abnormalTagGroup;
    /** Heart-rate series parsed from the report. */
    private int[] heartRates;
    /**
     * Value of the report's HeartRate DataLen entry, passed to heartRatePoint.drawMarker; while it
     * stays 0 the seek listener does not move the heart-rate marker.
     */
    private int dataLen = 0;
    /**
     * Seconds covered by one heart-rate entry, read from the report's Interval entry; with 250
     * samples per second it converts a sample index into an index in heartRates.
     */
    private int interval = 0;
    /**
     * Set by computeHeartRange; their integer midpoint is handed as the mean to the three
     * heart-rate views, and both stay 0 when the report has no heart-rate series.
     */
    private int maxHeartRate = 0;
    private int minHeartRate = 0;
	private LinearLayout stateLayout;
	private HeartRateBack heartRateBack;
	private HeartRatePoint heartRatePoint;
	private HeartRateMark heartRateMark;
	private TextView heartRateText;
	private MapBackgroundView mapBackground;
	private HistoryECGView ecgView;
	private SeekBar progressSeekBar;
	private TextView measureTimeText;
	private TextView realTimeText;
	private Button syncProfileButton;
	private Button serverDiagnoseButton;
	private TextView chiefText;
	private GridView itemGridView;
	/**
	 * Static, so every instance of this activity shares it; onCreate overwrites it from the
	 * "ecgdata" extra, and the report, time and preference-key code all read it.
	 */
	public static ECGData ecgData;
	private ListDataAdapter itemAdapter;
    /**
     * Opened on filePath in onCreate; every sample and QRS read below goes through this instance.
     */
    private Nat nat;
    /** Current absolute sample index; also the seek progress. */
    private int currentIndex = 0;
    /** Number of samples the ECG view can show at once. */
    private int viewDataCount = 0;
	/**
	 * Sample count of the open record, also used as the seek bar maximum, so seek progress is an
	 * absolute sample index.
	 */
	private int totalSampleCount;
    /**
     * Position in heartRates shown in heartRateText and on heartRatePoint; the Handler clamps it
     * to the last entry.
     */
    private int heartIndex = 0;
    /**
     * Record path without extension; ".xml" is appended wherever the report file itself is checked
     * or uploaded.
     */
    private String filePath;

    /**
     * Either the report's ChiefComplaint section or, after MagitorMarkActivity returns, a map
     * holding just "magitor_current_mark" and "Others".
     */
    private Map<String, String> chiefComplaint;

    /**
     * Samples and QRS bytes of the window drawn most recently.
     */
    private short[] ecgSamples;

    private byte[] qrsData;

    /**
     * Seconds parsed from the diagnosis date, passed with the sample time to formatOffsetTime to
     * build the real-time label.
     */
    private int dateOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magitor_measure_result);
		
		ecgData = (ECGData)getIntent().getSerializableExtra("ecgdata");
		checkFileExists(ecgData.getECGDATA_address());
        nat = Nat.getInstance();
        filePath = ecgData.getECGDATA_address();
        nat.rcdOpen(filePath);
        dateOffset = TimeFormatter.parseDurationSeconds(ecgData.getECGDIAG_date());
        setupTitleBar();
		initViews();
        loadSampleCount();
		// The first draw and the report parse run from message 0 after onCreate has returned,
		// since that code asks the ECG view how many samples it can hold.
		handler.sendEmptyMessageDelayed(0, 300);
	}
	
	private void setupTitleBar() {
		TitleBar titleBar = new TitleBar(mActivity);
		titleBar.setTitle("监测结果");
	}

    /**
     * The cast narrows the count returned by Nat to int, and setting it as the maximum maps each
     * progress value to one sample.
     */
    private void loadSampleCount() {
        totalSampleCount = (int) nat.rcdGetSampleCount();
        Logger.logDebug(TAG, "sample mTotalCount = " + totalSampleCount);
        progressSeekBar.setMax(totalSampleCount);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		ecgView.setGridPixel(mapBackground.getMapSpace());
		heartRatePoint.setGridPixel(mapBackground.getMapSpace());
	}


	/**
	 * Message 0 does the full load (sample window, report parse, heart-rate views, rhythm tags,
	 * summary grid); message 1 only rewrites the time label from currentIndex.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ecgView.setSeekBar(progressSeekBar);
				heartRatePoint.setSeekBar(progressSeekBar);
				// Only on the first run: the window size comes from the view, and the window
				// initially ends at viewDataCount, that is, it starts at sample 0.
				if(viewDataCount == 0) {
					viewDataCount = ecgView.getViewContainDataCount();
					Logger.logDebug(TAG, "handleMessageIndex = " + viewDataCount);
					currentIndex = viewDataCount;
				}

				// A record no longer than one window is drawn whole from sample 0; for example,
				// 800 samples with a 1000-sample capacity reads samples 0 to 799.
				if(totalSampleCount <= currentIndex) {
					progressSeekBar.setProgress(totalSampleCount);
                    ecgSamples = nat.rcdReadData(0, totalSampleCount);
                    qrsData = nat.rcdGetQRS(0, totalSampleCount);
                    ecgView.drawData(ecgSamples, 0, qrsData);
				}else {
					// Otherwise the window ends at currentIndex; with currentIndex 3000 and
					// viewDataCount 1000 it reads samples 2000 to 2999, and the 2000 offset is
					// passed to drawData.
					progressSeekBar.setProgress(currentIndex);
                    ecgSamples = nat.rcdReadData(currentIndex - viewDataCount, viewDataCount);
                    qrsData = nat.rcdGetQRS(currentIndex - viewDataCount, viewDataCount);
                    ecgView.drawData(ecgSamples, currentIndex - viewDataCount, qrsData);
				}
				// 250 samples per second
				realTimeText.setText(TimeFormatter.formatOffsetTime(currentIndex / 250, dateOffset, ecgData.getECGDIAG_date()));

                // The report is parsed on every message 0; its sections are looked up by the keys
                // ChiefComplaint, HeartRate, RhythmEvent, MeasureInfo and UserTrig.
                Map<String, Object> map = MagicMedXmlParser.parseReportFile(filePath);

                chiefComplaint = (Map<String, String>) map.get("ChiefComplaint");

                Map<String, String> heartMap = (Map<String, String>) map.get("HeartRate");
                // The series comes from a hex string under HR when that key exists, otherwise from
                // the comma-separated decimal list under Data; an empty Data leaves heartRates
                // unchanged.
                if (heartMap != null) {
                    if (heartMap.containsKey("HR")) {
                        String rateHex = heartMap.get("HR");
                        heartRates = HexConverter.hexStringToInts(rateHex);
                    }else {
                        String data = heartMap.get("Data");
                        if (!TextUtils.isEmpty(data)) {
                            String[] datas = data.split(",");
                            heartRates = new int[datas.length];
                            for (int i = 0; i < datas.length; i++) {
                                heartRates[i] = Integer.parseInt(datas[i]);
                            }
                        }
                    }
                }

                if (heartMap != null) {
                    String dataLenStr = heartMap.get("DataLen");
                    dataLen = Integer.valueOf(dataLenStr);
                    String intervalStr = heartMap.get("Interval");
                    interval = Integer.valueOf(intervalStr);
                }
                // With a range of 60 to 120 the mean given to the views is 90; an odd sum is
                // truncated, so 60 and 121 also give 90.
                computeHeartRange(heartRates);
                heartRateBack.setMeanHeat((maxHeartRate + minHeartRate) / 2);
                heartRateBack.drawRateLine(heartRates);
                if (heartRates != null) {
                    // Keeps the marker inside the series; with 50 entries a heartIndex of 60
                    // becomes 49.
                    if (heartIndex >= heartRates.length) {
                        heartIndex = heartRates.length -1;
                    }
                    heartRateText.setText(heartRates[heartIndex] + "");
                    heartRatePoint.drawMarker(dataLen, heartIndex, heartRates[heartIndex]);
                }

                heartRateMark.setMeanHeat((maxHeartRate + minHeartRate) / 2);
                heartRatePoint.setMeanHeat((maxHeartRate + minHeartRate) / 2);

                ArrayList<RhyBlockBean> rhythmList = (ArrayList<RhyBlockBean>) map.get("RhythmEvent");
                // Any rhythm event switches the panel to the abnormal image and text and builds
                // one checkable tag per event; an absent or empty list shows the normal state and
                // hides the tag list.
                if (rhythmList != null && rhythmList.size() > 0) {
                    healthImage.setImageBitmap(DrawableFactory.loadImage("abnormal.png"));
                    healthWordText.setText("异常");
                    statusText.setText("出现以下异常，请精心呵护，及时就医！");
					abnormalListLayout.setVisibility(View.VISIBLE);
                    // Cleared first so a repeated message 0 does not add a second set of tags.
                    abnormalTagGroup.removeAllViews();
                    for (int i = 0; i < rhythmList.size(); i++) {
		                RadioButton button = new RadioButton(mActivity);
		                button.setGravity(Gravity.CENTER);
		                button.setButtonDrawable(null);
		                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(MagitorMeasureResultActivity.this, 130), DensityUtils.dp2px(MagitorMeasureResultActivity.this, 30));
		                button.setLayoutParams(params);
                        button.setText(rhythmList.get(i).getType());
                        int blue = mActivity.getResources().getColor(R.color.magitor_blue);
                        int gray = mActivity.getResources().getColor(R.color.magitor_gray);
                        button.setBackgroundDrawable(DrawableFactory.createRectBorderDrawable(mActivity, blue, gray));
                        button.setTextColor(DrawableFactory.createTextColorStateList(blue, gray));
                        // Each listener captures its own event, so checking a tag makes
                        // heartRateMark draw that event over the heart-rate series.
                        final RhyBlockBean block = rhythmList.get(i);
                        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    heartRateMark.drawEvents(block, heartRates);
                                }
                            }
                        });
                        abnormalTagGroup.addView(button);
                    }
                }else {
                    healthImage.setImageBitmap(DrawableFactory.loadImage("normal.png"));
                    healthWordText.setText("正常");
                    statusText.setText("心脏状态良好，未出现异常，请继续保持");
                    stateLayout.setPadding(0, DensityUtils.dp2px(MagitorMeasureResultActivity.this, 40), 0, 0);

					abnormalListLayout.setVisibility(View.GONE);
                }

                // The grid is refilled from the report; buildInfoList returns values in the same
                // order as the adapter's labelNames.
                itemAdapter.clear();
                itemAdapter.addAll(buildInfoList(map));
			break;

			case 1:
				// Sent by the seek listener; at 250 samples per second an index of 7500 is shown
				// as 30 seconds after the offset.
				realTimeText.setText(TimeFormatter.formatOffsetTime(currentIndex / 250, dateOffset, ecgData.getECGDIAG_date()));
			break;

			default:
			break;
			}
		}
	};
	
	/**
	 * A single pass finds both extremes; for a null or empty series the previous max and min stay
	 * in place.
	 */
	private void computeHeartRange(int[] heartRates) {
		if (heartRates != null && heartRates.length > 0) {
			maxHeartRate = heartRates[0];
			minHeartRate = heartRates[0];

			for (int i = 0; i < heartRates.length; i++) {
				if (heartRates[i] > maxHeartRate) {
					maxHeartRate = heartRates[i];
				}

				if (heartRates[i] < minHeartRate) {
					minHeartRate = heartRates[i];
				}
			}
		}
	}

	/**
	 * Looks for the report file next to the record; if it is missing it shows a toast and leaves
	 * the screen.
	 */
	private void checkFileExists(String filePath) {
		File file = new File(filePath + ".xml");
		Logger.logDebug(TAG, "isFileExist = " + filePath + ".xml");
		if(!file.exists()) { 
			Toast.makeText(this, "文件不存在，请删除记录！", Toast.LENGTH_SHORT).show();
			onBackPressed();
			finish();
		}
	}

	/**
	 * Binds the layout views, routes the tab, education, chief complaint and two report buttons to
	 * onClick, installs the seek listener and starts on the measurement tab.
	 */
	private void initViews() {
		progressSeekBar = (SeekBar)findViewById(R.id.magitor_seekbar_progress);
		measureTimeText = (TextView)findViewById(R.id.magitor_text_measuretime);
		realTimeText = (TextView)findViewById(R.id.magitor_text_realtime);
		ecgView = (HistoryECGView)findViewById(R.id.magitor_historyView);
		mapBackground = (MapBackgroundView)findViewById(R.id.magitor_mapmin);
		heartRateBack = (HeartRateBack)findViewById(R.id.magitor_hr_background);
		heartRatePoint = (HeartRatePoint)findViewById(R.id.magitor_hr_heartpoint);
		heartRateMark = (HeartRateMark)findViewById(R.id.magitor_hr_heartmark);
		abnormalTagGroup = (RadioGroupEx)findViewById(R.id.magitor_rg_abnomaltag);
		heartRateText = (TextView)findViewById(R.id.magitor_heart_rate);
		
		heartAnalyzeButton = (Button)findViewById(R.id.magitor_tv_heartanalyze);
		heartAnalyzeButton.setOnClickListener(this);
		measureResultButton = (Button)findViewById(R.id.magitor_tv_measureresult);
		measureResultButton.setOnClickListener(this);
		reportResultLayout = (RelativeLayout)findViewById(R.id.magitor_rl_represult);
		measureResultLayout = (RelativeLayout)findViewById(R.id.magitor_rl_measresult);
		educationLayout = (RelativeLayout)findViewById(R.id.magitor_rl_hearteducation);
		educationLayout.setOnClickListener(this);
		abnormalListLayout = (LinearLayout)findViewById(R.id.magitor_rl_abnormallist);
		stateLayout = (LinearLayout) findViewById(R.id.magitor_ll_state);
		
		statusText = (TextView)findViewById(R.id.magitor_normaltext);
		healthImage = (ImageView)findViewById(R.id.magitor_iv_healthstate);
		healthWordText = (TextView)findViewById(R.id.magitor_iv_healthword);
		chiefText = (TextView)findViewById(R.id.magitor_tv_chiefdisplay);
		serverDiagnoseButton = (Button)findViewById(R.id.magitor_rg_get_server_diagnose);
		syncProfileButton = (Button)findViewById(R.id.magitor_rg_sync_to_health_profile);
		serverDiagnoseButton.setOnClickListener(this);
		syncProfileButton.setOnClickListener(this);
		chiefText.setOnClickListener(this);
		
		if(ecgData != null) {
			String time = TimeFormatter.toDisplayDateTime(ecgData.getECGDIAG_date());
			measureTimeText.setText(time);
		}

		// Labels depend on whether a report URL and saved flag already exist for this recording.
		refreshButtons();
		
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Logger.logDebug(TAG, "onProgressChanged = touch" + seekBar.getProgress());
				int progress = seekBar.getProgress();
				if(progress >= viewDataCount) {
					currentIndex = progress;
					handler.sendEmptyMessage(1);
					realTimeText.setText(TimeFormatter.formatOffsetTime(currentIndex / 250, dateOffset, ecgData.getECGDIAG_date()));
                    ecgSamples = nat.rcdReadData(currentIndex - viewDataCount, viewDataCount);
                    qrsData = nat.rcdGetQRS(currentIndex - viewDataCount, viewDataCount);
                    ecgView.drawData(ecgSamples, currentIndex - viewDataCount, qrsData);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress below one window is pushed back to viewDataCount so the window never
				// starts before sample 0; setProgress calls this listener again with the clamped
				// value, which then takes the else branch and draws.
				if (progress < viewDataCount) {
					seekBar.setProgress(viewDataCount);
					currentIndex = viewDataCount;
					handler.sendEmptyMessage(1);
				} else {
					currentIndex = progress;
					handler.sendEmptyMessage(1);
                    ecgSamples = nat.rcdReadData(currentIndex - viewDataCount, viewDataCount);
                    qrsData = nat.rcdGetQRS(currentIndex - viewDataCount, viewDataCount);
                    ecgView.drawData(ecgSamples, currentIndex - viewDataCount, qrsData);
				}

                if (heartRates != null && dataLen != 0) {
                    // Each heart-rate entry covers interval × 250 samples; with interval 2 a
                    // progress of 5000 gives 5000 / 500 = 10.
                    heartIndex = seekBar.getProgress() / (interval * 250);

                    // Positions past the end of the series leave the previous heart-rate text and
                    // marker as they are.
                    if (heartIndex < heartRates.length) {
                        heartRateText.setText(heartRates[heartIndex] + "");
                        heartRatePoint.drawMarker(dataLen, heartIndex, heartRates[heartIndex]);
                    }
                }

				Logger.logDebug(TAG, "onProgressChanged = progress" + seekBar.getProgress());
			}
		});

		initItemGrid();
		
		((ImageView)findViewById(R.id.magitor_measure_result_iv1)).setImageBitmap(DrawableFactory.loadImage("ecgknowledgeblue.png"));
		healthImage.setImageBitmap(DrawableFactory.loadImage("normal.png"));
		((ImageView)findViewById(R.id.magitor_heart_rate_image)).setImageBitmap(DrawableFactory.loadImage("heart_icon.png"));
		
		chiefText.setBackgroundDrawable(DrawableFactory.createBlueBorderDrawable(mActivity));
		findViewById(R.id.magitor_hr_background_root).setBackgroundDrawable(DrawableFactory.createGrayBorderDrawable(mActivity));

		progressSeekBar.setProgressDrawable(DrawableFactory.createGrayRoundRect(mActivity));
		progressSeekBar.setThumb(DrawableFactory.createBlueRoundRect(mActivity));
		
		reportResultLayout.setVisibility(View.GONE);
		measureResultLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The grid shows the twelve report summary values, each above its label.
	 */
	private void initItemGrid() {
		itemGridView = (GridView)findViewById(R.id.magitor_rl_measresult_item_root);
		itemGridView.setBackgroundDrawable(DrawableFactory.createGrayBorderDrawable(mActivity));
		
		itemAdapter = new MeasureItemAdapter(mActivity);
		itemGridView.setAdapter(itemAdapter);
	}

    /**
     * Builds exactly twelve strings whose positions match labelNames in MeasureItemAdapter, so
     * adding or moving an entry needs the same change there.
     */
    private List<String> buildInfoList(Map<String, Object> map) {
        List<String> infoList = new ArrayList<String>();

        Map<String, String> measureMap = (Map<String, String>) map.get("MeasureInfo");
        infoList.add(measureMap.get("HR_Overall_Max"));
        infoList.add(measureMap.get("HR_Overall_Min"));
        infoList.add(measureMap.get("HR_Overall_Avg"));
        ArrayList<?> userTrigList = (ArrayList<?>) map.get("UserTrig");
        // The user-marker value is the number of UserTrig entries, not a field of MeasureInfo.
        infoList.add(userTrigList.size()+"");
        infoList.add(measureMap.get("AF_Burden")+"%");
        infoList.add(measureMap.get("AF_Longest")+"");
        infoList.add(measureMap.get("Pause_nEps"));
        // Shown as a range, for example "2s~5s" for a shortest pause of 2 and a longest of 5.
        infoList.add(measureMap.get("Pause_Shortest")+"s~"+measureMap.get("Pause_Longest")+"s");
        infoList.add(measureMap.get("VT_nEps"));
        infoList.add(measureMap.get("SVT_nEps"));
        // The triplet, isolated and couplet ventricular ratios are added before classification; 4
        // + 3 + 5 gives 12, the middle band.
        infoList.add(classifyFrequency(Double.valueOf(measureMap.get("VE_Triplet_Ratio"))+(Double.valueOf(measureMap.get("VE_Isolated_Ratio"))+Double.valueOf(measureMap.get("VE_Couplet_Ratio")))));
        infoList.add(classifyFrequency(Double.valueOf(measureMap.get("SVE_Ratio"))));

        return infoList;
    }

	/**
	 * Position i shows item i of the list from buildInfoList above labelNames[i].
	 */
	private class MeasureItemAdapter extends ListDataAdapter<String> {
		private String[] labelNames = {"最大心率", "最小心率", "平均心率", "用户标记", "房颤负荷", "房颤最长持续", "停搏次数", "停搏范围", "室性心动过速", "室上性心动过速", "室性早搏", "室上性早搏"};
		
		public MeasureItemAdapter(Context context) {
			super(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = buildItemView(position);
			}
			LinearLayout itemRoot = (LinearLayout) convertView;
			((TextView) itemRoot.getChildAt(0)).setText(getItem(position));
			((TextView) itemRoot.getChildAt(1)).setText(labelNames[position]);
			convertView.setId(position);
			return convertView;
		}
		
		/**
		 * Builds a vertical 44 dp cell holding a 14 sp value text above a 10 sp gray label.
		 */
		private LinearLayout buildItemView(int position) {
			TextView topText = new TextView(mActivity);
			LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	        topText.setLayoutParams(topParams);
	        topText.setTextSize(14);
	        topText.setTextColor(0xff666666);
	        topText.setText(getItem(position));
	        
	        TextView bottomText = new TextView(mActivity);
	        bottomText.setLayoutParams(topParams);
	        bottomText.setTextSize(10);
	        bottomText.setTextColor(mActivity.getResources().getColor(R.color.magitor_gray));
	        bottomText.setText(labelNames[position]);
	        
	        LinearLayout itemRoot = new LinearLayout(mActivity);
			itemRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(mActivity, 44)));
			itemRoot.setGravity(Gravity.CENTER);
			itemRoot.setOrientation(LinearLayout.VERTICAL);
			itemRoot.addView(topText);
			itemRoot.addView(bottomText);
			return itemRoot;
		}
	}

	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.magitor_tv_heartanalyze:
                heartAnalyzeButton.setTextColor(getResources().getColor(R.color.magitor_blue));
                measureResultButton.setTextColor(getResources().getColor(R.color.magitor_gray));
                reportResultLayout.setVisibility(View.VISIBLE);
                measureResultLayout.setVisibility(View.GONE);
                break;
            case R.id.magitor_tv_measureresult:
                heartAnalyzeButton.setTextColor(getResources().getColor(R.color.magitor_gray));
                measureResultButton.setTextColor(getResources().getColor(R.color.magitor_blue));
                reportResultLayout.setVisibility(View.GONE);
                measureResultLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.magitor_rl_hearteducation:
                startActivity(new Intent(mActivity, MagitorAboutHeartActivity.class));
                break;
            case R.id.magitor_tv_chiefdisplay: {
                // A value already returned by the mark editor is used as is; otherwise the marks
                // are decoded from the report map, and a parse failure leaves 0.
                Map<String, String> map = chiefComplaint;
                String others = "";
                int current_mark = 0;

                if (map != null) {
                    others = map.get("Others");
                    if (map.containsKey("magitor_current_mark")) {
                        try {
                            current_mark = Integer.parseInt(map.get("magitor_current_mark"));
                        } catch (Exception ignore) {
                        }
                    }else {
                        current_mark = ChiefComplaintCodec.parseMarks(map);
                    }
                }

                // The mark editor is editable only while no report URL is stored for this
                // recording.
                openMarkActivity(current_mark, others, filePath, !hasDiagnoseCache());
                break;
            }
            case R.id.magitor_rg_get_server_diagnose:
                onGenerateReport();
                break;
            case R.id.magitor_rg_sync_to_health_profile:
                // Once the saved flag is set, the button opens the health record for the current
                // account instead of saving again.
                if (isReportSaved()) {
                    Intent intent = new Intent(mActivity, HealthRecordActivity.class);
                    intent.putExtra("accountId", SessionStore.getAccountId(mActivity));
                    startActivity(intent);
                } else {
                    saveReport();
                }
                break;
        }
	}

    /**
     * A stored URL opens the report at once; otherwise the report XML is uploaded, and a response
     * with "url" stores it, refreshes the labels, notifies listeners and opens it. The dialog
     * closes on both response and error.
     */
    private void onGenerateReport() {
        if (ecgData == null) {
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.create(this, "正在生成诊断报告");
        loadingDialog.setCancelable(true);
        final String time = ecgData.getECGDIAG_date();
        // The preference key is the text form of the parsed diagnosis date, so every report call
        // for one recording uses the same key.
        final String hRequestName = "" + TimeFormatter.parseDateTime(time);
        final String url = MagitorPrefs.getInstance(mActivity).loadString(hRequestName);
        if (!TextUtils.isEmpty(url)) {
            openReport(url);
        }else {
            loadingDialog.show();
            BusinessLogic.uploadEcgReportFile(hRequestName,
                    ecgData.getECGDATA_address() + ".xml", new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject result) {
                            loadingDialog.dismiss();
                            if (result != null && result.has("url")) {
                                String url = result.optString("url");
                                MagitorPrefs.getInstance(mActivity).saveString(hRequestName, url);
                                refreshButtons();
                                sendReportChangedBroadcast();
                                openReport(url);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * With a stored URL only the save request is sent; otherwise the XML is uploaded first and the
     * save request follows once a URL comes back. A successful save with a non-null result sets
     * the medical flag and refreshes the labels.
     */
    private void saveReport() {
        if (ecgData == null) {
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.create(this, "正在保存诊断报告至医疗档案");
        loadingDialog.setCancelable(true);
        final String time = ecgData.getECGDIAG_date();
        final String hRequestName = "" + TimeFormatter.parseDateTime(time);

        loadingDialog.show();
        if (hasDiagnoseCache()) {
            BusinessLogic.uploadEcgReport(hRequestName, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    JSONObject jsonObject = (JSONObject) result;
                    loadingDialog.dismiss();
                    if (jsonObject != null) {
                        ToastUtils.showBottom(mActivity, "保存成功");
                        MagitorPrefs.getInstance(mActivity).setMedicalFlag(hRequestName, true);
                        refreshButtons();
                    }
                }

                @Override
                public void onFail(int errorCode, String message) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, "" + message);
                }
            });
        }else {
            BusinessLogic.uploadEcgReportFile(hRequestName,
                    ecgData.getECGDATA_address() + ".xml",  new ResponseCallback() {
                        @Override
                        public void onResponse(JSONObject result) {
                            if (result != null && result.has("url")) {
                                String url = result.optString("url");
                                MagitorPrefs.getInstance(mActivity).saveString(hRequestName, url);
                                refreshButtons();
                                sendReportChangedBroadcast();

                                BusinessLogic.uploadEcgReport(hRequestName, new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        JSONObject jsonObject = (JSONObject) result;
                                        loadingDialog.dismiss();
                                        if (jsonObject != null) {
                                            ToastUtils.showBottom(mActivity, "保存成功");
                                            MagitorPrefs.getInstance(mActivity).setMedicalFlag(hRequestName, true);
                                            refreshButtons();
                                        }
                                    }

                                    @Override
                                    public void onFail(int errorCode, String message) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottom(mActivity, "" + message);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            loadingDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Opens the URL in the app's web view with an empty title.
     */
    private void openReport(String url) {
        ActivityUtils.startCustomWebView(mActivity, "", url);
    }

    private void sendReportChangedBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process see
        // "report_status_changed".
        Intent intent = new Intent("report_status_changed");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
    }

	/**
	 * Request code 0xe9 is the one onActivityResult checks for.
	 */
	public void openMarkActivity(int current_mark, String others_mark, String filepath, boolean editable) {
		Intent markIntent = new Intent(this, MagitorMarkActivity.class);
		markIntent.putExtra("magitor_current_mark", current_mark);
		markIntent.putExtra("magitor_others_mark", others_mark);
		markIntent.putExtra("filePath", filepath);
		markIntent.putExtra("editable", editable);
		this.startActivityForResult(markIntent, 0xe9);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0xe9) {
            if (data != null) {
                if (chiefComplaint == null) {
                    chiefComplaint = new HashMap<String, String>();
                }
                chiefComplaint.clear();
                String current_mark = data.getStringExtra("magitor_current_mark");
                chiefComplaint.put("magitor_current_mark", current_mark);

                String others_mark = data.getStringExtra("magitor_others_mark");
                chiefComplaint.put("Others", others_mark);
            }
        }
    }

    /**
     * True when a non-empty report URL is stored under this recording's date key.
     */
    private boolean hasDiagnoseCache() {
        String time = ecgData.getECGDIAG_date();
        final String hRequestName = "" + TimeFormatter.parseDateTime(time);
        String url = MagitorPrefs.getInstance(mActivity).loadString(hRequestName);
        return !TextUtils.isEmpty(url);
    }

    /**
     * Reads the flag that saveReport sets after a successful save.
     */
    private boolean isReportSaved() {
        String time = ecgData.getECGDIAG_date();
        final String hRequestName = "" + TimeFormatter.parseDateTime(time);
        return MagitorPrefs.getInstance(mActivity).isMedicalFlag(hRequestName);
    }

    /**
     * Labels switch between the view and create forms according to the stored URL and the saved
     * flag.
     */
    private void refreshButtons() {
        if (hasDiagnoseCache()) {
            chiefText.setText("查看主诉");
            serverDiagnoseButton.setText("查看诊断报告");
        }else {
            chiefText.setText("添加主诉");
            serverDiagnoseButton.setText("生成诊断报告");
        }

        if (isReportSaved()) {
            syncProfileButton.setText("去医疗档案中查看");
        }else {
            syncProfileButton.setText("保存诊断报告至医疗档案");
        }
    }

    /**
     * At most 10 gives the first band, above 10 up to 50 the second, above 50 the third; for
     * example 10 is first, 50 is second and 51 is third.
     */
    private String classifyFrequency(double count) {
        if (count <= 10) {
            return "极少";
        }else if (!(10 >= count) && !(count > 50)) {
            return "偶发";
        }else {
            return "频发";
        }
    }
}
