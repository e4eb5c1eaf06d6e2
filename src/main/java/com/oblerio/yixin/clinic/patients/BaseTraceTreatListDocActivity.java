/*
 * Shows a doctor's timeline of one patient's follow-up and treatment records, with the fetching
 * left to subclasses through loadData. onCreate reads the accountId and signId extras, attaches an
 * adapter that starts with no items, and then calls loadData. The adapter's view holders format
 * each TraceSign row and attach its click handlers. Opening a record's detail uses request code
 * 100, so onActivityResult can drop a record the detail screen hands back. accountId is shared
 * state: it is appended to appointment page URLs and passed to the check-in map screen.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.TraceSign;

import java.util.List;

/**
 * Subclasses supply loadData and whatever CustomTabHost.IntentSelectListener requires, since
 * neither is implemented here.
 */
public abstract class BaseTraceTreatListDocActivity extends SlideAnimActivity implements CustomTabHost.IntentSelectListener {
    protected RefreshableListView listView;
    protected DocTraceSignAdapter adapter;
    protected final String defaultLimit = "10000";
    protected boolean autoLoad = true;
    protected LoadingDialog loadingDialog;
    protected String signId = null;
    /**
     * Read from the "accountId" extra; if the extra is missing it stays null, and string
     * concatenation in appendAccountId then writes the text "null".
     */
    protected String accountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_signed);
        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);
        listView = (RefreshableListView) findViewById(R.id.list_view_trace_signed);

        listView.setRefreshMode(3);
        // Constructed with a null item list, so rows appear only after data is put into the
        // adapter.
        adapter = new DocTraceSignAdapter(this, null);
        listView.setAdapter(adapter);

        // Both extras are stored before loadData runs so the subclass's loader can read them;
        // without an intent nothing is loaded.
        if (getIntent() != null) {
            accountId = getIntent().getStringExtra("accountId");
            signId = getIntent().getStringExtra("signId");
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the destroyed activity's
        // window.
        loadingDialog.dismiss();
    }

    protected abstract void loadData();

    /**
     * Adds accountId as a query parameter, using "&" when the URL already has a query: with
     * accountId A, "p?x=1" becomes "p?x=1&accountId=A" and "p" becomes "p?accountId=A". A null URL
     * returns null, and openWebView forwards that unchanged.
     */
    private String appendAccountId(String url) {
        if (url != null) {
            if (url.contains("?")) {
                return url + "&accountId=" + accountId;
            }
            return url + "?accountId=" + accountId;
        }
        return null;
    }

    protected void openWebView(String url, String title) {
        Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
        intent.putExtra("webview_custom_title", title);
        intent.putExtra("webview_is_show_titlebar_always", false);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }


    /**
     * Numbers the records in place and returns the same list, counting down: with three items,
     * positions 0, 1 and 2 get 3, 2 and 1. An empty list comes back untouched; a null list throws
     * on size().
     */
    protected List<TraceSign> setSeqNumbers(List<TraceSign> data) {
        int count = data.size();
        for (int i = 0; i < count; i++) {
            data.get(i).setSeqNo(count - i);
        }
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when a row's content text opens TraceTreatDetailActivity;
        // any other result is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                Object traceSign = data.getSerializableExtra("traceSign");
                // Removal depends on TraceSign equality with the object returned under the
                // traceSign extra. The list is redrawn only when something was removed, and on
                // that redraw the count labels, which are derived from the list size, renumber.
                if (adapter.getData().remove(traceSign)) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caches a DocRecordViewHolder in each row view's tag, so a recycled view skips the
     * findViewById lookups.
     */
    protected class DocTraceSignAdapter extends ListDataAdapter<TraceSign> {
        private LayoutInflater inflater = LayoutInflater.from(mActivity);

        public DocTraceSignAdapter(Context context, List<TraceSign> items) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView is rebound in full, including its listeners, so nothing from
            // the item it showed before remains.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.listview_item_trace_treat_doc, parent, false);
            }
            DocRecordViewHolder holder = this.getHolder(view);
            // holder has static type DocRecordViewHolder. Private methods are not overridden, so
            // this call reaches the subclass's bindCommonFields, which calls the base version
            // explicitly.
            holder.bindCommonFields(getItem(position), position);
            return view;
        }

        /**
         * An untagged view gets a new holder stored as its tag; a tagged view is cast back, so the
         * tag must be a DocRecordViewHolder.
         */
        protected DocRecordViewHolder getHolder(View view) {
            Object tag = view.getTag();
            DocRecordViewHolder holder;
            if (tag == null) {
                holder = new DocRecordViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (DocRecordViewHolder) tag;
            }
            return holder;
        }

        class DocBaseViewHolder {
            TextView timeText, dateText, yearText;
            RelativeLayout headCircle;
            LinearLayout addressLayout;
            TextView addressText;

            DocBaseViewHolder(View view) {
                timeText = (TextView) view.findViewById(R.id.tv_create_timestamp_time);
                dateText = (TextView) view.findViewById(R.id.tv_create_timestamp_date);
                yearText = (TextView) view.findViewById(R.id.tv_trace_signed_year);
                headCircle = (RelativeLayout) view.findViewById(R.id.rl_trace_signed_head_circle);
                addressLayout = (LinearLayout) view.findViewById(R.id.ll_address);
                addressText = (TextView) view.findViewById(R.id.tv_address_info);
            }

            /**
             * createTime must have at least 16 characters in the form yyyy-MM-dd HH:mm. Characters
             * 11–16 give HH:mm, and 5–10 give MM-dd, shown as MM/dd. A shorter string throws
             * StringIndexOutOfBoundsException.
             */
            private void bindCommonFields(final TraceSign traceSign, int position) {
                String createTime = traceSign.getCreateTime();
                timeText.setText(createTime.substring(11, 16));
                dateText.setText(createTime.substring(5, 10).replace("-", "/"));
                setHeadCircleVisible(position);
                bindYearLabel(traceSign, position);
                bindAddress(traceSign);
                // The listener captures this row's record and is replaced on every bind, so a
                // recycled view opens the map for its current record.
                addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtils.startTraceSignedMapActivity(mActivity, traceSign.getCheckinUserMap(), accountId, traceSign.getCheckinUserId());
                    }
                });
            }

            private void setHeadCircleVisible(int position) {
                // Only the first row shows the head circle.
                if (position == 0) {
                    headCircle.setVisibility(View.VISIBLE);
                } else {
                    headCircle.setVisibility(View.GONE);
                }
            }

            // The year label is shown on the last item and wherever the next item belongs to another year.
            private void bindYearLabel(TraceSign traceSign, int position) {
                // The first four characters must parse as an int, or NumberFormatException is
                // thrown. Example with three rows whose years are A, A, B: row 0 hides the label,
                // row 1 shows A because row 2 differs, and row 2 shows B as the last row.
                int year = Integer.valueOf(traceSign.getCreateTime().substring(0, 4));
                if (position == adapter.getData().size() - 1) {
                    yearText.setVisibility(View.VISIBLE);
                    yearText.setText(String.valueOf(year));
                } else {
                    int nextPosition = position + 1;
                    if (nextPosition <= adapter.getData().size() - 1) {
                        int nextPositionYear = Integer.valueOf(getItem(nextPosition).getCreateTime().substring(0, 4));
                        if (year != nextPositionYear) {
                            yearText.setVisibility(View.VISIBLE);
                            yearText.setText(String.valueOf(year));
                        } else {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                }
            }

            private void bindAddress(TraceSign traceSign) {
                // Only a non-empty third comma-separated field is shown: "a,b,c" shows "c", while
                // "a,b" and "a,b," hide the row, because split drops trailing empty fields.
                if(TextUtils.isEmpty(traceSign.getCheckinUserMap())){
                    addressLayout.setVisibility(View.GONE);
                }else {
                    String[] array = traceSign.getCheckinUserMap().split(",");
                    if (array.length > 2 && !TextUtils.isEmpty(array[2])) {
                        addressLayout.setVisibility(View.VISIBLE);
                        addressText.setText(array[2]);
                    } else {
                        addressLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        class DocRecordViewHolder extends DocBaseViewHolder {
            TextView contentText, timesText;
            View serviceModelOne, serviceModelTwo;
            TextView serviceOneName,serviceTwoName;
            View referralView, checkView, hospitalView;

            DocRecordViewHolder(View view) {
                super(view);
                contentText = (TextView) view.findViewById(R.id.tv_trace_signed_record_content);
                timesText = (TextView) view.findViewById(R.id.tv_trace_signed_times);

                serviceModelOne = view.findViewById(R.id.ll_service_model_one);
                serviceModelTwo = view.findViewById(R.id.ll_service_model_two);

                serviceOneName = (TextView) view.findViewById(R.id.tv_service_model_one_name);
                serviceTwoName = (TextView) view.findViewById(R.id.tv_service_model_two_name);

                referralView = view.findViewById(R.id.ll_appoint_referral);
                checkView = view.findViewById(R.id.ll_appoint_check);
                hospitalView = view.findViewById(R.id.ll_appoint_hospital);
            }

            private void bindCommonFields(final TraceSign traceSign, final int position) {
                super.bindCommonFields(traceSign, position);

                StringBuilder timesBuilder = new StringBuilder();
                // The count is list size minus position, so with five records row 0 reads 5 and
                // row 4 reads 1. recordType 1 gets one suffix and every other type gets the other.
                timesBuilder.append("第" + (DocTraceSignAdapter.this.getData().size() - position));
                if (traceSign.getRecordType() == 1) {
                    timesBuilder.append("次随访");
                } else {
                    timesBuilder.append("次诊疗");
                }
                bindServiceModels(traceSign);
                timesText.setText(timesBuilder.toString());
                // Type 1 shows checkContent and type 2 shows complaint. Any other type clears the
                // text so a recycled view keeps no stale content.
                if (traceSign.getRecordType() == 1) {
                    contentText.setText("随访原因：" + traceSign.getCheckContent());
                } else if (traceSign.getRecordType() == 2) {
                    contentText.setText("主诉：" + traceSign.getComplaint());
                } else {
                    contentText.setText("");
                }
                contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, TraceTreatDetailActivity.class);
                        intent.putExtra("traceSign", traceSign);
                        intent.putExtra("isFromDoc", true);
                        // Request code 100 links this launch to onActivityResult, which removes
                        // the record returned by the detail screen.
                        startActivityForResult(intent, 100);
                    }
                });

                // Each of the three shortcuts looks up its landing page by shortcut type, appends
                // this patient's accountId and opens it with the same title.
                referralView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String appointmentUrl = LandingPageShortCutType.getLandingPageShortCutUrl(LandingPageShortCutType.SHUANGXIANGZHUANZHEN);
                        openWebView(appendAccountId(appointmentUrl), "选择医院");
                    }
                });

                checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String appointmentUrl = LandingPageShortCutType.getLandingPageShortCutUrl(LandingPageShortCutType.YUYUEJIANCHA);
                        openWebView(appendAccountId(appointmentUrl), "选择医院");
                    }
                });

                hospitalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String appointmentUrl = LandingPageShortCutType.getLandingPageShortCutUrl(LandingPageShortCutType.YUYUEZHUYUAN);
                        openWebView(appendAccountId(appointmentUrl), "选择医院");
                    }
                });

            }

            // Only praised service aspects are shown; a single one always goes into the second slot.
            private void bindServiceModels(TraceSign traceSign) {
                if(traceSign.getServiceAttitude() == 1 && traceSign.getServiceEffect() == 1){
                    serviceModelOne.setVisibility(View.VISIBLE);
                    serviceModelTwo.setVisibility(View.VISIBLE);
                    serviceOneName.setText("服务态度");
                    serviceTwoName.setText("服务效果");
                }else if(traceSign.getServiceAttitude() == 1) {
                    serviceModelOne.setVisibility(View.INVISIBLE);
                    serviceModelTwo.setVisibility(View.VISIBLE);
                    serviceTwoName.setText("服务态度");
                }else if(traceSign.getServiceEffect() == 1) {
                    serviceModelOne.setVisibility(View.INVISIBLE);
                    serviceModelTwo.setVisibility(View.VISIBLE);
                    serviceTwoName.setText("服务效果");
                }else{
                    serviceModelOne.setVisibility(View.INVISIBLE);
                    serviceModelTwo.setVisibility(View.INVISIBLE);
                }
            }



        }
    }
}
