/*
 * Hosts two tabs inside a tab activity, one for the people the doctor follows and one for the
 * people following the doctor, and each tab runs its own activity. The tag array, the tab class
 * array and the indicator labels are matched by index, so adding a tab means extending all three.
 * Results for request code 99 that carry an exit_group extra are passed up and the screen closes.
 * Other results are routed to the second tab: they are forwarded to its activity if it is already
 * showing, and otherwise the screen only switches to it.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.utils.Logger;

public class DocFollowActivity extends TabActivityBase {

    private String[] tabTags;
    private CustomTabHost tabHost;
    private Activity hostActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_follow);

        hostActivity = this;
        // The order must match tabClasses and the index checks in createTabIndicator.
        tabTags = new String[] { "my_follow", "follow_me"};

        initBackButton();
        initTabs();

    }

    private void initBackButton() {
        View backButton = findViewById(R.id.view_title_bar_left_btn_layout);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        tabHost = (CustomTabHost) getTabHost();

        Class<?>[] tabClasses = { MyFollowActivity.class, FollowMeActivity.class};

        for (int i = 0; i < tabTags.length; i++) {
            @SuppressWarnings("deprecation")
            TabHost.TabSpec spec = tabHost.newTabSpec(tabTags[i]);
            View indicator = createTabIndicator(i);
            spec.setIndicator(indicator);

            // Each tab is started from the host's intent, pointed at that tab's class, so extras
            // given to this screen are carried to the tab.
            Intent intent = getIntent();

            if (intent == null) {
                intent = new Intent();
            }

            intent.setClass(hostActivity, tabClasses[i]);
            spec.setContent(intent);
            tabHost.addTab(spec);
        }

        tabHost.setCurrentTab(0);
    }

    private View createTabIndicator(int index) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.activity_peer_consult_chat_window_tab_indicator, null);

        // Indexes 0 and 1 get the first and last tab styles; any other index would keep the
        // inflated layout's default background and text.
        if (index == 0) {
            indicator.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            ((TextView) indicator.findViewById(R.id.tv_tab_item)).setText("我关注的");
        }
        
        if (index == 1) {
            indicator.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            ((TextView) indicator.findViewById(R.id.tv_tab_item)).setText("关注我的");
        }

        return indicator;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        Logger.logDebug("DocFollowActivity", "onStart");

        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug("DocFollowActivity", "onNewIntent");

        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent for code that reads it later.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99) {
            if (resultCode == RESULT_OK) {
                // if true, exit group request success
                if (data.hasExtra("exit_group")) {
                    setResult(resultCode, data);//send to the upper level activity
                    finish();
                }
                else {
                    // Index 1 is the second tab; the added request_code extra lets its activity
                    // tell what the data is for.
                    if (tabHost.getCurrentTab() == 1) {
                        data.putExtra("request_code", requestCode);

                        forwardResultToCurrent(data);
                    }
                    else {
                        // When another tab is showing, the result only switches to the second tab
                        // and is not forwarded.
                        tabHost.setCurrentTab(1);
                    }
                }
            }
        }
    }

    private void forwardResultToCurrent(Intent data) {
        Activity current = getCurrentActivity();

        // Tab activities that don't implement IntentSelectListener don't receive the data.
        if (current instanceof CustomTabHost.IntentSelectListener) {
            ((CustomTabHost.IntentSelectListener) current).onIntentSelected(data);
        }
    }
}
