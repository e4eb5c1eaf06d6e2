/*
 * Hosts two patient lists, contracted and general, as tabs in a TabActivity, and a horizontal
 * fling anywhere on screen moves between them. onCreate wires the title bar and builds the tabs
 * with plain titles. It then derives the fling distance from the screen width and fetches the
 * patient list asynchronously; the list's size is written into the general tab's title by
 * rebuilding every tab. The title bar's right button toggles a popup that starts the
 * add-contracted and search-patient screens. Back, by button or key, sets RESULT_OK with the
 * current intent before finishing.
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
import com.oblerio.yixin.clinic.SearchPatientActivity;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.model.PatientInfo;

import java.util.List;

public class PatientsManageActivity extends TabActivityBase {
    private CustomTabHost tabHost;
    private Activity hostActivity;
    /**
     * Tab tags in display order; index 0 pairs with ContractedPatientActivity and 1 with
     * MyPatientListActivity in buildTabs.
     */
    private String[] tabIds = {"contracted_patient", "general_patient"};
    private boolean needsSlideOut;

    private int swipeThresholdPx;        // 滑动过程达到该位置后手势有效
    /**
     * The detector is fed from dispatchTouchEvent, so SwipeListener sees each touch before child
     * views handle it.
     */
    private GestureDetector gestureDetector = new GestureDetector(new SwipeListener());
    private int flingTargetTab;

    private AddPatientPopupWindow moreMenu;

    /**
     * Counts shown after the tab titles; zero means the plain title.
     */
    private int generalCount = 0;
    private int contractedCount = 0;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_manage);
        hostActivity = this;

        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);

        bindTitleBarButtons();
        initTabs();
        computeSwipeThreshold();
        loadPatientCounts();
    }

    /**
     * A fling must cover a fifth of the screen width, so a 1080 px wide screen gives 216 px.
     */
    public void computeSwipeThreshold() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        swipeThresholdPx = width / 5;
    }

    private void bindTitleBarButtons() {
        View leftBtn = findViewById(R.id.view_title_bar_left_btn_layout);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives RESULT_OK with this
                // activity's intent.
                finishWithResult();
                finish();
            }
        });

        View rightBtn = findViewById(R.id.view_title_bar_right_iv_btn_layout);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
    }

    /**
     * Works as a toggle: a tap while the popup is showing only dismisses it. The popup is created
     * once and then reused.
     */
    private void showMoreMenu(View v) {
        if (moreMenu != null) {
            if (moreMenu.isShowing()) {
                moreMenu.dismiss();
                return;
            }
        } else {
            moreMenu = new AddPatientPopupWindow(getCurrentActivity());
            moreMenu.setFocusable(true);
        }

        //根据字体的大小，弹出窗口显示在确定的位置
        int rightExtra = hostActivity.getResources().getDimensionPixelSize(R.dimen.common_size_29);
        if (FontSizeHelper.isDefaultFontSize()) {
            rightExtra = hostActivity.getResources().getDimensionPixelSize(R.dimen.common_size_29);
        } else if (FontSizeHelper.isMiddleFontSize()) {
            rightExtra = hostActivity.getResources().getDimensionPixelSize(R.dimen.common_size_32);
        } else if (FontSizeHelper.isLargeFontSize()) {
            rightExtra = hostActivity.getResources().getDimensionPixelSize(R.dimen.common_size_36);
        } else if (FontSizeHelper.isMoreLargeFontSize()) {
            rightExtra = hostActivity.getResources().getDimensionPixelSize(R.dimen.common_size_40);
        } else if (FontSizeHelper.isHugeFontSize()) {
            rightExtra = hostActivity.getResources().getDimensionPixelSize(R.dimen.common_size_43);
        }
        int x = DensityUtils.dp2px(hostActivity, rightExtra);
        int y = DensityUtils.dp2px(hostActivity, 7.0F);
        moreMenu.showAsDropDown(v, -x, -y);
        // Both listeners are set again on every opening, after the popup is shown.
        moreMenu.setChoseContractedPatientClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, AddContractedPatientActivity.class);
                startActivity(intent);
            }
        });

        moreMenu.setChoseGeneralPatientClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, SearchPatientActivity.class);
                // Uses request code 10000; onActivityResult only forwards to super, so nothing
                // here reacts to the result.
                startActivityForResult(intent, 10000);
            }
        });
    }

    private void initTabs() {
        tabHost = (CustomTabHost) getTabHost();
        // On each tab switch the keyboard is hidden, and the activity's current intent goes to the
        // newly shown tab if that tab implements IntentSelectListener.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                CommonUtils.hideKeyboard(tabHost);
                notifyCurrentTabIntent(getIntent());
            }
        });

        buildTabs(contractedCount, generalCount);
    }

    /**
     * Rebuilds both tabs from scratch on every count change and then selects tab 0, so a refresh
     * returns the user to the first tab. A count is appended to a title only when it is non-zero;
     * for example, 12 general patients give 普通患者12.
     */
    private void buildTabs(int contractedPatientCount, int generalPatientCount) {
        tabHost.clearAllTabs();
        Class[] tabClass = {ContractedPatientActivity.class, MyPatientListActivity.class};
        for (int i = 0; i < tabIds.length; i++) {
            View indicator = createTabIndicator(i);

            if (i == 0 && contractedPatientCount != 0) {
                TextView textView = indicator.findViewById(R.id.tv_tab_item);
                textView.setText("签约患者" + contractedPatientCount);
            }

            if (i == 1 && generalPatientCount != 0) {
                TextView textView = indicator.findViewById(R.id.tv_tab_item);
                textView.setText("普通患者" + generalPatientCount);
            }

            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabIds[i]);
            tabSpec.setIndicator(indicator);

            // The activity's own intent, extras included, becomes the content of each tab: the
            // same object is retargeted with setClass for each tab and given the no_title_bar
            // extra.
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }

            intent.setClass(hostActivity, tabClass[i]);
            intent.putExtra("no_title_bar", true);
            tabSpec.setContent(intent);
            tabHost.addTab(tabSpec);
        }

        tabHost.setCurrentTab(0);
    }

    /**
     * Index 0 gets the first-tab background, and index 1 gets the last-tab background with a -2 px
     * left margin that shifts it onto the first tab. Weight 1 shares the row between the
     * indicators.
     */
    private View createTabIndicator(int index) {
        getIntent().getStringExtra("channelId");
        View view  = LayoutInflater.from(this).inflate(R.layout.activity_peer_consult_chat_window_tab_indicator, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        if (index == 0) {
            view.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            TextView textView = view.findViewById(R.id.tv_tab_item);
            textView.setText("签约患者");
        }
        if (index == 1) {
            view.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            params.leftMargin = -2;
            TextView textView = view.findViewById(R.id.tv_tab_item);
            textView.setText("普通患者");
        }

        view.setLayoutParams(params);

        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slide transition is applied once per setting of the flag, which is reset right away.
        if (needsSlideOut) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            needsSlideOut = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means later tab switches and tab rebuilds use it instead of the
        // launch intent.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a visible popup so it does not stay attached after the activity is destroyed.
        if (moreMenu != null) {
            if (moreMenu.isShowing()) {
                moreMenu.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK, getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void notifyCurrentTabIntent(Intent intent) {
        Activity current = getCurrentActivity();
        if (current instanceof CustomTabHost.IntentSelectListener) {
            ((CustomTabHost.IntentSelectListener) current).onIntentSelected(intent);
        }
    }

    /**
     * 识别到左右滑动手势时取消原触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // onFling fires on the final up event. Turning that event into ACTION_CANCEL before normal
        // dispatch stops children such as list rows from treating the end of a swipe as a tap.
        if (gestureDetector.onTouchEvent(ev)) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滑动事件监听
     */
    private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Rejects missing events and any move that is no more horizontal than vertical. dx is
            // start x minus end x, so with a 216 px threshold a dx of -216 or less means the
            // finger moved right and selects the previous tab, while 216 or more selects the next
            // one. Indices wrap across the two tabs: previous from 0 gives 1, and next from 1
            // gives 0. Returning true makes dispatchTouchEvent cancel the event.
            if (e1 == null || e2 == null)
                return false;

            // 滑动角度不能太大
            if (Math.abs(e1.getX() - e2.getX()) <= Math.abs(e1.getY() - e2.getY()))
                return false;

            // 滑动起点和终点距离必须达到滑动阈值
            if (e1.getX() - e2.getX() > -swipeThresholdPx && e1.getX() - e2.getX() < swipeThresholdPx)
                return false;

            if (e1.getX() - e2.getX() <= -swipeThresholdPx) {
                //向右滑
                flingTargetTab = tabHost.getCurrentTab() - 1;
                if (flingTargetTab < 0) {
                    flingTargetTab = 1;
                }
                tabHost.setCurrentTab(flingTargetTab);
                return true;
            }

            if (e1.getX() - e2.getX() >= swipeThresholdPx) {
                //向左滑
                flingTargetTab = tabHost.getCurrentTab() + 1;
                if (flingTargetTab >= 2) {
                    flingTargetTab = 0;
                }
                tabHost.setCurrentTab(flingTargetTab);
                return true;
            }

            return false;
        }
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key's down event finishes with RESULT_OK and returns false without calling
        // super, so the key never reaches onBackPressed or the views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            finish();
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Rebuilding the tabs is how the new count reaches the title, and it also resets the selection
     * to the first tab.
     */
    public void setGeneralPatientCount(int generalPatientCount) {
        this.generalCount = generalPatientCount;
        buildTabs(contractedCount, generalCount);
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success the list size becomes the
     * general count, or 0 for a null or empty list; on failure the counts stay unchanged.
     */
    private void loadPatientCounts() {
        loadingDialog.show();
        BusinessLogic.loadPatients(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                List<PatientInfo> patients = (List<PatientInfo>) data;
                handlePatients(patients);
            }

            private void handlePatients(List<PatientInfo> patients) {
                loadingDialog.dismiss();
                // The callback can arrive after the activity is gone, and the tab rebuild is
                // skipped in that case.
                if (!ActivityUtils.isActivityExist(hostActivity)) {
                    return;
                }

                if (patients != null && !patients.isEmpty()) {
                    generalCount = patients.size();
                    setGeneralPatientCount(generalCount);
                } else {
                    generalCount = 0;
                    setGeneralPatientCount(generalCount);
                }
            }

            @Override
            public void onFail(int code, String errorMsg) {
                loadingDialog.dismiss();
            }
        });
    }
}
