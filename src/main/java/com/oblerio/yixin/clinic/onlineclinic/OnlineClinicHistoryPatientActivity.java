/*
 * Shows a patient's past online clinic sessions, each with the doctor's profile, status, cost and
 * time, plus a button to queue for a new session with that doctor. onCreate builds the views on
 * the doctor history layout and calls fetchOnlineClinicHot once. A non-empty result is sorted
 * newest first and put into ClinicHistoryAdapter, and its distinct doctor ids go to
 * fetchDocDetailInfos, whose success only triggers a redraw. Rows read doctor data through
 * BusinessLogic.getDocDetailInfoFromLocal when they bind. Tapping the queue button fetches the
 * clinic detail for the row's doctor, and startClinicOrLive then picks payment or the live chat.
 */
package com.oblerio.yixin.clinic.onlineclinic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.OnlineClinic;
import com.oblerio.yixin.core.model.ProductType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OnlineClinicHistoryPatientActivity extends SlideAnimActivity {
    private ListView listView;
    private ClinicHistoryAdapter adapter;
    private View emptyView;

    /**
     * Same ordering as the doctor history: newest createTime first, and entries with an empty
     * createTime last.
     */
    private Comparator<OnlineClinic> dateComparator = new Comparator<OnlineClinic>() {
        @Override
        public int compare(OnlineClinic lhs, OnlineClinic rhs) {
            return compareByCreateTime(lhs, rhs);
        }

        int compareByCreateTime(OnlineClinic lhs, OnlineClinic rhs) {

            boolean lEmpty = TextUtils.isEmpty(lhs.getCreateTime());
            boolean rEmpty = TextUtils.isEmpty(rhs.getCreateTime());
            if (lEmpty || rEmpty) {
                // Trace: if lhs is empty and rhs is dated, it returns 1 and lhs sorts after rhs;
                // if lhs is dated and rhs is empty, it returns -1; if both are empty, it returns
                // 0.
                return lEmpty == rEmpty ? 0 : (lEmpty ? 1 : -1);
            }
            long lTime = DateUtils.parseDateTimeMillis(lhs.getCreateTime());
            long rTime = DateUtils.parseDateTimeMillis(rhs.getCreateTime());
            if (lTime > rTime) {
                return -1;
            } else if (lTime < rTime) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the doctor history layout, so initViews looks up the same view ids.
        setContentView(R.layout.activity_online_clinic_history_doc);
        initTitleBar();
        initViews();
        loadOnlineClinics();
    }

    private void initTitleBar() {
        TitleBar mTitleBar = new TitleBar(this);
        mTitleBar.setTitle("历史记录");
        mTitleBar.alignTitleLeft();
    }

    private void initViews() {
        emptyView = findViewById(R.id.iv_no_result);
        listView = (ListView) findViewById(R.id.list_online_clinic_history_patients);
        adapter = new ClinicHistoryAdapter(mActivity, listView);
        listView.setAdapter(adapter);
    }

    private void loadOnlineClinics() {
        BusinessLogic.fetchOnlineClinicHot(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showOnlineClinics((List<OnlineClinic>)result);
            }

            public void showOnlineClinics(List<OnlineClinic> onlineClinics) {
                if (onlineClinics == null || onlineClinics.isEmpty()) {
                    // An empty result shows the placeholder only when the adapter has no rows, so
                    // rows already shown stay visible.
                    if (adapter.getCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Sorted before the adapter sees the list; the list object itself is reordered
                    // in place.
                    Collections.sort(onlineClinics, dateComparator);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.clear();
                    adapter.addAll(onlineClinics);
                    // Doctor details are requested after the rows are added, so the redraw on
                    // arrival re-binds rows that already exist.
                    loadDoctorDetails(onlineClinics, adapter);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {

            }
        });
    }



    /**
     * Collects each doctor id once, keeping first-seen order and skipping null items; for doctors
     * A, B, A the request gets A and B.
     */
    private void loadDoctorDetails(List<OnlineClinic> items, final AsyncListAdapter adapter) {
        List<String> docIds = new ArrayList<String>();
        OnlineClinic cadItem;
        for (int i = 0; i < items.size(); ++i) {
            cadItem = items.get(i);
            if (cadItem != null && !docIds.contains(cadItem.getDoctorId())) {
                docIds.add(cadItem.getDoctorId());
            }
        }

        BusinessLogic.fetchDocDetailInfos(docIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                handleDocDetails((Map<String, DocDetailInfo>) result);
            }
            // The returned map is only checked for null. The redraw makes each visible row run
            // bind again and look up its doctor through getDocDetailInfoFromLocal.
            public void handleDocDetails(Map<String, DocDetailInfo> docs) {
                if (docs != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                ToastUtils.showBottom(mActivity,
                        TextUtils.isEmpty(msg) ? "获取医生详细信息失败，请稍后再试" : msg);
            }
        });
    }

    private class ClinicHistoryAdapter extends AsyncListAdapter<OnlineClinic> {

        public ClinicHistoryAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are reused by the list; a new view is inflated only when none is offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_online_clinic_doc_history, null);
            }
            // The holder is cached in the view's tag, so findViewById runs once per inflated view.
            ClinicItemHolder holder = getViewHolder(convertView);
            OnlineClinic item = this.getItem(position);
            holder.bind(item);


            // The last row hides its bottom divider: with 3 rows, position 2 hides it and
            // positions 0 and 1 show it. The else branch is needed because a reused view may
            // arrive with the divider hidden.
            if (getData() != null) {
                if (position == getData().size() - 1) {
                    holder.bottomDivider.setVisibility(View.GONE);
                } else {
                    holder.bottomDivider.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        protected ClinicItemHolder getViewHolder(View view) {
            Object tag = view.getTag();
            // A missing or foreign tag is replaced with a fresh holder bound to this view and
            // stored on it.
            if (tag == null || !(tag instanceof ClinicItemHolder)) {
                tag = new ClinicItemHolder(view);
                view.setTag(tag);
            }
            return (ClinicItemHolder) tag;
        }

        public class ClinicItemHolder {
            private SimpleDraweeView avatarView;
            private TextView nameView;
            private TextView professionalView;
            private TextView hospitalView;
            private TextView departmentView;
            private ImageView dividerView;
            private TextView queueButton;
            private View bottomDivider;

            private TextView stateDescView;
            private TextView amountView;
            private TextView timeView;


            public ClinicItemHolder(View view) {
                avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head_img);
                nameView = (TextView) view.findViewById(R.id.tv_docname);
                professionalView = (TextView) view.findViewById(R.id.tv_doc_professional);
                hospitalView = (TextView) view.findViewById(R.id.tv_hospital);
                departmentView = (TextView) view.findViewById(R.id.tv_departmemt);
                dividerView = (ImageView) view.findViewById(R.id.iv_divider_line_vertical);
                queueButton = (TextView) view.findViewById(R.id.tv_create_online_clinic);
                bottomDivider = view.findViewById(R.id.view_bottom_divider_line);

                stateDescView = (TextView) view.findViewById(R.id.tv_state_info_desc);
                amountView = (TextView) view.findViewById(R.id.tv_state_info_amount);
                timeView = (TextView) view.findViewById(R.id.tv_state_info_time);
            }

            public void bind(final OnlineClinic item) {
                // Doctor data comes only from the local lookup. With no entry, every doctor field
                // is blanked so a reused row does not keep the previous doctor's details.
                DocDetailInfo docInfo = BusinessLogic.getDocDetailInfoFromLocal(item.getDoctorId());
                if (docInfo != null) {
                    // Missing basic info or a missing image URL falls back to the default doctor
                    // head drawable and removes the placeholder.
                    if (docInfo.getBasicInfo() == null || docInfo.getBasicInfo().getImageUrl() == null) {
                        FrescoImageLoader.loadResource(R.drawable.ic_default_head_image_doc, avatarView, null, 0, 0, null);
                        avatarView.getHierarchy().setPlaceholderImage(null);
                    } else {
                        avatarView.setImageURI(docInfo.getBasicInfo().getImageUrl());
                    }
                    // The name falls back to an empty string when basic info is missing.
                    nameView.setText(docInfo.getBasicInfo() == null ? "" : docInfo.getBasicInfo().getUserName());
                    hospitalView.setText(docInfo.getHospitalNameForDoc());
                    departmentView.setText(docInfo.getDepartmentNameForDoc());

                    professionalView.setText(docInfo.getProfressionalNameForDoc());
                    if (TextUtils.isEmpty(docInfo.getProfressionalNameForDoc())) {
                        dividerView.setVisibility(View.GONE);
                    } else {
                        dividerView.setVisibility(View.GONE);
                    }
                } else {
                    avatarView.setImageURI((String) null);
                    nameView.setText("");
                    hospitalView.setText("");
                    departmentView.setText("");
                    professionalView.setText("");
                }
                queueButton.setText("排队问诊");
                // A new listener is set on every bind and captures this row's item, so a reused
                // view acts on the row it currently shows.
                queueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 排队问诊
                        BusinessLogic.fetchOnlineClinicDetail(String.valueOf(item.getDoctorId()), new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                handleDetail((OnlineClinic) result);
                            }

                            public void handleDetail(OnlineClinic onlineClinic) {
                                startClinicOrLive(onlineClinic);
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                // The toast shows the server message reduced by stripToChinese;
                                // the fixed text is chosen only when the raw msg is empty.
                                String errormsg = stripToChinese(msg);
                                ToastUtils.showBottom(mActivity,
                                        TextUtils.isEmpty(msg)? "排队问诊失败，请稍后再试" : errormsg);
                            }
                        });
                    }
                });
                // 设置问诊状态
                if (item.getStatus() == 2) {
                    stateDescView.setText("已取消");
                    stateDescView.setTextColor(getResources().getColor(R.color.chose_role_text_notchose));
                } else {
                    stateDescView.setText("已完成");
                    stateDescView.setTextColor(getResources().getColor(R.color.common_black));
                }
                // The cost gets the yuan suffix, so "30" becomes "30元"; an empty cost shows
                // nothing.
                amountView.setText(TextUtils.isEmpty(item.getCostAmount()) ? "" : item.getCostAmount() + "元");
                timeView.setText(item.getCreateTime());
            }
        }
    }

    /**
     * Routes a fetched session. Sessions that are unpaid (isPay 0) and of type 0 go to payment
     * selection with the session's cost as the total; any other combination opens the live
     * consultation chat for the session.
     */
    private void startClinicOrLive(OnlineClinic cad) {
        String cadCaseId = cad.getId();
        if (cad.getIsPay() == 0 && cad.getType() == 0) {//判断是否已支付
            ProductType productType = ProductType.LIVECONSONLINE;
            productType.setTotalAmount(cad.getCostAmount());
            ActivityUtils.startSelectPaymentActivity(mActivity, productType, cadCaseId, null);
        } else {
            // The chat group id is the LIVE_CONS prefix followed by the session id, so a given
            // session always maps to the same room.
            String groupId = ChatRoomType.LIVE_CONS.getPrefix() + cadCaseId;
            ActivityUtils.startLiveCommunicationActivity(mActivity, groupId, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private String stripToChinese(String originStr) {
        if(TextUtils.isEmpty(originStr)) {
            return "";
        }
        String[] lines = originStr.split("\n");
        String chineseText = (lines.length > 0) ? lines[0].replaceAll("[^\u4e00-\u9fa5]","") : null;
        if(TextUtils.isEmpty(chineseText)) {
            return "";
        }
        return chineseText;
    }
}
