/*
 * Hosts two tabbed list pages, TraceSignedListDocActivity and TreatmentListDocActivity, and
 * launches each from this activity's own intent with a no_title_bar extra. Horizontal flings seen
 * in dispatchTouchEvent move between the tabs and wrap at both ends, using a distance threshold
 * taken from the screen width in onCreate. For accounts that are not users, an add button opens a
 * popup that starts CreateTraceAndTreatActivity. That activity's result selects the matching tab
 * and forwards the returned intent to the page now shown. Back, from the button or the key,
 * returns this activity's intent as an OK result before finishing.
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
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.model.AccountType;

public class TraceAndTreatDocTabActivity extends TabActivityBase {
    private Activity hostActivity;
    private CustomTabHost tabHost;
    /**
     * Tab tags in display order. Index i pairs with pageClasses[i] in populateTabs and with the
     * titles in createTabIndicator, and FlingListener's wrap bounds assume exactly two tabs.
     */
    private String[] tabTags = {"trace_record", "treat_record"};
    private LoadingDialog progressHelper;
    /**
     * Receives every touch from dispatchTouchEvent; FlingListener turns qualifying flings into tab
     * switches.
     */
    private GestureDetector gestureDetector = new GestureDetector(new FlingListener());
    /**
     * Target index last chosen by FlingListener, written just before each fling-driven
     * setCurrentTab.
     */
    private int currentTabIndex;
    /**
     * Minimum horizontal fling distance in pixels, one fifth of the display width, set once by
     * computeSwipeThreshold at the end of onCreate.
     */
    private int swipeThreshold;
    /**
     * Created on the first add tap and reused afterwards, so its showing state drives the
     * open/close toggle in showPatientTypeMenu.
     */
    private AddPatientMenuPopupWindow patientTypePopup;
    private boolean transitionPending;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_treat_tab);
        this.hostActivity = this;
        this.progressHelper = LoadingDialog.create(this);
        this.progressHelper.setCancelable(true);
        // The title bar and tabs are built before the swipe threshold is measured.
        initTitleBar();
        initTabHost();
        computeSwipeThreshold();
    }
    public void computeSwipeThreshold() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Integer division drops the remainder. For example, a 1080-pixel-wide display gives 216,
        // so a fling must travel at least 216 pixels sideways.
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
        // Accounts for which AccountType.isUser() is true get no add button; all others get the
        // record-type popup.
        if (AccountType.isUser()) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPatientTypeMenu(addButton);
                }
            });
        }
    }

    private void showPatientTypeMenu(View anchor) {
        // A tap while the popup is showing only closes it, so the add button toggles the menu.
        if (patientTypePopup != null) {
            if (patientTypePopup.isShowing()) {
                patientTypePopup.dismiss();
                return;
            }
        } else {
            patientTypePopup = new AddPatientMenuPopupWindow(getCurrentActivity());
            patientTypePopup.setFocusable(true);
        }
        // Both offsets are converted from dp and applied negated, shifting the popup 92dp left and
        // 7dp up from its normal drop-down spot under the anchor.
        int xOffset = DensityUtils.dp2px(hostActivity, 92.0F);
        int yOffset = DensityUtils.dp2px(hostActivity, 7.0F);
        patientTypePopup.showAsDropDown(anchor, -xOffset, -yOffset);
        // Listeners are set again on every show. The two choices differ only in the isAddTrace
        // extra passed to CreateTraceAndTreatActivity.
        patientTypePopup.setChoseContractedPatientClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // accountId and signId are copied from this activity's current intent, which
                // onNewIntent keeps up to date.
                intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
                intent.putExtra("signId", getIntent().getStringExtra("signId"));
                intent.putExtra("isAddTrace", true);
                intent.setClass(hostActivity, CreateTraceAndTreatActivity.class);
                // Request code 10000 is the one onActivityResult checks before switching tabs
                // after a record is created.
                startActivityForResult(intent, 10000);
            }
        });
        patientTypePopup.setChoseGeneralPatientClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("accountId", getIntent().getStringExtra("accountId"));
                intent.putExtra("signId", getIntent().getStringExtra("signId"));
                intent.putExtra("isAddTrace", false);
                intent.setClass(hostActivity, CreateTraceAndTreatActivity.class);
                startActivityForResult(intent, 10000);
            }
        });
    }
    private void initTabHost() {
        tabHost = (CustomTabHost) getTabHost();
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {

            }
        });
        populateTabs();
    }

    private void populateTabs() {
        CustomTabHost tabHost = this.tabHost;
        // Clearing first lets the tab set be rebuilt without duplicates.
        tabHost.clearAllTabs();
        Class<?>[] pageClasses = {
                TraceSignedListDocActivity.class,
                TreatmentListDocActivity.class
        };
        // Each tab gets an indicator view and, as content, an intent aimed at the matching page
        // class with the no_title_bar extra set.
        for (int index = 0; index < this.tabTags.length; index++) {
            View indicator = createTabIndicator(index);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(this.tabTags[index]);
            tabSpec.setIndicator(indicator);
            // Each page intent starts from this activity's intent, so each page receives whatever
            // extras launched this activity.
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
        // Weight 1 on each indicator splits the tab bar width evenly between the two tabs.
        params.weight = 1.0F;
        // Only indexes 0 and 1 get a background selector and a title; any other index would keep
        // the inflated layout's defaults.
        if (index == 0) {
            indicatorView.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            TextView titleView = (TextView) indicatorView.findViewById(R.id.tv_tab_item);
            titleView.setText("随访记录");
        }
        if (index == 1) {
            indicatorView.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            // The -2 pixel left margin pulls the second indicator two pixels over the first one's
            // right edge.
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
        // transitionPending is a one-shot flag: the slide animation is applied on the next pause,
        // and then the flag is cleared.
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
        // Replacing the stored intent means later getIntent() calls, in returnResult and the popup
        // listeners, see the newest extras.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed along with the activity so it is not left attached to a destroyed
        // window.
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
        // The caller gets this activity's own intent back as the result data.
        setResult(RESULT_OK, resultIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results of the create request are handled. recordType "1" selects the first tab
        // and "2" the second, while any other value or a null intent leaves the tabs unchanged.
        if (requestCode == 10000 && resultCode == RESULT_OK) {
            if (data != null) {
                String recordType = data.getStringExtra("recordType");
                if ("1".equals(recordType)) {
                    // The tab is switched before forwarding so getCurrentActivity returns the page
                    // that matches the new record.
                    this.tabHost.setCurrentTab(0);
                    forwardIntentToCurrentPage(data);
                } else if ("2".equals(recordType)) {
                    this.tabHost.setCurrentTab(1);
                    forwardIntentToCurrentPage(data);
                }
            }
        }
    }

    private void forwardIntentToCurrentPage(Intent intent) {
        Activity currentPage = getCurrentActivity();
        // Pages that don't implement IntentSelectListener are skipped. TraceSignedListDocActivity
        // implements it and reloads its list.
        if (currentPage instanceof CustomTabHost.IntentSelectListener) {
            ((CustomTabHost.IntentSelectListener) currentPage).onIntentSelected(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A fling that switched tabs is delivered to the pages as a cancelled touch
        if (this.gestureDetector.onTouchEvent(event)) {
            // The detector has already seen the original event.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Cancelled or not, the event still reaches the tab pages through super.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key-down. It sets the result and finishes, and super is never
        // called, so onBackPressed is not reached.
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
            // Without both events there is no distance to measure, so the fling is ignored.
            if (e1 != null && e2 != null) {
                // A fling qualifies when it is more horizontal than vertical and its horizontal
                // travel reaches swipeThreshold in either direction.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())
                        && (e1.getX() - e2.getX() <= -TraceAndTreatDocTabActivity.this.swipeThreshold
                        || e1.getX() - e2.getX() >= TraceAndTreatDocTabActivity.this.swipeThreshold)) {
                    // A negative e1 minus e2 means the finger moved right, which selects the
                    // previous tab; from tab 0 the index -1 wraps to 1. For example, with
                    // threshold 216, a fling from x=100 to x=400 gives -300 and moves tab 0 to tab
                    // 1.
                    if (e1.getX() - e2.getX() <= -TraceAndTreatDocTabActivity.this.swipeThreshold) {
                        TraceAndTreatDocTabActivity.this.currentTabIndex = TraceAndTreatDocTabActivity.this.tabHost.getCurrentTab() - 1;
                        if (TraceAndTreatDocTabActivity.this.currentTabIndex < 0) {
                            TraceAndTreatDocTabActivity.this.currentTabIndex = 1;
                        }
                        TraceAndTreatDocTabActivity.this.tabHost.setCurrentTab(TraceAndTreatDocTabActivity.this.currentTabIndex);
                        return true;
                    }
                    // A leftward fling, with e1 minus e2 at least the threshold, selects the next
                    // tab, and from tab 1 the index 2 wraps back to 0.
                    if (e1.getX() - e2.getX() >= TraceAndTreatDocTabActivity.this.swipeThreshold) {
                        TraceAndTreatDocTabActivity.this.currentTabIndex = TraceAndTreatDocTabActivity.this.tabHost.getCurrentTab() + 1;
                        if (TraceAndTreatDocTabActivity.this.currentTabIndex >= 2) {
                            TraceAndTreatDocTabActivity.this.currentTabIndex = 0;
                        }
                        TraceAndTreatDocTabActivity.this.tabHost.setCurrentTab(TraceAndTreatDocTabActivity.this.currentTabIndex);
                        return true;
                    }
                }
            }
            // Returning false keeps dispatchTouchEvent from turning the event into a cancel.
            return false;
        }
    }

}
