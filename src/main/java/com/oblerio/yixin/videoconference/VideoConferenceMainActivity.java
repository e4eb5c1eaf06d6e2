/*
 * Lists the user's video meetings page by page and offers create, join, delete and share actions
 * on top of BaseVideoConferenceActivity. When the base reports the native libraries loaded, the
 * SDK is initialized and, unless CommonUtils.hasSavedToken is true, a user signature is fetched
 * and used to log in. After that login, a "roomNum" intent extra opens a prefilled join dialog.
 * libReady, cleared when a download is canceled, gates creating and joining. onResume and a
 * successful create both clear the adapter and reset page before reloading, and onDestroy logs out
 * and releases the manager under the same token check as the login.
 */
package com.oblerio.yixin.videoconference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.pref.AppPreferences;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.VideoMeeting;
import com.oblerio.yixin.core.model.VideoMeetingList;
import com.oblerio.yixin.videoconference.core.VideoConferenceManager;

import org.json.JSONObject;

/**
 * 视频会议列表页面
 */
public class VideoConferenceMainActivity extends BaseVideoConferenceActivity {
    private View joinView;
    private View emptyView;
    private RefreshableListView listView;
    private VideoMeetingAdapter adapter;
    private LoadingDialog loadingManager;

    // 是否还有更多
    private boolean hasMore = true;
    /**
     * Number of the last page requested, incremented before each fetch, so 0 means the next fetch
     * asks for page 1.
     */
    private int page = 0;
    private CreateVideoConferenceDialog createDialog;
    private JoinVideoConferenceDialog joinDialog;

    /**
     * Read from the launching intent and used only after a successful SDK login, to prefill the
     * join dialog.
     */
    private String joinRoomNum;

