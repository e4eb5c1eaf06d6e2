/*
 * Shows the details of one chat session, named by the "channelId" intent extra, in one of three
 * layouts: down-trace (patient side), care helper, or peer consult. A worker thread reads the room
 * and its creator from local storage and hands the creator to the main-thread handler, which
 * passes it to showDetail. showDetail either fetches the room from the server or binds at once,
 * then showRoomInfo fetches any missing members and binds again. The chatRoom field is the shared
 * state every binding method reads, so nothing may bind before it is set. In down-trace and
 * care-helper sessions a RecoveryPlanHelper loads the plan and ICD codes, and onActivityResult
 * sends an edited plan back to the server.
 */
package com.oblerio.yixin.chat.peer;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.care.RatingListActivity;
import com.oblerio.yixin.chat.trace.RecoveryPlanHelper;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.ImageLoadingDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.ICDModel;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.healthlog.HealthLogActivity;

import java.util.ArrayList;
import java.util.List;

public class PeerConsultDetailActivity extends SlideAnimActivity {

    /**
     * Null until the worker thread in loadChatRoom or the server callback in showDetail fills it;
     * the binding methods dereference it without checks.
     */
    private ChatRoom chatRoom;
    private TextView sponsorName;
    private SimpleDraweeView headImage;
    private TextView sponsorHospital;
    private TextView sponsorTimestamp;
    private View topGrayLine;
    private TextView consultTitle;
    private View consultDescLayout;
    private TextView consultDesc;
    private SimpleDraweeView oppositeHeadImage;
    private TextView oppositeName;
    private TextView oppositeHospital;
    protected RecoveryPlanHelper recoveryPlanPicker;
    private TextView address;

    /**
     * Set in onCreate and read only by the debug log on the all-local path of showDetail, to
     * report the start-up cost in milliseconds.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_peer_consult_detail);

        setupTitleBar();
        bindViews();
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        // With no intent nothing is loaded and the screen keeps its layout defaults.
        if (intent != null) {
            // 获取channel id
            String channelId = intent.getStringExtra("channelId");
            // An invalid channel finishes the screen before any thread or network work starts.
            if (ChatMessageUtils.isInvalidChatType(channelId)) {
                // 非法
                finish();
                return;
            }
            loadChatRoom(channelId);
        }
    }

    /**
     * Runs both local lookups off the main thread. The creator stays null when no room is found or
     * the creator has no local record, and showDetail uses that null to pick its path.
     */
    private void loadChatRoom(final String channelId) {
        new Thread() {
            @Override
            public void run() {
                chatRoom = BusinessLogic.getChatRoom(channelId);
                UserInfo creatorUser = null;
                if (chatRoom != null) {
                    creatorUser = BusinessLogic.getUserInfo(chatRoom.getCreator());
                }

                // Message 562 carries the creator, possibly null, to the handler, so showDetail
                // and all view work run on the handler's thread and not on this worker.
                handler.obtainMessage(562, creatorUser).sendToTarget();
            }
        }.start();
    }

    /**
     * Created by the field initializer during construction, so it runs on the thread that built
     * the activity. Messages that arrive after the screen starts finishing are dropped so no view
     * is touched after finish().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 562:
                    // 本地已经获取; 显示
                    UserInfo creatorUser = (UserInfo) msg.obj;
                    showDetail(creatorUser);
                    break;
            }
        }
    };

    /**
     * Three paths. With no local room, it is fetched from the server behind a dialog, and failure
     * closes the screen. With a room but no local creator, binding waits for showRoomInfo, which
     * calls bindDetails once the missing-user fetch ends. With both, details are bound at once and
     * showRoomInfo binds them again later.
     */
    private void showDetail(UserInfo creatorUser) {
        // The channel id is read again from the intent because loadChatRoom keeps no copy of it.
        String channelId = getIntent().getStringExtra("channelId");
        if (chatRoom == null) {
            final ImageLoadingDialog loadingDialog = ImageLoadingDialog.create(mActivity, true);
            loadingDialog.show();
            // 从服务端获取数据
            BusinessLogic.getChatRoom(channelId, new ResultCallback<ChatRoom>() {
                @Override
                public void onSuccess(ChatRoom room) {
                    loadingDialog.dismiss();
                    // The server room replaces the null field so that renderAttachments,
                    // showRoomInfo and bindDetails can read it.
                    chatRoom = room;
                    // 这个时候 根据网络地址 显示附件
                    renderAttachments();
                    // 显示详细
                    showRoomInfo(chatRoom);
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    loadingDialog.dismiss();
                    ToastUtils.showBottom(mActivity, String.valueOf(msg));
                    finish();
                }
            });
        } else {
            if (creatorUser == null) {
                // No local creator: binding is left to showRoomInfo, which fetches the missing
                // users first and then calls bindDetails.
                renderAttachments();
                showRoomInfo(chatRoom);
            } else {
                bindDetails();
                renderAttachments();
                showRoomInfo(chatRoom);
                // Logged only on this path, where everything came from local storage.
                Logger.logDebug("PeerConsultDetailActivity", "init cost Time = " + (System.currentTimeMillis() -startTime));
            }
        }
    }

