/*
 * Lists the universities for a region passed in under extra_regioncode and returns the one the
 * user taps. onCreate adds a gray header row to the list, wires item clicks and starts
 * loadUniversities, which shows a loading dialog while BusinessLogic fetches the list. On success
 * the list is stored and bound through UniversityAdapter; on failure a generic failure toast
 * appears. A tap on a row finishes the activity with RESULT_OK and the chosen university's id and
 * name.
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
import android.widget.ImageView;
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
import com.oblerio.yixin.core.model.UniversityInfo;

import java.util.List;

public class UniversityListActivity extends ActivityBase {

    private ListView listView = null;

    private UniversityAdapter adapter;

    /**
     * Stays null until the first successful load, and clicks before then are ignored.
     */
    private List<UniversityInfo> universities = null;

    /**
     * Read from the launching intent; getStringExtra gives null when the extra is absent.
     */
    private String regionCode;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        initTitleBar();

        loadingDialog = LoadingDialog.create(mActivity);

        listView = (ListView) findViewById(R.id.city_list);
        // The header takes list position 0, so every item position is one ahead of its index in
        // universities.
        View headerView = LayoutInflater.from(mActivity).inflate(R.layout.view_common_top_gray, null);
        listView.addHeaderView(headerView);

        regionCode = getIntent().getStringExtra("extra_regioncode");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (universities == null) {
                    return;
                }

                // Position 0 is the header and does nothing; for example, position 3 selects
                // universities.get(2).
                if (position > 0) {
                    UniversityInfo info = universities.get(position - 1);
                    String name = info.getName();
                    int universityId = info.getId();
                    Intent data = new Intent();
                    // The caller reads the choice under extra_university_id (an int) and
                    // extra_university_name.
                    data.putExtra("extra_university_id", universityId);
                    data.putExtra("extra_university_name", name);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });

        loadUniversities();
    }


    private void initTitleBar()
    {
        TitleBar bar = new TitleBar(this);
        bar.setTitle("选择学校");
        bar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int subEvent, String errorMsg) {
        super.onActionArrived(subEvent, errorMsg);
    }

    private void loadUniversities()
    {
        // Shown before the request; each callback dismisses it.
        loadingDialog.show();
        BusinessLogic.loadUniversities(
        regionCode,
        new ResultCallback<List<UniversityInfo>> () {


            @Override
            public void onSuccess(List<UniversityInfo> data) {
                showUniversities(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottomResource(mActivity, R.string.tips_common_failed);
            }

            private void showUniversities(List<UniversityInfo> infoList)
            {
                //显示数据
                loadingDialog.dismiss();
                universities = infoList;

                // The adapter is built only on the first success and holds that list; setAdapter
                // below runs on every success regardless.
                if (adapter == null) {
                    adapter = new UniversityAdapter(mActivity, infoList);
                }

                // The header was added in onCreate, before any adapter is set.
                listView.setAdapter(adapter);
            }
        });
    }

    private class UniversityAdapter extends ListDataAdapter<UniversityInfo> {

        public UniversityAdapter(Context context, List<UniversityInfo> list) {

            super(context, list);
            // mInflater is an inherited field, assigned here for use in getView.
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each call inflates a new row and does not reuse convertView.
            View regionView = mInflater.inflate(R.layout.listview_item_region, null);

            TextView nameText = (TextView) regionView.findViewById(R.id.tv_single_item);
            ImageView arrowImage = (ImageView) regionView.findViewById(R.id.iv_right_arrow);
            // The shared region row layout has an arrow, which is hidden for every university.
            arrowImage.setVisibility(View.GONE);

            // A null item leaves the row's text at the layout default.
            if (getItem(position) != null) {
                nameText.setText(getItem(position).getName());
            }

            return regionView;
        }
    }
}
