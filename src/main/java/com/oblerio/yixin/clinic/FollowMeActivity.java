/*
 * Shows the accounts that follow the current user. On create it fetches a follower count from the
 * settings request and one page of follower lists, then merges the lists stored under keys "2" and
 * "1" into a single list. That list feeds the adapter, and its account ids are saved to
 * CoreDataPref. Network callbacks post their view updates through runOnUiThread. The loading
 * dialog is shown by the count request and dismissed by the list request. Tapping a row opens the
 * friend detail screen; tapping the relation icon of a type-2 account not yet followed back asks
 * for confirmation and then follows it.
 */
package com.oblerio.yixin.clinic;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.UserInfoForFollowShip;
import com.oblerio.yixin.core.persistence.CoreDataPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FollowMeActivity extends ActivityBase {

    /**
     * With pageSize, passed as strings to fetchFollowShipsByKey; loadFollowList requests only this
     * one page and never asks for more.
     */
    private final String startIndex = "0";

    private final String pageSize = "300";

    private TextView countView;

    private ListView followListView;

    private LoadingDialog loadingDialog;

    private LinearLayout emptyView;

    private LinearLayout tipsView;

    private FollowAdapter adapter;

    /**
     * Ids of every loaded follower, in merged-list order; the whole list is written to
     * CoreDataPref after the list arrives.
     */
    private ArrayList<String> accountIds = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_me);
        loadingDialog = LoadingDialog.create(mActivity);
        loadingDialog.setCancelable(true);
        countView = (TextView) findViewById(R.id.tv_follow_me_num);
        followListView = (ListView) findViewById(R.id.list_follow_me);
        tipsView = (LinearLayout) findViewById(R.id.tips_follow_num);
        // Must run before the two loads, because the list callback uses emptyView and adapter.
        initListView();
        // loadFollowCount shows the loading dialog, and only the list request's callbacks dismiss
        // it, so the count call goes first.
        loadFollowCount();
        loadFollowList();
    }

    private void initListView() {
        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
        followListView = (ListView) findViewById(R.id.list_follow_me);
        adapter = new FollowAdapter(mActivity, followListView);
        followListView.setAdapter(adapter);
        followListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as the index into the adapter's data to get
                // the follower's id and account type.
                ActivityUtils.startFriendInfoDetailActivity(mActivity, adapter.getData().get(position).getAccountId(),
                        adapter.getData().get(position).getAccountType(), 0);
            }
        });
    }

    private void loadFollowCount() {
        loadingDialog.show();
        BusinessLogic.fetchSettings(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                JSONObject data = (JSONObject) result;
                handleFollowCount(data);
            }

            @Override
            public void onFail(int code, String info) {

            }

            // The callback may arrive off the UI thread, so the text update is posted; optString
            // gives "" for a missing "count", and an empty value leaves the current text
            // unchanged.
            public void handleFollowCount(final JSONObject data) {
                if (data != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String num = data.optString("count");
                            if (!TextUtils.isEmpty(num)) {
                                countView.setText(num);
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadFollowList() {
        BusinessLogic.fetchFollowShipsByKey(startIndex, pageSize, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: the result is read as group keys mapped to follower lists.
                Map<String, List<UserInfoForFollowShip>> followList = (Map<String, List<UserInfoForFollowShip>>) result;
                handleFollowList(followList);
            }

            @Override
            public void onFail(int code, final String info) {
                // On failure the dialog is closed and the server's message is shown as a toast,
                // both on the UI thread.
                FollowMeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, info);
                    }
                });

            }

            public void handleFollowList(final Map<String, List<UserInfoForFollowShip>> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty map shows the empty view and hides the tips; a map
                        // holding only empty lists still counts as non-empty here.
                        if (result == null || result.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            tipsView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                        }

                        loadingDialog.dismiss();
                        if (result == null) {
                            return;
                        }
                        // The two groups are merged into rejectedList, mutating the list taken
                        // from the map. Example: "2" = [A, B] and "1" = [C] gives [A, B, C]. Only
                        // "1" present makes rejectedList that same list object, and neither
                        // present leaves it null.
                        List<UserInfoForFollowShip> rejectedList = result.get("2");
                        List<UserInfoForFollowShip> ignoredList = result.get("1");
                        if (rejectedList == null || ignoredList == null) {
                            // One of the list is null, follow the non-null
                            // reference.
                            // If both are null, follow rejectedList.
                            if (rejectedList == null) {
                                rejectedList = ignoredList;
                            } else if (ignoredList != null) {
                                rejectedList.addAll(ignoredList);
                            }
                        } else {
                            rejectedList.addAll(ignoredList);
                        }

                        // Null only when both keys were absent; then no ids are added.
                        if(rejectedList != null) {
                            for(int i = 0; i < rejectedList.size(); i++) {
                                accountIds.add(rejectedList.get(i).getAccountId());
                            }
                        }
                        // Stored even when the list is empty, so the saved follower list matches
                        // this load.
                        CoreDataPref.getInstance(mActivity).setFollowMeAccountList(accountIds);

                        // May receive null when neither group key was present.
                        adapter.addAll(rejectedList);
                    }
                });
            }
        });
    }

    /**
     * Builds follower rows, caching each row's views in a ViewHolder kept in the row's tag.
     */
    private class FollowAdapter extends AsyncListAdapter<UserInfoForFollowShip> {
        LayoutInflater inflater;

        public FollowAdapter(Context context, AbsListView listView) {
            super(context, listView);
            this.inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_my_follow, null);
            }
            getHolder(convertView).bind(getItem(position));
            return convertView;
        }

        private ViewHolder getHolder(View convertView) {
            Object holder = convertView.getTag();
            // A recycled row reuses its cached holder, so findViewById runs only when a view is
            // first given a holder.
            if (holder == null || !(holder instanceof ViewHolder)) {
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            return (ViewHolder) holder;
        }

        public class ViewHolder {
            private SimpleDraweeView avatar;

            private TextView nameView;

            private TextView typeView;

            private ImageView relationIcon;

            public ViewHolder(View convertView) {
                this.avatar = (SimpleDraweeView) convertView
                        .findViewById(R.id.iv_head_img);
                this.nameView = (TextView) convertView
                        .findViewById(R.id.tv_doc_name);
                this.typeView = (TextView) convertView
                        .findViewById(R.id.tv_doc_type);
                this.relationIcon = (ImageView) convertView
                        .findViewById(R.id.iv_relationship);
            }

            /**
             * Sets the avatar and name, then picks the relation icon from reverseFollowFlag.
             * Account type 1 hides the icon with INVISIBLE, so its space stays; type 2 shows it
             * and sets the role label. Role 1 gets its text and the blue colour, role 3 only its
             * text.
             */
            public void bind(final UserInfoForFollowShip data) {
                avatar.setImageURI(data.getImageUrl());
                nameView.setText(data.getUserName());
                // reverseFollowFlag 1：已关注
                if ("1".equals(data.getReverseFollowFlag())) {
                    relationIcon.setImageResource(R.drawable.ic_common_double_follow);
                } else {
                    relationIcon.setImageResource(R.drawable.ic_common_follow_it);
                }

                if (data.getAccountType() == 1) {
                    relationIcon.setVisibility(View.INVISIBLE);
                } else if (data.getAccountType() == 2) {
                    relationIcon.setVisibility(View.VISIBLE);
                    //1医生 3护士
                    if (data.getRoleType() == 1) {
                        typeView.setText("医生");
                        typeView.setTextColor(getResources().getColor(R.color.common_yuge_blue));
                    } else if (data.getRoleType() == 3) {
                        typeView.setText("护师");
                    }

                    // For type 2, only rows not followed back get a click that opens the follow
                    // confirmation; followed-back rows clear the listener so a recycled view does
                    // not keep an earlier one.
                    if (!"1".equals(data.getReverseFollowFlag())) {
                        relationIcon.setImageResource(R.drawable.ic_common_follow_it);
                        relationIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmFollow(data.getAccountId());
                            }
                        });
                    } else {
                        relationIcon.setImageResource(R.drawable.ic_common_double_follow);
                        relationIcon.setOnClickListener(null);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int event, String accountId) {
        super.onActionArrived(event, accountId);
    }

    /**
     * Shows the dialog and sends a follow request. On success every row with this accountId is
     * flagged "1", and the id is added to the stored follow set. The list is then refreshed, so
     * bind switches the icon and drops the click listener. On failure the dialog closes and a
     * failure toast appears.
     */
    private void followUser(final String accountId) {
        loadingDialog.show();
        BusinessLogic.follow(accountId,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject data = (JSONObject) result;
                        handleFollowResult(data);
                    }

                    @Override
                    public void onFail(int code, String info) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "关注失败");
                    }

                    public void handleFollowResult(JSONObject data) {
                        loadingDialog.dismiss();
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            if (accountId.equals(adapter.getData().get(i).getAccountId())) {
                                //刷新list的标记
                                adapter.getData().get(i).setReverseFollowFlag("1");
                                //保存被我关注的人的id
                                CoreDataPref.getInstance(mActivity).addMyFollowAccount(accountId);
                            }
                        }
                        // Rebinds visible rows so the changed reverseFollowFlag takes effect.
                        adapter.notifyDataSetChanged();
                        ToastUtils.showBottom(mActivity, "关注成功");
                    }
                });
    }

    /**
     * The follow request is sent only when the user confirms; cancelling passes null and does
     * nothing further.
     */
    private void confirmFollow(final String accountId) {
        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "是否关注?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUser(accountId);
            }
        }, null);
    }

}
