/*
 * Shows received contract applications in two tabs, the second flagged for confirmation, and lets
 * the user switch tabs with a horizontal fling. onCreate builds the tabs, then measures the swipe
 * threshold from the screen width. Each tab runs a child activity started from its own copy of
 * this activity's intent. Every touch passes through dispatchTouchEvent to a GestureDetector whose
 * listener changes the current tab, and a tab change hides the keyboard and forwards the current
 * intent to the selected child. Leaving by the title-bar button or the back key sets RESULT_OK
 * with the current intent before finishing.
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

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;

public class ContractApplyReceivedByUserTabActivity extends TabActivityBase {

    private Activity activity;
    private CustomTabHost tabHost;

    /**
     * Tab tags in display order; index i pairs with contentClasses[i] in setupTabs, and the swipe
     * wrap-around assumes exactly two entries.
     */
    private String[] tabTags = {"apply_all", "apply_need_reply"};

    /**
     * Built with the field initialisers, but its listener reads tabHost and swipeThreshold, which
     * only get values in onCreate.
     */
    private GestureDetector gestureDetector = new GestureDetector(new ReceivedSwipeListener());
    /**
     * Minimum horizontal fling distance in pixels, one fifth of the screen width; zero until
     * updateSwipeThreshold runs.
     */
    private int swipeThreshold;
    private int swipeTabIndex;//需要切换到的目标标签之一

    /**
     * When true, onPause applies the slide-in-right transition once and clears the flag.
     */
    private boolean transitionPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contract_apply_doc);
        // Must be assigned before setupTabs, because createTabIndicator passes activity to dp2px
        // and setupTabs passes it to setClass.
        this.activity = this;
        setupBackButton();
        setupTabs();
        updateSwipeThreshold();
    }

    /**
     * Uses the default display width: a 1080-pixel-wide display gives 1080 / 5 = 216 pixels, and
     * integer division drops any remainder.
     */
    public void updateSwipeThreshold() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        swipeThreshold = dm.widthPixels / 5;
    }

    private void setupBackButton() {
        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish, so the caller receives RESULT_OK together with
                // this activity's intent.
                finishWithResult();
                finish();
            }
        });
    }

    private void setupTabs() {
        // The cast requires the layout's tab host to be a CustomTabHost; any other TabHost throws
        // ClassCastException here.
        tabHost = (CustomTabHost) getTabHost();
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                CommonUtils.hideKeyboard(tabHost);
                // Passes the host's intent rather than the tab's copy, so the child sees extras
                // delivered by the latest onNewIntent.
                notifyCurrentActivityIntent(getIntent());
            }

        });

        // Order must match tabTags: index 0 is the all-applications list, index 1 the confirming
        // list.
        Class[] contentClasses = new Class[]{
                AllContractApplyReceivedByUserActivity.class,
                ContractApplyReceivedByUserNeedConfirmingActivity.class};


        for (int i = 0; i < tabTags.length; i++) {
            View view = createTabIndicator(i);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]);
            tabSpec.setIndicator(view);
            // Each tab gets its own copy of the activity's intent, so tab classes and
            // "confirming_state" do not leak between tabs.
            Intent intent = getIntent() == null ? null : new Intent(getIntent());
            if (intent == null) {
                intent = new Intent();
            }
            // setClass replaces the component copied from this activity's intent, so the tab
            // starts the child class and not this activity again.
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
        getIntent().getStringExtra("channelId");
        // Inflated without a parent, so the indicator's size comes from the params built below.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_peer_consult_chat_window_tab_indicator, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 with a wrap-content width lets the two indicators share the tab row.
        params.weight = 1.0F;
        if (index == 0) {
            view.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            TextView tabItemIndicator = (TextView) view.findViewById(R.id.tv_tab_item);
            tabItemIndicator.setText("全部");

            // Both labels are fixed at 80 dp, converted to pixels for the current density.
            tabItemIndicator.getLayoutParams().width = DensityUtils.dp2px(activity, 80);
        }
        if (index == 1) {
            view.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            // The negative margin pulls the second indicator two pixels left so that its border
            // overlaps the first one's.
            params.leftMargin = -2;
            TextView tabItemIndicator = (TextView) view.findViewById(R.id.tv_tab_item);
            tabItemIndicator.setText("待您确认");

            tabItemIndicator.getLayoutParams().width = DensityUtils.dp2px(activity, 80);

        }
        view.setLayoutParams(params);


        return view;
    }

    /**
     * Turns a mostly horizontal fling of at least swipeThreshold pixels into a step to the
     * neighbouring tab, wrapping between the two tabs.
     */
    private class ReceivedSwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // Without both the down and the up event there is no distance to measure, so the fling
            // is ignored.
            if (e1 == null || e2 == null) {
                return false; // 忽略
            }

            // Only flings that travel farther along x than along y count, which leaves vertical
            // scrolling in child lists alone.
            if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {


                // The difference is start x minus end x, so it is negative when the finger moves
                // right. With a threshold of 216, a fling from 100 to 400 gives -300, a right
                // swipe; from tab 0 the index becomes -1 and wraps to 1.
                if (e1.getX() - e2.getX() <= -swipeThreshold || e1.getX() - e2.getX() >= swipeThreshold) {
                    if (e1.getX() - e2.getX() <= -swipeThreshold) {//右滑
                        swipeTabIndex = tabHost.getCurrentTab() - 1;
                        if (swipeTabIndex < 0) {
                            swipeTabIndex = 1;
                        }
                        tabHost.setCurrentTab(swipeTabIndex);
                        return true;
                    } else if (e1.getX() - e2.getX() >= swipeThreshold) {//左滑
                        // A left swipe advances one tab; from tab 1 the index becomes 2 and wraps
                        // to 0.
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
        // the newest one; tabs already built keep the copies made in setupTabs.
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

}
