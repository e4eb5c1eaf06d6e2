/*
 * Shows a bottom popup listing the audience of one chat room and lets each listed member be
 * rejected. Calling showAtLocation starts loadAudiences, which first fetches the chat room and
 * then fetches user info for its accounts. The results fill AudienceAdapter, leaving out the room
 * creator, and set the title count and the empty view. Each row's reject button calls
 * rejectAudience, which sends the owner account, owner type and the row's account to
 * BusinessLogic.loadTagJson; on success it drops that row from the adapter. The shared
 * loadingDialog is shown when each request chain starts and dismissed by whichever callback ends
 * that chain.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.EmptyView2;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * PopupWindow that owns the list, its adapter and the loading dialog, and is its own click
 * listener for the close button.
 */
public class AudienceManagerPopup extends PopupWindow implements View.OnClickListener {

    private TextView titleView;
    private ImageView closeView;

    private ListView audienceList;

    private Activity activity;
    private AudienceAdapter adapter;
    private View contentView;
    private String ownerAccount;
    private String ownerType;
    private String roomId;

    /**
     * One dialog shared by the load and reject chains, so an overlapping request may dismiss it
     * while the other is still running.
     */
    LoadingDialog loadingDialog;

    /**
     * Builds the views and the empty adapter but fetches nothing; data loads only when the popup
     * is shown.
     */
    public AudienceManagerPopup(Activity context, String roomId, String ownerAccount, String ownerType) {
        super(context);
        activity = context;
        loadingDialog = LoadingDialog.create(activity);
        this.roomId = roomId;
        this.ownerAccount = ownerAccount;
        this.ownerType = ownerType;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_live_audience_manager_popup, null);

        titleView = (TextView) contentView.findViewById(R.id.live_audience_manager_title);

        closeView = (ImageView) contentView.findViewById(R.id.live_audience_manager_close);
        closeView.setOnClickListener(this);

