/*
 * Base activity that collects health-profile answers through dialogs and passes them to subclasses
 * through callbacks. A multi-choice dialog restores earlier checks from a per-category TreeMap of
 * row indexes. On confirm it stores the new checks back and turns them into RegisterParams rows
 * through collectSelectedItems. It then shows the labels joined by joinItemLabels in the given
 * TextView. Single-choice, gender and birthday dialogs set the TextView straight from the picked
 * row or value. Each callback gets a map from a fixed string key to the chosen code values; for
 * list categories that value is the activity's own name list, which the next pick in that category
 * clears and refills.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SelectDateDialog;
import com.oblerio.yixin.core.medical.MedicalCodes;
import com.oblerio.yixin.login.RegisterParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 基础信息维护
 */
public class BaseUserInfoActivity extends SlideAnimActivity {

	/**
	 * Values run from 100 to 108 and no constant holds 103, so each code is distinct.
	 */
	protected final int requestCodeBase = 100;
	protected final int requestCodeNext = 101;
	protected final int requestCodeThird = 102;
	protected final int requestCodeFourth = 104;
	protected final int requestCodeFifth = 105;
	protected final int requestCodeSixth = 106;
	protected final int requestCodeSeventh = 107;
	protected final int requestCodeLast = 108;
	
	/**
	 * Only forwards to the superclass; no action is handled in this class.
	 */
	@Override
	public void onActionArrived(int action, String response) {
		super.onActionArrived(action, response);

	}

    /*
     多选对话框
     */
    protected void showMultiChoiceDialog(final Types type, final TextView textView,
                                         final ListMapCallback callback) {
        // Each case loads one MedicalCodes table and re-applies that category's saved checks, so
        // reopening the dialog shows the earlier picks. Types without a case get no table here.
        final CheckableListAdapter adapter = new CheckableListAdapter(mActivity);
        switch (type) {
            case type_healthInterest:
                adapter.setData(MedicalCodes.healthCategories);
                adapter.mergeCheckedStates(healthInterestSelection);
                break;
            case type_existing_disease:
                adapter.setData(MedicalCodes.diseaseTags);
                adapter.mergeCheckedStates(existingDiseaseSelection);
                break;
            case type_familial_hereditary_disease:
                adapter.setData(MedicalCodes.chronicDiseases);
                adapter.mergeCheckedStates(familialDiseaseSelection);
                break;

            case type_irritability:
                adapter.setData(MedicalCodes.drugAllergies);
                adapter.mergeCheckedStates(irritabilitySelection);
                break;
            case type_chronic_disease:
                adapter.setData(MedicalCodes.pastDiseases);
                adapter.mergeCheckedStates(chronicDiseaseSelection);
                break;
            case type_trauma_surgery:
                adapter.setData(MedicalCodes.injurySites);
                adapter.mergeCheckedStates(traumaSurgerySelection);
                break;
            case type_infection:
                adapter.setData(MedicalCodes.infectiousDiseases);
                adapter.mergeCheckedStates(infectionSelection);
                break;

            default:
                break;
        }
        // Saved fields change only in the confirm listener; the cancel listener dismisses without
        // assigning any saved TreeMap, name list or selectedItems.
        CustomAlertDialog.showAdapterDialog(mActivity, com.oblerio.yixin.R.string.tips_chose,adapter,com.oblerio.yixin.R.string.sure_text,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A null or empty check map shows a toast and returns, so the dialog stays
                        // open. A map holding only false entries passes this test and ends in the
                        // not-chosen text further down.
                        if (adapter.getCheckedStates() == null || adapter.getCheckedStates().isEmpty()) {
                            ToastUtils.showBottom(mActivity, "请选择");
                            return;
                        }
                        Map<String,ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
                        // Each case stores the adapter's map as the category's saved selection and
                        // rebuilds selectedItems from it. It then puts the category's name list
                        // under its fixed key; collectSelectedItems has already refilled that list
                        // by the time it is added.
                        switch (type) {
                            case type_healthInterest:
                                healthInterestSelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,healthInterestSelection);
                                map.put("p_71",healthInterestNames);
                                break;
                            case type_existing_disease:
                                existingDiseaseSelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,existingDiseaseSelection);
                                map.put("p_72",existingDiseaseNames);
                                break;
                            case type_familial_hereditary_disease:
                                familialDiseaseSelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,familialDiseaseSelection);
                                map.put("p_1",familialDiseaseNames);
                                break;

