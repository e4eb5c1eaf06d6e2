/*
 * Shows the live rooms the user follows, reloading the list from the server on every onResume.
 * Tapping a row first waits for BaseLiveFragment.ensureResources, then initialises the player. A
 * room whose liveFlag is "1" is entered as a stream, behind a password dialog when the room has a
 * password. Any other room opens the room page instead. Entering a stream fetches its pull URLs,
 * builds a quality list with the direct stream first, and starts the push activity.
 */
package com.oblerio.yixin.live;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.LiveQuality;
import com.oblerio.yixin.core.model.LiveRoomInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFollowedLiveFragment extends BaseLiveFragment {

    private ListView listView;
    private View emptyView;
    private FollowedLiveAdapter adapter;

    private LoadingDialog loadingDialog;

    /**
     * The title is passed only through the argument bundle under "titleName".
     */
    public static MyFollowedLiveFragment newInstance(String titleName) {
        MyFollowedLiveFragment fragment = new MyFollowedLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_followed_live;
    }

    @Override
    protected void initViews(View mView) {
        TitleBar titleBar = new TitleBar(getActivity(), mView);
        titleBar.setTitle("我的关注");
        titleBar.alignTitleLeft();

        // One loading dialog is shared by the password check and room entry; each sets its own
        // message before showing it.
        loadingDialog = LoadingDialog.create(appContext);
        loadingDialog.setCancelable(true);

        listView = (ListView) mView.findViewById(R.id.list_view_my_followed_live);
        emptyView = mView.findViewById(R.id.iv_no_result);
        adapter = new FollowedLiveAdapter(appContext);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's room is captured as final so the asynchronous onReady callback can use
                // it.
                final LiveRoomInfo roomInfo = (LiveRoomInfo) adapter.getItem(position);
                ensureResources(new BaseLiveFragment.ResourceCallback() {
                    @Override
                    public void onReady() {
                        // 初始化播放器
                        AliVcMediaPlayer.init(getActivity().getApplicationContext());

                        // liveFlag "1" is the same flag that shows the live label in the list row.
                        // Entering requires appName and streamName, because the password check and
                        // loadPairJson use them.
                        if (TextUtils.equals(roomInfo.getLiveFlag(), "1")) {
                            if (TextUtils.isEmpty(roomInfo.getAppName()) || TextUtils.isEmpty(roomInfo.getStreamName())) {
                                ToastUtils.showBottom(appContext, "参数异常，无法进入直播间");
                                return;
                            }
                            checkPasswordAndEnter(roomInfo);
                        } else {
                            // Rooms that are not live open the room page with account, appointment
                            // and cover details instead of joining a stream.
                            ActivityUtils.startLiveRoomActivity(appContext, roomInfo.getAccountId(),
                                    roomInfo.getAccountName(), roomInfo.getAccountImageUrl(), roomInfo.getAppointmentFlag(),
                                    roomInfo.getTitle(), roomInfo.getExt05(), roomInfo.getAppointmentTime());
                        }
                    }

                    @Override
                    public void onUnavailable() {

                    }
                });
            }
        });
    }

    /**
     * An empty password skips the dialog and enters directly. Otherwise the password is checked on
     * the server, and the room is entered only on a true result.
     */
    private void checkPasswordAndEnter(final LiveRoomInfo roomInfo) {
        if (!TextUtils.isEmpty(roomInfo.getPassword())) {
            final CustomAlertDialog dialog = CustomAlertDialog.createWithCancelable(appContext, true);
            // Auto-dismiss is off so an empty input keeps the dialog open. Every exit path below
            // therefore calls dismissDialog itself.
            dialog.setAutoDismiss(false);
            dialog.setTitle("请输入直播密码");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(dialog.getInputText())) {
                        ToastUtils.showBottom(appContext, "请输入直播密码");
                        return;
                    }
                    CommonUtils.hideKeyboard(dialog.getEditText());
                    loadingDialog.setMessage("密码校验中...");
                    loadingDialog.show();
                    // The server checks the entered text against the room's streamName and answers
                    // with a Boolean.
                    BusinessLogic.checkLivePassword(roomInfo.getStreamName(), dialog.getInputText(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            handlePasswordResult((Boolean) response);
                        }

                        @Override
                        public void onFail(int errCode, String errInfo) {
                            loadingDialog.dismiss();
                            dialog.dismissDialog();
                            ToastUtils.showBottom(appContext, "网络异常，请稍后再试");
                        }

                        private void handlePasswordResult(Boolean verifyResult) {
                            loadingDialog.dismiss();
                            dialog.dismissDialog();
                            // A wrong password closes the dialog, so the user must tap the room
                            // again to retry.
                            if (verifyResult) {
                                enterLiveRoom(roomInfo);
                            } else {
                                ToastUtils.showBottom(appContext, "密码错误, 请重新进入");
                            }
                        }
                    });
                }
            });
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.hideKeyboard(dialog.getEditText());
                    dialog.dismissDialog();
                }
            });
            dialog.show();
            // Posted so the keyboard is requested after the shown dialog's input field has been
            // laid out.
            dialog.getEditText().post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showKeyboard(dialog.getEditText());
                }
            });
        } else {
            enterLiveRoom(roomInfo);
        }
    }

    /**
     * Loads the room's pull URLs, builds the quality list and launches the push activity. The
     * activity starts only when a direct rtmp URL is present; with none, the dialog just closes.
     */
    private void enterLiveRoom(final LiveRoomInfo roomInfo) {
        loadingDialog.setMessage("正在加入直播...");
        loadingDialog.show();
        BusinessLogic.loadPairJson(roomInfo.getAppName(), roomInfo.getStreamName(), new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleResponse((JSONObject) response);
            }

            @Override
            public void onFail(int errCode, String errInfo) {
                loadingDialog.dismiss();
                // Only the exact blacklist message from the server shows the blocked dialog; other
                // failures just close the loading dialog.
                if (errInfo != null && errInfo.equals("您已被加入黑名单")) {
                    showBlockedDialog();
                }
            }

            public void handleResponse(JSONObject rtnJsonObj) {
                loadingDialog.dismiss();
                String directRtmpUrl = "";
                if (rtnJsonObj != null && rtnJsonObj.has("pullUrlList")) {
                    directRtmpUrl = rtnJsonObj.optJSONObject("pullUrlList").optString("rtmp");
                }
                List<LiveQuality> liveQualities = null;
                if (rtnJsonObj != null) {
                    // Each resolutionList entry supplies an id, a name and the first URL of its
                    // urlList.
                    JSONArray qualityArray = rtnJsonObj.optJSONArray("resolutionList");
                    if (qualityArray != null) {
                        liveQualities = new ArrayList<>();
                        for (int i = 0; i < qualityArray.length(); i++) {
                            LiveQuality quality = new LiveQuality();
                            quality.setId(qualityArray.optJSONObject(i).optString("id"));
                            quality.setName(qualityArray.optJSONObject(i).optString("name"));
                            quality.setVideoUrl(qualityArray.optJSONObject(i).optJSONArray("urlList").optString(0));
                            liveQualities.add(quality);
                        }
                        // The direct rtmp stream is added as "od", then the list is reversed so it
                        // comes first. For example, entries [A, B] become [A, B, od], then [od, B,
                        // A].
                        LiveQuality originalQuality = new LiveQuality();
                        originalQuality.setId("od");
                        originalQuality.setName("原画");
                        originalQuality.setVideoUrl(directRtmpUrl);
                        liveQualities.add(originalQuality);
                        Collections.reverse(liveQualities);
                    }
                }
                if (!TextUtils.isEmpty(directRtmpUrl)) {
                    ActivityUtils.startLivePushActivity(getActivity(), LiveType.getLiveType(roomInfo.getLiveType()),
                            roomInfo.getAccountId(), roomInfo.getSessionId(), null, directRtmpUrl,
                            roomInfo.getAppName(), roomInfo.getStreamName(), roomInfo.getNotice(),
                            liveQualities, "");
                }
            }
        });
    }

    private void showBlockedDialog() {
        CustomAlertDialog.showMessageDialog(getActivity(), "提示", "无法进入已被踢出的房间",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * An empty or null reply clears the adapter and shows the empty view. Otherwise the empty view
     * is hidden and the contents are replaced. A failure leaves the current list as it is and only
     * shows a toast.
     */
    @Override
    public void loadData() {
        BusinessLogic.fetchFollowLiveRooms(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                handleRoomList((List<LiveRoomInfo>) response);
            }

            public void handleRoomList(List<LiveRoomInfo> roomList) {
                if (roomList == null || roomList.isEmpty()) {
                    adapter.clear();
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.addAll(roomList);
                }
            }

            @Override
            public void onFail(int errCode, String errInfo) {
                ToastUtils.showBottom(appContext, TextUtils.isEmpty(errInfo) ? "查询关注列表失败，请稍后再试" : errInfo);
            }
        });
    }

    @Override
    public void onResume() {
        // Reloading here refreshes the list each time the fragment returns to the foreground.
        super.onResume();
        loadData();
    }

    @Override
    public void startConference() {
    }

    /**
     * Rows are recycled: a new row is inflated only when no view is supplied, and its holder is
     * kept in the view's tag.
     */
    private class FollowedLiveAdapter extends ListDataAdapter<LiveRoomInfo> {

        public FollowedLiveAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            FollowedLiveViewHolder holder = null;
            LiveRoomInfo liveRoomInfo = (LiveRoomInfo) getItem(position);
            if (view == null) {
                view = mInflater.inflate(R.layout.list_view_item_my_followed_live, null);
                holder = new FollowedLiveViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (FollowedLiveViewHolder) view.getTag();
            }
            // A missing avatar URL loads the default head image and clears the placeholder. A
            // present URL is first converted with ChatMessageUtils.getMediumImageUrl.
            if (!TextUtils.isEmpty(liveRoomInfo.getAccountImageUrl())) {
                holder.avatar.setImageURI(ChatMessageUtils.getMediumImageUrl(liveRoomInfo.getAccountImageUrl()));
            } else {
                FrescoImageLoader.loadResource(R.drawable.ic_default_head_image_doc, holder.avatar, null, 0, 0, null);
                holder.avatar.getHierarchy().setPlaceholderImage(null);
            }
            holder.nameText.setText(liveRoomInfo.getAccountName());
            // The live-state label appears only for rooms whose liveFlag is "1", matching the
            // click handling above.
            if (TextUtils.equals(liveRoomInfo.getLiveFlag(), "1")) {
                holder.stateText.setVisibility(View.VISIBLE);
            } else {
                holder.stateText.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches the avatar, name and state views found once per inflated row.
     */
    class FollowedLiveViewHolder {
        SimpleDraweeView avatar;
        TextView nameText;
        TextView stateText;

        public FollowedLiveViewHolder(View root) {
            avatar = (SimpleDraweeView) root.findViewById(R.id.my_followed_live_head_img);
            nameText = (TextView) root.findViewById(R.id.my_followed_live_name);
            stateText = (TextView) root.findViewById(R.id.my_followed_live_living_state);
        }
    }
}
