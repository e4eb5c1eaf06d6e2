/*
 * Shows the signed-in user's own follow-up and treatment records as a timeline list, with the
 * fetching left to subclasses through loadSignData. onCreate builds the list with an adapter that
 * starts empty, then calls loadSignData with the signId extra. The view holders format each
 * TraceSign row. Two per-row buttons praise or withdraw praise for service attitude and for
 * service effect: each sends a rateCheckin request, and on success it flips the record's field and
 * its icon. The user's account id comes from SessionStore rather than from an intent extra.
 */
package com.oblerio.yixin.clinic.patients;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.TraceSign;

import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses supply loadSignData, which receives the signId extra.
 */
public abstract class BaseTraceTreatListUserActivity extends SlideAnimActivity {
    protected RefreshableListView listView;
    protected UserTraceSignAdapter adapter;
    protected final String defaultLimit = "10000";
    protected boolean autoLoad = true;
    protected LoadingDialog loadingDialog;
    protected String signId = null;
    protected TitleBar pageHelper = null;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_signed);

        this.loadingDialog = LoadingDialog.create(this);
        this.loadingDialog.setCancelable(true);

        this.listView = (RefreshableListView) this.findViewById(R.id.list_view_trace_signed);

        this.listView.setRefreshMode(3);
        // Constructed with a null item list, so rows appear only after data is put into the
        // adapter.
        this.adapter = new UserTraceSignAdapter(this, null);
        this.listView.setAdapter(this.adapter);

        // signId may be null if the extra is absent, and it is still passed to loadSignData;
        // without an intent nothing is loaded.
        if (getIntent() != null) {
            signId = getIntent().getStringExtra("signId");

            this.loadSignData(signId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog from staying attached to the destroyed activity's
        // window.
        this.loadingDialog.dismiss();
    }

    protected abstract void loadSignData(String signID);

    /**
     * Caches a UserRecordViewHolder in each row view's tag, so a recycled view skips the
     * findViewById lookups.
     */
    protected class UserTraceSignAdapter extends ListDataAdapter<TraceSign> {
        private LayoutInflater inflater = LayoutInflater.from(mActivity);

        public UserTraceSignAdapter(Context context, List<TraceSign> items) {
            super(context, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled convertView is rebound in full, including its listeners, so nothing from
            // the item it showed before remains.
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.listview_item_trace_treat_user, parent, false);
            }
            UserRecordViewHolder holder = this.getHolder(view);
            // Both bindCommonFields methods are private, so the static type UserRecordViewHolder
            // selects the subclass version, which calls the base version explicitly.
            holder.bindCommonFields(getItem(position), position);
            return view;
        }

        /**
         * An untagged view gets a new holder stored as its tag; a tagged view is cast back, so the
         * tag must be a UserRecordViewHolder.
         */
        protected UserRecordViewHolder getHolder(View view) {
            Object tag = view.getTag();
            UserRecordViewHolder holder;
            if (tag == null) {
                holder = new UserRecordViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (UserRecordViewHolder) tag;
            }
            return holder;
        }

        class UserBaseViewHolder {
            TextView timeText, dateText, yearText;
            RelativeLayout headCircle;
            LinearLayout addressLayout;
            TextView addressText;

            UserBaseViewHolder(View view) {
                timeText = (TextView) view.findViewById(R.id.tv_create_timestamp_time);
                dateText = (TextView) view.findViewById(R.id.tv_create_timestamp_date);
                yearText = (TextView) view.findViewById(R.id.tv_trace_signed_year);
                headCircle = (RelativeLayout) view.findViewById(R.id.rl_trace_signed_head_circle);
                addressLayout = (LinearLayout) view.findViewById(R.id.ll_address);
                addressText = (TextView) view.findViewById(R.id.tv_address_info);
            }

            /**
             * createTime must have at least 16 characters in the form yyyy-MM-dd HH:mm. Characters
             * 11–16 give HH:mm and 5–10 give MM/dd; a shorter string throws
             * StringIndexOutOfBoundsException.
             */
            private void bindCommonFields(final TraceSign traceSign, int position) {
                String createTime = traceSign.getCreateTime();
                timeText.setText(createTime.substring(11, 16));
                dateText.setText(createTime.substring(5, 10).replace("-", "/"));
                setHeadCircleVisible(position);
                bindYearLabel(traceSign, position);
                bindAddress(traceSign);
                // The account passed to the map screen is read from SessionStore at click time,
                // not stored in the activity.
                addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtils.startTraceSignedMapActivity(mActivity, traceSign.getCheckinUserMap(), SessionStore.getAccountId(mActivity), traceSign.getCheckinUserId());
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
                // thrown. With years A, A, B over three rows, row 0 hides the label, row 1 shows
                // A, and row 2 shows B.
                int year = Integer.valueOf(traceSign.getCreateTime().substring(0, 4));
                if(position == adapter.getData().size() - 1){
                    yearText.setVisibility(View.VISIBLE);
                    yearText.setText(String.valueOf(year));
                }else {
                    int nextPosition = position + 1;
                    if(nextPosition <= adapter.getData().size() - 1) {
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
                // "a,b" and "a,b," hide the row.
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

        /**
         * Adds the count label, the content text and one praise icon each for service attitude and
         * service effect, both of which act as toggles.
         */
        class UserRecordViewHolder extends UserBaseViewHolder {
            TextView contentText, timesText;
            View serviceModelOne, serviceModelTwo;
            ImageView attitudeIcon, effectIcon;

            UserRecordViewHolder(View view) {
                super(view);
                contentText = (TextView) view.findViewById(R.id.tv_trace_signed_record_content);
                timesText = (TextView) view.findViewById(R.id.tv_trace_signed_times);

                serviceModelOne = view.findViewById(R.id.ll_service_model_one);
                serviceModelTwo = view.findViewById(R.id.ll_service_model_two);

                attitudeIcon = (ImageView) view.findViewById(R.id.iv_service_model_one_praise);
                effectIcon = (ImageView) view.findViewById(R.id.iv_service_model_two_praise);
            }


            private void bindCommonFields(final TraceSign traceSign, int position) {
                super.bindCommonFields(traceSign, position);

                StringBuilder timesBuilder = new StringBuilder();
                // The count is list size minus position, so with five records row 0 reads 5 and
                // row 4 reads 1. recordType 1 gets one suffix and every other type gets the other.
                timesBuilder.append("第" + (UserTraceSignAdapter.this.getData().size() - position));
                if (traceSign.getRecordType() == 1) {
                    timesBuilder.append("次随访");
                } else {
                    timesBuilder.append("次诊疗");
                }
                timesText.setText(timesBuilder.toString());
                // Type 1 shows checkContent and type 2 shows complaint. Any other type clears the
                // text so a recycled view keeps no stale content.
                if(traceSign.getRecordType() == 1){
                    contentText.setText("随访原因：" + traceSign.getCheckContent());
                }else if(traceSign.getRecordType() == 2){
                    contentText.setText("主诉：" + traceSign.getComplaint());
                }else {
                    contentText.setText("");
                }

                // Any value other than 1 shows the not-praised icon, for attitude here and for
                // effect below.
                if(traceSign.getServiceAttitude() == 1){
                    attitudeIcon.setImageResource(R.drawable.icon_trace_treat_parise);
                }else {
                    attitudeIcon.setImageResource(R.drawable.icon_trace_treat_not_parise);
                }
                if(traceSign.getServiceEffect() == 1){
                    effectIcon.setImageResource(R.drawable.icon_trace_treat_parise);
                }else {
                    effectIcon.setImageResource(R.drawable.icon_trace_treat_not_parise);
                }

                // Unlike the doctor's list, the detail screen is opened without a request code, so
                // nothing is removed from this list when it closes.
                contentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mActivity, TraceTreatDetailActivity.class);
                        intent.putExtra("traceSign", traceSign);
                        startActivity(intent);
                    }
                });

                // The praise state is read at click time, so successive clicks alternate. The
                // first rateCheckin argument "1" selects attitude; the second argument is "0" to
                // withdraw and "1" to praise.
                serviceModelOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(traceSign.getServiceAttitude() == 1) {
                            BusinessLogic.rateCheckin("1", "0", traceSign.getId() + "", new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    onPraiseResult((JSONObject) result);
                                }

                                public void onPraiseResult(final JSONObject object) {
                                    // The model field is updated together with the icon, so a
                                    // later rebind of this row shows the same praise state.
                                    traceSign.setServiceAttitude(0);
                                    attitudeIcon.setImageResource(R.drawable.icon_trace_treat_not_parise);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    // On failure neither the model nor the icon changes, so the
                                    // next click sends the same request again.
                                    ToastUtils.showBottom(mActivity, "取消点赞失败，请稍后再试");
                                }
                            });
                        }else {
                            BusinessLogic.rateCheckin("1", "1", traceSign.getId() + "", new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    onPraiseResult((JSONObject) result);
                                }

                                public void onPraiseResult(final JSONObject object) {
                                    traceSign.setServiceAttitude(1);
                                    attitudeIcon.setImageResource(R.drawable.icon_trace_treat_parise);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    ToastUtils.showBottom(mActivity, "点赞失败，请稍后再试");
                                }
                            });
                        }
                    }
                });

                // The same toggle as attitude, for effect: the first rateCheckin argument is "2",
                // and the result updates serviceEffect and effectIcon.
                serviceModelTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(traceSign.getServiceEffect() == 1) {
                            BusinessLogic.rateCheckin("2", "0", traceSign.getId() + "", new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    onPraiseResult((JSONObject) result);
                                }

                                public void onPraiseResult(final JSONObject object) {
                                    traceSign.setServiceEffect(0);
                                    effectIcon.setImageResource(R.drawable.icon_trace_treat_not_parise);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    ToastUtils.showBottom(mActivity, "取消点赞失败，请稍后再试");
                                }
                            });
                        }else {
                            BusinessLogic.rateCheckin("2", "1", traceSign.getId() + "", new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    onPraiseResult((JSONObject) result);
                                }

                                public void onPraiseResult(final JSONObject object) {
                                    traceSign.setServiceEffect(1);
                                    effectIcon.setImageResource(R.drawable.icon_trace_treat_parise);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    ToastUtils.showBottom(mActivity, "点赞失败，请稍后再试");
                                }
                            });
                        }
                    }
                });
            }

        }
    }
}