    /**
     * Only for down-trace sessions, and only when the signed-in account is not the room's user. It
     * then turns the patient's phone number into a tappable link. The raw account info is tried
     * first; without a mobile number it falls back to the user detail record. Every failure leaves
     * the screen unchanged.
     */
    private void loadSponsorInfo(ChatRoom room) {
        if (ChatRoomType.isDownTrace(room.getSessionId())) {
            if (!SessionStore.getAccountId(mActivity).equals(room.getUser())) {
                // 获取患者联系电话
                BusinessLogic.fetchRawUserInfoByAccount(room.getUser(), new ResultCallback<RawUserInfo>() {
                    @Override
                    public void onSuccess(RawUserInfo rawUserInfo) {
                        if (rawUserInfo != null && !TextUtils.isEmpty(rawUserInfo.getMobile())) {
                            // 显示信息
                            setPhoneLink(rawUserInfo.getMobile(), rawUserInfo.getAccountName());
                        } else {
                            // 重新获取详细信息
                            BusinessLogic.loadUserDetailInfo(room.getUser(), new ResultCallback<UserDetailInfo>() {
                                @Override
                                public void onSuccess(UserDetailInfo userDetailInfo) {
                                    // In this fallback the number comes from getExt02, and the
                                    // name shown in the call dialog from the detail's basic info.
                                    if (userDetailInfo != null && !TextUtils.isEmpty(userDetailInfo.getExt02())) {
                                        setPhoneLink(userDetailInfo.getExt02(), userDetailInfo.getBasicInfo().getAccountName());
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String msg) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                    }
                });
            }
        }
    }

    /**
     * Collects every member account without a local UserInfo and fetches them in one batch before
     * binding. If that batch fails, a message is shown and the details are bound from whatever is
     * local. The sponsor phone lookup
     * starts right away, without waiting for the batch.
     */
    protected void showRoomInfo(ChatRoom chatRoom) {
        List<String> accountList = chatRoom.getUserAccountList(mActivity);
        // 批量获取用户信息
        List<String> fetchList = new ArrayList<String>();
        // Only accounts with no local UserInfo are queued. For example, three members of whom one
        // is stored locally give a batch of two.
        for (String account : accountList) {
            UserInfo info = BusinessLogic.getUserInfo(account);
            if (info == null) {
                // 不存在本地
                fetchList.add(account);
            }
        }
        if (!fetchList.isEmpty()) {
            // The returned list is not used: bindDetails reads every user again through
            // BusinessLogic.getUserInfo.
            BusinessLogic.fetchUserInfos(fetchList.toArray(new String[]{}), new ResultCallback<List<UserInfo>>() {
                @Override
                public void onSuccess(List<UserInfo> userInfos) {
                    // 设置user 的详情
                    bindDetails();
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    ToastUtils.showBottom(mActivity, String.valueOf(msg));
                    bindDetails();
                }
            });
        } else {
            // 已经都有用户信息了
            bindDetails();
        }

        // 初始话发起方信息
        loadSponsorInfo(chatRoom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // chatRoom is filled asynchronously, so a resume that comes before loading finishes skips
        // this save.
        if (chatRoom != null) {
            // 在这里保存首次进入标志位的变动
            new Thread() {
                @Override
                public void run() {
                    // The flag is cleared on the shared room and the room is saved on a worker
                    // thread, so the UI thread does not wait on the store.
                    chatRoom.setServiceChatRoomFirstEnter(false);
                    BusinessLogic.saveChatRoom(chatRoom);
                }
            }.start();
        }
    }

    /**
     * Must run before any bind method, because those methods write straight into these view
     * fields; onCreate calls it right after setContentView.
     */
    private void bindViews() {
        topGrayLine = findViewById(R.id.activity_peer_consult_detail_top_gray_line);
        headImage = (SimpleDraweeView) findViewById(R.id.activity_peer_consult_detail_sponsor_head_image);
        sponsorName = (TextView) findViewById(R.id.activity_peer_consult_detail_sponsor_name);
        sponsorHospital = (TextView) findViewById(R.id.activity_peer_consult_detail_sponsor_hospital);
        sponsorTimestamp = (TextView) findViewById(R.id.activity_peer_consult_detail_sponsor_timestamp);
        consultTitle = (TextView) findViewById(R.id.activity_peer_consult_detail_consult_title);
        consultTitleTxt = (TextView) findViewById(R.id.activity_peer_consult_detail_consult_title_txt);
        consultDesc = (TextView) findViewById(R.id.activity_peer_consult_detail_consult_desc);
        consultDescLayout = findViewById(R.id.activity_peer_consult_detail_consult_desc_layout);
        consultImageContainer = (LinearLayout) findViewById(R.id.activity_peer_consult_detail_consult_image_container);
        oppositeHeadImage = (SimpleDraweeView) findViewById(R.id.activity_peer_consult_detail_opposite_head_image);
        oppositeName = (TextView) findViewById(R.id.activity_peer_consult_detail_opposite_name);
        oppositeHospital = (TextView) findViewById(R.id.activity_peer_consult_detail_opposite_hospital);
        address = (TextView) findViewById(R.id.activity_peer_consult_detail_address);
    }

    /**
     * Can run twice for one room, once from showDetail and once from showRoomInfo. Each run
     * rebinds the views, and in down-trace and care-helper sessions it also builds a new plan
     * helper and repeats its fetches. The account shown as sponsor is the creator for peer rooms
     * and the room's user (the patient) for the other two types.
     */
    private void bindDetails() {
        String accountId = chatRoom.getCreator();
        if (ChatRoomType.isDownTrace(chatRoom.getSessionId()) || ChatRoomType.isCareHelper(chatRoom.getSessionId())) {
            // 下转和护理助手会话显示患者信息
            accountId = chatRoom.getUser();
        }
        DocDetailInfo sponsor = BusinessLogic.getDocDetailInfoFromLocal(accountId);
        if (sponsor != null) {
            sponsorHospital.setText(sponsor.getHospitalNameForDoc());
        }

        // Local doctor details win over the plain user record, since their basic info replaces the
        // value looked up here.
        UserInfo basicInfo = BusinessLogic.getUserInfo(accountId);
        if (sponsor != null) {
            basicInfo = sponsor.getBasicInfo();
        }
        if (basicInfo != null) {
            sponsorName.setText(basicInfo.getUserName());
            headImage.setImageURI(basicInfo.getImageUrl());
            final UserInfo sponsorUser = basicInfo;
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startFriendInfoDetailActivity(mActivity, sponsorUser.getAccountId(), sponsorUser.getAccountType(), 0);
                }
            });
        }

        consultTitle.setText(chatRoom.getName());

        // Down-trace layout: the peer rows are hidden, and the city and address from the user
        // detail are shown. Local data is bound first and the server copy then overwrites it; a
        // failed server call hides the hospital row.
        if (ChatRoomType.isDownTrace(chatRoom.getSessionId())) {
            // 本人，目前详情中不用显示同行栏
            findViewById(R.id.activity_peer_consult_detail_opposite_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_peer_consult_detail_opposite_text).setVisibility(View.GONE);
            findViewById(R.id.activity_peer_consult_detail_consult_detail_txt).setVisibility(View.GONE);

            loadRecoveryPlanAndIcd();

            consultTitleTxt.setText("出院诊断");
            consultTitleTxt.setVisibility(View.GONE);
            // 查询地址以及城市
            UserDetailInfo info = BusinessLogic.getUserDetailInfoFromLocal(chatRoom.getUser());
            if (info != null) {
                bindUserDetail(info);
            }
            // Success passes the result to bindUserDetail, which hides the hospital row itself
            // when the result is null.
            BusinessLogic.loadUserDetailInfo(chatRoom.getUser(), new ResultCallback<UserDetailInfo>() {
                @Override
                public void onSuccess(UserDetailInfo userDetailInfo) {
                    bindUserDetail(userDetailInfo);
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    sponsorHospital.setVisibility(View.GONE);
                }
            });

            consultDescLayout.setVisibility(View.GONE);
            TextView groupNameTxt = (TextView) findViewById(R.id.activity_peer_consult_detail_group_name);
            groupNameTxt.setVisibility(View.GONE);
            topGrayLine.setVisibility(View.VISIBLE);
        } else if (ChatRoomType.isCareHelper(chatRoom.getSessionId())) {
            // 护理助手
            consultTitleTxt.setText("疾病名称");
            // Care-helper layout: the same rows are hidden, with no city or address lookup, and
            // the health-record and rating items are added.
            findViewById(R.id.activity_peer_consult_detail_opposite_layout).setVisibility(View.GONE);
            findViewById(R.id.activity_peer_consult_detail_opposite_text).setVisibility(View.GONE);
            findViewById(R.id.activity_peer_consult_detail_consult_detail_txt).setVisibility(View.GONE);
            sponsorHospital.setVisibility(View.GONE);
            consultDescLayout.setVisibility(View.GONE);
            TextView groupNameTxt = (TextView) findViewById(R.id.activity_peer_consult_detail_group_name);
            groupNameTxt.setVisibility(View.GONE);
            topGrayLine.setVisibility(View.VISIBLE);

            loadRecoveryPlanAndIcd();
            initHealthRecordItem();
            initRatingItem();
        } else {
            // 同行
            sponsorTimestamp.setText(DateFormat.format("MM-dd k:mm", Long.valueOf(chatRoom.getCreateTime())));
            consultTitleTxt.setText("初步诊断");
            consultDescLayout.setVisibility(View.VISIBLE);
            sponsorHospital.setVisibility(View.VISIBLE);
            consultDesc.setText(chatRoom.getDescription());
            TextView groupNameTxt = (TextView) findViewById(R.id.activity_peer_consult_detail_group_name);
            groupNameTxt.setText("同行");
            topGrayLine.setVisibility(View.GONE);

            // Peer rooms show the opposite-doctor rows and hide the helper root that the other two
            // types use.
            findViewById(R.id.activity_peer_consult_detail_opposite_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_peer_consult_detail_opposite_text).setVisibility(View.VISIBLE);
            findViewById(R.id.activity_peer_consult_detail_helper_root).setVisibility(View.GONE);

            // The opposite side is the room's manager, taken only from local doctor details. When
            // none is stored, the rows keep their layout defaults.
            String managerId = chatRoom.getManager();
            DocDetailInfo oppositeUser = BusinessLogic.getDocDetailInfoFromLocal(managerId);
            if (oppositeUser != null) {
                oppositeName.setText(oppositeUser.getName());
                oppositeHospital.setText(oppositeUser.getHospitalNameForDoc());
                oppositeHeadImage.setImageURI(oppositeUser.getBasicInfo().getImageUrl());
            }
        }
    }

    /**
     * Called with the local record and then with the server one, so each call sets both
     * visibilities afresh. An empty city name for the code hides the hospital row, and an empty
     * address hides the address line.
     */
    private void bindUserDetail(UserDetailInfo userDetailInfo) {
        if (userDetailInfo == null) {
            sponsorHospital.setVisibility(View.GONE);
            return;
        }
        String city = AppHelper.getCityName(mActivity, userDetailInfo.getCityCode());
        if (TextUtils.isEmpty(city)) {
            sponsorHospital.setVisibility(View.GONE);
        } else {
            sponsorHospital.setVisibility(View.VISIBLE);
            sponsorHospital.setText(city);
        }
        String addr = userDetailInfo.getAddress();
        if (!TextUtils.isEmpty(addr)) {
            address.setVisibility(View.VISIBLE);
            address.setText(addr);
        } else {
            address.setVisibility(View.GONE);
        }
    }

    /**
     * All three spans cover the whole number. For an 11-digit number each runs from 0 to 11, so
     * any tap on the text opens the call dialog.
     */
    private void setPhoneLink(final String phone, final String patientName) {
        int len = phone.length();
        SpannableString ss = new SpannableString(phone);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yuge_blue)), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 拨打电话
                showCallDialog(phone, patientName);
            }
        }, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The link replaces the timestamp text, and LinkMovementMethod is needed or the
        // ClickableSpan never gets the tap.
        sponsorTimestamp.setText(ss);
        sponsorTimestamp.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Confirming sends ACTION_CALL straight to the dialer. Any exception from startActivity, such
     * as no dialer app or a refused call permission, becomes a toast; cancel does nothing.
     */
    private void showCallDialog(final String phone, String patientName) {
        CustomAlertDialog.showConfirmDialogCancelable(mActivity, "电话联系",
                "患者：" + patientName,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtils.showBottom(mActivity, "请确认是否有sim卡和相应的拨号程序");
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, false);
    }

    private TextView consultTitleTxt;
    private LinearLayout consultImageContainer;

    /**
     * The container is emptied first, so calling this again after a server fetch does not add the
     * images twice. Each URL gets one inflated thumbnail view.
     */
    private void renderAttachments() {
        List<String> attachmentList = chatRoom.getAttachmentList(mActivity);
        consultImageContainer.removeAllViews();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            consultImageContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < attachmentList.size(); ++i) {
                View childView = createImageView(attachmentList.get(i));
                consultImageContainer.addView(childView);
            }
        } else {
            consultImageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 判断当前坐标是否在附加图片列表上
     * @param x 相对于窗口的x坐标
     * @param y 相对于窗口的y坐标
     * @return 是否在附加图片列表区域内
     */
    public boolean isPointInAttachments(int x, int y) {
        // Used to tell whether a window-relative touch falls on the attachment strip. measure(0,
        // 0) uses UNSPECIFIED specs, so the size is the content's wanted size, not its laid-out
        // size. For example, location (20, 300) with a measured size of 600x120 gives the rect
        // 20..620 by 300..420. The point (100, 350) is inside, while x = 620 is not, because
        // contains excludes the right and bottom edges.
        if (consultImageContainer == null) {
            return false;
        }

        int[] location = new int[2];
        consultImageContainer.getLocationInWindow(location);

        consultImageContainer.measure(0, 0);
        Rect ownRect = new Rect(location[0], location[1], location[0] + consultImageContainer.getMeasuredWidth(),
                location[1] + consultImageContainer.getMeasuredHeight());

        return ownRect.contains(x, y);
    }

    /**
     * 加载康复计划, 如果没有显示暂无计划
     */
    private void loadRecoveryPlanAndIcd() {
        // A fresh helper is built on every call, which replaces any earlier one. Each item stays
        // enabled while its request is pending and is disabled when the answer arrives, whether it
        // succeeds or fails.
        recoveryPlanPicker = new RecoveryPlanHelper(mActivity);
        recoveryPlanPicker.setRootVisibility(View.VISIBLE);
        if (ChatRoomType.isCareHelper(chatRoom.getSessionId())) {
            // 护理助手
            recoveryPlanPicker.setPlanLeftText("护理计划");
        }
        recoveryPlanPicker.enablePlanItem();

        // 获取康复计划, 作为详情展示渲染
        BusinessLogic.fetchRecoveryPlanDetail(chatRoom.getSessionId(), new ResultCallback<RecoveryPlan>() {
            @Override
            public void onSuccess(RecoveryPlan recoveryPlan) {
                recoveryPlanPicker.disablePlanItem();
                if (recoveryPlan != null) {
                    recoveryPlanPicker.setPlan(recoveryPlan);
                } else {
                    recoveryPlanPicker.setPlan((RecoveryPlan)null);
                }
            }

            @Override
            public void onFail(int errorCode, String msg) {
                recoveryPlanPicker.disablePlanItem();
                // On failure, user accounts see a "no plan" text worded for the session type, and
                // doctor accounts get an empty plan they can fill in. Both see the error toast.
                if (AccountType.isUser()) {
                    // 只有用户显示详情
                    if (ChatRoomType.isDownTrace(chatRoom.getSessionId())) {
                        recoveryPlanPicker.setPlanRightText("暂无康复计划");
                    } else if (ChatRoomType.isCareHelper(chatRoom.getSessionId())) {
                        recoveryPlanPicker.setPlanRightText("暂无护理计划");
                    }

                } else if (AccountType.isDoctor()) {
                    recoveryPlanPicker.setPlan((RecoveryPlan)null);
                }
                ToastUtils.showBottom(mActivity, String.valueOf(msg));
            }
        });

        recoveryPlanPicker.enableIcd10Item();
        // 获取 icd
        BusinessLogic.queryIcdModelsByKeyword(chatRoom.getSessionId(), new ResultCallback<List<ICDModel>>() {
            @Override
            public void onSuccess(List<ICDModel> icdModels) {
                recoveryPlanPicker.disableIcd10Item();
                List<String> icdList = new ArrayList<String>();
                for (ICDModel icd : icdModels) {
                    icdList.add(icd.toString());
                }
                recoveryPlanPicker.setIcd10Codes(icdList);
            }

            @Override
            public void onFail(int errorCode, String msg) {
                recoveryPlanPicker.disableIcd10Item();
                ToastUtils.showBottom(mActivity, String.valueOf(msg));
            }
        });
    }

    /**
     * 初始健康记录item
     */
    private void initHealthRecordItem() {
        // Both items sit inside a parent container whose visibility is switched on here, so only
        // care-helper sessions show them.
        SettingItem item = (SettingItem) findViewById(R.id.health_record_item);
        ((View) item.getParent()).setVisibility(View.VISIBLE);
        item.setLeftText("健康记录");
        item.setRightArrow(true);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHealthLog();
            }
        });

    }

    /**
     * 初始化评价item
     */
    private void initRatingItem() {
        SettingItem item = (SettingItem) findViewById(R.id.rating_item);
        ((View) item.getParent()).setVisibility(View.VISIBLE);
        item.setRightArrow(true);
        item.setLeftText("评价");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 跳转到评价列表
                openRatingList();
            }
        });
    }

    /**
     * 打开评价列表
     */
    protected void openRatingList() {
        // The rating list is keyed by the session, and the room's creator is passed as the account
        // being rated.
        Intent intent = new Intent(mActivity, RatingListActivity.class);
        intent.putExtra("channelId", chatRoom.getSessionId());
        intent.putExtra("targetAccountId", chatRoom.getCreator());
        mActivity.startActivity(intent);
    }

    /**
     * 打开健康记录列表
     */
    private void openHealthLog() {
        // The log is opened for the room's user. The docToHisPatient flag is set only when the
        // signed-in account is the room's creator or its user.
        Intent intent = new Intent(mActivity, HealthLogActivity.class);
        // 获取当前患者
        intent.putExtra("accountId", chatRoom.getUser());
        intent.putExtra("sessionId", chatRoom.getSessionId());
        String currentUserId = SessionStore.getAccountId(mActivity);
        if (currentUserId.equals(chatRoom.getCreator()) || currentUserId.equals(chatRoom.getUser())) {
            // 会话里面的医生或者患者有当前账户
            intent.putExtra("docToHisPatient", true);
        }
        startActivity(intent);
    }

    /**
     * 设置titlebar相关信息
     */
    private void setupTitleBar() {
        // INVISIBLE hides the bar but keeps its space in the layout.
        TitleBar bar = new TitleBar(mActivity);
        bar.setBarVisibility(View.INVISIBLE);
    }

    private View createImageView(String url) {
        // The full URL is used both for the thumbnail and as the selected image in the viewer.
        final String fullUrl = ChatMessageUtils.toFullImageUrl(url);
        // Inflating with a null parent means the layout_* attributes on the item's root are not
        // applied when it is added to the container.
        View imageView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_activity_create_peer_consult_add_image_item, null);
        SimpleDraweeView imageview = (SimpleDraweeView) imageView.findViewById(R.id.view_add_picture_iv);
        imageview.setImageURI(fullUrl);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageViewer(fullUrl);
            }
        });

        return imageView;
    }

    protected void openImageViewer(String selectedImageUrl) {
        // The cast requires getAttachmentList to return an ArrayList; any other List type throws
        // ClassCastException here.
        ActivityUtils.startMultiImageViewerActivity(mActivity, selectedImageUrl, (ArrayList<String>) chatRoom.getAttachmentList(mActivity), false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (recoveryPlanPicker != null) {
            // The helper reports whether the result belongs to it. Only then is the edited plan
            // submitted, and a failed submit clears the local plan and shows the error.
            if (recoveryPlanPicker.handleActivityResult(requestCode, resultCode, data)) {
                final LoadingDialog d = LoadingDialog.create(mActivity, "正在更新下转随访信息...");
                // 需要更新session
                BusinessLogic.submitRecoveryPlan(chatRoom.getSessionId(), recoveryPlanPicker.getPlan(),
                        new ResultCallback<List<RecoveryPlan>>() {
                            @Override
                            public void onSuccess(List<RecoveryPlan> recoveryPlans) {
                                d.dismiss();
                            }

                            @Override
                            public void onFail(int errorCode, String msg) {
                                d.dismiss();
                                // 数据还原
                                recoveryPlanPicker.setPlan((RecoveryPlan)null);
                                ToastUtils.showBottom(mActivity, String.valueOf(msg));
                            }
                        });

            }
        }
    }
}
