/*
 * Hosts two tabbed list pages, TraceSignedListUserActivity and TreatmentListUserActivity, launched
 * from this activity's own intent with a no_title_bar extra; the title bar's add button is always
 * hidden. Horizontal flings read in dispatchTouchEvent move between the tabs and wrap at both
 * ends, using a threshold of one fifth of the screen width. Every tab change hides the keyboard
 * and hands this activity's current intent to the page now shown. Back, from the title bar or the
 * key, sets this activity's intent as an OK result and finishes.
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
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;

public class TraceAndTreatUserTabActivity extends TabActivityBase {
    private Activity hostActivity;
    private CustomTabHost tabHost;
    /**
     * Tab tags in display order, paired by index with pageClasses and the indicator titles;
     * FlingListener's wrap bounds assume exactly two entries.
     */
    private String[] tabTags = {"trace_record_user", "treat_record_user"};
    private LoadingDialog progressHelper;
    /**
     * Receives every touch from dispatchTouchEvent; FlingListener decides whether it switches
     * tabs.
     */
    private GestureDetector gestureDetector = new GestureDetector(new FlingListener());
    private int currentTabIndex;
    /**
     * Minimum horizontal fling distance in pixels, computed once at the end of onCreate.
     */
    private int swipeThreshold;
    private AddPatientMenuPopupWindow patientTypePopup;
    private boolean transitionPending;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_treat_tab);
        this.hostActivity = this;
        this.progressHelper = LoadingDialog.create(this);
        this.progressHelper.setCancelable(true);
        initTitleBar();
        initTabHost();
        computeSwipeThreshold();
    }
    public void computeSwipeThreshold() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a 720-pixel-wide display gives 144; the integer division drops any
        // remainder.
        this.swipeThreshold = metrics.widthPixels / 5;
    }

    private void initTitleBar() {
        View backButton = findViewById(R.id.view_title_bar_left_btn_layout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives it.
                returnResult();
                finish();
            }
        });
        View addButton = findViewById(R.id.view_title_bar_right_iv_btn_layout);
        // This host offers no add action, so the add button is hidden for every account.
        addButton.setVisibility(View.GONE);
    }

    private void initTabHost() {
        tabHost = (CustomTabHost) getTabHost();
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Runs on each tab switch, including fling-driven ones. The keyboard is hidden
                // first, then this activity's current intent is passed to the page now shown.
                CommonUtils.hideKeyboard(tabHost);
                forwardIntentToCurrentPage(getIntent());
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        CustomTabHost tabHost = this.tabHost;
        // Clearing first keeps a rebuild from duplicating tabs.
        tabHost.clearAllTabs();
        Class<?>[] pageClasses = {
                TraceSignedListUserActivity.class,
                TreatmentListUserActivity.class
        };
        // Each tab's content intent is this activity's intent, redirected to the page class with
        // no_title_bar set, so the pages see its extras.
        for (int index = 0; index < this.tabTags.length; index++) {
            View indicator = createTabIndicator(index);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(this.tabTags[index]);
            tabSpec.setIndicator(indicator);
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(this.hostActivity, pageClasses[index]);
            intent.putExtra("no_title_bar", true);
            tabSpec.setContent(intent);
            tabHost.addTab(tabSpec);
        }
        tabHost.setCurrentTab(0);
    }

    private View createTabIndicator(int index) {
        Intent intent = getIntent();
        String channelId = intent.getStringExtra("channelId");
        LayoutInflater inflater = LayoutInflater.from(this);
        View indicatorView = inflater.inflate(R.layout.activity_peer_consult_chat_window_tab_indicator, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Equal weights split the tab bar evenly between the two indicators.
        params.weight = 1.0F;
        if (index == 0) {
            indicatorView.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            TextView titleView = (TextView) indicatorView.findViewById(R.id.tv_tab_item);
            titleView.setText("随访记录");
        }
        if (index == 1) {
            indicatorView.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            // Pulls the second indicator two pixels over the first one's right edge.
            params.leftMargin = -2;
            TextView titleView = (TextView) indicatorView.findViewById(R.id.tv_tab_item);
            titleView.setText("诊疗记录");
        }
        indicatorView.setLayoutParams(params);
        return indicatorView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One-shot flag: the slide animation applies on the next pause, and then the flag is
        // cleared.
        if (this.transitionPending) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            this.transitionPending = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current for returnResult and for the intent forwarded on tab changes.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.patientTypePopup != null && this.patientTypePopup.isShowing()) {
            this.patientTypePopup.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void returnResult() {
        Intent resultIntent = getIntent();
        // The activity's own intent is returned as the data.
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void forwardIntentToCurrentPage(Intent intent) {
        Activity currentPage = getCurrentActivity();
        // Pages that don't implement IntentSelectListener are passed over.
        if (currentPage instanceof CustomTabHost.IntentSelectListener) {
            ((CustomTabHost.IntentSelectListener) currentPage).onIntentSelected(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A fling that switched tabs is delivered to the pages as a cancelled touch
        if (this.gestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Cancelled or not, the event still reaches the tab pages through super.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key-down sets the result and finishes without calling super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            returnResult();
            finish();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    // Horizontal flings wider than the threshold switch tabs, wrapping around at both ends
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Both events are needed to measure the fling; otherwise nothing changes.
            if (e1 != null && e2 != null) {
                // Horizontal travel must exceed vertical travel and reach swipeThreshold in either
                // direction.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                        && (e1.getX() - e2.getX() <= -TraceAndTreatUserTabActivity.this.swipeThreshold
                        || e1.getX() - e2.getX() >= TraceAndTreatUserTabActivity.this.swipeThreshold)) {
                    // The finger moved right, so the previous tab is selected, with -1 wrapping to
                    // 1. For example, with threshold 144, a fling from x=50 to x=250 gives -200,
                    // so tab 0 goes to tab 1.
                    if (e1.getX() - e2.getX() <= -TraceAndTreatUserTabActivity.this.swipeThreshold) {
                        TraceAndTreatUserTabActivity.this.currentTabIndex = TraceAndTreatUserTabActivity.this.tabHost.getCurrentTab() - 1;
                        if (TraceAndTreatUserTabActivity.this.currentTabIndex < 0) {
                            TraceAndTreatUserTabActivity.this.currentTabIndex = 1;
                        }
                        TraceAndTreatUserTabActivity.this.tabHost.setCurrentTab(TraceAndTreatUserTabActivity.this.currentTabIndex);
                        return true;
                    }
                    // The finger moved left, so the next tab is selected, with 2 wrapping back to
                    // 0.
                    if (e1.getX() - e2.getX() >= TraceAndTreatUserTabActivity.this.swipeThreshold) {
                        TraceAndTreatUserTabActivity.this.currentTabIndex = TraceAndTreatUserTabActivity.this.tabHost.getCurrentTab() + 1;
                        if (TraceAndTreatUserTabActivity.this.currentTabIndex >= 2) {
                            TraceAndTreatUserTabActivity.this.currentTabIndex = 0;
                        }
                        TraceAndTreatUserTabActivity.this.tabHost.setCurrentTab(TraceAndTreatUserTabActivity.this.currentTabIndex);
                        return true;
                    }
                }
            }
            // Returning false lets dispatchTouchEvent pass the event on unchanged.
            return false;
        }
    }

}
