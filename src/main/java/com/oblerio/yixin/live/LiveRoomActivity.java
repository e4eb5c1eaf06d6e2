/*
 * Builds the live room screen for one account: the header comes from intent extras, a follow or
 * followed button reflects and toggles the server-side follow state, upcoming scheduled streams
 * are listed as appointment cards, and finished playbacks are shown in two-column rows. onCreate
 * wires the views first, then reads the account id, which both the follow check and the playback
 * request need. Network results come back through ResultCallback instances that update the buttons
 * and containers. A single cancelable LoadingDialog is shared by the follow, unfollow and playback
 * requests; each success or failure path dismisses it.
 */
package com.oblerio.yixin.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.LiveRoomInfo;
import com.oblerio.yixin.common.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance serves one account, whose id comes from the "accountId" intent extra.
 */
public class LiveRoomActivity extends SlideAnimActivity {

    /**
     * Set by loadAccountInfo and stays null when there is no intent; the follow and unfollow
     * handlers do nothing while it is empty.
     */
    private String accountId;
    private TextView followButton;
    private ImageView closeButton;
    private TextView followedButton;
    private SimpleDraweeView headImage;
    private TextView doctorName;
    private View noResultView = null;
    private LinearLayout appointContainer;
    private FrameLayout playBackContainer;
    private LinearLayout playBackItemContainer;
    private LoadingDialog loadingDialog;
    /**
     * Orders rooms by appointment time, earliest first, with rooms that have no time placed after
     * all timed ones.
     */
    private Comparator<LiveRoomInfo> appointmentComparator = new Comparator<LiveRoomInfo>() {

        @Override
        public int compare(LiveRoomInfo p1, LiveRoomInfo p2) {
            return compareAppointmentTime(p1, p2);
        }

        public int compareAppointmentTime(LiveRoomInfo first, LiveRoomInfo second) {
            // Both flags are always computed, so the two-empty case is checked before either
            // single-empty case.
            boolean isFirstInvalid = TextUtils.isEmpty(first.getAppointmentTime());
            boolean isSecondInvalid = TextUtils.isEmpty(second.getAppointmentTime());
            if (isFirstInvalid & isSecondInvalid) {
                return 0;
            } else if (isFirstInvalid) {
                return 1;
            } else if (isSecondInvalid) {
                return -1;
            }

            // Both times are parsed to epoch milliseconds and compared as Long values, so earlier
            // appointments come first.
            return Long.valueOf(DateUtils.parseDateTimeMillis(first.getAppointmentTime())).compareTo(
                    Long.valueOf(DateUtils.parseDateTimeMillis(second.getAppointmentTime())));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room);
        // The views must exist before loadAccountInfo writes the name and head image into them.
        initViews();
        // This must run before the two network calls below, because both send accountId.
        loadAccountInfo();
        checkFollowState();
        loadPlaybacks();
    }

    private void loadAccountInfo() {
        if (getIntent() != null) {
            accountId = getIntent().getStringExtra("accountId");
            String accountName = getIntent().getStringExtra("accountName");
            String headUrl = getIntent().getStringExtra("accountImage");
            // Without a head URL, the image view keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(headUrl))
                headImage.setImageURI(ChatMessageUtils.toFullImageUrl(headUrl));
            doctorName.setText(accountName);
        }
    }

