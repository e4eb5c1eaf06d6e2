/*
 * Builds the recommend landing page: a shortcut grid, a clinic shortcut panel, topic and news
 * banners, a news list enriched with doctor details, and welcome popups, all fed by asynchronous
 * BusinessLogic calls. initView must run before loadData, because the callbacks write into the
 * views and controllers it creates. Shortcut lists reach the grid through dataHandler messages 22
 * and 23, and unread counts come back through msgHandler message 18, merged with the help of the
 * shared resultCache. Chat broadcasts, push actions and server pair data all lead into
 * refreshShortCutList to keep badges current. onDestroyView undoes the receiver and push
 * registrations made in initView.
 */
package com.oblerio.yixin.common.mainpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.JsonIntentDispatcher;
import com.oblerio.yixin.R;
import com.oblerio.yixin.clinic.BannerController;
import com.oblerio.yixin.clinic.patients.SignStatusSendedByDoc;
import com.oblerio.yixin.common.ClinicShortcutHolder;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ActionArrivedListener;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.callback.StringPairCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.component.DiscoverSubjectPopup;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AcceptedPlanAlert;
import com.oblerio.yixin.core.model.AcceptedPlanInfo;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.PatientSign;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.RecommendNews;
import com.oblerio.yixin.core.model.RecommendTopics;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.WelcomeConfig;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.push.PushMessageReceiver;
import com.oblerio.yixin.core.push.PushMessageType;
import com.oblerio.yixin.core.push.SsePushMessageReceiver;
import com.oblerio.yixin.discover.feed.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives push actions through onActionArrived and key/value payloads through onPairReceived.
 * Both can end in a shortcut refresh.
 */
public class RecommendFragment extends BaseFragment implements ActionArrivedListener, StringPairCallback {
    /**
     * Wrapped with Collections.synchronizedMap so each single get or put is synchronized. The same
     * map goes into every LandingPageShortCutHelper call here: the server refresh, applying counts
     * and updating one count.
     */
    protected Map resultCache;
    private ScrollView scrollView;
    private SsePushMessageReceiver pushRegistrar;
    private PushMessageReceiver pushSubscriber;
    private BroadcastReceiver chatReceiver;
    private View footerView;
private LinearLayout newsContainer;
protected ClinicShortcutHolder shortCutPanel;
    private HotNewsBanner cardPanel;
    private BannerController clinicBannerPanel;
    private ShortCutGridController shortCutAdapter;
    private RecommendBanner topicsPanel;
    
