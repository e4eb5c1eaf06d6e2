/*
 * Shows a checkable list of patient tags in a dialog and reports the user's choice. Each
 * SignedPatientTag becomes a row of four strings (id, two blanks, tag name), which is given to a
 * CheckableListAdapter along with the caller's previous check states mapping row index to checked.
 * On confirm, the checked rows are turned into RegisterParams holders, matched back to the tag
 * objects by id, and joined into a comma list of names. These are passed with the states to the
 * TagChooseListener. A select-all box drives the adapter, and the adapter's callback keeps that
 * box in step.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CheckableListAdapter;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.login.RegisterParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

public class PatientTagDialog extends Dialog{
	/**
	 * Row i mirrors patientTags.get(i): column 0 holds the id as text and column 3 the tag name.
	 * Check-state keys index into this array.
	 */
	private String[][] tagRows = null;
	private Activity hostActivity;
	private ListView listView;
	private CheckableListAdapter tagAdapter;
	private String titleText;
	private TextView titleView;
	private CheckBox selectAllCheckBox;
	private Button confirmButton, cancelButton;
	/**
	 * Filled on confirm and read by findSelectedPatients, so it must be set before that call.
	 */
	private ArrayList<RegisterParams> selectedTags = new ArrayList<RegisterParams>();
	private boolean editable = true;
	private TagChooseListener chooseListener;
	
	private TreeMap<Integer, Boolean> checkedStates;
	private List<SignedPatientTag> patientTags;
	/**
	 * Leaves editable at true; the other constructor lets the caller make the dialog view-only.
	 */
	public PatientTagDialog(Activity context, String title,List<SignedPatientTag> patients,TreeMap<Integer, Boolean> states,TagChooseListener listener) {
		super(context, R.style.CustomDialog);
		
		this.hostActivity = context;
		titleText = title;
		patientTags = patients;
		tagRows = buildTagRows(patients);
		checkedStates = states;
		chooseListener = listener;
	}
	
	public PatientTagDialog(Activity context, String title,List<SignedPatientTag> patients,TreeMap<Integer, Boolean> states,boolean editable, TagChooseListener listener) {
		super(context, R.style.CustomDialog);
		
		this.hostActivity = context;
		titleText = title;
		patientTags = patients;
		tagRows = buildTagRows(patients);
		checkedStates = states;
		this.editable = editable;
		chooseListener = listener;
	}
	
    /**
     * 重写onCreate(Bundle savedInstanceState)方法，当Dialog被系统创建时会回调此方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置Layout
        setContentView(R.layout.view_chose_contract_patient_label_dialog);
        initViews();
        setCancelable(true);

    }
    
	private void initViews(){
		titleView = (TextView)findViewById(R.id.id_chose_label_dialog_title);
		listView = (ListView)findViewById(R.id.list_view_chose_label_all_labels);
		selectAllCheckBox = (CheckBox)findViewById(R.id.cb_checkbox_all_label);
		confirmButton = (Button) findViewById(R.id.id_alert_dialog_positive_btn);
		cancelButton = (Button) findViewById(R.id.id_alert_dialog_negative_btn);
		
		titleView.setText(titleText);
		if(!editable){
			// View-only mode blocks the select-all box, and no click handler is installed for it
			// below.
			selectAllCheckBox.setClickable(false);
		}
		
		tagAdapter = new CheckableListAdapter(hostActivity, editable, new CheckableListAdapter.OnAllCheckedListener() {
			
			@Override
			public void onAllCheckedChanged(boolean allChecked) {
				if(allChecked){
					selectAllCheckBox.setChecked(true);
				}else{
					selectAllCheckBox.setChecked(false);
				}
			}
		});
		tagAdapter.setData(tagRows);
		// Layers the caller's earlier states onto the fresh rows, so reopening the dialog shows
		// the last choice.
		tagAdapter.mergeCheckedStates(checkedStates);
		listView.setAdapter(tagAdapter);
		
		if(editable){
			selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The CheckBox has already toggled when onClick fires, so isChecked reports
					// the new state.
					if(selectAllCheckBox.isChecked()){
						selectAllCheckBox.setChecked(true);
						tagAdapter.selectAll();
						
					}else {
						selectAllCheckBox.setChecked(false);
						tagAdapter.deselectAll();
					}
				}
			});
			
		}
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new HashMap<>();
				TreeMap<Integer, Boolean> checkStates = tagAdapter
						.getCheckedStates();
				// A null or empty map here, or one with no true value below, shows a toast and
				// keeps the dialog open.
				if (checkStates == null || checkStates.isEmpty()) {
					ToastUtils.showBottom(hostActivity, "请选择");
					return;
				}
				
				if (checkStates.containsValue(true)) {
						// Assigned before joinTagNames and findSelectedPatients, because both use
						// this list.
						selectedTags=collectSelectedTags(checkStates);
						
				} else {
					ToastUtils.showBottom(hostActivity, "请选择");
					return;
				}
				
				//当用户确定完毕时，应该将checkStates 传出去
				String selectedContractContent = joinTagNames(selectedTags);
				if (chooseListener != null) {
					chooseListener.onTagsChosen(
							checkStates, findSelectedPatients(),
							selectedContractContent);
				}
				PatientTagDialog.this.dismiss();
				
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PatientTagDialog.this.dismiss();
			}
		});
		
	}
	
	/**
	 * Each holder's mobile field carries the tag id and its verify-code field the tag name. A null
	 * map gives null.
	 */
	private ArrayList<RegisterParams> collectSelectedTags(
			TreeMap<Integer, Boolean> checkStates) {
		if (checkStates != null) {
			ArrayList<RegisterParams> selectedTags = new ArrayList<>();
			Iterator<Entry<Integer, Boolean>> iterator = checkStates
					.entrySet().iterator();
			// TreeMap iterates keys in ascending order, so the result follows list order.
			while (iterator.hasNext()) {
				Entry<Integer, Boolean> entry = iterator.next();
				int key = entry.getKey();
				boolean isSelected = entry.getValue();
				if (isSelected) {
					// select!
					RegisterParams selectedTag = new RegisterParams();
					selectedTag.setMobile(String.valueOf(tagRows[key][0]));
					selectedTag.setVerifyCode(String.valueOf(tagRows[key][3]));
					selectedTags.add(selectedTag);
				}
			}
			return selectedTags;
		} else {
			return null;
		}
	}
	
	private List<SignedPatientTag> findSelectedPatients() {
		List<SignedPatientTag> selectedPatients = new ArrayList<>();
		if (selectedTags != null && selectedTags.size() > 0) {
			for (int i = 0; i < selectedTags.size(); i++) {
				String selectTagId = selectedTags.get(i).getMobile();
				// Compares ids as strings, so id 12 matches "12". Every tag with that id is added,
				// in selectedTags order.
				for (int t = 0; t < patientTags.size(); t++) {
					if (selectTagId.equals(patientTags.get(t).getId() + "")) {
						selectedPatients.add(patientTags.get(t));
					}
				}
			}
		}
		return selectedPatients;
	}
	
	public interface TagChooseListener {
		void onTagsChosen(TreeMap<Integer, Boolean> cheakStates,
				List<SignedPatientTag> selectedPatients,
				String selectedPatientNames);
	}
	
	private String  joinTagNames(ArrayList<RegisterParams> selectedTags){
		if (selectedTags.size() > 0) {
			String selectedContent = "";
			for (int i = 0; i < selectedTags.size(); i++) {
				selectedContent += (selectedTags.get(i)).getVerifyCode()+",";
			}
			// Drops the trailing comma: names "A" and "B" build "A,B," and return "A,B". An empty
			// list returns null.
			selectedContent = selectedContent.substring(0,selectedContent.length()-1);
			return selectedContent;
		}else{
			return null;
		}
		
	}
	
	private String[][] buildTagRows(List<SignedPatientTag> tags){
		String[][] tagRows = null;
		// A null list leaves the rows null.
		if (tags != null) {
			tagRows = new String[tags.size()][];
			for (int i = 0; i < tags.size(); i++) {
				tagRows[i] = new String[] { tags.get(i).getId() + "", "", "",
						tags.get(i).getTagName() };
				}
		}
		return tagRows;
	}
	
	
}