    private void initViews() {
        // Follow, unfollow and loadPlaybacks all reuse this one dialog. Being cancelable, the user
        // can dismiss it before a request returns.
        loadingDialog = LoadingDialog.create(this.mActivity);
        loadingDialog.setCancelable(true);
        closeButton = (ImageView) findViewById(R.id.live_room_camera_close);
        headImage = (SimpleDraweeView) findViewById(R.id.live_room_top_head_image);
        doctorName = (TextView) findViewById(R.id.live_room_top_doctor_name);
        followedButton = (TextView) findViewById(R.id.live_room_has_followed);
        followButton = (TextView) findViewById(R.id.live_room_follow_it);
        appointContainer = (LinearLayout) findViewById(R.id.live_room_appoint_info_container);
        playBackContainer = (FrameLayout) findViewById(R.id.live_room_play_back_container);
        noResultView = findViewById(R.id.iv_no_result);
        playBackItemContainer = (LinearLayout) findViewById(R.id.live_room_play_back_item_container);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an account id there is nothing to follow, so the tap is ignored and no
                // dialog is shown.
                if (TextUtils.isEmpty(accountId)) {
                    return;
                }
                loadingDialog.show();
                BusinessLogic.followLiveStream(accountId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        handleFollowSuccess((JSONObject) object);
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        loadingDialog.dismiss();
                        // Shows the server's error message when one is given, otherwise a fixed
                        // fallback text.
                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errmsg) ? "关注失败，请稍后再试" : errmsg);
                    }

                    public void handleFollowSuccess(JSONObject data) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mActivity, "已关注");
                        // A successful follow swaps the visible button, so the next tap goes to
                        // the unfollow path.
                        followButton.setVisibility(View.GONE);
                        followedButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        followedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(accountId)) {
                    return;
                }
                // Unfollowing asks for confirmation first. "Yes" sends the request, and "No"
                // closes every open CustomAlertDialog.
                CustomAlertDialog.showStringConfirmDialog(mActivity,
                        "提示", "是否取消关注？",
                        "是", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingDialog.show();
                                BusinessLogic.unfollowLiveStream(accountId, new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        handleUnfollowSuccess((JSONObject) object);
                                    }

                                    @Override
                                    public void onFail(int errcode, String errmsg) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errmsg) ? "取消关注失败，请稍后再试" : errmsg);
                                    }

                                    public void handleUnfollowSuccess(JSONObject data) {
                                        loadingDialog.dismiss();
                                        ToastUtils.showBottom(mActivity, "取消关注");
                                        // This undoes the swap made by a successful follow, so the
                                        // follow button is tappable again.
                                        followButton.setVisibility(View.VISIBLE);
                                        followedButton.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }, "否", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CustomAlertDialog.dismissAll();
                            }
                        });
            }
        });
    }

    private void checkFollowState() {
        // When viewers open their own room, both buttons are hidden and no follow check is sent.
        if (SessionStore.getAccountId(mActivity).equals(accountId)) {
            followButton.setVisibility(View.GONE);
            followedButton.setVisibility(View.GONE);
        } else {
            BusinessLogic.checkMyFollow(accountId, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    handleCheckFollowState((Boolean) object);
                }

                @Override
                public void onFail(int errcode, String errmsg) {
                    // When the check fails, the room is shown as not followed, so the follow
                    // button stays usable.
                    followButton.setVisibility(View.VISIBLE);
                    followedButton.setVisibility(View.GONE);
                }

                public void handleCheckFollowState(Boolean followed) {
                    // Unboxes the callback result, so the success object must be a non-null
                    // Boolean.
                    if (followed) {
                        followButton.setVisibility(View.GONE);
                        followedButton.setVisibility(View.VISIBLE);
                    } else {
                        followButton.setVisibility(View.VISIBLE);
                        followedButton.setVisibility(View.GONE);
                    }
                }

            });
        }
    }

    /**
     * Adds one card for a scheduled stream to appointContainer. Rooms without a title are skipped,
     * and the container stays hidden until the first card is added.
     */
    private void addAppointItem(String title, String cover, String time) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        appointContainer.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.list_view_item_live_room_appoint, null);
        TextView liveRoomAppointHeadTitle = (TextView) view.findViewById(R.id.live_room_appoint_head_title);
        TextView liveRoomAppointTitle = (TextView) view.findViewById(R.id.live_room_appoint_title);
        TextView liveRoomAppointStartTime = (TextView) view.findViewById(R.id.live_room_appoint_start_time);
        SimpleDraweeView liveRoomAppointCoverImg = (SimpleDraweeView) view.findViewById(R.id.live_room_appoint_cover_img);
        TextView liveRoomAppointNeedAppoint = (TextView) view.findViewById(R.id.live_room_appoint_need_appoint);
        TextView liveRoomAppointHasAppointed = (TextView) view.findViewById(R.id.live_room_appoint_has_appointed);
        liveRoomAppointTitle.setText(title);
        // Times of 16 or more characters are cut to their first 16; for example, a 19-character
        // value loses its last three. Shorter values are shown whole.
        if (!TextUtils.isEmpty(time) && time.length() >= 16) {
            liveRoomAppointStartTime.setText("预告开播时间：" + time.substring(0, 16));
        } else {
            liveRoomAppointStartTime.setText("预告开播时间：" + time);
        }
        liveRoomAppointCoverImg.setImageURI(ChatMessageUtils.toFullImageUrl(cover));
        // The section heading is shown only on the first card, so it appears once above the whole
        // list.
        if (appointContainer.getChildCount() == 0) {
            liveRoomAppointHeadTitle.setVisibility(View.VISIBLE);
        } else {
            liveRoomAppointHeadTitle.setVisibility(View.GONE);
        }
        appointContainer.addView(view);
    }

    /**
     * Fetches this account's rooms and splits them into appointment cards and playback rows. The
     * loading dialog stays up until the callback runs.
     */
    private void loadPlaybacks() {
        loadingDialog.show();
        BusinessLogic.fetchLiveStreamRooms(accountId, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                // The success object is cast straight to a list of LiveRoomInfo without a check.
                handleLoadedPlaybacks((List<LiveRoomInfo>) object);
            }

            @Override
            public void onFail(int errcode, String errmsg) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(errmsg) ? "查询回放失败，请稍后再试" : errmsg);
            }

            public void handleLoadedPlaybacks(List<LiveRoomInfo> list) {
                loadingDialog.dismiss();
                if (list != null) {
                    List<LiveRoomInfo> shouldShowItems = new ArrayList<>();
                    // Sorting happens before the loop, so both the appointment cards and the
                    // playback rows follow the comparator's time order.
                    Collections.sort(list, appointmentComparator);
                    for (LiveRoomInfo item : list) {
                        // Rooms whose ext02 is "1" and that have an end time become playbacks.
                        // This needs a non-empty end time and the appointment branch below needs
                        // an empty one, so no room lands in both.
                        if (TextUtils.equals("1", item.getExt02()) && !TextUtils.isEmpty(item.getEndTime())) {
                            shouldShowItems.add(item);
                        }
                        // A live type of 2 with no end time counts as a scheduled stream and gets
                        // an appointment card.
                        if (item.getLiveType() == 2 && TextUtils.isEmpty(item.getEndTime())) {
                            addAppointItem(item.getTitle(), item.getExt05(), item.getAppointmentTime());
                        }
                    }
                    // Clears old rows so a repeated load does not stack duplicates in the playback
                    // container.
                    playBackItemContainer.removeAllViews();
                    if (!shouldShowItems.isEmpty()) {
                        // The playback items are grouped with a size of 2, and each group fills
                        // one LiveRoomPlaybackItemView row.
                        List<List<LiveRoomInfo>> output = CommonUtils.partitionList(shouldShowItems, 2);
                        for (int i = 0; i < output.size(); i++) {
                            List<LiveRoomInfo> items = output.get(i);
                            LiveRoomPlaybackItemView itemView = new LiveRoomPlaybackItemView(mActivity);
                            itemView.setData(mActivity, items);
                            playBackItemContainer.addView(itemView);
                        }
                    }
                }
                // This runs after a null list too, so an empty or missing result shows the
                // no-result view. It is not reached when the request fails.
                updateEmptyState();
            }

        });

    }

    private void updateEmptyState() {
        // This only switches to the empty state and never switches back. The no-result view stays
        // as the layout set it while rows exist.
        if (playBackItemContainer.getChildCount() == 0) {
            noResultView.setVisibility(View.VISIBLE);
            playBackItemContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
