/*
 * Base activity for adding a contracted patient, which tracks the chosen service duration.
 * onCreate adds the options of one to three years. bindDurationItem opens a list dialog over them;
 * on a pick it shows the label on the setting item and recomputes serviceEndTime, which starts at
 * one year. parseYearsRemaining turns an existing end date back into a year count, and two helpers
 * uppercase text fields through AppHelper.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.date.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseAddContractedPatientActivity extends SlideAnimActivity {
    /**
     * The option at index i stands for i + 1 years, so the order in which initDurationOptions adds
     * entries must match that mapping.
     */
    protected List<String> durationOptions = new ArrayList<>();
    //签约服务的结束时间
    protected String serviceEndTime = buildEndDate(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDurationOptions();
    }

    protected void initDurationOptions() {
        durationOptions.add("1年");
        durationOptions.add("2年");
        durationOptions.add("3年");
    }

    /**
     * Appends a midnight time to the date that DateUtils returns for the given number of years
     * ahead.
     */
    private String buildEndDate(int years) {
        return DateUtils.getDateAfterYears(years) + " 00:00:00";
    }

    protected void bindDurationItem(final SettingItem item) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DurationChoiceAdapter durationChoiceAdapter = new DurationChoiceAdapter(mActivity, durationOptions);
                CustomAlertDialog.showListDialog(mActivity,
                        R.string.chose_signed_service_duration,
                        durationChoiceAdapter,
                        R.string.cancel,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                item.setRightText(durationOptions.get(position));
                                // Choosing position 2 shows "3年" and sets the end time to three
                                // years ahead.
                                serviceEndTime = buildEndDate(position + 1);
                                CustomAlertDialog.dismissAll();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, true);
            }
        });
    }

    /**
     * Expects a dash-separated string with at least three parts and reads the first part as the
     * end year. The result is never below 1. An end year three years after the current one gives
     * 3. The current year, a past year, an unparseable year or a shorter string all give 1.
     */
    protected int parseYearsRemaining(String yearStr) {
        if (!TextUtils.isEmpty(yearStr)) {
            String[] year = yearStr.split("-");
            if (year.length > 2) {
                try {
                    int endYear = Integer.valueOf(year[0]);
                    int currentYear = DateUtils.getCurrentYear();
                    int result = endYear - currentYear;
                    if (result <= 1) {
                        result = 1;
                    }
                    return result;
                } catch (NumberFormatException ex) {

                }
            }
        }
        return 1;
    }

    protected void applyTextFilter(EditText et) {
        AppHelper.applyUpperCaseTransformation(et);
    }

    /**
     * Returns the field text passed through AppHelper.toUpperCaseSafe; no trimming happens here.
     */
    protected String getTrimmedText(EditText et) {
        String result = et.getText().toString();
        return AppHelper.toUpperCaseSafe(result);
    }

    private class DurationChoiceAdapter extends ListDataAdapter<String> {

        public DurationChoiceAdapter(Context context, List<String> datas) {
            super(context, datas);
            // getView inflates every row with mInflater, so it has to be set here.
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row for each position and fills its single text view with the
            // option label, cast to CharSequence.
            convertView = mInflater.inflate(R.layout.list_item_dialogcontent_single_choice, null);
            TextView tv = (TextView) convertView.findViewById(R.id.tv_single_item);
            tv.setText((CharSequence) getItem(position));
            return convertView;
        }
    }

}
