/*
 * Shows the doctor's sent sign applications in two tabs, all and awaiting patient confirmation,
 * and switches tabs on a horizontal fling. The tab labels show counts held in the public fields
 * allCount and needConfirmCount. setAllCount and setNeedConfirmCount store a value and then
 * rebuild both tabs so the label changes; the need-confirm child activity calls them through
 * getParent. onCreate builds the tabs with zero counts, measures the swipe threshold, then starts
 * loadCounts, whose callback fills in the need-confirm count. Leaving by the title bar or the back
 * key returns RESULT_OK with the current intent.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.HospitalMembSign;

import java.util.List;

/**
 * 医生发出的签约申请标签页界面
 */
public class ContractApplySendedByDocTabActivity extends TabActivityBase {

    private Activity activity;
    private CustomTabHost tabHost;

    /**
     * Tab tags in display order; index i pairs with contentClasses[i] in rebuildTabs, and the
     * swipe wrap-around assumes exactly two entries.
     */
    private String[] tabTags = {"apply_all", "apply_need_confirm"};

    /**
     * Built with the field initialisers, but its listener reads tabHost and swipeThreshold, which
     * only get values in onCreate.
     */
    private GestureDetector gestureDetector = new GestureDetector(new SendedSwipeListener());
    private int swipeThreshold;
    private int swipeTabIndex;//需要切换到的目标标签之一

    private boolean transitionPending;