    /**
     * Stores the title under the "titleName" argument key so it survives fragment recreation.
     */
    public static RecommendFragment newInstance(String str) {
        RecommendFragment fragment = new RecommendFragment();
        Bundle b = new Bundle();
        b.putString("titleName", str);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * The field initializers for msgHandler and dataHandler run before this body. A no-argument
     * Handler binds to the looper of the thread building the fragment.
     */
    public RecommendFragment() {
        this.resultCache = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * The receiver object is created only once and reused, but registration runs on every call.
     * Both actions lead to the same count refresh.
     */
    private void registerChatReceiver() {
        if (this.chatReceiver == null) {
            this.chatReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("com.oblerio.yixin.chat_room_need_to_refresh")) {
                        RecommendFragment.this.refreshShortCutList();
                    }
                    if (action.equals("com.oblerio.yixin.chat_room_message_load_finished")) {
                        RecommendFragment.this.refreshShortCutList();
                    }
                }
            };
        }
        // One filter carries both actions, so a single registration covers the refresh request and
        // the message-load-finished signal.
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.chat_room_need_to_refresh");
        filter.addAction("com.oblerio.yixin.chat_room_message_load_finished");
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.chatReceiver, filter);
    }

    /**
     * Any exception from unregistering is swallowed, so onDestroyView continues even if the
     * receiver was never registered.
     */
    private void unregisterChatReceiver() {
        try {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.chatReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    protected void initView(View rootView) {
        // Both push helpers are given this fragment. onDestroyView unregisters them.
        this.pushSubscriber = new PushMessageReceiver(this);
        this.pushRegistrar = new SsePushMessageReceiver(this);
        this.scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        this.newsContainer = (LinearLayout) rootView.findViewById(R.id.view_list_container);
        // The grid controller holds the shortcut list that dataHandler, msgHandler and
        // updateShortCutBadge read and change. The clinic holder only receives lists through
        // updateShortCuts.
        this.shortCutAdapter = new ShortCutGridController(getActivity(), rootView);
        this.shortCutPanel = new ClinicShortcutHolder(getActivity(), rootView);
        // Inflated once with no parent so loadNews can append the same footer after each rebuild
        // of the news list.
        this.footerView = LayoutInflater.from(this.context).inflate(R.layout.view_list_view_bottom_footer_view, null);
        this.cardPanel = new HotNewsBanner(getActivity(), rootView);
        // A topic click opens its URL in the custom web view with an empty title.
        this.topicsPanel = new RecommendBanner(getActivity(), rootView, new RecommendBanner.OnBannerClickListener() {
            @Override
            public void onBannerClick(RecommendTopics topic) {
                ActivityUtils.startCustomWebView(RecommendFragment.this.context, "", topic.getUrl());
            }
        });
        // Registering here pairs with unregisterChatReceiver in onDestroyView.
        registerChatReceiver();
    }

    @Override
    public void loadData() {
        // Stored shortcuts are posted first (message 23) so the panel fills before the background
        // query (message 22) and the server sync finish. A successful sync repeats both loads and
        // starts the follower, public number and welcome config chain.
        loadLocalShortCuts();
        loadShortCutsAsync();
        loadShortCutConfig();
        loadTopics();
        loadNews();
        checkPhoneChanged();
        loadPersonalFeed();
        loadPlanAlerts();
        // Users get their detail and the count of sign records for the WODEYISHENG badge. Any
        // other account type loads doctor info instead.
        if (AccountType.isUser()) {
            loadUserDetail();
            loadPatientSignCount();
        } else {
            loadDoctorInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pushRegistrar is null-checked before unregistering. The chat receiver is removed last.
        if (this.pushRegistrar != null) {
            this.pushRegistrar.unregister();
        }
        this.pushSubscriber.unregister();
        unregisterChatReceiver();
    }

    /**
     * Does nothing if the clinic shortcut panel has not been created yet.
     */
    protected void updateShortCuts(List<LandingPageShortCut> shortCuts) {
        if (this.shortCutPanel != null) {
            this.shortCutPanel.bindShortCuts(shortCuts);
        }
    }

    @Override
    public void onPairReceived(String key, String value) {
        // Scans the JSON array for the first object whose "type" is the string "1" and then
        // refreshes shortcuts from the server once. For example, [{"type":"2"},{"type":"1"}] stops
        // at index 1. optString returns "" for a missing key, so such objects never match. Empty
        // or unparsable values do nothing, since parse errors are caught and ignored.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONArray data = new JSONArray(value);
                if (data.length() > 0) {
                    int i = 0;
                    while (i < data.length()) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj == null || !obj.optString("type").equals("1")) {
                            i++;
                        } else {
                            new LandingPageShortCutHelper().refreshShortcutsFromServer(this.shortCutAdapter.getAdapter(), this.resultCache, this.shortCutPanel);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void loadLocalShortCuts() {
        // Reads group 100 from local storage on the calling thread and hands the list to
        // dataHandler as message 23. A null list posts nothing.
        List<LandingPageShortCut> shortCuts = BusinessLogic.getShortcutsByGroupId(100);
        if (shortCuts != null) {
            this.dataHandler.obtainMessage(23, shortCuts).sendToTarget();
        }
    }

    protected void loadShortCutsAsync() {
        // The top shortcut query runs on a plain thread. Its result, possibly null, is handed to
        // dataHandler as message 22 so the grid is only touched on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                List<LandingPageShortCut> shortCuts = BusinessLogic.getTopLandingPageShortCuts(true);
                RecommendFragment.this.dataHandler.obtainMessage(22, shortCuts).sendToTarget();
            }
        }.start();
    }

    private void showClinicBanner(Map<String, List<WelcomeConfig>> configs) {
        // Key "3" of the welcome configs selects the clinic banner entries. A new BannerController
        // is built on every call.
        List<WelcomeConfig> list = configs.get("3");
        this.clinicBannerPanel = new BannerController(getActivity(), this.scrollView);
        // Banners are shown only when the controller found its banner view and the "3" list exists
        // and is not empty.
        if (!(this.clinicBannerPanel.getBannerView() == null || list == null)) {
            if (!list.isEmpty()) {
                this.clinicBannerPanel.showBanners(list);
            }
        }
    }

    private void loadTopics() {
        BusinessLogic.fetchRecommendTopics(new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                // The result is passed straight to the topic panel without a null or empty check.
                List<RecommendTopics> topics = (List) retVal;
                RecommendFragment.this.topicsPanel.setTopics(topics);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    private void loadNews() {
        BusinessLogic.fetchRecommendNews(new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                List<RecommendNews> items = (List) retVal;
                // A null result does nothing. An empty result keeps the current rows, but the
                // doctor lookup still runs with no IDs and returns early.
                if (items != null) {
                    if (!items.isEmpty()) {
                        RecommendFragment.this.newsContainer.removeAllViews();
                        for (RecommendNews item : items) {
                            RecommendListItemLayout itemLayout = new RecommendListItemLayout(RecommendFragment.this.context);
                            itemLayout.setData(item);
                            RecommendFragment.this.newsContainer.addView(itemLayout);
                        }
                        // The footer is added after the last row. It is not a
                        // RecommendListItemLayout, so loadDocDetails skips it.
                        RecommendFragment.this.newsContainer.addView(RecommendFragment.this.footerView);
                    }
                    // Only items of type "wz" carry a DocArticleInfo JSON whose account ID is
                    // collected for the doctor lookup. Other types are ignored.
                    List<String> accountIds = new ArrayList();
                    for (RecommendNews item : items) {
                        if (item.getType().equals("wz")) {
                            accountIds.add(JSON.parseObject(item.getJsonData(), DocArticleInfo.class).getAccountId());
                        }
                    }
                    RecommendFragment.this.loadDocDetails(accountIds);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    private void loadDocDetails(List<String> docIds) {
        // An empty or null ID list makes no request, so the scroll-to-top below also does not
        // happen.
        if (docIds != null && docIds.size() != 0) {
            BusinessLogic.fetchDocDetailInfos(docIds.toArray(new String[0]), new ResultCallback() {
                @Override
                public void onSuccess(Object retVal) {
                    Map<String, DocDetailInfo> infoMap = (Map) retVal;
                    // Walks the rows already in the container rather than the original news list.
                    // It relies on each row's tag holding its RecommendNews.
                    for (int i = 0; i < RecommendFragment.this.newsContainer.getChildCount(); i++) {
                        View itemView = RecommendFragment.this.newsContainer.getChildAt(i);
                        if (itemView instanceof RecommendListItemLayout) {
                            RecommendListItemLayout rlil = (RecommendListItemLayout) itemView;
                            RecommendNews news = (RecommendNews) rlil.getTag();
                            if (news.getType().equals("wz")) {
                                DocDetailInfo docInfo = infoMap.get(JSON.parseObject(news.getJsonData(), DocArticleInfo.class).getAccountId());
                                // A doctor missing from the result map gets an empty description
                                // and keeps its current head image.
                                if (docInfo != null) {
                                    news.setDocHeadImgUrl(docInfo.getBasicInfo().getImageUrl());
                                    // The description joins account name, hospital and
                                    // professional name with single spaces. For example, "A", "B"
                                    // and "C" become "A B C".
                                    news.setDocDesc(docInfo.getBasicInfo().getAccountName() + " " + docInfo.getHospitalNameForDoc() + " " + docInfo.getProfressionalNameForDoc());
                                } else {
                                    news.setDocDesc("");
                                }
                                rlil.setData(news);
                            }
                        }
                    }
                    // Scrolls back to the top once the rows have been rebound with doctor data.
                    RecommendFragment.this.scrollView.scrollTo(0, 0);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    protected void loadShortCutConfig() {
        BusinessLogic.syncLandingPageShortcuts(new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                handleShortCutQuery((JSONObject) retVal);
            }

            private void handleShortCutQuery(JSONObject retObj) {
                Logger.logDebug("ClinicCommonLogicActivity", "queryLandingPageShortCut, success");
                // The follow-up loads run only while the host activity exists and is not
                // finishing.
                Activity activity = RecommendFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Local and background shortcut loads are repeated so the grid picks up what
                    // the sync just stored. User info loading then starts the public number and
                    // welcome config chain.
                    RecommendFragment.this.loadLocalShortCuts();
                    RecommendFragment.this.loadShortCutsAsync();
                    RecommendFragment.this.loadUserInfo();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Only error code 9999 still goes on to load user info. Any other failure ends the
                // chain here.
                if (errorCode == 9999) {
                    RecommendFragment.this.loadUserInfo();
                }
            }
        });
    }

    protected void loadUserInfo() {
        BusinessLogic.fetchFollowers(new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                List<UserInfo> dataList = (List) retVal;
                // Followers are saved locally before the public number and welcome config requests
                // start, and those two requests run independently of each other.
                BusinessLogic.saveUserInfos(dataList);
                RecommendFragment.this.loadPublicNumbers(dataList);
                RecommendFragment.this.loadWelcomeConfigs();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    private void loadWelcomeConfigs() {
        BusinessLogic.getWelcomeConfigs(new String[]{"2", "3", "4"}, new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                Map<String, List<WelcomeConfig>> configMap = (Map) retVal;
                if (configMap != null) {
                    RecommendFragment.this.showClinicBanner(configMap);
                    RecommendFragment.this.showWelcomeDialog(configMap);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    private void loadPublicNumbers(List<UserInfo> accountList) {
        if (accountList != null && !accountList.isEmpty()) {
            // Keys by account ID, so null entries are skipped and a duplicate ID keeps the last
            // user. Only the distinct IDs are requested.
            Map<String, UserInfo> userInfoMap = new HashMap();
            for (UserInfo user : accountList) {
                if (user != null) {
                    userInfoMap.put(user.getAccountId(), user);
                }
            }
            BusinessLogic.fetchPublicNumbersByIds(userInfoMap.keySet().toArray(new String[0]), new ResultCallback() {
                @Override
                public void onSuccess(Object retVal) {
                    handlePublicNumbers((List) retVal);
                }

                private void handlePublicNumbers(List<PublicNumber> numbers) {
                    // Public numbers are saved first, then the loaded broadcast is sent and badge
                    // counts are refreshed, so listeners see the stored data.
                    BusinessLogic.addOrUpdatePublicNumbersToLocal(numbers);
                    RecommendFragment.this.broadcastPublicNumberLoaded();
                    RecommendFragment.this.refreshShortCutList();
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    private void broadcastPublicNumberLoaded() {
        Intent i = new Intent("com.oblerio.yixin.public_number_detail_loaded");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(i);
    }

    private void showWelcomeDialog(Map<String, List<WelcomeConfig>> configMap) {
        List<WelcomeConfig> welcomeConfigList = configMap.get("2");
        // Needs a non-empty "2" list and an activity that is not finishing. Any exception while
        // building or showing the popup is caught and printed.
        if (welcomeConfigList != null && !welcomeConfigList.isEmpty() && !((Activity) this.context).isFinishing()) {
            try {
                new DiscoverSubjectPopup((Activity) this.context, welcomeConfigList, new DiscoverSubjectPopup.SubjectClickListener() {
                    @Override
                    public void onPageClick(WelcomeConfig config) {
                        if (!TextUtils.isEmpty(config.getClickAction())) {
                            // A click with an empty action does nothing and is not reported.
                            // Otherwise the report is sent before navigating.
                            int ext02 = config.getExt02();
                            DataReportManager.getInstance().reportWelcomeConfig(config);
                            // An ext02 of 1 treats the action as a URL for the custom web view.
                            // Any other value hands the action string to JsonIntentDispatcher.
                            if (ext02 == 1) {
                                ActivityUtils.startCustomWebView(RecommendFragment.this.context, "", config.getClickAction());
                                return;
                            }
                            new JsonIntentDispatcher().dispatch((Activity) RecommendFragment.this.context, config.getClickAction());
                        }
                    }
                }).showPopup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tags the message with code 18 so msgHandler applies the result as unread counts.
     * LandingPageShortCutHelper fills the message.
     */
    protected void refreshShortCutList() {
        Message msg = this.msgHandler.obtainMessage();
        msg.what = 18;
        LandingPageShortCutHelper.loadNewMsgCounts(msg);
    }

    /**
     * Drops results once the activity is finishing. msg.obj for code 18 must be an array of maps.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!((Activity) RecommendFragment.this.context).isFinishing()) {
                if (msg.what == 18) {
                    // Counts are merged into the grid's current shortcuts using resultCache, then
                    // the grid is redrawn.
                    new LandingPageShortCutHelper().applyNewMsgCounts((Map[]) msg.obj, RecommendFragment.this.shortCutAdapter.getShortCuts(), RecommendFragment.this.resultCache);
                    RecommendFragment.this.shortCutAdapter.notifyDataChanged();
                }
            }
        }
    };

    @Override
    public void onActionArrived(int actionId, String content) {
        // Only CHAT_RECEIVE_MESSAGE is handled, compared by enum ordinal. Messages that fail to
        // parse are ignored.
        if (actionId == PushMessageType.CHAT_RECEIVE_MESSAGE.ordinal()) {
            ChatMessage chatMessage = ChatMessageCodec.parseMessage(content);
            if (chatMessage != null) {
                String sessionId = chatMessage.getSessionId();
                // Service, hybrid bus, signed group and signed service sessions always go to
                // ensureChatRoom. Other sessions are handled only in the helper-room case below.
                if (ChatRoomType.isServiceChatRoom(sessionId) || ChatRoomType.isHybridBusChatRoom(sessionId) || ChatRoomType.isSignedGroupChat(sessionId) || ChatRoomType.isSignedService(sessionId)) {
                    ensureChatRoom(sessionId);
                    return;
                }
                // For any other session, the room must already exist locally, be a Yuge helper
                // room and pass isDownTraceReceiver before a refresh happens.
                ChatRoom room = BusinessLogic.getChatRoom(chatMessage.getSessionId());
                if (room != null && room.isYugeHelper()) {
                    if (ChatMessageUtils.isDownTraceReceiver(this.context, chatMessage)) {
                        ensureChatRoom(sessionId);
                    }
                }
            }
        }
    }

    private void ensureChatRoom(final String sessionId) {
        // An unknown room triggers a room list sync and then a fetch of that session's messages,
        // and only then a count refresh. The synced list and the messages themselves are not read
        // here. Any failure along the way skips the refresh.
        if (BusinessLogic.getChatRoom(sessionId) == null) {
            BusinessLogic.syncChatRoomList(new ResultCallback() {
                @Override
                public void onSuccess(Object retVal) {
                    handleRooms((List) retVal);
                }

                private void handleRooms(List<ChatRoom> rooms) {
                    BusinessLogic.fetchChatMessages(sessionId, new ResultCallback() {
                        @Override
                        public void onSuccess(Object retVal) {
                            handleMessages((List<ChatMessage>) retVal);
                        }

                        private void handleMessages(List<ChatMessage> messages) {
                            RecommendFragment.this.refreshShortCutList();
                        }

                        @Override
                        public void onFail(int errorCode, String errorMessage) {
                        }
                    });
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
            return;
        }
        // A room already known locally needs no sync, so counts are refreshed at once.
        refreshShortCutList();
    }

    protected void loadPersonalFeed() {
        // Passes a null callback, so the feed is requested but its result is not handled here.
        BusinessLogic.fetchPersonalFeed((ResultCallback) null);
    }

    private void checkPhoneChanged() {
        BusinessLogic.fetchRawUserInfoByAccount(SessionStore.getAccountId(this.context), new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                handleRawUserInfo((RawUserInfo) retVal);
            }

            private void handleRawUserInfo(RawUserInfo rawUserInfo) {
                // The check runs only when both the server mobile and the saved account are
                // non-empty and the saved account has no "->" prefix. The dialog appears only
                // when the two differ.
                if (rawUserInfo != null && !TextUtils.isEmpty(rawUserInfo.getMobile()) && !TextUtils.isEmpty(SessionStore.getSavedAccount(RecommendFragment.this.context)) && !SessionStore.hasAccountPrefix(SessionStore.getSavedAccount(RecommendFragment.this.context))) {
                    // The saved account and the server mobile must match exactly as strings,
                    // otherwise the relogin alert appears. Its button calls reloginApp.
                    if (!SessionStore.getSavedAccount(RecommendFragment.this.context).equals(rawUserInfo.getMobile())) {
                        CustomAlertDialog.showDialogWithCancelable(RecommendFragment.this.context, RecommendFragment.this.context.getResources().getString(R.string.alert_text), "系统检测到你已经变更了手机号码，请重新登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RecommendFragment.this.reloginApp();
                            }
                        }, false);
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    private void reloginApp() {
        // Posts the logout to dataHandler so it runs on the handler's thread, not inside the
        // dialog click.
        this.dataHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.logoutAppAndRelogin((Activity) RecommendFragment.this.context);
            }
        });
    }

    protected void loadPlanAlerts() {
        if (!AccountType.isDoctor()) {
            // Doctors skip this. The range string pair is taken from the same timestamp, so both
            // days come from one clock read.
            final long now = System.currentTimeMillis();
            final String today = DateUtils.formatDay(now);
            // plans between today and one day later
            BusinessLogic.getAcceptedPlanInfo(today, DateUtils.formatDay(86400000L + now), new ResultCallback() {
                @Override
                public void onSuccess(Object retVal) {
                    handlePlanInfo((AcceptedPlanInfo) retVal);
                }

                private void handlePlanInfo(AcceptedPlanInfo planInfo) {
                    int shouldShow = 0;
                    // A null info or an empty alert list clears the KANGFUJIHUA badge to 0.
                    if (planInfo == null || planInfo.getAlerts() == null || planInfo.getAlerts().isEmpty()) {
                        RecommendFragment.this.updateShortCutBadge(LandingPageShortCutType.KANGFUJIHUA, 0);
                        return;
                    }
                    for (AcceptedPlanAlert alert : planInfo.getAlerts()) {
                        if (!TextUtils.isEmpty(alert.getDate())) {
                            // The badge becomes 1 only when some alert falls on today and the
                            // stored today flag is not today. If the flag already equals today,
                            // every alert is skipped and the count stays 0. The value is never
                            // more than 1.
                            if (alert.getDate().equals(today) && !today.equals(NoEncryptCorePref.getInstance(RecommendFragment.this.context).getPatientRecoverPlanTodayFlag())) {
                                shouldShow = 1;
                            }
                        }
                    }
                    RecommendFragment.this.updateShortCutBadge(LandingPageShortCutType.KANGFUJIHUA, shouldShow);
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Every shortcut of the given type is updated, and the grid is redrawn once per match.
     */
    private void updateShortCutBadge(LandingPageShortCutType shortCutType, int count) {
        List<LandingPageShortCut> shortCuts = this.shortCutAdapter.getShortCuts();
        for (LandingPageShortCut shortCut : shortCuts) {
            if (LandingPageShortCutType.getType(shortCut) == shortCutType) {
                // WODEHUANZHE counts go through the helper with -1 and the shared cache. Every
                // other type has its count set directly.
                if (shortCutType == LandingPageShortCutType.WODEHUANZHE) {
                    new LandingPageShortCutHelper().updateNewMsgCount(shortCut, count, -1, this.resultCache);
                } else {
                    shortCut.setNewMsgNum(count);
                }
                this.shortCutAdapter.notifyDataChanged();
            }
        }
    }

    protected void loadPatientSignCount() {
        // Requests records with status HAS_SENDED using the arguments 0 and 1000. The badge count
        // is the size of the list returned.
        BusinessLogic.getPatientSignRecords(String.valueOf(0), String.valueOf(1000), String.valueOf(SignStatusSendedByDoc.HAS_SENDED.getStatus()), new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                handleSignRecords((List) retVal);
            }

            private void handleSignRecords(List<PatientSign> unReadSigns) {
                // A null list sets the WODEYISHENG badge to 0.
                RecommendFragment.this.updateShortCutBadge(LandingPageShortCutType.WODEYISHENG, unReadSigns == null ? 0 : unReadSigns.size());
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    protected void loadDoctorInfo() {
        BusinessLogic.fetchDocDetailInfo(SessionStore.getAccountId(this.context), new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                handleDoctorInfo((DocDetailInfo) retVal);
            }

            private void handleDoctorInfo(DocDetailInfo docDetail) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    protected void loadUserDetail() {
        BusinessLogic.loadUserDetailInfo(SessionStore.getAccountId(this.context), new ResultCallback() {
            @Override
            public void onSuccess(Object retVal) {
                handleUserDetail((UserDetailInfo) retVal);
            }

            private void handleUserDetail(UserDetailInfo userDetail) {
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    /**
     * Runs on the looper bound at construction, so lists posted from loadShortCutsAsync's thread
     * are applied there. Messages are ignored when the context is null or the activity is
     * finishing.
     */
    protected Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (RecommendFragment.this.context != null && !((Activity) RecommendFragment.this.context).isFinishing()) {
                switch (msg.what) {
                    // shortcut list loaded in the background thread
                    case 22:
                        List<LandingPageShortCut> shortCuts = (List) msg.obj;
                        if (shortCuts == null) {
                            return;
                        }
                        // Compares old and new lists element by element with equals. For example,
                        // old [A,B] and new [A,C] stop at i = 1, so isEqual is false and the list
                        // is replaced.
                        List<LandingPageShortCut> oldShortCuts = RecommendFragment.this.shortCutAdapter.getShortCuts();
                        boolean isEqual = false;
                        if (oldShortCuts != null && !oldShortCuts.isEmpty()) {
                            // Lists of different sizes are never equal, so the new list replaces
                            // the old one.
                            if (oldShortCuts.size() == shortCuts.size()) {
                                int i = 0;
                                while (i < shortCuts.size()) {
                                    if (oldShortCuts.get(i).equals(shortCuts.get(i))) {
                                        i++;
                                    } else {
                                        break;
                                    }
                                }
                                // isEqual is true only if the loop ran past the last index without
                                // a mismatch.
                                isEqual = i >= shortCuts.size();
                            }
                            // only replace and refresh when the list has changed
                            if (!isEqual) {
                                RecommendFragment.this.shortCutAdapter.setShortCuts(shortCuts);
                                RecommendFragment.this.refreshShortCutList();
                                return;
                            }
                            return;
                        } else {
                            // With no previous shortcuts the new list is set without a count
                            // refresh.
                            RecommendFragment.this.shortCutAdapter.setShortCuts(shortCuts);
                            return;
                        }
                    // locally stored shortcuts
                    case 23:
                        // Stored shortcuts go to the clinic shortcut panel, not the grid
                        // controller.
                        RecommendFragment.this.updateShortCuts((List) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    };
}
