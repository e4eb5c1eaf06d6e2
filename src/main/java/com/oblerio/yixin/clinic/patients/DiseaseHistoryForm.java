/*
 * Drives the past-disease-history section of an activity's form. It binds seven SettingItem rows
 * that already exist in the activity's layout, one per disease, and keeps each row's right-hand
 * text as that row's value. In edit mode a tap opens a date dialog whose result becomes the row's
 * text. In read-only mode the rows start at "无" and are then filled from the saved JSON list given
 * to the constructor. collectHistoryJson reads the rows back and serialises only those holding a
 * real date as a list of TraceDiseaseHistory. The name array, the item array and the per-disease
 * branches all rely on the same index order.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.component.SelectDateDialog;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.TraceDiseaseHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 既往病史：表单控制类
 * 
 */
public class DiseaseHistoryForm {
	
	/**
	 * Host activity. Its view hierarchy supplies every row and its resources supply the text
	 * colours, so the activity's content view must already be set before the constructor runs.
	 */
	private Activity activity;
	
	// 布局
	private View rootView; // 根布局
	private SettingItem highBloodPressureItem; // 高血压Item
	private SettingItem diabetesItem; // 糖尿病Item
	private SettingItem mentalDiseaseItem; // 重性精神障碍患者Item
	private SettingItem tuberculosisItem; // 结核病Item
	private SettingItem coronaryHeartDiseaseItem; //冠心病Item
	private SettingItem cerebralApoplexyItem; //脑卒中Item
	private SettingItem otherItem; // 其他Item
	
	/**
	 * Index i labels the row at diseaseItems[i] and is also the name written to and matched
	 * against saved JSON. Reordering this array without the items would relabel rows and mismatch
	 * saved records.
	 */
	private String[] diseaseNames = {"高血压","糖尿病","重性精神障碍患者","结核病","冠心病","脑卒中","其他"};//疾病名称
	/**
	 * Fixed at construction. It decides the row placeholders, whether taps open the date dialog,
	 * and whether saved JSON is shown.
	 */
	private boolean readOnly = false;//只读
	private SettingItem[] diseaseItems = null;
	/**
	 * Saved history as a JSON array of TraceDiseaseHistory; it is only read in read-only mode.
	 */
	private String savedJson;
	
	/**
	 * 构造函数 初始化布局View 并设置监听
	 */
	public DiseaseHistoryForm(Activity activity,boolean readOnly,String json){
		this.activity = activity;
		this.readOnly = readOnly;
		savedJson = json;
		// 初始化布局View
		bindViews();
		
		// Must follow bindViews, because it overwrites the "无" placeholders that bindViews sets on
		// the rows.
		fillSavedHistories();
	}
	
	/**
	 * Looks the id up in the whole activity, not under rootView.
	 */
	private View findItemView(int rId) {
		return activity.findViewById(rId);
	}
	