    /**
     * Counts shown on the tab labels, read and written directly by
     * ContractApplySendedByDocNeedConfirmingActivity; a value of 0 shows the label without a
     * number.
     */
    public int allCount;
    public int needConfirmCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_apply_doc);
        // Must be assigned before setupTabs, because createTabIndicator passes activity to dp2px
        // and rebuildTabs passes it to setClass.
        this.activity = this;
        setupBackButton();
        setupTabs();
        updateSwipeThreshold();
        // Runs after setupTabs, because its callback rebuilds the tabs through tabHost.
        loadCounts();

    }

    public void updateSwipeThreshold() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Uses the default display width: a 1080-pixel-wide display gives 1080 / 5 = 216 pixels,
        // and integer division drops any remainder.
        swipeThreshold = dm.widthPixels / 5;
    }

    private void setupBackButton() {
        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
                finish();
            }
        });
    }

    private void setupTabs() {
        tabHost = (CustomTabHost) getTabHost();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                CommonUtils.hideKeyboard(tabHost);
                notifyCurrentActivityIntent(getIntent());
            }
        });

        // The first build has no counts, so both labels start without numbers.
        rebuildTabs(0, 0);
    }

    /**
     * Clears and recreates both tabs with fresh indicators and intent copies, then selects tab 0,
     * so every count update puts the user back on the first tab.
     */
    private void rebuildTabs(int all, int needConfirm) {
        tabHost.clearAllTabs();
        Class[] contentClasses = new Class[]{
                AllContractApplySendedByDocActivity.class,
                ContractApplySendedByDocNeedConfirmingActivity.class};
        for (int i = 0; i < tabTags.length; i++) {
            View view = createTabIndicator(i);

            // A zero count keeps the plain label from createTabIndicator; otherwise the number is
            // appended with no space, so all = 5 shows 全部5.
            if (i == 0 && all != 0) {//非0
                TextView tabItemIndicator = (TextView) view.findViewById(R.id.tv_tab_item);
                tabItemIndicator.setText("全部" + all);
            }

            if (i == 1 && needConfirm != 0) {
                TextView tabItemIndicatorNeedConfirming = (TextView) view.findViewById(R.id.tv_tab_item);
                tabItemIndicatorNeedConfirming.setText("待患者确认" + needConfirm);
            }

            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]);
            tabSpec.setIndicator(view);
            // Each tab gets its own copy of the activity's intent, so tab classes and
            // "confirming_state" do not leak between tabs.
            Intent intent = getIntent() == null ? null : new Intent(getIntent());
            if (intent == null) {
                intent = new Intent();
            }
            // setClass replaces the component copied from this activity's intent, so each tab
            // starts its own child class.
            intent.setClass(activity, contentClasses[i]);
            // Only the second tab gets confirming_state = true; the first tab's copy keeps
            // whatever that extra held in the incoming intent.
            if (i == 1) {
                intent.putExtra("confirming_state", true);
            }
            tabSpec.setContent(intent);
            tabHost.addTab(tabSpec);
        }

        tabHost.setCurrentTab(0);
    }

    private View createTabIndicator(int index) {

        // Inflated without a parent, so the indicator's size comes from the params built below.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_peer_consult_chat_window_tab_indicator, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0F;
        if (index == 0) {
            view.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            TextView tabItemIndicator = (TextView) view.findViewById(R.id.tv_tab_item);
            tabItemIndicator.setText("全部");
            // Both labels get a 104 dp width: the first through dp2px, the second from a dimension
            // resource.
            tabItemIndicator.getLayoutParams().width = DensityUtils.dp2px(activity, 104);
        }
        if (index == 1) {
            view.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            // The negative margin pulls the second indicator two pixels left so that its border
            // overlaps the first one's.
            params.leftMargin = -2;
            TextView tabItemIndicator = (TextView) view.findViewById(R.id.tv_tab_item);
            tabItemIndicator.setText("待患者确认");
            tabItemIndicator.getLayoutParams().width = activity.getResources().getDimensionPixelSize(R.dimen.common_size_104);

        }
        view.setLayoutParams(params);
        return view;
    }

    private class SendedSwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            if (e1 == null || e2 == null) {
                return false;
            }

            // Only flings that travel farther along x than along y count, which leaves vertical
            // scrolling in child lists alone.
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {

                // The difference is start x minus end x. With a threshold of 216, a fling from 400
                // to 100 gives 300, a left swipe; from tab 1 the index becomes 2 and wraps to 0. A
                // negative difference of -216 or less steps back instead, wrapping from 0 to 1.
                if (e1.getX() - e2.getX() <= (-swipeThreshold) || e1.getX() - e2.getX() >= swipeThreshold) {
                    if (e1.getX() - e2.getX() <= (-swipeThreshold)) {
                        swipeTabIndex = tabHost.getCurrentTab() - 1;
                        if (swipeTabIndex < 0) {
                            swipeTabIndex = 1;
                        }
                        tabHost.setCurrentTab(swipeTabIndex);
                        return true;
                    } else if (e1.getX() - e2.getX() >= swipeThreshold) {//左滑
                        swipeTabIndex = tabHost.getCurrentTab() + 1;
                        if (swipeTabIndex >= 2) {
                            swipeTabIndex = 0;
                        }
                        tabHost.setCurrentTab(swipeTabIndex);
                        return true;
                    }
                }

            }


            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When transitionPending is true, the slide-in-right transition is applied once and the
        // flag is cleared.
        if (transitionPending) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            transitionPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later tab-change notifications and the returned result use
        // the newest one; tab intents copied earlier stay until the next rebuild.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent intent = getIntent();
        // The incoming intent goes back unchanged as the result data.
        setResult(RESULT_OK, intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    private void notifyCurrentActivityIntent(Intent intent) {
        Activity activity = getCurrentActivity();
        // instanceof is false for null, so a missing current child and children without
        // IntentSelectListener are both skipped.
        if (activity instanceof CustomTabHost.IntentSelectListener) {
            CustomTabHost.IntentSelectListener listener = (CustomTabHost.IntentSelectListener) activity;
            listener.onIntentSelected(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // onFling fires on the up event, so a recognised swipe turns that up into a cancel before
        // child views see it, and lifting the finger does not also count as a tap.
        if (gestureDetector.onTouchEvent(ev)) {// 如果手势动作被捕获，则取消该事件
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key down: the result is set, the activity finishes, and this down
        // event never reaches super.dispatchKeyEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            finish();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Stores the new all count and rebuilds both tabs, keeping the current need-confirm count on
     * the second label.
     */
    public void setAllCount(int all) {
        allCount = all;
        rebuildTabs(all, needConfirmCount);
    }

    /**
     * Stores the new need-confirm count and rebuilds both tabs, keeping the current all count on
     * the first label.
     */
    public void setNeedConfirmCount(int needConfirm) {
        needConfirmCount = needConfirm;
        rebuildTabs(allCount, needConfirm);
    }


    /**
     * Fetches the same has-sent list as the need-confirm tab and uses only its size for that tab's
     * label; allCount is not touched here.
     */
    protected void loadCounts() {//为了更新tab
        BusinessLogic.getHospitalMembSigns(String.valueOf(0), String.valueOf(10000), String.valueOf(SignStatusSendedByDoc.HAS_SENDED.getStatus()), new ResultCallback<List<HospitalMembSign>>() {
            @Override
            public void onSuccess(final List<HospitalMembSign> result) {
                // Returns early unless ActivityUtils.isActivityExist accepts this activity, so no
                // tabs are rebuilt for a closed screen.
                if (!ActivityUtils.isActivityExist(activity)) {
                    return;
                }

                // Null and empty both count as zero; otherwise the list size is used, so 7 records
                // label the second tab with 7.
                if (result == null || result.isEmpty()) {
                    needConfirmCount = 0;
                    setNeedConfirmCount(needConfirmCount);
                } else {

                    needConfirmCount = result.size();
                    setNeedConfirmCount(needConfirmCount);

                }
            }

            // Failure leaves the counts and labels unchanged.
            @Override
            public void onFail(int errcode, String errmsg) {

            }
        });
    }





}