        // Must run after contentView is inflated, because setupAdapter looks up the ListView
        // inside it.
        setupAdapter();

        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体不获取焦点
        this.setFocusable(false);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setOutsideTouchable(true);
        // Outside touch is enabled together with a non-null transparent background, which lets a
        // tap outside the window dismiss it.
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the close button is registered with this listener; row buttons use their own
        // listeners.
        if (id == R.id.live_audience_manager_close) {
            this.dismiss();
        }
    }


    private void setupAdapter() {
        audienceList = (ListView) contentView.findViewById(R.id.live_audience_manager_listview);
        adapter = new AudienceAdapter(this.activity, audienceList);
        audienceList.setAdapter(adapter);
    }

    /**
     * Two chained requests: the chat room gives the account list, and those accounts give the
     * UserInfo objects that fill the adapter.
     */
    private void loadAudiences() {
        loadingDialog.show();
        BusinessLogic.fetchChatRoom(roomId, false, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleChatRoom((ChatRoom) data);
            }

            public void handleChatRoom(final ChatRoom chatRoom) {
                // The chat room's account list is turned into an array because fetchUserInfos
                // takes the accounts as an array.
                String[] accounts = chatRoom.getUserAccountList(activity).toArray(new String[]{});
                //请求accounts详细信息,然后通知adapter更新
                BusinessLogic.fetchUserInfos(accounts, false, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUserList((List<UserInfo>) data);
                    }

                    public void handleUserList(List<UserInfo> userInfoList) {
                        loadingDialog.dismiss();
                        // Clearing first stops rows from doubling, since every showAtLocation
                        // reloads the list into the same adapter.
                        adapter.clear();
                        // On a null or empty result the adapter is cleared, but the title and
                        // empty view are left unchanged.
                        if (userInfoList != null && !userInfoList.isEmpty()) {
                            List<String> imageUrlList = new ArrayList<String>();
                            for (UserInfo userInfo : userInfoList) {
                                imageUrlList.add(userInfo.getImageUrl());
                                // 过滤聊天室创建者
                                if (!userInfo.getAccountId().equals(chatRoom.getCreator())) {
                                    adapter.add(userInfo);
                                }

                            }
                            adapter.notifyDataSetChanged();
                            // The count is read after filtering, so it is the number of rows and
                            // never includes the creator.
                            titleView.setText("观众管理(" + adapter.getCount() + ")");
                            updateEmptyState();
                        }
                    }

                    @Override
                    public void onFail(int code, String e) {
                        // A failed user-info fetch still refreshes the empty view, so the cleared
                        // list can show the empty state.
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(activity, "" + e);
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onFail(int code, String e) {
                // A failed chat-room fetch only dismisses the dialog and shows the error; the list
                // and title keep their previous content.
                loadingDialog.dismiss();
                ToastUtils.showBottom(activity, "" + e);
            }
        });
    }

    private void updateEmptyState() {
        EmptyView2 emptyView = (EmptyView2) contentView.findViewById(R.id.live_audience_manager_empty_view);
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setImageResId(R.drawable.ic_common_default_no_live_audience);
            emptyView.setText("暂无观众");
            audienceList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            audienceList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The accountId is final so the callback can remove the matching row once the server call
     * succeeds.
     */
    private void rejectAudience(final String accountId) {
        loadingDialog.show();
        BusinessLogic.loadTagJson(ownerAccount, ownerType, accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleRejectSuccess((JSONObject) data);
            }

            public void handleRejectSuccess(JSONObject data) {
                ToastUtils.showBottom(activity, "操作成功");
                loadingDialog.dismiss();
                // The row is removed before updateEmptyState runs, so rejecting the last audience
                // member switches to the empty view.
                removeAudience(accountId);
                updateEmptyState();
            }

            @Override
            public void onFail(int code, String e) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(activity, "" + e);
            }
        });
    }

    /**
     * Searches the adapter's backing list for the first user with this account id and removes it;
     * an unknown id or an empty adapter changes nothing.
     */
    private void removeAudience(String accountId) {
        if (adapter.getCount() > 0) {
            UserInfo unFollower = null;
            for (UserInfo userInfo : adapter.getData()) {
                if (userInfo.getAccountId().equals(accountId)) {
                    unFollower = userInfo;
                    // The match is removed after the loop because removing inside the for-each
                    // would throw ConcurrentModificationException.
                    break;
                }
            }

            if (unFollower != null) {
                adapter.getData().remove(unFollower);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Reloads every time the popup is shown, so the list reflects the chat room as it is at
        // that moment.
        loadAudiences();
    }

    /**
     * List adapter for the audience rows; it inflates and binds rows, and its data list is edited
     * directly by removeAudience.
     */
    private class AudienceAdapter extends AsyncListAdapter<UserInfo> {

        public AudienceAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View v, ViewGroup vg) {
            AudienceViewHolder audienceViewHolder;
            // Reuses recycled rows through the view tag, so findViewById runs only when a row is
            // first inflated.
            if (v == null) {
                v = mInflater.inflate(R.layout.view_activity_live_audience_manager_list_item, vg, false);
                audienceViewHolder = new AudienceViewHolder(v);
                v.setTag(audienceViewHolder);

            } else {
                audienceViewHolder = (AudienceViewHolder) v.getTag();
            }
            final UserInfo userInfo = (UserInfo) getItem(position);

            audienceViewHolder.bind(userInfo);
            return v;
        }


        class AudienceViewHolder {

            private SimpleDraweeView headImage;
            private TextView nameView;
            private TextView rejectButton;

            public AudienceViewHolder(View v) {
                headImage = (SimpleDraweeView) v.findViewById(R.id.live_audience_manager_item_head_image);
                nameView = (TextView) v.findViewById(R.id.live_audience_manager_item_friend_name);
                rejectButton = (TextView) v.findViewById(R.id.live_audience_manager_item_reject_btn);
            }

            /**
             * Listeners are set again on every bind so a recycled row acts on its current user; a
             * null item leaves the row's previous content and listeners in place.
             */
            public void bind(final UserInfo userInfo) {

                if (userInfo != null) {
                    headImage.setImageURI(userInfo.getImageUrl());
                    headImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityUtils.startFriendInfoDetailActivity(activity, userInfo.getAccountId(), userInfo.getAccountType(), 0);
                        }
                    });
                    nameView.setText(userInfo.getAccountName());
                    rejectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Calls the outer popup's rejectAudience, which shows the loading
                            // dialog and removes the row only after the request succeeds.
                            rejectAudience(userInfo.getAccountId());
                        }
                    });
                }
            }
        }
    }
}
