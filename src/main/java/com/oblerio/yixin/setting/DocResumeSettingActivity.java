/*
 * Lets a user view and edit a resume (college, major, degree, work start and end dates, work
 * experience, awards) and saves each change as soon as it is made. onCreate builds the rows, then
 * loadDocResume fills them first from a locally stored record and then from the list returned by
 * BusinessLogic.requestDocResumes, whose first entry replaces the local one. Each row opens an
 * editor screen, a date dialog or a degree list. The chosen value is written into docResumeInfo
 * and passed to saveDocResume, which creates the resume the first time and updates it afterwards.
 * The shared resumeExists flag picks between create and update, and a successful create sets it so
 * later edits become updates.
 */
package com.oblerio.yixin.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SelectDateDialog;
import com.oblerio.yixin.core.model.DocResumeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DocResumeSettingActivity extends ActivityBase implements
		View.OnClickListener {

	private RelativeLayout graduationCollegeLayout;

	private RelativeLayout majorLayout;

	private RelativeLayout academicLayout;

	private RelativeLayout docWorkStartTimeLayout;

	private RelativeLayout docWorkEndTimeLayout;

	private RelativeLayout workExperienceLayout;

	private RelativeLayout awardExperienceLayout;

	private TextView graduationCollegeText;

	private TextView majorText;

	private TextView academicText;

	private TextView startTimeText;

	private TextView endTimeText;

	private TextView workExperienceText;

	private TextView awardExperienceText;

	private TextView commitText;
	
	/**
	 * Set only from the request-104 result in onActivityResult, together with universityId, before
	 * both are copied into docResumeInfo.
	 */
	private String universityName ;
	
	/**
	 * Read with a default of -1, so a result without the id extra stores -1, which saveDocResume
	 * then sends as "-1".
	 */
	private int universityId ;
	
	/**
	 * Working copy of the resume that every edit writes into and saveDocResume sends. It is
	 * replaced by the local record, by the first remote record, or by the record returned from a
	 * create.
	 */
	private DocResumeInfo docResumeInfo = new DocResumeInfo() ;
	
	/**
	 * Decides whether saveDocResume calls update or create. It becomes true when a local or remote
	 * resume is found, or when a create succeeds.
	 */
	private boolean resumeExists = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docresume_setting);
		initTitleBar();

		initViews();
		
		loadDocResume();
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("简历设置");
		titleBar.alignTitleLeft();
	}

	private void initViews() {
		
		graduationCollegeLayout = (RelativeLayout)findViewById(R.id.rl_graduationcollege) ;
		
		majorLayout = (RelativeLayout)findViewById(R.id.rl_major);
		
		academicLayout = (RelativeLayout)findViewById(R.id.rl_academic);
		
		docWorkStartTimeLayout = (RelativeLayout)findViewById(R.id.rl_docwork_starttime);
		
		docWorkEndTimeLayout = (RelativeLayout)findViewById(R.id.rl_docwork_endtime);
		
		workExperienceLayout = (RelativeLayout)findViewById(R.id.rl_work_experience);
		
		awardExperienceLayout = (RelativeLayout)findViewById(R.id.rl_award_experience);
		
		graduationCollegeText = (TextView)findViewById(R.id.tv_graduationcollege);
		
		majorText = (TextView)findViewById(R.id.tv_major);
		
		academicText = (TextView)findViewById(R.id.tv_academic);
		
		startTimeText = (TextView)findViewById(R.id.tv_docwork_starttime);
		
		endTimeText = (TextView)findViewById(R.id.tv_docwork_endtime);
		
		workExperienceText = (TextView)findViewById(R.id.tv_work_experience);
		
		awardExperienceText = (TextView)findViewById(R.id.tv_award_experience);
		
		commitText = (TextView)findViewById(R.id.tv_commit);
		
		graduationCollegeLayout.setOnClickListener(this);
		
		majorLayout.setOnClickListener(this);
		
		academicLayout.setOnClickListener(this);
		
		docWorkStartTimeLayout.setOnClickListener(this);
		
		docWorkEndTimeLayout.setOnClickListener(this);
		
		workExperienceLayout.setOnClickListener(this);
		
		awardExperienceLayout.setOnClickListener(this);
		
		commitText.setOnClickListener(this);

	}
	
	/**
	 * The local record is shown first so the rows are filled while the remote request is still
	 * running; the remote result, if any, then overwrites both the views and docResumeInfo.
	 */
	private void loadDocResume (){
		DocResumeInfo localDocResumeInfo = BusinessLogic.getDocResumeInfoFromLocal(SessionStore.getAccountId(mActivity));
		docResumeInfo = localDocResumeInfo ;
		if(localDocResumeInfo != null){
			resumeExists = true ;
			fillViews(localDocResumeInfo);
		}
		
		// The local lookup may return null; a blank object is put in its place so onClick and the
		// setters in onActivityResult never dereference null.
		if(docResumeInfo == null){
			docResumeInfo = new DocResumeInfo() ;
		}
		
		BusinessLogic.requestDocResumes(SessionStore.getAccountId(mActivity), new ResultCallback() {

			@Override
			public void onSuccess(Object t) {
				@SuppressWarnings("unchecked") List<DocResumeInfo> list = (List<DocResumeInfo>) t;
				if(list != null && list.size() > 0){
					// A remote resume hides the commit button. An empty list or a failure leaves
					// whatever the local record filled in.
					commitText.setVisibility(View.GONE);
					docResumeInfo = list.get(0) ;
					resumeExists = true ;
					fillViews(docResumeInfo);
				}
			}

			@Override
			public void onFail(int statusCode, String message) {
			}
		});
	}
	
	/**
	 * Only non-empty fields replace the placeholder text and switch to the content colour. Empty
	 * fields keep the layout's default text and colour.
	 */
	private void fillViews (DocResumeInfo info){
		
		if(!TextUtils.isEmpty(info.getUniversityName())){
			graduationCollegeText.setText(info.getUniversityName());
			graduationCollegeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
		
		if(!TextUtils.isEmpty(info.getMajor())){
			majorText.setText(info.getMajor());
			majorText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
		
		if(!TextUtils.isEmpty(info.getDegree())){
			academicText.setText(info.getDegree());
			academicText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
		
		if(!TextUtils.isEmpty(info.getFromDate())){
			startTimeText.setText(info.getFromDate());
			startTimeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
		
		if(!TextUtils.isEmpty(info.getEndDate())){
			endTimeText.setText(info.getEndDate());
			endTimeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
		
		if(!TextUtils.isEmpty(info.getExperence())){
			workExperienceText.setText(info.getExperence());
			workExperienceText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
		
		if(!TextUtils.isEmpty(info.getAwards())){
			awardExperienceText.setText(info.getAwards());
			awardExperienceText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
		}
	}

	@Override
	public void onClick(View v) {
		// Request codes tie each row to its result: 100 is major, 102 is work experience, 103 is
		// awards and 104 is university. They must match the cases in onActivityResult. The editor
		// also receives its own code and the current value as extras.
		switch(v.getId()){
		case R.id.rl_graduationcollege:
			Intent selectProvinceIntent = new Intent (mActivity , ProvinceListForDocResumeActivity.class);
			startActivityForResult(selectProvinceIntent, 104);
			break ;
		case R.id.rl_major:
			String majorValue = docResumeInfo.getMajor();
			Intent majorIntent = new Intent(mActivity, CommonEditActivity.class);
			majorIntent.putExtra("extra_data", majorValue);
			majorIntent.putExtra("extra_requestcode", 100);
			startActivityForResult(majorIntent, 100);
			break ;
		case R.id.rl_academic:
			showDegreePicker(academicText);
			break ;
		case R.id.rl_docwork_starttime:
			// Type 1 targets the start date and type 2 the end date; showDatePicker branches on
			// this number.
			showDatePicker(1 , docResumeInfo.getFromDate());
			break ;
		case R.id.rl_docwork_endtime:
			showDatePicker(2 , docResumeInfo.getEndDate());
			break ;
		case R.id.rl_work_experience:
			String experence = docResumeInfo.getExperence();
			Intent workIntent = new Intent(mActivity, CommonEditActivity.class);
			workIntent.putExtra("extra_data", experence);
			workIntent.putExtra("extra_requestcode", 102);
			startActivityForResult(workIntent, 102);
			break ;
		case R.id.rl_award_experience:
			String awards = docResumeInfo.getAwards();
			Intent award = new Intent(mActivity, CommonEditActivity.class);
			award.putExtra("extra_data", awards);
			award.putExtra("extra_requestcode", 103);
			startActivityForResult(award, 103);
			break ;
		default:
			break ;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results, or results without an Intent, are ignored. For the text editors an
		// empty "extra_data" also leaves the field unchanged, so nothing is saved in that case.
		if (resultCode == RESULT_OK && data != null) {

			String content = data.getStringExtra("extra_data");
			
			switch (requestCode) {
			
			case 100:
				if(!TextUtils.isEmpty(content)){
					majorText.setText(content);
					majorText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
					docResumeInfo.setMajor(content);
					saveDocResume(docResumeInfo);
				}
				break ;
			// The college picker returns its name and id in separate extras rather than
			// "extra_data". Both are stored only when the name is non-empty.
			case 104:
				universityName = data.getStringExtra("extra_university_name") ;
				universityId = data.getIntExtra("extra_university_id", -1) ;
				
				if(!TextUtils.isEmpty(universityName)){
					graduationCollegeText.setText(universityName);
					graduationCollegeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
					
					docResumeInfo.setUniversityId(universityId);
					docResumeInfo.setUniversityName(universityName);
					saveDocResume(docResumeInfo);
				}
				break ;
			case 102:
				if(!TextUtils.isEmpty(content)){
					workExperienceText.setText(content);
					workExperienceText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
					
					docResumeInfo.setExperence(content);
					saveDocResume(docResumeInfo);
				}
				break ;
			case 103:
				if(!TextUtils.isEmpty(content)){
					awardExperienceText.setText(content);
					awardExperienceText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
					
					docResumeInfo.setAwards(content);
					saveDocResume(docResumeInfo);
				}
				break ;
			default:
				break ;
			}
		}
	}

	/**
	 * Every field of the record is sent on each save, not only the changed one. Numeric ids are
	 * turned into strings; for example, universityId 12 is sent as "12". An update also sends the
	 * record's own id from getId().
	 */
	private void saveDocResume (DocResumeInfo info){
		
		if(info == null){
			return ;
		}
		
		if(resumeExists){
			
			BusinessLogic.updateDocResume(String.valueOf(info.getUniversityId())
					, info.getUniversityName(),
					info.getMajor(), 
					info.getDegree(), info.getFromDate(), 
					info.getEndDate(), info.getExperence(),
					info.getAwards(), String.valueOf(info.getId()), new ResultCallback() {
						
						@Override
						public void onSuccess(Object t) {
							
							@SuppressWarnings("unused") JSONObject jsonObject = (JSONObject)t ;
							
							ToastUtils.showBottom(mActivity, "更新简历成功");
						}
						
						@Override
						public void onFail(int statusCode, String message) {
							ToastUtils.showBottom(mActivity, "更新简历失败");
						}
					});
		}else{
			BusinessLogic.createDocResume(String.valueOf(info.getUniversityId())
					, info.getUniversityName(),
					info.getMajor(), 
					info.getDegree(), info.getFromDate(), 
					info.getEndDate(), info.getExperence(),
					info.getAwards(), new ResultCallback() {
						
						@Override
						public void onSuccess(Object t) {
							
						    // The returned record becomes docResumeInfo, so later updates send its
						    // id, and resumeExists switches later saves to update.
						    DocResumeInfo resumeInfo = (DocResumeInfo)t ;
						    resumeExists = true ;
						    docResumeInfo = resumeInfo ;
							
							ToastUtils.showBottom(mActivity, "创建简历成功");
						}
						
						@Override
						public void onFail(int statusCode, String message) {
							ToastUtils.showBottom(mActivity, "创建简历失败");
						}
					});
		}
		
	}
	
	/**
	 * The date argument is the current value handed to the dialog. Type 1 writes the start date
	 * and type 2 the end date; any other type leaves both unchanged and saves nothing.
	 */
	private void showDatePicker(final int type , String date){
		
		SelectDateDialog selectDateDialog = new SelectDateDialog(this, date, true,
				new SelectDateDialog.DateSelectListener() {

					@Override
					public void onDateSelected(String value) {
						if(type == 1){
							startTimeText.setText(value);
							startTimeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
							docResumeInfo.setFromDate(value);
							saveDocResume(docResumeInfo);
						}else if(type == 2){
							endTimeText.setText(value);
							endTimeText.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
							docResumeInfo.setEndDate(value);
							saveDocResume(docResumeInfo);
						}
					}
				});

		selectDateDialog.show() ;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActionArrived(int action, String data) {
		super.onActionArrived(action, data);
	}

	/**
	 * Offers three fixed degree labels. The chosen label is shown in target, stored as the degree,
	 * and saved at once. Cancelling does nothing.
	 */
	protected void showDegreePicker(final TextView target) {

		final List<String> contactTypes = new ArrayList<String>();
		contactTypes.add("专科");
		contactTypes.add("本科");
		contactTypes.add("研究生");

		DegreeChoiceAdapter adapter = new DegreeChoiceAdapter(mActivity,
				contactTypes);

		CustomAlertDialog.showListDialog(mActivity,
				R.string.tips_chose,
				adapter,
				R.string.cancel,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						target.setText(contactTypes.get(position));
						target.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
						CustomAlertDialog.dismissAll();
						
						docResumeInfo.setDegree(contactTypes.get(position));
						saveDocResume(docResumeInfo);
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				}, true);

	}

	/**
	 * A new row view is inflated on every call and convertView is not reused. Each row shows only
	 * its option text.
	 */
	protected class DegreeChoiceAdapter extends ListDataAdapter<String> {
		public DegreeChoiceAdapter(Context context, List<String> listData) {
			super(context, listData);
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = mInflater;
			final View contentView = inflater.inflate(
					R.layout.list_item_dialogcontent_single_choice, null);
			final TextView titleView = (TextView) contentView
					.findViewById(R.id.tv_single_item);

			titleView.setText(getItem(position));
			return contentView;
		}

	}
	
	
}
