/*
 * Lists friend requests: locally stored ones appear first, then the list merges requests fetched
 * from the server and drops any whose sender has no profile. Each row is in one of three states,
 * chosen in ViewHolder.bind. A row with no request id shows an add button that sends the request.
 * A row for the user's own request shows its pending or added status. Any other row is an incoming
 * request with accept and reject buttons. Server callbacks change the shared request objects or
 * the local store and then call notifyDataSetChanged, and the row is bound again from that state.
 * An incoming notification that a tag invite was accepted saves the new friend and reloads the
 * list.
 */
package com.oblerio.yixin.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.AddFriendRequestCounter;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequest;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FriendRequestListActivity extends SlideAnimActivity implements AdapterView.OnItemClickListener {
    private View emptyView;
    private ListView listView;
    private FriendRequestAdapter adapter;
    private PushMessageReceiver pushHelper;
    /**
     * Holds the list that adapter.getData() returns once initViews has run; code that adds to it
     * or removes from it then calls notifyDataSetChanged.
     */
    private List<AddFriendRequest> adapterData = new ArrayList<>();
    /**
     * Filled from local storage in initViews, not from the server, and added to the adapter's
     * data.
     */
    private List<AddFriendRequest> serverRequests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_friend_request_list);

        // Registered here and released in onDestroy; onActionArrived handles the messages it
        // delivers.
        pushHelper = new PushMessageReceiver(this);
        initTitleBar();
        initViews();
        // Runs after initViews because the fetch callback uses adapter and emptyView.
        loadFriendRequests();
    }

    private void initTitleBar() {
        TitleBar tb = new TitleBar(this);
        tb.setTitle("新好友");
        tb.alignTitleLeft();
        tb.setRightIconVisible(true);
        tb.setRightIcon(getResources().getDrawable(R.drawable.ic_activity_contact_add));
        tb.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the unhandled-request badge count each time the screen comes to the front.
        new AddFriendRequestCounter(mActivity).setUnhandledAddFriendRequests(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pushHelper.unregister();
    }

    /**
     * Sends one request to the row's target account. On success the returned id is stored on the
     * same object, so the next bind no longer takes the missing-id branch. A failure is ignored
     * and the add button stays.
     */
    private void sendFriendRequest(final AddFriendRequest req) {
        List<String> targets = new ArrayList<>();
        targets.add(req.getTargetAccountId());
        ChatMessageUtils.sendAddFriendRequests(mActivity, targets, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                String reqId = (String) result;
                handleSendResult(reqId);
            }

            public void handleSendResult(String reqId) {
                req.setRequestId(reqId);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void loadFriendRequests() {
        BusinessLogic.fetchAddFriendRequests(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<AddFriendRequest> reqs = (List<AddFriendRequest>) result;
                handleFriendRequests(reqs);
            }

            public void handleFriendRequests(List<AddFriendRequest> reqs) {
                // Null entries are removed so that the account id loop below cannot hit them. Only
                // requests that saveAddFriendRequest reports as saved are added to the adapter, so
                // a request it does not save is not added twice.
                if (reqs != null && !reqs.isEmpty()) {
                    Iterator<AddFriendRequest> it = reqs.iterator();
                    while (it.hasNext()) {
                        AddFriendRequest req = it.next();
                        if (req == null) {
                            it.remove();
                            continue;
                        }
                        boolean saved = BusinessLogic.saveAddFriendRequest(req);
                        if (saved) {
                            adapter.add(req);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                if (reqs == null) {
                    return;
                }
                // Collects the sender id of every remaining fetched request, saved or not. An
                // empty server list gives no ids and so no profile fetch.
                final List<String> accountIds = new ArrayList<>();
                for (AddFriendRequest r : reqs) {
                    accountIds.add(r.getAccountId());
                }
                if (!accountIds.isEmpty()) {
                    loadUserInfos(accountIds);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Fetches profiles for the given sender ids so rows can show names and avatars, and prunes
     * rows whose sender came back without a profile.
     */
    private void loadUserInfos(final List<String> accountIds) {
        BusinessLogic.fetchUserInfos(accountIds.toArray(new String[0]), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<UserInfo> infos = (List<UserInfo>) result;
                handleUserInfos(infos);
            }

            public void handleUserInfos(List<UserInfo> infos) {
                // Pruning runs only when fewer or more profiles come back than ids were asked for.
                // For example, if 3 ids are sent and 2 profiles return, any row whose accountId
                // matches neither profile is removed. That check covers every row in adapterData,
                // including rows loaded from local storage.
                if (accountIds.size() != infos.size()) {
                    Iterator<AddFriendRequest> it = adapterData.iterator();
                    while (it.hasNext()) {
                        AddFriendRequest req = it.next();
                        boolean found = false;
                        for (UserInfo u : infos) {
                            // Null profiles are skipped, so a request whose only match is null
                            // counts as not found.
                            if (u == null) {
                                continue;
                            }
                            if (u.getAccountId().equals(req.getAccountId())) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            it.remove();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * Shows the locally stored requests at once, before the server fetch completes. The empty view
     * is visible only when the local store returns null or an empty list.
     */
    private void initViews() {
        emptyView = findViewById(R.id.iv_no_result);
        listView = (ListView) findViewById(R.id.activity_add_friend_list_view);
        listView.setOnItemClickListener(this);

        adapter = new FriendRequestAdapter(mActivity);
        adapterData = adapter.getData();
        serverRequests = BusinessLogic.getAddFriendRequestsFromLocal();

        if (serverRequests == null || serverRequests.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        adapterData.addAll(serverRequests);
        listView.setAdapter(adapter);
    }

    /**
     * A null request id selects the add-button row in bind and the target account in onItemClick.
     */
    private boolean isRequestIdMissing(AddFriendRequest req) {
        return req.getRequestId() == null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AddFriendRequest req = adapter.getItem(position);
        String target;
        // Opens the other party's profile. For the user's own request or a row with no id, that is
        // the target account; otherwise it is the sender's accountId.
        boolean needSwap = ChatMessageUtils.isSelfAddFriendRequest(mActivity, req) || isRequestIdMissing(req);
        if (needSwap) {
            target = req.getTargetAccountId();
        } else {
            target = req.getAccountId();
        }
        ActivityUtils.startFriendInfoDetailActivity(mActivity, target, AccountType.getAccountType(), 0);
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
        // Only NOTIFICATION pushes are handled; every other action stops after the base class
        // call.
        if (action != PushMessageType.NOTIFICATION.ordinal()) {
            return;
        }
        com.alibaba.fastjson.JSONObject json = JSON.parseObject(data);
        // The notification itself is a JSON string stored under "extData" inside the push payload,
        // so it is parsed in two steps.
        String extData = json.getString("extData");
        Notification notification = JSON.parseObject(extData, Notification.class);
        if (notification == null) {
            return;
        }
        if (!ChatMessageUtils.isTagInviteAcceptNotification(mActivity, notification)) {
            return;
        }
        // The new friend's id is the last path segment of the notification path, and the profile
        // comes from the locally cached UserInfo.
        String uid = ChatMessageUtils.getLastPathSegment(notification.getNotificationPath());
        UserInfo userInfo = BusinessLogic.getUserInfo(uid);
        // Serializes the UserInfo and parses it as a FriendInfo, so fields with matching JSON
        // names are copied across.
        FriendInfo fi = JSON.parseObject(JSON.toJSONString(userInfo), FriendInfo.class);
        BusinessLogic.saveFriendInfo(fi);
        emptyView.setVisibility(View.GONE);
        // Reloading fetches the request list again, and the next bind finds the saved FriendInfo.
        loadFriendRequests();
    }

    private class FriendRequestAdapter extends AsyncListAdapter<AddFriendRequest> {
        public FriendRequestAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled, so each bind branch below sets again the visibility, text and
            // listeners of the views it uses.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_activity_add_friend_request_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AddFriendRequest item = getItem(position);
            holder.bind(item);
            return convertView;
        }

        @Override
        protected Comparator<AddFriendRequest> getComparator() {
            // Sorts newest first by createTime: a request created at 200 comes before one at 100,
            // and equal times compare as 0.
            return new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareRequests((AddFriendRequest) o1, (AddFriendRequest) o2);
                }

                public int compareRequests(AddFriendRequest a, AddFriendRequest b) {
                    if (a.getCreateTime() > b.getCreateTime()) {
                        return -1;
                    }
                    if (a.getCreateTime() < b.getCreateTime()) {
                        return 1;
                    }
                    return 0;
                }
            };
        }

        class ViewHolder {
            private SimpleDraweeView avatarView;
            private TextView nameText;
            private TextView messageText;
            private TextView acceptButton;
            private TextView rejectButton;
            private TextView timeText;

            public ViewHolder(View view) {
                avatarView = (SimpleDraweeView) view.findViewById(R.id.activity_notification_item_head_image);
                nameText = (TextView) view.findViewById(R.id.activity_notification_item_friend_name);
                messageText = (TextView) view.findViewById(R.id.activity_notification_item_request_message);
                acceptButton = (TextView) view.findViewById(R.id.activity_notification_item_accept_btn);
                rejectButton = (TextView) view.findViewById(R.id.activity_notification_item_reject_btn);
                timeText = (TextView) view.findViewById(R.id.activity_notification_item_timestamp);
            }

            public void bind(AddFriendRequest request) {
                // The avatar set here comes from the sender's cached profile; the incoming and
                // outgoing branches set it again from getImageUrl.
                timeText.setText(DateUtils.formatDateTime(request.getCreateTime()));
                UserInfo userInfo = BusinessLogic.getUserInfo(request.getAccountId());
                if (userInfo != null) {
                    avatarView.setImageURI(userInfo.getAccountImage());
                }

                // The missing-id check comes first, so a row without an id always shows the add
                // button, even when it is the user's own request.
                if (isRequestIdMissing(request)) {
                    bindAddButton(request);
                } else if (ChatMessageUtils.isSelfAddFriendRequest(mActivity, request)) {
                    bindOutgoingRequest(request);
                } else {
                    bindIncomingRequest(request);
                }
            }

            private void bindIncomingRequest(final AddFriendRequest request) {
                final UserInfo user = BusinessLogic.getUserInfo(request.getAccountId());
                // Without a cached sender profile, the row hides both buttons and leaves the name
                // and message as they were.
                if (user != null) {
                    acceptButton.setVisibility(View.VISIBLE);
                    nameText.setText(user.getUserName());
                    messageText.setVisibility(View.VISIBLE);
                    messageText.setText(request.getNote() == null ? "" : request.getNote());
                    rejectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A reject sends the "reject" action for this request id. On success
                            // the request is saved with local status 1, and the next bind shows it
                            // as ignored. On failure the server message is shown.
                            BusinessLogic.sendFriendRequestAction(request.getRequestId(), "reject", new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    handleRejectResult((JSONObject) result);
                                }

                                public void handleRejectResult(JSONObject obj) {
                                    // local status 1 marks the request as ignored
                                    request.setLocalStatus(1);
                                    BusinessLogic.saveAddFriendRequest(request);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFail(int code, String msg) {
                                    ToastUtils.showBottom(mContext, "" + msg);
                                }
                            });
                        }
                    });

                    // An existing FriendInfo for the sender means the request has been accepted,
                    // which shows the gray "已添加" label with no listener and hides the reject
                    // button.
                    FriendInfo fi = BusinessLogic.getFriendInfo(request.getAccountId());
                    if (fi == null) {
                        // Local status 1 shows the red "已忽略" label; the accept listener is cleared
                        // so a recycled row cannot accept this request.
                        if (request.getLocalStatus() == 1) {
                            acceptButton.setBackgroundDrawable(null);
                            acceptButton.setText("已忽略");
                            acceptButton.setTextColor(getResources().getColor(R.color.common_red));
                            acceptButton.setOnClickListener(null);
                            rejectButton.setVisibility(View.GONE);
                        } else {
                            rejectButton.setVisibility(View.VISIBLE);
                            acceptButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_common_round_corner_btn_blue4));
                            acceptButton.setText("接受");
                            acceptButton.setTextColor(getResources().getColor(R.color.common_white));
                            acceptButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    acceptRequest(request.getRequestId(), user);
                                }
                            });
                        }
                    } else {
                        acceptButton.setBackgroundDrawable(null);
                        acceptButton.setText("已添加");
                        acceptButton.setOnClickListener(null);
                        rejectButton.setVisibility(View.GONE);
                        acceptButton.setTextColor(getResources().getColor(R.color.common_dark_gray));
                    }
                    // The sender's avatar is set again here from getImageUrl, after the
                    // getAccountImage value set in bind.
                    avatarView.setImageURI(user.getImageUrl());
                } else {
                    acceptButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                }
            }

            /**
             * The user's own request: the target's name is shown, with "等待验证" until a FriendInfo
             * exists for the target and "已添加" after that.
             */
            private void bindOutgoingRequest(AddFriendRequest request) {
                nameText.setText(request.getTargetAccountName());
                messageText.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.VISIBLE);
                // The listener is cleared because the recycled view may still hold an accept or
                // add handler.
                acceptButton.setOnClickListener(null);

                FriendInfo fi = BusinessLogic.getFriendInfo(request.getTargetAccountId());
                if (fi == null) {
                    acceptButton.setBackgroundDrawable(null);
                    acceptButton.setText("等待验证");
                    acceptButton.setTextColor(getResources().getColor(R.color.common_dark_gray));
                } else {
                    acceptButton.setBackgroundDrawable(null);
                    acceptButton.setText("已添加");
                    acceptButton.setTextColor(getResources().getColor(R.color.common_dark_gray));
                }

                UserInfo user = BusinessLogic.getUserInfo(request.getTargetAccountId());
                if (user != null) {
                    avatarView.setImageURI(user.getImageUrl());
                }
            }

            /**
             * A request with no id yet: an orange "添加" button calls sendFriendRequest for this
             * same request object.
             */
            private void bindAddButton(final AddFriendRequest request) {
                nameText.setText(request.getTargetAccountName());
                messageText.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.VISIBLE);
                acceptButton.setBackgroundColor(getResources().getColor(R.color.common_orange));
                acceptButton.setText("添加");
                acceptButton.setTextColor(getResources().getColor(R.color.common_white));
                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFriendRequest(request);
                    }
                });
            }

            /**
             * A failed accept is ignored. On success, the saved FriendInfo makes the next bind
             * show the row as added.
             */
            protected void acceptRequest(final String requestId, final UserInfo user) {
                BusinessLogic.sendFriendRequestAction(requestId, "accept", new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        handleAcceptResult((JSONObject) result);
                    }

                    public void handleAcceptResult(JSONObject obj) {
                        // Builds the FriendInfo from the accepted sender's cached UserInfo by the
                        // same JSON round trip that onActionArrived uses.
                        FriendInfo fi = JSON.parseObject(JSON.toJSONString(user), FriendInfo.class);
                        AddFriendRequestCounter counter = new AddFriendRequestCounter(mActivity);
                        // Lowers the unhandled count by one and floors it at zero: a count of 0
                        // gives -1, which is stored as 0.
                        int count = counter.getUnhandledAddFriendRequests() - 1;
                        if (count < 0) count = 0;
                        counter.setUnhandledAddFriendRequests(count);
                        BusinessLogic.saveFriendInfo(fi);
                        adapter.notifyDataSetChanged();
                        ToastUtils.showBottom(mContext, "成功，你和" + fi.getFriendName() + "可以聊天了!");
                    }

                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
            }
        }
    }
}
