/*
 * Shows the doctor's ordinary patients. onCreate builds the list and starts loadPatients, which
 * shows a cancelable loading dialog, replaces the adapter contents with the server result and
 * toggles the empty view. A tap has two outcomes. When the screen was opened with
 * is_from_createConsultTrace, it returns the tapped patient to the caller and closes. Otherwise it
 * opens that patient's detail screen.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.PatientInfo;

import java.util.List;

/**
 * 普通患者列表。带"is_from_createConsultTrace"启动时，点击的患者作为结果返回
 */
public class MyPatientListActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {
    private PatientAdapter adapter;
    private View noResultView;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_patient_list);

        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("普通患者");
        // As a tab of PatientsManageActivity the host shows the title.
        if (getIntent().getBooleanExtra("no_title_bar", false)) {
            titleBar.setBarVisibility(View.GONE);
        }

        noResultView = findViewById(R.id.iv_no_result);
        ListView listView = (ListView) findViewById(R.id.listview_my_patient);
        adapter = new PatientAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        loadingDialog = LoadingDialog.create(mActivity);
        // Letting the user cancel the dialog does not stop the request. Its callbacks still run
        // and dismiss the dialog again.
        loadingDialog.setCancelable(true);
        loadPatients();
    }

    private void loadPatients() {
        loadingDialog.show();
        BusinessLogic.loadPatients(new ResultCallback<List<PatientInfo>>() {
            @Override
            public void onSuccess(List<PatientInfo> patients) {
                loadingDialog.dismiss();
                // Clearing first means a reload replaces the rows instead of adding to them. A
                // null result leaves the list empty and shows the empty view.
                adapter.clear();
                if (patients != null) {
                    adapter.addAll(patients);
                }
                noResultView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(int code, String errorMsg) {
                loadingDialog.dismiss();
                // On failure the previous rows and the empty-view state stay as they were.
                ToastUtils.showBottom(mActivity, "获取患者列表失败，请稍后再试");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header offset is applied here, so the position is the data index.
        PatientInfo patient = adapter.getItem(position);
        if (getIntent().getBooleanExtra("is_from_createConsultTrace", false)) {
            // Returns the intent this screen was started with, plus the patient under
            // extra_data_patientinfo. Any extras the caller sent come back too.
            setResult(Activity.RESULT_OK, getIntent().putExtra("extra_data_patientinfo", patient));
            finish();
        } else {
            // The trailing 0 is passed through unchanged to ActivityUtils.
            ActivityUtils.startFriendInfoDetailActivity(mActivity, patient.getAccountId(), patient.getAccountType(), 0);
        }
    }

    private class PatientAdapter extends ListDataAdapter<PatientInfo> {
        PatientAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given but looks up both child views on every bind,
            // because no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_search_patients_by_name_phone, null);
            }
            PatientInfo patient = getItem(position);
            ((SimpleDraweeView) convertView.findViewById(R.id.iv_head_img)).setImageURI(patient.getImageUrl());
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(patient.getUserName());
            return convertView;
        }
    }
}
