/*
 * Shows who has received a red packet, paging through the receiver list from the server 20 rows at
 * a time. The packet id, title and type come from the intent. onCreate sets up the title bar,
 * header views and list adapter before the first request, because the request reads the adapter's
 * row count as its offset and its result fills those header views. Every page, the first and each
 * later one, passes through showDetails, which updates the count and own-amount header and appends
 * the parsed rows to the adapter. The list's load-more callback requests further pages.
 */
package com.oblerio.yixin.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包详情
 */
public class RedPacketDetailActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {

    /**
     * Holds one receiver row: the parsed account, the raw receive time, the amount already
     * formatted to two decimals, and the best flag that controls the lucky label.
     */
    private class ReceiveRecord {
        public UserInfo user;
        public String receiveTime;
        public String amount;
        public boolean isBest;
    }

    private RefreshableListView listView;
    private RedPacketDetailAdapter adapter;

    private LoadingDialog loadingDialog;

    private TextView countText;
    private TextView gotCoinText;
    private TextView myYubiText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_detail);

        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setMessage("正在加载成员信息...");
        loadingDialog.setCancelable(true);

        initTitleBar();
        initViews();
        initListView();

        // This call must come after initListView and initViews: the request reads
        // adapter.getCount() as its offset, and the results are written into views that initViews
        // finds.
        requestDetails();
    }

    private void requestDetails() {
        // The offset is the current row count, 0 on the first load, and 20 is the page size; a
        // failure leaves the screen unchanged.
        BusinessLogic.fetchRedPacketDetail(getRedPacketId(), adapter.getCount(), 20, new ResultCallback() {
            public void onSuccess(Object results) {
                onDetailsLoaded((JSONObject)results);
            }

            protected void onDetailsLoaded(JSONObject data) {
                showDetails(data);
            }

            public void onFail(int errorCode, String message) {
            }
        });
    }

    private void updateCountText(JSONObject data) {
        if (data != null) {
            // optInt yields 0 for a missing key, so without a total the text is left untouched;
            // for example, 3 of 10 gives "领取3/10个".
            int total = data.optInt("redPacketTotalCount");
            int got = data.optInt("redPacketCount");
            if (total != 0) {
                countText.setText(String.format("领取%s/%s个", String.valueOf(got), String.valueOf(total)));
            }
        }
    }

    private void updateGotCoin(JSONObject data) {
        View layout = findViewById(R.id.activity_red_packet_detail_got_coin_layout);
        if (data != null) {
            // optString gives an empty string for a missing key, which hides the layout; otherwise
            // the amount is shown with two decimals, so 1.5 becomes "1.50".
            if (!TextUtils.isEmpty(data.optString("redPacketAmount"))) {
                gotCoinText.setText(String.format("%.2f", data.optDouble("redPacketAmount")));
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * data must be non-null for the list lookup below, even though the two header updates accept
     * null.
     */
    private void showDetails(JSONObject data) {
        updateCountText(data);
        updateGotCoin(data);

        // An absent or empty list adds nothing, which is also what the last page produces.
        JSONArray array = data.optJSONArray("redPacketDetailList");
        if (array != null && array.length() > 0) {
            List<ReceiveRecord> records = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                ReceiveRecord record = new ReceiveRecord();
                // Null entries in the array are skipped and produce no row.
                if (item != null) {
                    // accountInfo is a JSON string that fastjson decodes into UserInfo.
                    record.user = JSON.parseObject(item.optString("accountInfo"), UserInfo.class);
                    record.receiveTime = item.optString("receiveTime");
                    record.amount = String.format("%.2f", item.optDouble("amount"));
                    record.isBest = item.optBoolean("best");
                    records.add(record);
                }
            }

            // Rows are appended rather than replaced, so each loaded page extends the list and
            // raises the offset of the next request by its row count.
            adapter.addAll(records);
        }
    }

    private void initViews() {
        countText = (TextView)findViewById(R.id.activity_red_packet_detail_count);
        gotCoinText = (TextView)findViewById(R.id.red_packet_popup_got_coin);
        myYubiText = (TextView)findViewById(R.id.red_packet_popup_my_yubi);

        TextView message = (TextView)findViewById(R.id.activity_red_packet_detail_message);
        message.setText(getRedPacketTitle());

        ImageView packetType = (ImageView)findViewById(R.id.activity_red_packet_detail_red_packet_type_image);
        packetType.setImageDrawable(getPacketTypeIcon());

        myYubiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the coin text opens the coin detail web page.
                ActivityUtils.gotoYubiDetailWebViewActivity(mActivity);
            }
        });
    }

    private void initTitleBar() {
        View backButton = findViewById(R.id.view_title_bar_left_btn_iv);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initListView() {
        listView = (RefreshableListView)findViewById(R.id.activity_red_packet_detail_list_view);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreThreshold(0);
        listView.setRefreshMode(1);

        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            // Pull-to-refresh only ends the gesture; no data is reloaded.
            public void onRefresh() {
                listView.stopRefresh();
            }

            public void onLoading() {
                listView.startLoading();

                // This is the same request as the first load, with the offset advanced by the rows
                // already shown.
                BusinessLogic.fetchRedPacketDetail(getRedPacketId(), adapter.getCount(), 20, new ResultCallback() {
                    public void onSuccess(Object results) {
                        onPageLoaded((JSONObject)results);
                    }

                    public void onPageLoaded(JSONObject results) {
                        showDetails(results);
                        // Loading is finished on both success and failure, so the loading state
                        // always ends.
                        listView.finishLoading(true);
                    }

                    public void onFail(int errorCode, String message) {
                        listView.finishLoading(true);
                    }
                });
            }

            public void onCancel() {}
        });

        adapter = new RedPacketDetailAdapter(mActivity, listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    private String getRedPacketId() {
        if (getIntent() != null) {
            // Without an intent the id is the empty string.
            return getIntent().getStringExtra("redPacketId");
        }

        return "";
    }

    private String getRedPacketTitle() {
        if (getIntent() != null) {
            return getIntent().getStringExtra("redPacketTitle");
        }

        return "";
    }

    private Drawable getPacketTypeIcon() {
        if (getIntent() != null) {
            String type = getIntent().getStringExtra("redPacketType");
            // Only the exact value "random" selects this icon; any other type, or a missing one,
            // gets the other icon.
            if (type != null && type.equals("random")) {
                return getResources().getDrawable(R.drawable.ic_red_packet_detail_packet_type_pin);
            }
        }

        return getResources().getDrawable(R.drawable.ic_red_packet_detail_packet_type_pu);
    }

    private class RedPacketDetailAdapter extends AsyncListAdapter<ReceiveRecord> {
        public RedPacketDetailAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        public class ViewHolder {
            private SimpleDraweeView headImage;
            private TextView nameText;
            private TextView coinText;
            private TextView luckyText;
            private TextView timeText;

            public ViewHolder(View view) {
                headImage = (SimpleDraweeView)view.findViewById(R.id.red_packet_detail_list_item_headimage);
                nameText = (TextView)view.findViewById(R.id.red_packet_detail_list_item_name);
                coinText = (TextView)view.findViewById(R.id.red_packet_detail_list_item_coin);
                luckyText = (TextView)view.findViewById(R.id.red_packet_detail_list_item_lucky);
                timeText = (TextView)view.findViewById(R.id.red_packet_detail_list_item_timestamp);
            }

            public void bind(final ReceiveRecord record) {
                // record.user must be non-null; it comes from the accountInfo parse in
                // showDetails.
                headImage.setImageURI(record.user.getAccountImage());

                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the avatar opens that account's profile, passing its id and type
                        // with 0 as the last argument.
                        ActivityUtils.startFriendInfoDetailActivity(mContext, record.user.getAccountId(), record.user.getAccountType(), 0);
                    }
                });

                nameText.setText(record.user.getAccountName());
                coinText.setText(record.amount + "渔币");
                // formatTime returns the string unchanged, so the server's time text is shown as
                // it is.
                timeText.setText(formatTime(record.receiveTime));

                // The lucky label appears only on records flagged best; the else branch resets it
                // on recycled rows.
                if (record.isBest) {
                    luckyText.setVisibility(View.VISIBLE);
                } else {
                    luckyText.setVisibility(View.GONE);
                }
            }

            public String formatTime(String time) {
                return time;
            }
        }

        /**
         * The holder cached in the view's tag is reused; a new one is created and cached when the
         * tag is empty or holds something else.
         */
        private ViewHolder getViewHolder(View view) {
            Object holder = view.getTag();
            if (holder == null || !(holder instanceof ViewHolder)) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            return (ViewHolder)holder;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A recycled view is reused as it is; only a null one is inflated.
                view = mInflater.inflate(R.layout.view_activity_red_packet_list_item, null);
            }

            // The row view's id is set to its position in the list.
            view.setId(i);

            ReceiveRecord item = (ReceiveRecord)getItem(i);
            getViewHolder(view).bind(item);
            return view;
        }
    }
}
