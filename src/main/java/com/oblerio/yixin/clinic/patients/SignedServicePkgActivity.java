/*
 * Shows the service packages already signed for one signing record and the packages that can still
 * be added, and lets the user order, pay for or re-sign them. The signed list, the map of paid
 * package ids and the sign status arrive as intent extras. The available list comes from the
 * server unless the screen was opened from contracted apply. Ordering goes through BusinessLogic
 * and paying goes through the confirm-payment screen, whose result updates the signed list and the
 * paid map. Both adapters read that shared state when they draw rows, and needRefreshSignInfo is
 * handed back to the caller on back.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.SignedServicePkg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SignedServicePkgActivity extends SlideAnimActivity {
    private TextView titleView;
    private NoScrollListView servicePkgListView;
    private TextView optionTitleView;
    private NoScrollListView optionListView;
    private ServicePkgAdapter servicePkgAdapter;
    private OptionPkgAdapter optionAdapter;
    private LoadingDialog loadingDialog;

    /**
     * Starts empty but is replaced by the intent extra in readIntentExtras, so it can become null
     * when the extra is absent; the null checks below allow for that.
     */
    private List<SignedServicePkg> signedServicePkgList = new ArrayList<SignedServicePkg>();
    /**
     * Keys are package ids as strings (id 12 becomes "12") and values are the date string stored
     * for the payment; a key being present is what marks a package as paid.
     */
    private Map<String, String> hadPaymentPkgMap = new HashMap<String, String>();
    private String signedId;
    /**
     * Set after a successful server order or a payment result; onBackPressed reads it to decide
     * whether to report a result.
     */
    private boolean needRefreshSignInfo;
    private boolean fromContractedApply = false;
    /**
     * Evaluates to 10000; it is passed to the confirm-payment screen and matched again in
     * onActivityResult.
     */
    private final int requestCode = 10001 - 1;
    /**
     * Kept as a field so the close listener created in showDetailDialog can dismiss the dialog; it
     * is replaced on each tap.
     */
    private ServicePkgContentDialog detailDialog = null;
    private SignStatusSendedByDoc signStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signed_service_pkg);
        // The order matters: initViews must create the adapters and views before readIntentExtras
        // fills them, and loadOptionPkgs must run after readIntentExtras because it reads
        // fromContractedApply.
        initTitleBar();
        initViews();
        readIntentExtras();
        loadOptionPkgs();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("查看服务包");
        titleBar.alignTitleLeft();
        titleBar.setBackButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);

        titleView = (TextView) findViewById(R.id.tv_signed_service_pkg_title);
        servicePkgListView = (NoScrollListView) findViewById(R.id.list_view_signed_service_pkg);
        optionTitleView = (TextView) findViewById(R.id.tv_option_signed_service_pkg_title);
        optionListView = (NoScrollListView) findViewById(R.id.list_view_option_signed_service_pkg);

        servicePkgAdapter = new ServicePkgAdapter(mActivity, null);
        optionAdapter = new OptionPkgAdapter(mActivity, null);
        servicePkgListView.setAdapter(servicePkgAdapter);
        optionListView.setAdapter(optionAdapter);
        servicePkgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the dialog while the adapter has no data list yet, since both adapters are
                // built with null data.
                if (servicePkgAdapter.getData() != null) {
                    showDetailDialog(servicePkgAdapter.getData().get(position));
                }
            }
        });
        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (optionAdapter.getData() != null) {
                    showDetailDialog(optionAdapter.getData().get(position));
                }
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            signedId = getIntent().getStringExtra("signedId");
            // Both casts are unchecked; a missing extra leaves the field null and replaces its
            // initial empty value.
            signedServicePkgList = (List<SignedServicePkg>) getIntent().getSerializableExtra("signedServicePkgList");
            hadPaymentPkgMap = (Map<String, String>) getIntent().getSerializableExtra("hadPaymentSignedServicePkgMap");
            fromContractedApply = getIntent().getBooleanExtra("fromContractedApply", false);
            signStatus = (SignStatusSendedByDoc) getIntent().getSerializableExtra("signStatus");
        }
        // Runs even when there is no intent, so the signed section is hidden in that case.
        refreshServicePkgs();
    }

    private void refreshServicePkgs() {
        // Null and empty are treated alike, and the title is hidden together with the list.
        if (signedServicePkgList == null || signedServicePkgList.isEmpty()) {
            setServicePkgVisibility(View.GONE);
        } else {
            setServicePkgVisibility(View.VISIBLE);
            // Clearing first replaces the rows rather than appending, so repeated refreshes do not
            // duplicate packages.
            servicePkgAdapter.clear();
            servicePkgAdapter.addAll(signedServicePkgList);
        }
    }

    private boolean hasRejectStatus() {
        return signStatus != null && signStatus == SignStatusSendedByDoc.HAS_REJECT;
    }

    private void loadOptionPkgs() {
        // From contracted apply no request is made and the loading dialog is never shown.
        if (fromContractedApply) {
            return;
        }
        loadingDialog.show();
        // Doctors query their own packages from the session; any other account uses the doctor id
        // passed in the intent.
        String accountId = AccountType.isDoctor() ? SessionStore.getAccountId(mActivity) : getIntent().getStringExtra("docAccountId");
        BusinessLogic.getServicePackages(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // Assumes the callback delivers a list of packages on success.
                handleOptionPkgs((List<SignedServicePkg>) data);
            }

            private void handleOptionPkgs(List<SignedServicePkg> data) {
                loadingDialog.dismiss();
                showOptionPkgs(data);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                loadingDialog.dismiss();

                // Shows the server message, or a fixed fallback text when the message is empty.
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "获取签约服务包失败，请稍后再试" : msg);
            }
        });
    }

    private void showOptionPkgs(List<SignedServicePkg> optionPkgs) {
        if (optionPkgs == null || optionPkgs.size() <= 0) {
            setOptionVisibility(View.GONE);
        } else {
            setOptionVisibility(View.VISIBLE);
            optionAdapter.clear();
            optionAdapter.addAll(optionPkgs);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        // Only results from the confirm-payment screen are handled; the refresh flag is set before
        // the local lists are changed.
        if (requestCode == this.requestCode) {
            needRefreshSignInfo = true;
            updateSignedPkg(data.getStringExtra("signedId"), (SignedServicePkg) data.getSerializableExtra("signedServicePkg"));
        }
    }

    /**
     * With isRepurchase true the package is first ordered on the server for signedId and then, if
     * it needs payment, the confirm screen is opened. With false the confirm screen is opened at
     * once and no order is placed here.
     */
    private void purchasePkg(boolean isRepurchase, final SignedServicePkg pkg) {
        if (isRepurchase) {
            List<String> services = new ArrayList<String>();
            // The order request takes a list of package ids as strings; this call sends exactly
            // one.
            services.add(pkg.getId() + "");
            BusinessLogic.orderServicePackages(signedId, services, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handlePurchaseResult((JSONObject) data);
                }

                private void handlePurchaseResult(JSONObject jsonObject) {
                    needRefreshSignInfo = true;
                    // The list can be null when no signed list was passed in.
                    if (signedServicePkgList == null) {
                        signedServicePkgList = new ArrayList<SignedServicePkg>();
                    }
                    // The package is added locally so the signed section shows it at once, before
                    // any payment; until paid, its row shows the continue-payment button.
                    signedServicePkgList.add(pkg);
                    refreshServicePkgs();
                    // A pay flag of "1" means payment is still needed, so the user goes on to the
                    // confirm-payment screen; other packages are done once ordered.
                    if ("1".equals(pkg.getPayFlag())) {
                        ActivityUtils.startSignServicePkgConfirmPaymentActivity(mActivity, pkg, signedId, requestCode, fromContractedApply);
                    } else {
                        ToastUtils.showBottom(mActivity, "补签成功");
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    ToastUtils.showBottom(mActivity, TextUtils.isEmpty(msg) ? "订购服务包失败，请稍后再试" : msg);
                }
            });
        } else {
            ActivityUtils.startSignServicePkgConfirmPaymentActivity(mActivity, pkg, signedId, requestCode, fromContractedApply);
        }
    }

    /**
     * Puts the returned package at the end of the signed list, replacing any entry with the same
     * id, and records it as paid under today's date. For example, with list [A(1), B(2)] and a
     * result for B(2) the list becomes [A, B'] and the map gains "2" with today's date. Both
     * branches end in the same state.
     */
    private void updateSignedPkg(String signedId, SignedServicePkg signedServicePkg) {
        boolean hadPurchased = false;
        for (SignedServicePkg pkg : signedServicePkgList) {
            if (pkg.getId() == signedServicePkg.getId()) {
                // Breaking right after the removal is required, because continuing the for-each
                // loop after changing the list would throw ConcurrentModificationException.
                signedServicePkgList.remove(pkg);
                hadPurchased = true;
                break;
            }
        }
        if (hadPurchased) {
            signedServicePkgList.add(signedServicePkg);
            hadPaymentPkgMap.put(signedServicePkg.getId() + "", DateUtils.getToday()); // has purchased
            refreshServicePkgs();
            return;
        }
        signedServicePkgList.add(signedServicePkg);
        hadPaymentPkgMap.put(signedServicePkg.getId() + "", DateUtils.getToday()); // has purchased
        refreshServicePkgs();
    }

    /**
     * The title and the list are always shown or hidden together.
     */
    private void setServicePkgVisibility(int visibility) {
        titleView.setVisibility(visibility);
        servicePkgListView.setVisibility(visibility);
    }

    private void setOptionVisibility(int visibility) {
        optionTitleView.setVisibility(visibility);
        optionListView.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showDetailDialog(SignedServicePkg pkg) {
        // Each tap builds a new dialog from the package name and description; its button only
        // closes it.
        detailDialog = new ServicePkgContentDialog(mActivity, pkg.getName(), pkg.getDescription(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailDialog.dismiss();
            }
        });
        detailDialog.show();
    }

    @Override
    public void onBackPressed() {
        // A result is set only when something changed, otherwise the caller gets the default
        // cancelled result; it must be set before super.onBackPressed finishes the activity.
        if (needRefreshSignInfo) {
            setRefreshResult();
        }
        super.onBackPressed();
    }

    private void setRefreshResult() {
        Intent data = new Intent();
        data.putExtra("needRefreshSignInfo", needRefreshSignInfo);
        setResult(RESULT_OK, data);
    }

    /**
     * Draws the rows for packages already signed; for packages that need payment it shows either
     * the paid state or a continue-payment button.
     */
    private class ServicePkgAdapter extends ListDataAdapter<SignedServicePkg> {

        public ServicePkgAdapter(Context context, List<SignedServicePkg> data) {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView, so visibility
            // and enabled states set for one package never carry over to another row.
            convertView = mInflater.inflate(R.layout.list_view_item_view_service_pkg, null);
            final SignedServicePkg pkg = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.text_view_service_pkg_name);
            TextView timeView = (TextView) convertView.findViewById(R.id.text_view_service_pkg_time);
            View paymentStateInfoView = convertView.findViewById(R.id.rl_payment_state_info);
            TextView continuePaymentView = (TextView) convertView.findViewById(R.id.tv_continue_payment);
            TextView payForPatientView = (TextView) convertView.findViewById(R.id.tv_pay_for_patient);
            View paymentSuccessView = convertView.findViewById(R.id.ll_payment_success);

            nameView.setText(pkg.getName());
            // The time is cleared first; it is filled only with the paid date from the map.
            timeView.setText("");

            if ("1".equals(pkg.getPayFlag())) { // needs payment
                // A null or empty map means nothing has been paid, which gives the same unpaid row
                // as a missing key in the else branch below.
                if (hadPaymentPkgMap != null && !hadPaymentPkgMap.isEmpty()) {
                    if (hadPaymentPkgMap.containsKey(pkg.getId() + "")) { // patient has paid for it
                        continuePaymentView.setVisibility(View.GONE);
                        payForPatientView.setVisibility(View.GONE);
                        paymentSuccessView.setVisibility(View.VISIBLE);
                        timeView.setText(hadPaymentPkgMap.get(pkg.getId() + ""));
                    } else {
                        // patient has not paid for it, show continue payment btn
                        continuePaymentView.setVisibility(View.VISIBLE);
                        payForPatientView.setVisibility(View.GONE);
                        paymentSuccessView.setVisibility(View.GONE);
                        // With a HAS_REJECT sign status the continue-payment button stays visible
                        // but is grey and disabled.
                        if (hasRejectStatus()) {
                            continuePaymentView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_common_round_corner_btn_gray));
                            continuePaymentView.setClickable(false);
                            continuePaymentView.setEnabled(false);
                        } else {
                            continuePaymentView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.selector_common_round_corner_btn_orange_no_shadow));
                            continuePaymentView.setClickable(true);
                            continuePaymentView.setEnabled(true);
                        }
                    }
                } else {
                    // patient has not paid for it, show continue payment btn
                    continuePaymentView.setVisibility(View.VISIBLE);
                    payForPatientView.setVisibility(View.GONE);
                    paymentSuccessView.setVisibility(View.GONE);
                    if (hasRejectStatus()) {
                        continuePaymentView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_common_round_corner_btn_gray));
                        continuePaymentView.setClickable(false);
                        continuePaymentView.setEnabled(false);
                    } else {
                        continuePaymentView.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.selector_common_round_corner_btn_orange_no_shadow));
                        continuePaymentView.setClickable(true);
                        continuePaymentView.setEnabled(true);
                    }
                }
            } else { // no payment involved
                // Packages that need no payment hide the whole payment-state block.
                paymentStateInfoView.setVisibility(View.GONE);
            }

            // The listener is attached on every row but acts only where the button is visible; it
            // opens the confirm screen without placing a new order.
            continuePaymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchasePkg(false, pkg);
                }
            });
            return convertView;
        }
    }

    /**
     * Draws the packages that can be added; each row shows the single action button, whose text
     * depends on the pay flag and on whether the user is a doctor.
     */
    private class OptionPkgAdapter extends ListDataAdapter<SignedServicePkg> {

        public OptionPkgAdapter(Context context, List<SignedServicePkg> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.list_view_item_view_service_pkg, null);
            final SignedServicePkg pkg = getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.text_view_service_pkg_name);
            TextView timeView = (TextView) convertView.findViewById(R.id.text_view_service_pkg_time);
            convertView.findViewById(R.id.rl_payment_state_info);
            TextView continuePaymentView = (TextView) convertView.findViewById(R.id.tv_continue_payment);
            TextView payForPatientView = (TextView) convertView.findViewById(R.id.tv_pay_for_patient);
            View paymentSuccessView = convertView.findViewById(R.id.ll_payment_success);

            nameView.setText(pkg.getName());

            // A pay flag of "1" gets purchase-style text, and any other flag gets re-sign text; in
            // both cases the other two state views are hidden.
            if ("1".equals(pkg.getPayFlag())) {
                paymentSuccessView.setVisibility(View.GONE);
                continuePaymentView.setVisibility(View.GONE);
                payForPatientView.setVisibility(View.VISIBLE);
                if (AccountType.isDoctor()) {
                    payForPatientView.setText("帮患者垫付");
                } else {
                    payForPatientView.setText("购买此服务包");
                }
            } else {
                paymentSuccessView.setVisibility(View.GONE);
                continuePaymentView.setVisibility(View.GONE);
                payForPatientView.setVisibility(View.VISIBLE);
                if (AccountType.isDoctor()) {
                    payForPatientView.setText("帮患者补签");
                } else {
                    payForPatientView.setText("补签此服务包");
                }
            }

            payForPatientView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When there is no signed list the package is ordered directly; otherwise the
                    // signed list is searched by id before anything is ordered.
                    if (signedServicePkgList == null) {
                        purchasePkg(true, pkg);
                    } else {
                        for (SignedServicePkg signedPkg : signedServicePkgList) {
                            if (signedPkg.getId() == pkg.getId()) {
                                // A matching package that needs no payment is already re-signed,
                                // so only a message is shown.
                                if (!"1".equals(pkg.getPayFlag())) {
                                    ToastUtils.showBottom(mActivity, "此包已补签过");
                                } else {
                                    // A matching paid-type package may be bought again only if its
                                    // id is in the paid map; otherwise an earlier order is still
                                    // unpaid and a message explains that.
                                    if (hadPaymentPkgMap == null || hadPaymentPkgMap.isEmpty()) {
                                        ToastUtils.showBottom(mActivity, "该服务包有一笔未支付订单，您需要先支付完成该订单才可以再次购买同样的服务包。");
                                    } else {
                                        if (hadPaymentPkgMap.containsKey(pkg.getId() + "")) {
                                            showRepurchaseConfirm(pkg);
                                        } else {
                                            ToastUtils.showBottom(mActivity, "该服务包有一笔未支付订单，您需要先支付完成该订单才可以再次购买同样的服务包。");
                                        }
                                    }
                                }
                                // Returns after the first match, so the order below is placed only
                                // for packages not yet in the signed list.
                                return;
                            }
                        }
                        purchasePkg(true, pkg);
                    }
                }
            });
            return convertView;
        }

        private void showRepurchaseConfirm(final SignedServicePkg pkg) {
            // Confirming orders the package again through purchasePkg; the cancel listener is
            // null.
            CustomAlertDialog.showConfirmDialog(mActivity, "提示", "该服务包已经购买过，是否再次购买？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            purchasePkg(true, pkg);
                        }
                    }, null);
        }
    }
}