    //是否加载好了音视频SDK so等库
    private boolean libReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_conference_main);
        // downloadLibrary is inherited and runs before the title bar and list are set up.
        downloadLibrary();
        initTitleBar();
        if (getIntent() != null) {
            joinRoomNum = getIntent().getStringExtra("roomNum");
        }

        initViews();
    }

    private void initTitleBar() {
        // The click listener set on this title bar opens the create dialog, which is refused while
        // libReady is false.
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("视频会议");
        titleBar.alignTitleLeft();
        titleBar.setRightText("创建会议");
        titleBar.setRightTextVisibility(View.VISIBLE);
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateDialog();

            }
        });
    }

    private void initViews() {
        loadingManager = LoadingDialog.create(mActivity);
        // Unlike the two dialogs, this loading indicator can be canceled by the user.
        loadingManager.setCancelable(true);

        listView = (RefreshableListView) findViewById(R.id.list_view_video_conference);
        listView.setRefreshMode(1);
        adapter = new VideoMeetingAdapter(mActivity);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the indicator; the list is reloaded from onResume
                // instead.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                if (hasMore) {
                    listView.startLoading();
                    // Requests the next page. Passing true skips the loading dialog, so only the
                    // list's own indicator shows.
                    loadMeetings(true);
                } else {
                    listView.finishLoading(false);
                }
            }

            @Override
            public void onCancel() {
            }
        });

        joinView = findViewById(R.id.ll_join_video_conference);

        emptyView = findViewById(R.id.iv_no_result);

        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断库文件是否加载成功
                if (!libReady) {
                    ToastUtils.showBottom(mActivity, "请返回并下载相关文件");
                    return;
                }
                // A join is refused while CommonUtils.hasSavedToken returns true. joinMeeting
                // uses the same check.
                if (CommonUtils.hasSavedToken(mActivity)) {
                    ToastUtils.showBottom(mActivity, "正在进行视频会议，请不要加入其它会议");
                    return;
                }
                showJoinDialog();
            }
        });
    }

    @Override
    protected void onLibraryLoaded() {
        super.onLibraryLoaded();
        // 音视频初始化
        initVideoConference();
        // The SDK login is skipped while CommonUtils.hasSavedToken returns true, but the SDK
        // is still initialized.
        if (!CommonUtils.hasSavedToken(mActivity)) {
            getClassRoomInfo(new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    JSONObject jsonObject = (JSONObject) object;

                    handleClassRoomInfo(jsonObject);
                }

                public void handleClassRoomInfo(JSONObject object) {
                    if (object != null) {
                        // optString gives "userSign" or an empty string when it is absent. The
                        // value is stored in the inherited boardFileName and passed with the
                        // account id as the login signature.
                        boardFileName = object.optString("userSign");
                       loginVideoSdk(SessionStore.getAccountId(mActivity),
                                    boardFileName);

                    } else {
                        String msg = "参数异常，请稍后再试";
                        // A null response or a failed request closes the activity through
                        // finishWithMessage.
                        finishWithMessage(msg);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (TextUtils.isEmpty(msg)) {
                        msg = "参数异常，请稍后再试";
                    }
                    finishWithMessage(msg);
                }
            });
        }
    }


    @Override
    protected void onLibraryLoadFailed() {
        // A failed library load closes the activity without a toast, because finishWithMessage
        // skips empty messages.
        super.onLibraryLoadFailed();
        finishWithMessage("");
    }

    /**
     * 加载失败
     */
    private void finishWithMessage(String msg) {
        // The toast is shown only for a non-empty message, but the activity is finished in either
        // case.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showBottom(mActivity, msg);
        }
        finish();
    }

    private void loadMeetings(boolean reset) {
        if (!reset) {
            loadingManager.show();
        }
        // page is incremented before the request and the page size is fixed at "500". For example,
        // after onResume sets page to 0 this asks for "1", and the next load-more asks for "2".
        BusinessLogic.fetchVideoMeetings(String.valueOf(++page), "500", new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                VideoMeetingList list = (VideoMeetingList) object;
                handleMeetings(list);
            }

            private void handleMeetings(VideoMeetingList list) {
                loadingManager.dismiss();
                // Both outcomes dismiss the loading dialog and end the list's loading state.
                listView.finishLoading(false);

                // The empty view appears only when the first page is empty or missing; an empty
                // later page leaves the current rows showing.
                if (page == 1 && (list == null || list.getList() == null || list.getList().isEmpty())) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if (list != null && list.getList() != null) {
                        // Appends to the rows already in the adapter; clearing is left to the
                        // callers that reset page.
                        adapter.addAll(list.getList());
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loadingManager.dismiss();
                listView.finishLoading(false);
                if (TextUtils.isEmpty(msg)) {
                    msg = "获取失败，请稍后再试";
                }
                ToastUtils.showBottom(mActivity, msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing and resetting page on every resume reloads from page 1 after returning from a
        // dialog or the conference activity.
        adapter.clear();
        page = 0;
        loadMeetings(true);
    }

    private void showCreateDialog() {
        // 判断库文件是否加载成功
        if (!libReady) {
            ToastUtils.showBottom(mActivity, "请返回并下载相关文件");
            return;
        }
        // On success the list reloads from page 1. Both outcomes dismiss the dialog through the
        // createDialog field, which is assigned before show.
        createDialog = new CreateVideoConferenceDialog(mActivity, new CreateVideoConferenceDialog.CreateDialogListener() {

            @Override
            public void onSuccess() {
                adapter.clear();
                page = 0;
                loadMeetings(true);
                createDialog.dismiss();
            }

            @Override
            public void onError() {
                createDialog.dismiss();
            }
        });
        createDialog.show();
    }

    private void showJoinDialog() {
        // Opens without a prefilled number; the library and token checks were already done by the
        // caller.
        joinDialog = new JoinVideoConferenceDialog(mActivity);
        joinDialog.show();
    }


    private void loginVideoSdk(String identifier, String userSig) {
        // Does nothing when the SDK manager is absent. A login failure is only logged, so no join
        // dialog appears.
        if (videoConferenceManager == null) {
            return;
        }
        videoConferenceManager.login(identifier, userSig, new VideoConferenceManager.ClassroomOperationCallback() {

            @Override
            public void onSuccess(Object data) {
                Logger.logDebug("VideoConferenceMainActivity", "登录Tic成功 ");
                showJoinDialogWithRoom();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Logger.logDebug("VideoConferenceMainActivity", "登录Tic失败, err:" + errCode + "  msg: " + errMsg);
            }
        });
    }

    private void showJoinDialogWithRoom() {
        // Opens only when the activity was launched with a non-empty "roomNum" extra.
        if (!TextUtils.isEmpty(joinRoomNum)) {
            joinDialog = new JoinVideoConferenceDialog(mActivity, joinRoomNum);
            joinDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // TIM登出，释放SDK
        if (!CommonUtils.hasSavedToken(mActivity)) {
            logoutVideoSdk();
            if (videoConferenceManager != null) {
                videoConferenceManager.release();
                videoConferenceManager = null;
            }
        }
    }

    private void logoutVideoSdk() {
        if (CommonUtils.hasSavedToken(mActivity)) {
            return;
        }
        if (videoConferenceManager == null) {
            return;
        }
        videoConferenceManager.logout(new VideoConferenceManager.ClassroomOperationCallback() {

            @Override
            public void onSuccess(Object data) {
                Logger.logDebug("VideoConferenceMainActivity", "成功登出Tic");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Logger.logDebug("VideoConferenceMainActivity", "登出Tic失败, err:" + errCode + "  msg: " + errMsg);
            }
        });
    }

    @Override
    protected void onDownloadCanceled() {
        super.onDownloadCanceled();
        // Once cleared, the create, join and list-join actions show the "download the files" toast
        // instead of proceeding.
        libReady = false;
    }

    /**
     * Binds each meeting row through a view holder stored in the row's tag, so recycled rows reuse
     * their looked-up views.
     */
    private class VideoMeetingAdapter extends ListDataAdapter<VideoMeeting> {

        public VideoMeetingAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with a null parent, so the root layout parameters of the item layout
                // are not applied.
                convertView = mInflater.inflate(R.layout.listview_item_video_conference, null);

                MeetingViewHolder holder = new MeetingViewHolder(convertView);
                convertView.setTag(holder);
            }

            MeetingViewHolder holder = (MeetingViewHolder) convertView.getTag();

            // Every listener is rebound on each call, because a recycled row may now show a
            // different meeting.
            final VideoMeeting meeting = getItem(position);

            holder.nameText.setText(meeting.getRoomName());
            holder.numText.setText(meeting.getRoomNum());

            String password = meeting.getPassword();
            // An empty or null password shows the no-password label and clears the password text.
            if (TextUtils.isEmpty(password)) {
                holder.pwdTipText.setText("无密码");
                holder.pwdText.setText("");
            } else {
                holder.pwdTipText.setText("会议密码：");
                holder.pwdText.setText(password);
            }
            // 删除
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TextUtils.equals tolerates nulls, so no stored running room means no match
                    // and the delete proceeds to confirmation.
                    if (TextUtils.equals(AppPreferences.getInstance(mActivity).getVideoConferenceRunning(),
                            meeting.getRoomNum())) {
                        // 正在进行中，不能删除
                        ToastUtils.showBottom(mActivity, "会议进行中，不能删除！");
                        return;
                    }
                    CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除此会议吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirming closes all custom alert dialogs before the delete request
                            // is sent.
                            CustomAlertDialog.dismissAll();

                            deleteMeeting(meeting.getRoomNum());
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            });

            // 加入
            holder.joinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 判断库文件是否加载成功
                    if (!libReady) {
                        ToastUtils.showBottom(mActivity, "请返回并下载相关文件");
                        return;
                    }
                    // The room number must parse as an int. Unlike the join dialog, this passes
                    // the meeting's account id.
                    joinMeeting(Integer.parseInt(meeting.getRoomNum()),
                            meeting.getRoomName(), meeting.getAccountId(), meeting.getPassword());
                }
            });

            holder.copyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the room number, name and password through the inherited
                    // shareClassroomInfo.
                    shareClassroomInfo(meeting.getRoomNum(), meeting.getRoomName(), meeting.getPassword());
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the views of one list row, found once when the row is inflated.
     */
    public class MeetingViewHolder {
        private TextView nameText;
        private TextView numText;
        private TextView pwdTipText;
        private TextView pwdText;

        private View deleteLayout;
        private View joinLayout;
        private View copyView;

        public MeetingViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_video_conference_name);
            numText = (TextView) view.findViewById(R.id.tv_video_conference_num);
            pwdTipText = (TextView) view.findViewById(R.id.tv_video_conference_pwd_tips);
            pwdText = (TextView) view.findViewById(R.id.tv_video_conference_pwd);
            deleteLayout = view.findViewById(R.id.ll_video_conference_delete);
            joinLayout = view.findViewById(R.id.ll_video_conference_join);
            copyView = view.findViewById(R.id.video_conference_copy);
        }
    }

    /**
     * 删除会议
     *
     * @param roomNum 会议室id
     */
    private void deleteMeeting(String roomNum) {
        // On success only the first row with a matching room number is removed; the break ends the
        // loop right after the removal. A failure leaves the list unchanged and shows the server
        // message or a generic one.
        destroyClassroom(roomNum, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                JSONObject jsonObject = (JSONObject) object;
                handleDeleted(jsonObject);
            }

            public void handleDeleted(JSONObject jsonObject) {

                if (adapter.getData() != null) {
                    for (VideoMeeting item : adapter.getData()) {
                        if (item.getRoomNum().equals(roomNum)) {
                            adapter.getData().remove(item);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }

            @Override
            public void onFail(int code, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = "删除失败，请稍后再试";
                }
                ToastUtils.showBottom(mActivity, msg);
            }
        });
    }

    private void updateEmptyState() {
        // Only shows the empty view, and never hides it, because a delete can only shrink the
        // list.
        if (adapter.getData().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void joinMeeting(int roomId, String roomName, String accoundId, String pwd) {
        // Two guards, CommonUtils.isFirstLaunch and then hasSavedToken, each with its own
        // message. Both must pass before the conference activity starts.
        if (CommonUtils.isFirstLaunch(mActivity)) {
            ToastUtils.showBottom(mActivity, "正在进行音视频会话，不能加入会议");
            return;
        }
        if (CommonUtils.hasSavedToken(mActivity)) {
            ToastUtils.showBottom(mActivity, "正在进行视频会议，请不要加入其它会议");
            return;
        }
        // Starts the conference with this meeting's account id, whereas the join dialog passes
        // null.
        ActivityUtils.startVideoConferenceActivity(mActivity, roomId, roomName, accoundId, pwd);
    }
}
