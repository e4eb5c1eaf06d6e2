/*
 * Shows the signed service packages passed in the "signedServicePkgList" extra; nothing is loaded
 * from the network. When that list is missing or empty, the title and list are hidden. Tapping a
 * row opens a dialog with the package's name and description. The adapter shows only each
 * package's name: the time text is set to empty and the payment state block is hidden.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.SignedServicePkg;

import java.util.ArrayList;
import java.util.List;

/**
 * 签约门诊 - 查看签约服务包
 */
public class ExpContractPatientServicePkgActivity extends SlideAnimActivity {
    private TextView titleView;
    private NoScrollListView listView;

    private ServicePkgAdapter adapter;
    private LoadingDialog loadingDialog;
    private List<SignedServicePkg> servicePkgs = new ArrayList<>();

    /**
     * Kept as a field so the dialog's own close listener can dismiss it. Each tap replaces it with
     * a new dialog.
     */
    private ServicePkgContentDialog pkgDetailDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_signed_service_pkg);
        initTitleBar();
        initListView();
        loadServicePkgs();
    }

    private void initTitleBar(){
        TitleBar mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("查看服务包");
        mTitleBar.alignTitleLeft();
        mTitleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initListView() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        titleView = findViewById(R.id.tv_signed_service_pkg_title);
        listView = findViewById(R.id.list_view_signed_service_pkg);

        // The adapter starts with no data; refreshList fills it once the intent list is known.
        adapter = new ServicePkgAdapter(mActivity, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards taps that come before the adapter has data.
                if (adapter.getData() != null) {
                    showPkgDetail(adapter.getData().get(position));
                }
            }
        });
    }

    private void loadServicePkgs() {
        if (getIntent() != null ){
            // Without the extra the list becomes null, and refreshList then hides the content.
            servicePkgs = (List<SignedServicePkg>) getIntent().getSerializableExtra("signedServicePkgList");
        }
        refreshList();
    }

    private void refreshList() {
        if (servicePkgs == null || servicePkgs.isEmpty()) {
            setContentVisibility(View.GONE);
            return;
        }
        setContentVisibility(View.VISIBLE);
        // Clearing first means calling refreshList again replaces the rows instead of adding
        // duplicates.
        adapter.clear();
        adapter.addAll(servicePkgs);
    }

    private void setContentVisibility(int visibility) {
        titleView.setVisibility(visibility);
        listView.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showPkgDetail(SignedServicePkg pkg) {
        pkgDetailDialog = new ServicePkgContentDialog(mActivity,
                pkg.getName(),
                pkg.getDescription(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pkgDetailDialog.dismiss();
                    }
                });

        pkgDetailDialog.show();
    }


    private class ServicePkgAdapter extends ListDataAdapter<SignedServicePkg> {

        public ServicePkgAdapter(Context context, List<SignedServicePkg> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.list_view_item_view_service_pkg, null);
            final SignedServicePkg pkg = getItem(position);
            TextView nameView = (TextView) view.findViewById(R.id.text_view_service_pkg_name);
            TextView timeView = (TextView) view.findViewById(R.id.text_view_service_pkg_time);

            View paymentStateInfo = view.findViewById(R.id.rl_payment_state_info);
            TextView tvContinue = view.findViewById(R.id.tv_continue_payment);
            TextView tvPayForPatient = view.findViewById(R.id.tv_pay_for_patient);
            view.findViewById(R.id.ll_payment_success);

            nameView.setText(pkg.getName());
            // The time line is always blank and the payment block always hidden, so each row shows
            // only the package name.
            timeView.setText("");
            paymentStateInfo.setVisibility(View.GONE);

            return view;
        }
    }
}
