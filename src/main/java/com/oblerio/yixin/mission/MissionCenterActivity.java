/*
 * Shows a mission screen: a header with today's and total score, a sectioned list of missions, and
 * an optional expiry warning. On create, a background thread calls MissionTracker.reportSteps and
 * then uploadTrackedData. Either outcome posts message 291 to the main-thread handler, which
 * fetches the mission list and fills the adapter, section map, scores and warning. Any screen
 * started with request code 292 repeats that report, upload and load sequence when it returns. A
 * local broadcast refreshes only the two scores. List rows share two activity maps keyed by
 * adapter position: section titles and expanded flags.
 */
package com.oblerio.yixin.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.component.EmptyView;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.Mission;
import com.oblerio.yixin.core.model.MissionDataType;
import com.oblerio.yixin.core.model.MissionType;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.game.GameRankingActivity;
import com.oblerio.yixin.game.YugeGame;
import com.oblerio.yixin.setting.UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionCenterActivity extends SlideAnimActivity {

    /**
     * Maps the adapter position where a section begins to that section's display name.
     * loadMissionList writes it and bindSection reads it to decide whether a row shows a header.
     */
    private Map<Integer, String> sectionTitles = new HashMap<>();
    /**
     * Holds one expanded flag per adapter position for the rule text. It is keyed by position
     * rather than by view, so the state survives row recycling. A missing key reads as collapsed
     * in isExpanded.
     */
    private Map<Integer, Boolean> expandedStates = new HashMap<>();

    private MissionListAdapter missionAdapter;
    private MissionTracker missionManager;

    //header views
    private TextView totalScoreView;
    private TextView todayScoreView;
    private View faceToFaceView;
    private View strategyView;
    private TextView clearTipsView;
    private TextView expireTipsView;
    
    private ListView listView;
    LoadingDialog progressHelper;

    BroadcastReceiver scoreReceiver;

    NoEncryptCorePref persistence;

    /**
     * A Handler built without a Looper attaches to the thread that creates it, which is the main
     * thread for an activity field initializer. Posting 291 from the upload callback therefore
     * moves loadMissionList and its view updates onto the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The upload callback can arrive after the user has left the screen, so a finishing
            // activity skips the list load.
            if (isFinishing()) {
                return;
            }

            if (msg.what == 291) {
                loadMissionList();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_center);
        getWindow().setBackgroundDrawable(null);
        persistence = NoEncryptCorePref.getInstance(mActivity);
        progressHelper = LoadingDialog.create(mActivity);
        // The tracker is a shared singleton, so steps reported here go into the same tracker state
        // that other screens use.
        missionManager = MissionTracker.INSTANCE;

        initViews();

        refreshData();

        registerScoreReceiver();
    }

    /**
     * Shows the loading dialog before any work starts. Only the callbacks in loadMissionList
     * dismiss it, after the chain report, upload, message 291 and list fetch has finished.
     */
    private void refreshData() {
        progressHelper.show();
        new Thread() {
            @Override
            public void run() {
                // Reporting runs before the upload on the same background thread, so steps
                // recorded here are in place when uploadTrackedData starts.
                missionManager.reportSteps();
                fetchMissionStatus();
            }
        }.start();
    }

    /**
     * Success and failure both post 291, so the mission list is reloaded even when the upload
     * fails. Failure also shows the error in a toast.
     */
    private void fetchMissionStatus() {
        missionManager.uploadTrackedData(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                handler.sendEmptyMessage(291);
            }

            @Override
            public void onFail(int code, String errorMsg) {
                handler.sendEmptyMessage(291);
                // Concatenating with an empty string gives a String even when errorMsg is null; in
                // that case the toast shows the text "null".
                ToastUtils.showBottom(mActivity, "" + errorMsg);
            }
        });

    }

    /**
     * Builds one flat list with daily missions first and normal missions after them. It records
     * the position of each section start in sectionTitles, then refreshes the scores, the warning
     * and the empty view from the same response.
     */
    private void loadMissionList() {
        BusinessLogic.fetchMissionList(new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                progressHelper.dismiss();
                List<Mission> list = new ArrayList<Mission>();
                // Worked example: 3 daily and 2 normal missions give rows 0 to 4. The daily header
                // sits at key 0, and the normal header sits at key 3, because list.size() is 3
                // just before the normal missions are added.
                if (result.has("dailyTaskList")) {
                    List<Mission> dailyList = JSON.parseArray(result.optString("dailyTaskList"), Mission.class);
                    if (dailyList != null && !dailyList.isEmpty()) {
                        sectionTitles.put(0, MissionType.DAILY.getName());
                        list.addAll(dailyList);
                    }
                }

                if (result.has("normalTaskList")) {
                    List<Mission> normalList = JSON.parseArray(result.optString("normalTaskList"), Mission.class);
                    if (normalList != null && !normalList.isEmpty()) {
                        // If no daily missions were added in this load, list.size() is 0, so
                        // either branch puts the normal header at position 0.
                        if (sectionTitles.isEmpty()) {
                            sectionTitles.put(0, MissionType.NORMAL.getName());
                        } else {
                            sectionTitles.put(list.size(), MissionType.NORMAL.getName());
                        }
                        list.addAll(normalList);
                    }
                }

                // org.json optString returns an empty string for a missing key, so a response
                // without these fields shows empty scores rather than "0".
                String today = result.optString("dailyIntegral");
                String total = result.optString("totalIntegral");

                updateScores(total,today);
                // The adapter is cleared before the new items are added so that rows are replaced,
                // not appended. showEmptyViewIfNeeded runs after this so it checks the new
                // contents.
                missionAdapter.clear();
                missionAdapter.addAll(list);
                updateWarning(result);
                showEmptyViewIfNeeded();
            }

            @Override
            public void onFail(int code, String errorMsg) {
                progressHelper.dismiss();
                ToastUtils.showBottom(mActivity, "" + errorMsg);
                // On failure the adapter keeps the items from any earlier load, so the empty view
                // appears only if nothing has loaded yet.
                showEmptyViewIfNeeded();
            }
        });
    }

    private void initViews() {
        initTitleBar();
        initListView();
        initHeaderViews();
    }

    private void initTitleBar() {
        findViewById(R.id.view_title_bar_left_btn_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.view_title_bar_right_text_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.startPointMallActivity(mActivity);
            }
        });
    }

    private void initHeaderViews() {
        totalScoreView = (TextView) findViewById(R.id.mission_center_total_score);
        todayScoreView = (TextView) findViewById(R.id.mission_center_totay_score);
        faceToFaceView = findViewById(R.id.mission_center_face_to_face);
        strategyView = findViewById(R.id.mission_center_score_strategy);
        clearTipsView = (TextView) findViewById(R.id.mission_center_score_clear_tips);
        expireTipsView = (TextView) findViewById(R.id.mission_center_score_expire_tips);
        faceToFaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, FaceToFaceActivity.class);
                // Request code 292 makes onActivityResult run the report, upload and reload
                // sequence when the face-to-face screen returns.
                mActivity.startActivityForResult(intent, 292);
            }
        });

        findViewById(R.id.mission_score_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startMissionScoreListActivity(mActivity);
            }
        });

        strategyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.gotoIntegralStrategyHelpWebViewActivity(mActivity);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.mission_center_list_view);
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView once an adapter is set. The footer row is not counted by missionAdapter.
        listView.addFooterView(createListFooter());
        listView.setFooterDividersEnabled(false);
        missionAdapter = new MissionListAdapter(mActivity,listView);
        listView.setAdapter(missionAdapter);
    }

    private View createListFooter() {
        return LayoutInflater.from(this).inflate(R.layout.view_mission_center_list_footer, null);
    }

    private void registerScoreReceiver() {
        // The receiver is created once and then reused, so a repeated call registers the same
        // instance again rather than a new one.
        if (scoreReceiver == null) {
            scoreReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each score broadcast fetches the whole mission list but uses only the two
                    // score fields. The list, sections and warning stay unchanged, and a failed
                    // fetch is ignored.
                    BusinessLogic.fetchMissionList(new ResultCallback<JSONObject>() {
                        @Override
                        public void onFail(int code, String errorMsg) {

                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            String today = result.optString("dailyIntegral");
                            String total = result.optString("totalIntegral");

                            updateScores(total,today);
                        }
                    });
                }
            };
        }
        IntentFilter filter = new IntentFilter("com.oblerio.yixin.mission_score_changed");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process with the
        // same action string.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(scoreReceiver, filter);
    }

    private void unregisterScoreReceiver() {
        // Any exception thrown while unregistering is ignored, so onDestroy always completes.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(scoreReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * A null score becomes "0". If either string has 5 or more characters, for example "12345",
     * both views switch to the common_size_32 dimension in pixels so the two stay the same size.
     * Nothing here restores the earlier size when later values are shorter.
     */
    private void updateScores(String total, String today) {
        if(total == null)
            total = "0";
        if(today == null)
            today = "0";

        if (today.length() >= 5 || total.length() >= 5){
            todayScoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_32));
            totalScoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.common_size_32));
        }
        todayScoreView.setText(today);
        totalScoreView.setText(total);
    }

    /**
     * When the adapter has no missions, every child of the container is replaced by the empty
     * view; otherwise an empty view left by an earlier load is removed. The list view is not in the
     * container. The list footer is not counted, because this checks the mission adapter itself.
     */
    private void showEmptyViewIfNeeded() {
        FrameLayout container = (FrameLayout) findViewById(R.id.mission_center_container);
        if (missionAdapter.isEmpty()) {
            container.removeAllViews();
            EmptyView emptyView = new EmptyView(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            emptyView.setImageResId(R.drawable.ic_common_default_no_mission);
            emptyView.setTextImageResId(R.drawable.ic_common_default_no_mission_text);
            container.addView(emptyView, params);
        } else {
            container.removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterScoreReceiver();
    }

    /**
     * Backs the mission list. isEnabled returns false for every row, so the ListView treats no row
     * as clickable; taps are handled by the listeners on each row's head layout and rule toggle.
     */
    public class MissionListAdapter extends AsyncListAdapter<Mission> {

        public MissionListAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        /**
         * Caches the ItemHolder in the view tag. It builds a new holder only when the tag is
         * missing or is some other type, so a recycled row reuses its looked-up child views.
         */
        private ItemHolder getHolder(View view) {
            Object tag = view.getTag();
            if (tag == null || !(tag instanceof ItemHolder)) {
                tag = new ItemHolder(view);
                view.setTag(tag);
            }

            return (ItemHolder) tag;
        }

        protected void openWebPage(String url) {
            Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_is_show_titlebar_always", false);
            intent.putExtra("webview_is_show_titlebar_right_btn", false);
            mActivity.startActivityForResult(intent, 292);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.view_activity_mission_center_list_item, null);
            }

            // Setting the view id to the position lets bindSection find the row above with
            // findViewById(position - 1). The id changes each time the view is recycled for
            // another row.
            view.setId(position);
            ItemHolder holder = getHolder(view);
            holder.bind(position);
            return view;
        }

        public class ItemHolder {

            private TextView sectionName;
            private View divider1;
            private View divider2;
            private View divider3;
            private View divider4;
            private SimpleDraweeView headImage;
            private TextView title;
            private TextView statusView;
            private TextView descView;
            private TextView detailView;
            private TextView arrowTextView;
            private ImageView arrowImageView;

            private View headLayout;

            public ItemHolder(View view) {
                sectionName = (TextView) view.findViewById(R.id.activity_mission_center_item_section_name);
                divider1 = view.findViewById(R.id.activity_mission_center_item_divider1);
                divider2 = view.findViewById(R.id.activity_mission_center_item_divider2);
                divider3 = view.findViewById(R.id.activity_mission_center_item_divider3);
                divider4 = view.findViewById(R.id.activity_mission_center_item_divider4);
                headImage = (SimpleDraweeView) view.findViewById(R.id.activity_mission_center_item_head_image);
                title = (TextView) view.findViewById(R.id.activity_mission_center_item_title);
                statusView = (TextView) view.findViewById(R.id.activity_mission_center_item_status);
                descView = (TextView) view.findViewById(R.id.activity_mission_center_item_desc);
                detailView = (TextView) view.findViewById(R.id.activity_mission_center_item_detail);
                arrowTextView = (TextView) view.findViewById(R.id.activity_mission_center_item_arrow_text);
                arrowImageView = (ImageView) view.findViewById(R.id.activity_mission_center_item_arrow_image);
                headLayout = view.findViewById(R.id.activity_mission_center_item_head_layout);
            }

            /**
             * bindSection runs last, so its divider choices apply after the other binds; it can
             * also change the row above this one.
             */
            public void bind(int position) {
                final Mission mission = getItem(position);

                // bind icon
                bindIconAndAction(mission);

                // bind title
                bindTitle(mission);

                // bind status
                bindStatus(mission);

                // bind desc
                bindDesc(mission);

                // bind expand
                bindExpandToggle(position, mission);

                // bind section
                bindSection(position);
            }

            private void bindTitle(Mission mission) {
                title.setText(mission.getTaskName());
            }

            private void bindStatus(Mission mission) {
                String statusName = mission.getTaskStatusName();
                // An empty status only clears the text. The color and drawable left on a recycled
                // view from an earlier row stay as they were.
                if (TextUtils.isEmpty(statusName)) {
                    statusView.setText("");
                } else {
                    // A status equal to the fixed string gets the finished icon with 4 dp padding
                    // and color 0xff63c745. Every other status gets color 0xfff27243 and has its
                    // compound drawables removed.
                    if(statusName.equals("\u5df2\u5b8c\u6210")) {
                        statusView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_mission_center_finished),null,null,null);
                        statusView.setCompoundDrawablePadding(DensityUtils.dp2px(mActivity, 4.0F));
                        statusView.setTextColor(0xff63c745);
                    }else {
                        statusView.setTextColor(0xfff27243);
                        statusView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

                    }
                    statusView.setText(statusName);
                }
            }

            private void bindDesc(Mission mission) {
                descView.setText(mission.getTaskCompleteDescription());
            }

            /**
             * Saves the collapsed state first, so the same position is drawn collapsed after its
             * view is recycled. Drawable level 0 is the arrow state that goes with the collapsed
             * text.
             */
            public void collapse(int position) {
                expandedStates.put(position, false);
                detailView.setVisibility(View.GONE);
                arrowTextView.setText("\u67e5\u770b\u89c4\u5219");
                arrowImageView.getDrawable().setLevel(0);
            }

            public void expand(int position, Mission mission) {
                expandedStates.put(position, true);
                detailView.setVisibility(View.VISIBLE);
                arrowTextView.setText("\u6536\u8d77\u89c4\u5219");

                // Joins the rule lines with newlines and no trailing newline; for example
                // ["a","b","c"] becomes "a\nb\nc". getTaskDescription must not return null, or the
                // length check throws.
                String[] details = mission.getTaskDescription();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < details.length; i++) {
                    sb.append(details[i]);
                    if (i != details.length - 1) {
                        sb.append("\n");
                    }
                }
                detailView.setText(sb.toString());

                arrowImageView.getDrawable().setLevel(1);
            }

            /**
             * Sets the visible state from the saved flag and then replaces the click listener. The
             * listener captures this bind's position and mission, so a recycled view toggles the
             * row it now shows.
             */
            private void bindExpandToggle(final int position, final Mission mission) {
                if (isExpanded(position)) {
                    expand(position,mission);
                } else {
                    collapse(position);
                }

                ((View) arrowTextView.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isExpanded(position)) {
                            collapse(position);
                        } else {
                            expand(position,mission);
                        }
                    }
                });

            }

            /**
             * A missing entry is checked for null before unboxing, so an unknown position reads as
             * false instead of throwing.
             */
            private boolean isExpanded(int position) {
                return expandedStates.get(position) != null && expandedStates.get(position);
            }

            public void bindIconAndAction(final Mission mission) {
                String url = mission.getIcon();
                // An empty or missing icon URL falls back to the no-mission drawable, turned into
                // a resource URI so that the same Fresco load path handles both cases.
                Uri defaultUri = FrescoImageLoader.resourceToUri(R.drawable.ic_common_default_no_mission);
                Uri uri = TextUtils.isEmpty(url) ? defaultUri : Uri.parse(url);
                FrescoImageLoader.loadUrl(uri.toString(), headImage);

                headLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps the event id to a mission type and opens the matching screen. Most
                        // branches use request code 292 so returning refreshes the list. A type
                        // with no branch does nothing. PLAY_EKA instead broadcasts a tab change to
                        // index 2 and closes this screen.
                        MissionDataType type = MissionDataType.getType(mission.getEventId());
                        if(type == MissionDataType.READ_ARTICAL || type == MissionDataType.SHARE ) {
                            ActivityUtils.startYugeNewsActivityForResult(mActivity, 292);
                        } else if(type == MissionDataType.FACE_TO_FACE) {
                            Intent intent = new Intent(mActivity, FaceToFaceActivity.class);
                            mActivity.startActivityForResult(intent, 292);
                        } else if(type == MissionDataType.PERFECT_INFO) {
                            Intent intent = new Intent(mActivity, UserInfoActivity.class);
                            // Inside the inner class this resolves to
                            // MissionCenterActivity.startActivityForResult, so the result comes
                            // back to this activity's onActivityResult.
                            startActivityForResult(intent, 292);
                        } else if(type == MissionDataType.GAME) {
                            // The task completion description is passed in as the game key;
                            // startGameOrRanking looks for game names inside that text.
                            startGameOrRanking(mission.getTaskCompleteDescription());
                        } else if(type == MissionDataType.CREATE_FEED) {
                            ActivityUtils.startCreateFeedActivity(mActivity, null, false, 292);
                        } else if(type == MissionDataType.PLAY_QUANKEPEIXUN) {
                            String playQuankePeiXunUrl = null;
                            // Scans every landing page shortcut for a fixed name, and the last
                            // match wins. With no match the URL stays null and is still passed to
                            // openWebPage.
                            for (LandingPageShortCut aQuick : BusinessLogic.getAllLandingPageShortCuts()) {
                                if ((aQuick != null) && (aQuick.getName().equals("\u5168\u79d1\u57f9\u8bad"))) {
                                    playQuankePeiXunUrl = aQuick.getUrl();
                                }
                            }
                            openWebPage(playQuankePeiXunUrl);
                        } else if(type == MissionDataType.PLAY_EKA) {
                            Intent intent = new Intent();
                            intent.setAction("com.oblerio.yixin.change_tab_index");
                            intent.putExtra("tabIndex",2);
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                            finish();
                        }

                    }
                });
            }

            /**
             * A header row shows the section name and dividers 1 to 3. Other rows hide those and
             * show divider 4. The else branch restores divider 4 on recycled views that another
             * row's header had hidden.
             */
            private void bindSection(int position) {
                if (sectionTitles.containsKey(position)) {
                    ((ViewGroup) sectionName.getParent()).setVisibility(View.VISIBLE);
                    sectionName.setText(sectionTitles.get(position));
                    divider1.setVisibility(View.VISIBLE);
                    divider2.setVisibility(View.VISIBLE);
                    divider3.setVisibility(View.VISIBLE);

                    // the row above a section header hides its bottom divider
                    View itemView = mListView.findViewById(position - 1);
                    // findViewById only searches the attached view tree, so the row above is
                    // adjusted only while it is on screen. When it is scrolled away, its own bind
                    // later sets divider 4 back to visible.
                    if (itemView != null) {
                        getHolder(itemView).divider4.setVisibility(View.GONE);
                    }
                } else {
                    ((ViewGroup) sectionName.getParent()).setVisibility(View.GONE);
                    divider1.setVisibility(View.GONE);
                    divider2.setVisibility(View.GONE);
                    divider3.setVisibility(View.GONE);
                    divider4.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the tip when warnMap is absent. A missing paramMap makes getJSONObject throw
     * JSONException, and the catch also hides the tip.
     */
    private void updateWarning(JSONObject result) {
        expireTipsView.setSelected(true);

        try {
            JSONObject warnMap = result.optJSONObject("warnMap");

            if (warnMap == null) {
                expireTipsView.setVisibility(View.GONE);
                return;
            } else {
                String message = warnMap.optString("message");
                JSONObject paramMap = warnMap.getJSONObject("paramMap");
                String date = paramMap.optString("date");

                if (message != null && date != null) {

                    // Worked example: message "A ${date} B" with date "X" gives "A X B". indexOf
                    // finds "X" at 2, so characters 2 to 3 get the highlight color. An empty date
                    // matches at index 0 and gives a zero-length span.
                    String temp = message.replace("${date}", date);
                    SpannableString msp = new SpannableString(temp);

                    // highlight the date inside the message
                    int index = temp.indexOf(date);

                    if (index != -1) {
                        msp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.view_activity_yuge_news_tag_name)),
                                index, index + date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    expireTipsView.setVisibility(View.VISIBLE);
                    expireTipsView.setText(msp);
                } else {
                    expireTipsView.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            expireTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter holds task description text, not an id. Three fixed game names are matched as
     * substrings, checked in order, and each opens the ranking screen for its game. Empty text or
     * no match opens the game center, all with request code 292.
     */
    private void startGameOrRanking(String eventId) {
        if(TextUtils.isEmpty(eventId)) {
            ActivityUtils.startGameCenterActivityForResult(mActivity, 292);
        } else {

            if (eventId.contains("\u8ff7\u5931\u7684\u9c7c\u7fa4")) {
                Intent intent = new Intent(mActivity, GameRankingActivity.class);
                intent.putExtra("yuge_game", YugeGame.LOST_FISH);
                startActivityForResult(intent, 292);
            } else if (eventId.contains("\u989c\u8272\u901f\u914d")) {
                Intent intent = new Intent(mActivity, GameRankingActivity.class);
                intent.putExtra("yuge_game", YugeGame.COLOR_MATCH);
                startActivityForResult(intent, 292);
            } else if (eventId.contains("\u98df\u7269\u8ff7\u8e2a")) {
                Intent intent = new Intent(mActivity, GameRankingActivity.class);
                intent.putExtra("yuge_game", YugeGame.FOOD_MYSTERY);
                startActivityForResult(intent, 292);
            } else {
                ActivityUtils.startGameCenterActivityForResult(mActivity, 292);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 292 triggers a refresh, whatever the resultCode. The report and upload
        // run on a new thread as in refreshData, but no loading dialog is shown, so the dismiss in
        // loadMissionList affects nothing.
        if(requestCode == 292) {
            new Thread() {
                @Override
                public void run() {
                    missionManager.reportSteps();
                    fetchMissionStatus();
                }
            }.start();
        }

    }

}
