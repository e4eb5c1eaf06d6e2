/*
 * Manages the service-type part of the form: two SettingItem rows, place and mode. Each is picked
 * from a fixed list in a list dialog and held as the row's right text. Saved JSON for a single
 * TraceServiceType is shown on construction in either mode, and buildJson reads the two rows back
 * into one such object. Picker index 0 stands for place and any other index for mode.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.TraceServiceType;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeForm {

	private Activity activity;
	
	// 服务地点、服务形式Item
	private SettingItem placeItem;
	private SettingItem modeItem;

	// 根布局
	private View rootView;// 外层布局 用于控制布局是否显示
	/**
	 * Option order is the order shown in the dialog, and the tapped position indexes back into the
	 * same list.
	 */
	private List<String> placeOptions = new ArrayList<String>();//服务地点
	private List<String> modeOptions = new ArrayList<String>();//服务形式
	private boolean readOnly = false;//是否是只读模式
	private String savedJson;

	/**
	 * 构造函数 初始化布局View 并设置监听
	 */
	public ServiceTypeForm(Activity act,boolean readOnly,String json) {
		this.activity = act;
		this.readOnly = readOnly;
		this.savedJson = json;
		// 初始化布局View
		bindViews();
		
		// Filled after bindViews but before any tap can open a picker.
		initPlaceOptions();
		initModeOptions();
		
		// Runs last so that saved values replace the "请选择" prompt set by bindViews.
		restoreSavedType();

	}

	private View findItemView(int rId) {
		return activity.findViewById(rId);
	}

	/**
	 * 初始化布局View 并设置监听
	 */
	private void bindViews() {
		// 根布局
		rootView = findItemView(R.id.activity_create_trace_treat_service_type_root_view);
		// 服务方式Item
		placeItem = (SettingItem) findItemView(R.id.activity_create_trace_treat_service_type_place_item);
		modeItem = (SettingItem) findItemView(R.id.activity_create_trace_treat_service_type_mode_item);

		placeItem.setLeftText("地点");
		modeItem.setLeftText("形式");

		// Read-only rows get no prompt or arrow; their text comes only from saved JSON.
		if (!readOnly) {
			placeItem.setRightText("请选择");
			placeItem.setRightArrow(true);
			placeItem.setRightTextColor(activity.getResources().getColor(
					R.color.chose_role_text_notchose));

			modeItem.setRightText("请选择");
			modeItem.setRightArrow(true);
			modeItem.setRightTextColor(activity.getResources().getColor(
					R.color.chose_role_text_notchose));

		}

		// 设置监听点击事件 服务地点
		placeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionPicker(0);
			}
		});

		// 设置监听点击事件 服务形式
		modeItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionPicker(1);
			}
		});

	}
	
	private void restoreSavedType(){
		// Unlike the disease-history form, saved data is shown in edit mode too, so buildJson
		// keeps it unless the user changes it.
		if(!TextUtils.isEmpty(savedJson)){
			TraceServiceType savedType = JSON.parseObject(savedJson, TraceServiceType.class);
			placeItem.setRightText(savedType.getLocation());
			placeItem.setRightTextColor(activity.getResources().getColor(
					R.color.common_dialog_single_choice_content));
			modeItem.setRightText(savedType.getForm());
			modeItem.setRightTextColor(activity.getResources().getColor(
					R.color.common_dialog_single_choice_content));
		}
	}

	/**
	 * 设置根布局是否显示
	 */
	public void setRootVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

	/**
	 * 初始化Option（数据源） 服务地点
	 */
	private void initPlaceOptions() {
		placeOptions.add("机构");
		placeOptions.add("家庭");
		placeOptions.add("社区");
	}
	
	/**
	 * 初始化Option（数据源） 服务形式
	 */
	private void initModeOptions() {
		modeOptions.add("上门");
		modeOptions.add("电话");
		modeOptions.add("短信");
		modeOptions.add("门诊");
	}

	/**
	 * 弹出对应的选择Dialog
	 */
	private void showOptionPicker(final int index) {
		// Read-only taps do nothing.
		if(readOnly){
			return;
		}
		
		OptionAdapter adapter = null;
		if (index == 0) {
			adapter = new OptionAdapter(activity, placeOptions);
		} else {
			adapter = new OptionAdapter(activity, modeOptions);
		}
		
		CustomAlertDialog.showListDialog(activity, R.string.tips_chose,
				adapter, R.string.cancel, new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View v,
							int position, long id) {
						// The same captured index chooses the list for both the adapter and the
						// written value, so position always refers to the list that was shown.
						if (index == 0) {
							placeItem.setRightText(placeOptions.get(position));
							placeItem.setRightTextColor(activity.getResources().getColor(
									R.color.common_dialog_single_choice_content));
						} else {
							modeItem.setRightText(modeOptions.get(position));
							modeItem.setRightTextColor(activity.getResources().getColor(
									R.color.common_dialog_single_choice_content));
						}
						// Closes the dialog once a choice has been written.
						CustomAlertDialog.dismissAll();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}, true);
	}

	private class OptionAdapter extends ListDataAdapter<String> {

		public OptionAdapter(Context context, List<String> dataList) {
			super(context, dataList);
			// Assigns the inherited inflater from the given context before getView can use it.
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// Inflates a new row on every call instead of reusing the passed view.
			view = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);

			TextView text = (TextView) view.findViewById(R.id.tv_single_item);
			text.setText((CharSequence) getItem(index));
			return view;
		}
	}
	
	public String buildJson(){
		TraceServiceType serviceType = new TraceServiceType();
		// A row that is still at the prompt or empty leaves its field unset, so an untouched form
		// serialises an object with neither field set.
		if(!TextUtils.isEmpty(placeItem.getRightText())
				&& !TextUtils.equals("请选择", placeItem.getRightText())){
			serviceType.setLocation(placeItem.getRightText());
		}
		if(!TextUtils.isEmpty(modeItem.getRightText())
				&& !TextUtils.equals("请选择", modeItem.getRightText())){
			serviceType.setForm(modeItem.getRightText());
		}
		return JSON.toJSONString(serviceType);
	}
}