                            case type_irritability:
                                irritabilitySelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,irritabilitySelection);
                                map.put("p_2",irritabilityNames);
                                break;
                            case type_chronic_disease:
                                chronicDiseaseSelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,chronicDiseaseSelection);
                                map.put("p_3",chronicDiseaseNames);
                                break;
                            case type_trauma_surgery:
                                traumaSurgerySelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,traumaSurgerySelection);
                                map.put("p_4",traumaSurgeryNames);
                                break;
                            case type_infection:
                                infectionSelection = adapter.getCheckedStates();
                                selectedItems = collectSelectedItems(type,infectionSelection);
                                map.put("p_5",infectionNames);
                                break;
                            default:
                                break;
                        }
                        // Example: checked rows whose column 3 labels are "A" and "B" give "A,B".
                        // If no entry is true, joinItemLabels returns null, and TextUtils.isEmpty
                        // picks the not-chosen text and color.
                        String expression = joinItemLabels(selectedItems);
                        if (!TextUtils.isEmpty(expression)) {
                            textView.setText(expression);
                            textView.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
                        } else {
                            textView.setText(getString(com.oblerio.yixin.R.string.not_choice));
                            textView.setTextColor(getResources().getColor(com.oblerio.yixin.R.color.chose_role_text_notchose));
                        }
                        // The callback runs before the dialog is dismissed. The map value is the
                        // field's list itself, so a later confirm in the same category clears and
                        // refills what the receiver was given.
                        if (callback != null) {
                            callback.onSelected(map);
                        }
                        CustomAlertDialog.dismissAll();
                    }
                },R.string.cancel,new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomAlertDialog.dismissAll();
                    }
                },true);
    }

	/*
	单选对话框
	 */
	protected void showSingleChoiceDialog(final Types type,final TextView textView,
			final ListMapCallback callback) {
		// Only smoking, drinking and occupation load a table here. The click handler indexes the
		// same table by the clicked position, so the row shown and the row read match.
		ChoiceAdapter adapter = new ChoiceAdapter(mActivity);
		switch (type) {

		case type_smoking:
			adapter.setData(MedicalCodes.smokingHabits);
            break;
        case type_drinking:
        	adapter.setData(MedicalCodes.drinkingHabits);
            break;

            case type_occupation:
                adapter.setData(MedicalCodes.occupations);
                break;
            default:
			break;
		}
		CustomAlertDialog.showListDialog(mActivity, com.oblerio.yixin.R.string.tips_chose, adapter, 
                R.string.cancel,new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Column 2 of the picked row becomes the only entry of the category's name
						// list, and column 3 is written to the TextView. Clearing first keeps
						// exactly one value per pick; for example, a click at position 2 reads row
						// 2 of the same table the adapter shows.
						Map<String,ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
						String[] item = null;
						switch (type) {
							case type_smoking:
								smokingNames.clear();
								item = MedicalCodes.smokingHabits[position];
								smokingNames.add(String.valueOf(item[2]));
								map.put("p_7",smokingNames);
								break;
							case type_drinking:
								drinkingNames.clear();
								item = MedicalCodes.drinkingHabits[position];
								drinkingNames.add(String.valueOf(item[2]));
								map.put("p_8",drinkingNames);
								break;
							case type_occupation:
								occupationNames.clear();
								item = MedicalCodes.occupations[position];
								occupationNames.add(String.valueOf(item[2]));
								map.put("p_6",occupationNames);
								break;
							default:
								break;
						}
						textView.setText(String.valueOf(item[3]));
						textView.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));
						// Here the dialog is dismissed before the callback runs, the reverse of
						// the order in the multi-choice confirm.
						CustomAlertDialog.dismissAll();
						if (callback != null) {
							callback.onSelected(map);
						}
					}
				},
                new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

					}
				},true);
	}

    /**
     * Adapter over a String[][] table whose column 3 is the visible label. getItem returns the
     * whole row, so listeners can read the other columns.
     */
    protected class ChoiceAdapter extends BaseAdapter
    {
        private String[][] data = null;
        private Context context;
        protected LayoutInflater inflater;  // 布局管理器

        @Override
        public Object getItem(int position) {

            return getRow(position);
        }

        public ChoiceAdapter(Context con)
        {
            super();
            context=con;
            inflater=LayoutInflater.from(context); // 创建布局管理器
        }

        public void setData(String[][] data)
        {
            this.data = data;
        }

        @Override
        public int getCount() {
            // A null table reports zero rows, so nothing is drawn until setData is called.
            if (data != null) return data.length;
            return 0;
        }


        /**
         * Returns the row array itself. Positions come from the list, which keeps them below
         * getCount.
         */
        public String[] getRow(int position)
        {
            if (data != null) {
                return data[position];
            }
            return null;
        }

       @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row view on each call and shows column 3, the same label the
            // single-choice handler writes to the TextView.
            convertView = inflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView textView=(TextView)convertView.findViewById(R.id.tv_single_item);
            String [] temp= getRow(position);
            textView.setText(temp[3]);

            return convertView;
        }



        @Override
        public long getItemId(int position) {

            // The id is the position, the same index used to read the table row.
            return position;
        }


    }





	/**
	 * 信息类别
	 */
	public enum Types {
		/**
		 * The first seven constants go through the multi-choice dialog, and occupation, smoking
		 * and drinking go through the single-choice dialog. No dialog switch in this class has a
		 * case for type_bloodType.
		 */
		type_healthInterest, 
		type_existing_disease,
		type_familial_hereditary_disease,
		type_irritability,
		type_chronic_disease,
		type_trauma_surgery,
		type_infection,
		type_occupation,
		type_smoking,
		type_drinking,type_bloodType
	}

	/**
	 * Saved checks for each multi-choice category, keyed by row index into that category's
	 * MedicalCodes table, with true meaning checked. TreeMap iterates keys in ascending order, so
	 * {4=true, 1=true, 2=false} yields rows 1 then 4 and keeps the labels in table order.
	 */
	protected TreeMap<Integer, Boolean> healthInterestSelection = new TreeMap<Integer, Boolean>();
	protected TreeMap<Integer, Boolean> existingDiseaseSelection = new TreeMap<Integer, Boolean>();
	protected TreeMap<Integer, Boolean> familialDiseaseSelection = new TreeMap<Integer, Boolean>();
	protected TreeMap<Integer, Boolean> irritabilitySelection = new TreeMap<Integer, Boolean>();
	protected TreeMap<Integer, Boolean> chronicDiseaseSelection = new TreeMap<Integer, Boolean>();
	protected TreeMap<Integer, Boolean> traumaSurgerySelection = new TreeMap<Integer, Boolean>();
	protected TreeMap<Integer, Boolean> infectionSelection = new TreeMap<Integer, Boolean>();

	/**
	 * Shared by all multi-choice categories and replaced on each confirm, so it holds only the
	 * rows of the most recently confirmed category.
	 */
	protected ArrayList<RegisterParams> selectedItems = new ArrayList<RegisterParams>();
    /**
     * Code values (column 2 of chosen rows), one list per category. collectSelectedItems refills
     * the multi-choice lists and the item-click handler refills the single-choice ones. Each list
     * object is what the callbacks receive.
     */
    protected ArrayList<String> familialDiseaseNames = new ArrayList<String>();
    protected ArrayList<String> irritabilityNames = new ArrayList<String>();
    protected ArrayList<String> chronicDiseaseNames = new ArrayList<String>();
    protected ArrayList<String> traumaSurgeryNames = new ArrayList<String>();
    protected ArrayList<String> infectionNames = new ArrayList<String>();
    protected ArrayList<String> occupationNames = new ArrayList<String>();
    protected ArrayList<String> smokingNames = new ArrayList<String>();
	protected ArrayList<String> drinkingNames = new ArrayList<String>();
	protected ArrayList<String> bloodTypeNames = new ArrayList<String>();
	protected ArrayList<String> healthInterestNames = new ArrayList<String>();
	protected ArrayList<String> existingDiseaseNames = new ArrayList<String>();

    /**
     * Filled in onCreate with the male label at index 0 and the female label at index 1.
     * showGenderDialog turns those positions into codes, so the order matters, and the dialog must
     * open after onCreate has run.
     */
    private List<String> genderOptions = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genderOptions.add("男");
        genderOptions.add("女");
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	获取区分标签
	 */
    private ArrayList<RegisterParams> collectSelectedItems(Types type,TreeMap<Integer, Boolean> selection) {
        // A null selection returns null. A type without a case returns an empty list.
        if (selection != null) {
            ArrayList<RegisterParams> details = new ArrayList<RegisterParams>();
            RegisterParams item = null;
            Iterator iterator = selection.entrySet().iterator();
            String[] codeEntry = null;
            // Each case first clears its category's name list, then takes the table row at the
            // index of every true entry. Column 2 goes to the mobile field and to the name list,
            // and column 3 goes to the verifyCode field, which joinItemLabels reads as the label.
            // False entries are skipped.
            switch (type) {
                case type_healthInterest:
                    healthInterestNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator
                                .next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            // The key is a row index into this table, so the check map has to come
                            // from an adapter loaded with the same table for the index to stay
                            // within range.
                            codeEntry = MedicalCodes.healthCategories[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            healthInterestNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                case type_existing_disease:
                    // Same steps over diseaseTags, refilling existingDiseaseNames.
                    existingDiseaseNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator
                                .next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            codeEntry = MedicalCodes.diseaseTags[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            existingDiseaseNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                case type_familial_hereditary_disease:
                    // Same steps over chronicDiseases, refilling familialDiseaseNames.
                    familialDiseaseNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator.next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            codeEntry = MedicalCodes.chronicDiseases[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            familialDiseaseNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                case type_irritability:
                    // Same steps over drugAllergies, refilling irritabilityNames.
                    irritabilityNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator.next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            codeEntry = MedicalCodes.drugAllergies[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            irritabilityNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                case type_chronic_disease:
                    // Same steps over pastDiseases, refilling chronicDiseaseNames.
                    chronicDiseaseNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator.next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            codeEntry = MedicalCodes.pastDiseases[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            chronicDiseaseNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                case type_trauma_surgery:
                    // Same steps over injurySites, refilling traumaSurgeryNames.
                    traumaSurgeryNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator.next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            codeEntry = MedicalCodes.injurySites[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            traumaSurgeryNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                case type_infection:
                    // Same steps over infectiousDiseases, refilling infectionNames.
                    infectionNames.clear();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) iterator.next();
                        Object key = entry.getKey();
                        Boolean value = entry.getValue();
                        if (value) {
                            item = new RegisterParams();
                            codeEntry = MedicalCodes.infectiousDiseases[(Integer) key];
                            item.setMobile(String.valueOf(codeEntry[2]));
                            item.setVerifyCode(String.valueOf(codeEntry[3]));
                            details.add(item);
                            infectionNames.add(String.valueOf(codeEntry[2]));
                        }
                    }
                    break;
                default:
                    break;
            }
            return details;
        }
        return null;
    }


    /**
     * Joins each item's verifyCode with commas and then drops the trailing comma. For example,
     * items "X" and "Y" build "X,Y," and become "X,Y". An empty list returns null, not an empty
     * string.
     */
    private String joinItemLabels(ArrayList<RegisterParams> items) {
		if(items.size()>0){

			String expression = "";

			for (int i = 0; i < items.size(); i++) {
				RegisterParams r = items.get(i);
				expression = expression + r.getVerifyCode() + ",";
			}
			// The loop ran at least once and appended a comma, so the length is at least 1 and the
			// substring stays valid.
			expression = expression.substring(0, expression.length() - 1);
			return expression;
		}else{

		return null;
		}
	}


    /**
     * Gets one entry under the category's fixed key, or an empty map when the type has no case in
     * the switch.
     */
    public interface ListMapCallback {
        void onSelected(Map<String,ArrayList<String>> result);
    }

    /**
     * 显示性别对话框
     * @param textView 显示文本的视图
     * @param callback 选择结果回调
     */
    protected void showGenderDialog(final TextView textView, final ValueCallback2 callback) {
        // The adapter shows genderOptions in order. The clicked label is written to the TextView,
        // and positions 0 and 1 become the codes "1" and "2".
        StringListAdapter adapter = new StringListAdapter(mActivity, genderOptions);

        CustomAlertDialog.showListDialog(mActivity, com.oblerio.yixin.R.string.tips_chose,
                adapter, R.string.cancel,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        textView.setText(genderOptions.get(position));
                        textView.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                        // genderOptions holds two entries, so every click maps to "1" or "2". The
                        // empty default would only be sent if the list held more options.
                        String genderValue = "";
                        if (position == 0) {
                            genderValue = "1"; // 男
                        } else if (position == 1) {
                            genderValue = "2"; // 女
                        }

                        // The callback map holds a single entry under "gender".
                        Map<String, String> result = new HashMap<>();
                        result.put("gender", genderValue);
                        if (callback != null) {
                            callback.onResult(result);
                        }
                        CustomAlertDialog.dismissAll();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { }
                }, true);
    }

    /**
     * 显示生日对话框
     * @param textView 显示文本的视图
     * @param initialDate 初始日期
     * @param callback 日期选择结果回调
     */
    protected void showBirthdayDialog(final TextView textView,
                                      final String initialDate,
                                      final ValueCallback2 callback) {
        // Passes the initial date and a false flag to SelectDateDialog. On selection, the date
        // string is shown as given and sent under "birthday". This method makes no dismiss call.
        SelectDateDialog selectDateDialog = new SelectDateDialog(this, initialDate, false,
                new SelectDateDialog.DateSelectListener() {
                    @Override
                    public void onDateSelected(String dateString) {
                        textView.setText(dateString);
                        textView.setTextColor(getResources().getColor(R.color.common_dialog_single_choice_content));

                        Map<String, String> result = new HashMap<>();
                        result.put("birthday", dateString);
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
        selectDateDialog.show();
    }

    /**
     * 字符串列表适配器
     */
    protected class StringListAdapter extends ListDataAdapter<String> {
        /**
         * Assigns the inherited mInflater after the super call; getView uses it to build rows.
         */
        public StringListAdapter(Context context, List<String> objects) {
            super(context, objects);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is freshly inflated with the same single-choice layout as ChoiceAdapter and
            // shows the string at that position.
            convertView = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_single_item);
            textView.setText(getItem(position));
            return convertView;
        }
    }

    /**
     * 值回调接口
     */
    public interface ValueCallback2 {
        /**
         * Gets a one-entry map: "gender" from showGenderDialog or "birthday" from
         * showBirthdayDialog.
         */
        void onResult(Map<String, String> result);
    }

}
