/*
 * Shows paged results of a user search for the keyword passed in the intent. searchFriends asks
 * BusinessLogic.fetchUserListPage for 15 users, starting at the number already held by the
 * adapter, so each load-more from the list appends the next page. Only the first page shows the
 * loading dialog, and the empty view appears when the adapter ends up holding no users. Tapping a
 * row opens the friend detail screen for that user. initViews must run before searchFriends,
 * because the search uses adapter, loadingDialog, listView and emptyView.
 */
package com.oblerio.yixin.contact;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.List;

public class SearchFriendListActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {
    private RefreshableListView listView;
    private FriendAdapter adapter;
    private LoadingDialog loadingDialog;
    private LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_list);
        initTitleBar();
        initViews();
        searchFriends();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("搜索结果");
        titleBar.alignTitleLeft();
    }

    private void searchFriends() {
        // If there is no intent or no keyword extra, the method returns before any request, so
        // neither the dialog nor the empty view is shown.
        String keyWord = "";
        if (getIntent() != null) {
            keyWord = getIntent().getStringExtra("keyword");
        }
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        // The offset equals the number of users already loaded: 0 on the first call, 15 after one
        // full page, 30 after two.
        final int start = adapter.getData().size();
        // Later pages rely on the list's own loading state instead of the blocking dialog.
        if (start == 0) {
            loadingDialog.show();
        }
        // The ordinal of DOCTOR or USER is sent, chosen by AccountType.isDoctor().
        int accountType = AccountType.isDoctor() ? AccountType.DOCTOR.ordinal() : AccountType.USER.ordinal();
        Logger.logDebug("SearchFriendListActivity","start = "+start);
        BusinessLogic.fetchUserListPage(keyWord, accountType, start,15, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // The raw result is cast to a List and then passed to onResult as a list of
                // UserInfo without a check.
                onResult((List) result);
            }

            @Override
            public void onFail(int resultCode, String reason) {
                // The failure path also closes the dialog and ends the list's loading state, then
                // shows the server reason or a default message.
                loadingDialog.dismiss();
                listView.finishLoading(true);
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(reason) ? "查询失败,请稍后再试" : reason);
            }

            public void onResult(List<UserInfo> users) {
                loadingDialog.dismiss();
                listView.finishLoading(true);
                Logger.logDebug("SearchFriendListActivity","return count = "+(users == null ? 0 : users.size()));
                // An empty or null page adds nothing. If it follows earlier pages, for example a
                // second call after 15 users, the list stays visible and the empty view stays
                // hidden.
                if (users != null && !users.isEmpty()) {
                    adapter.addAll(users);
                    adapter.notifyDataSetChanged();
                }
                if (adapter.getData().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        // The dialog can be cancelled, but cancelling it does not stop the pending request.
        loadingDialog.setCancelable(true);
        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
        listView = (RefreshableListView) findViewById(R.id.activity_add_friend_list_view);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.startRefresh();
            }

            @Override
            public void onLoading() {
                // Reaching the load-more point calls searchFriends again, which fetches from the
                // current adapter size.
                listView.startLoading();
                searchFriends();
            }

            @Override
            public void onCancel() {
            }
        });
        listView.setOnItemClickListener(this);
        adapter = new FriendAdapter(mActivity, listView);
        listView.setAdapter(adapter);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before indexing the data. A result at or past the
        // item count is ignored, and a result of -1 is clamped so that it opens the first user.
        position -= 1;
        if (position >= adapter.getCount()) {
            return;
        }
        position = position < 0 ? 0 : position;
        UserInfo userInfo = adapter.getData().get(position);
        String accountId = userInfo.getAccountId();
        // Passes the user's account id and account type, with 0 as the last argument.
        ActivityUtils.startFriendInfoDetailActivity(mActivity,  accountId, userInfo.getAccountType(), 0);
    }

    private class FriendAdapter extends AsyncListAdapter<UserInfo> {


        public FriendAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        /**
         * Reuses the holder stored in the view's tag. A new one is created and stored only when
         * the tag is missing or holds another type.
         */
        private FriendViewHolder getHolder(View view) {
            Object tag = view.getTag();
            if (tag == null || !(tag instanceof FriendViewHolder)) {
                tag = new FriendViewHolder(view);
                view.setTag(tag);
            }
            return (FriendViewHolder) tag;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A view is inflated only when the list has no recycled view to reuse. A recycled
                // view keeps its holder in the tag.
                convertView = mInflater.inflate(R.layout.view_activity_search_friend_item, null);
            }
            FriendViewHolder holder = getHolder(convertView);
            holder.bind(getItem(position));
            return convertView;
        }

        /**
         * Caches the avatar, name and section-header views of one row, so binding does not call
         * findViewById again.
         */
        public class FriendViewHolder {

            private SimpleDraweeView headImage;
            private TextView nameText;
            private View headerView;

            public FriendViewHolder(View view) {
                headImage = (SimpleDraweeView) view.findViewById(R.id.activity_notification_item_head_image);
                nameText = (TextView) view.findViewById(R.id.activity_notification_item_friend_name);
                headerView = view.findViewById(R.id.activity_notification_item_header);
            }


            public void bind(UserInfo userInfo) {
                headImage.setImageURI(userInfo.getImageUrl());
                nameText.setText(userInfo.getUserName());
                // Only the first item shows the section header
                if (FriendAdapter.this.getData().get(0) == userInfo) {
                    headerView.setVisibility(View.VISIBLE);
                } else {
                    headerView.setVisibility(View.GONE);
                }
            }
        }
    }
}
