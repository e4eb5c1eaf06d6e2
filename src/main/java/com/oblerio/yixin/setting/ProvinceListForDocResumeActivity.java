/*
 * Lists provinces under a gray header row, hands the chosen province to UniversityListActivity and
 * passes that screen's result back to its own caller. onCreate builds the list and its click
 * handler, then loadProvinces fetches data through BusinessLogic while a loading dialog is shown.
 * showProvinces stores the list that the click handler indexes into. A pick starts the next screen
 * with request code 200, and onActivityResult finishes this screen with the returned data when it
 * comes back with RESULT_OK.
 */
package com.oblerio.yixin.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.ProvinceForDocResume;

import java.util.List;

public class ProvinceListForDocResumeActivity extends ActivityBase {

    private ListView listView = null;
    /**
     * Null until the first successful load; the click handler ignores taps while it is null.
     */
    private List<ProvinceForDocResume> provinces = null;
    private ProvinceAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_province_list);
        setupTitleBar();

        loadingDialog = LoadingDialog.create(mActivity);
        listView = (ListView) findViewById(R.id.province_list);
        View topView = LayoutInflater.from(mActivity).inflate(R.layout.view_common_top_gray, null);
        // The header takes list position 0, so every data position is shifted by one in the click
        // handler.
        listView.addHeaderView(topView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position > 0 skips the header row; tapping the first province gives position 1
                // and so index 0.
                if(provinces != null && position > 0) {
                    int index = position-1;// 刨去顶部的headerView
                    ProvinceForDocResume province = provinces.get(index);
                    // The province id is sent as a string under extra_regioncode.
                    String code = String.valueOf(province.getId());
                    Intent intent = new Intent(mActivity, UniversityListActivity.class);
                    intent.putExtra("extra_regioncode", code);
                    startActivityForResult(intent, 200);
                }
            }
        });

        loadProvinces();
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("选择省份");
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries data is relayed; a cancel leaves this list open for
        // another choice.
        if(requestCode == 200 && resultCode == Activity.RESULT_OK && data != null){
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadProvinces() {
        loadingDialog.show();
        BusinessLogic.loadProvinces(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The dialog is dismissed on both success and failure; a failure only shows a
                // toast and leaves the list empty.
                loadingDialog.dismiss();
                // Unchecked cast: the callback result must be a List of ProvinceForDocResume.
                showProvinces((List<ProvinceForDocResume>) result);
            }

            @Override
            public void onFail(int errorNo, String message) {
                loadingDialog.dismiss();
                ToastUtils.showBottomResource(mActivity, R.string.tips_common_failed);
            }
        });
    }

    private void showProvinces(List<ProvinceForDocResume> provinces) {
        this.provinces = provinces;
        // The adapter is created only on the first call; later calls reuse it and set it on the
        // ListView again.
        if(adapter == null) {
            adapter = new ProvinceAdapter(mActivity, provinces);
        }
        listView.setAdapter(adapter);
    }

    private class ProvinceAdapter extends ListDataAdapter<ProvinceForDocResume> {

        public ProvinceAdapter(Context context, List<ProvinceForDocResume> result) {
            super(context, result);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row for every position without reusing convertView; a null item
            // leaves the row's text unset.
            View v = mInflater.inflate(R.layout.listview_item_region, null);
            TextView displayTv = (TextView) v.findViewById(R.id.tv_single_item);
            if(getItem(position) != null){
                displayTv.setText(getItem(position).getName());
            }
            return v;
        }
    }

    @Override
    public void onActionArrived(int type, String data) {
        super.onActionArrived(type, data);
    }

}