	/**
	 * 初始化布局View 并设置监听
	 */
	private void bindViews() {
		// 根布局
		rootView = findItemView(R.id.activity_create_trace_treat_disease_history_root_view);
		// 高血压Item
		highBloodPressureItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_high_blood_pressure_item);
		// 糖尿病Item
		diabetesItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_glycuresis_item);
		// 重性精神障碍患者Item
		mentalDiseaseItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_mental_disease_item);
		// 结核病Item
		tuberculosisItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_tuberculosis_item);
		// 冠心病
		coronaryHeartDiseaseItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_coronary_heart_disease_item);
		// 脑卒中
		cerebralApoplexyItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_cerebral_apoplexy_item);
		// 其他Item
		otherItem = (SettingItem)findItemView(R.id.activity_create_trace_treat_disease_history_other_item);
		
		// Kept in the same order as diseaseNames so the loop below can pair item i with name i.
		diseaseItems = new SettingItem[] { highBloodPressureItem, diabetesItem,
				mentalDiseaseItem, tuberculosisItem, coronaryHeartDiseaseItem,
				cerebralApoplexyItem, otherItem };

		for (int i = 0; i < diseaseItems.length; i++) {
			diseaseItems[i].setLeftText(diseaseNames[i]);

			// Edit mode shows a grey prompt with an arrow, and that exact prompt text is what
			// hasValue treats as unset.
			if (!readOnly) {
				diseaseItems[i].setRightText("请选择确诊时间");
				diseaseItems[i].setRightArrow(true);
				diseaseItems[i].setRightTextColor(activity.getResources().getColor(
						R.color.chose_role_text_notchose));

			} else {
				// Read-only rows default to "无", which hasValue also treats as no value, so a
				// disease absent from the saved JSON stays "无".
				diseaseItems[i].setRightText("无");
				diseaseItems[i].setRightTextColor(activity.getResources().getColor(
						R.color.common_dialog_single_choice_content));
			}
		}
		
		// 设置监听点击事件
		highBloodPressureItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current right text so the dialog can start from either the prompt or
				// a date picked earlier.
				pickDate(highBloodPressureItem, highBloodPressureItem.getRightText());
			}
		});
		// 设置监听点击事件
		diabetesItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(diabetesItem, diabetesItem.getRightText());
			}
		});
		// 设置监听点击事件
		mentalDiseaseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(mentalDiseaseItem, mentalDiseaseItem.getRightText());
			}
		});
		// 设置监听点击事件
		tuberculosisItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(tuberculosisItem, tuberculosisItem.getRightText());
			}
		});
		// 设置监听点击事件
		coronaryHeartDiseaseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(coronaryHeartDiseaseItem, coronaryHeartDiseaseItem.getRightText());
			}
		});
		// 设置监听点击事件
		cerebralApoplexyItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(cerebralApoplexyItem, cerebralApoplexyItem.getRightText());
			}
		});
		// 设置监听点击事件
		otherItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDate(otherItem, otherItem.getRightText());
			}
		});
	}
	
	
	private void fillSavedHistories(){
		// An edit-mode form ignores savedJson here, and a null or empty string leaves every row at
		// "无".
		if(readOnly && !TextUtils.isEmpty(savedJson)){
			List<TraceDiseaseHistory> savedHistories = JSON.parseArray(savedJson, TraceDiseaseHistory.class);
			// Entries are matched by name. Names outside diseaseNames are skipped, and when a name
			// repeats the last entry wins because each one overwrites the row.
			for(TraceDiseaseHistory savedHistory : savedHistories){
				if(TextUtils.equals(diseaseNames[0],savedHistory.getName())){
					// A matched entry with no date keeps the row at "无", so collectHistoryJson
					// drops it again.
					if(TextUtils.isEmpty(savedHistory.getDate())){
						highBloodPressureItem.setRightText("无");
						highBloodPressureItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						highBloodPressureItem.setRightText(savedHistory.getDate());
						highBloodPressureItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}else if(TextUtils.equals(diseaseNames[1],savedHistory.getName())){
					if(TextUtils.isEmpty(savedHistory.getDate())){
						diabetesItem.setRightText("无");
						diabetesItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						diabetesItem.setRightText(savedHistory.getDate());
						diabetesItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}else if(TextUtils.equals(diseaseNames[2],savedHistory.getName())){
					if(TextUtils.isEmpty(savedHistory.getDate())){
						mentalDiseaseItem.setRightText("无");
						mentalDiseaseItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						mentalDiseaseItem.setRightText(savedHistory.getDate());
						mentalDiseaseItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}else if(TextUtils.equals(diseaseNames[3],savedHistory.getName())){
					if(TextUtils.isEmpty(savedHistory.getDate())){
						tuberculosisItem.setRightText("无");
						tuberculosisItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						tuberculosisItem.setRightText(savedHistory.getDate());
						tuberculosisItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}else if(TextUtils.equals(diseaseNames[4],savedHistory.getName())){
					if(TextUtils.isEmpty(savedHistory.getDate())){
						coronaryHeartDiseaseItem.setRightText("无");
						coronaryHeartDiseaseItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						coronaryHeartDiseaseItem.setRightText(savedHistory.getDate());
						coronaryHeartDiseaseItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}else if(TextUtils.equals(diseaseNames[5],savedHistory.getName())){
					if(TextUtils.isEmpty(savedHistory.getDate())){
						cerebralApoplexyItem.setRightText("无");
						cerebralApoplexyItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						cerebralApoplexyItem.setRightText(savedHistory.getDate());
						cerebralApoplexyItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}else if(TextUtils.equals(diseaseNames[6],savedHistory.getName())){
					if(TextUtils.isEmpty(savedHistory.getDate())){
						otherItem.setRightText("无");
						otherItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}else{
						otherItem.setRightText(savedHistory.getDate());
						otherItem.setRightTextColor(activity.getResources().getColor(
								R.color.common_dialog_single_choice_content));
					}
				}
			}
			
		}
		
	}

	/**
	 * 设置根布局是否显示
	 */
	public void setRootVisibility(int visibility) {
		// Takes a View visibility constant such as View.GONE. Only the outer container changes;
		// the rows keep their values.
		rootView.setVisibility(visibility);
	}
	
	/**
	 * 显示日期对话框
	 */
	private void pickDate(final SettingItem item,String dateStr){
		// Read-only rows accept taps but open nothing.
		if(readOnly){
			return;
		}
		// The listener writes the chosen date straight into the row text and switches it to the
		// filled colour. That text is the only record of the choice.
		new SelectDateDialog(activity,dateStr, false,
			new SelectDateDialog.DateSelectListener() {
				@Override
				public void onDateSelected(String date) {
					item.setRightText(date);
					item.setRightTextColor(activity.getResources().getColor(
							R.color.common_dialog_single_choice_content));

				}
			}).show();
		// 隐藏软键盘
		CommonUtils.hideKeyboard(item.getRightTextView());
	}
	
	/**
	 * 获取页面上的数据，手工生成JSON
	 * 
	 * @return JSON
	 */
	public String collectHistoryJson() {
		// 生成JSON
		List<TraceDiseaseHistory> histories = new ArrayList<TraceDiseaseHistory>();
		// Each block below adds a record only when hasValue passes. For example, if high blood
		// pressure has a picked date and "其他" was never touched, the result is a one-element list
		// named by diseaseNames[0] with that date.
		try{
			if (hasValue(highBloodPressureItem)) {
				// 高血压
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[0]);
				histrory.setDate(highBloodPressureItem.getRightText());
				histories.add(histrory);
			}
			
			if (hasValue(diabetesItem)) {
				// 糖尿病
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[1]);
				histrory.setDate(diabetesItem.getRightText());
				histories.add(histrory);
			}
			
			if (hasValue(mentalDiseaseItem)) {
				// 重性精神疾病
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[2]);
				histrory.setDate(mentalDiseaseItem.getRightText());
				histories.add(histrory);
			}
			
			if (hasValue(tuberculosisItem)) {
				// 结核病
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[3]);
				histrory.setDate(tuberculosisItem.getRightText());
				histories.add(histrory);
			}
			
			if (hasValue(coronaryHeartDiseaseItem)) {
				// 冠心病
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[4]);
				histrory.setDate(coronaryHeartDiseaseItem.getRightText());
				histories.add(histrory);
			}
			
			if (hasValue(cerebralApoplexyItem)) {
				// 脑卒中
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[5]);
				histrory.setDate(cerebralApoplexyItem.getRightText());
				histories.add(histrory);
			}
			
			if (hasValue(otherItem)) {
				// 其他
				TraceDiseaseHistory histrory = new TraceDiseaseHistory();
				histrory.setName(diseaseNames[6]);
				histrory.setDate(otherItem.getRightText());
				histories.add(histrory);
			}
		}catch(Exception e){
			// Errors are printed and swallowed, so records added before the failure are still
			// returned.
			e.printStackTrace();
		}
		
		
		// An empty list serialises as "[]", not null.
		return JSON.toJSONString(histories);
	}
	
	/**
	 * 判断该Item是否有数值
	 */
	private boolean hasValue(SettingItem item){
		// A row counts as filled only when its text is non-empty and equals neither the edit
		// prompt nor the read-only "无".
		return !TextUtils.isEmpty(item.getRightText()) 
				&& !TextUtils.equals("请选择确诊时间", item.getRightText()) 
				&& !TextUtils.equals("无", item.getRightText()) ;
	}

}
