/*
 * Hosts a consultation as two tabs, the chat window and the consult detail, each started with this
 * activity's intent with no_title_bar set. A horizontal fling moves between the tabs with
 * wrap-around, unless the chat input bar is active or the touch lies inside the detail's
 * attachments. The host's intent also carries messages: on a tab change, and for results from the
 * chat info screen, it is delivered to the visible child through IntentSelectListener. Leaving by
 * the title bar's back button or by the back key returns RESULT_OK with the current intent.
 */
package com.oblerio.yixin.chat.peer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.oblerio.yixin.chat.ChatInfoActivity;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.NetworkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.BusinessLogic;

public class PeerConsultChatWindowActivity extends TabActivityBase {
    private Activity hostActivity;
    private TextView pushIconView;
    private CustomTabHost tabHost;
    /**
     * Tab tags in tab order. Index 0 is the chat window and index 1 the consult detail, matching
     * the class array in initTabs and the fixed indices used elsewhere.
     */
    private String[] tabTags = {"chat_window", "consult_detail"};
    /**
     * When true, onPause plays the slide-in-from-right transition once and then clears the flag.
     */
    private boolean transitionPending;
    /**
     * Target tab index worked out by the last accepted fling.
     */
    private int swipeTabIndex;
    /**
     * Minimum horizontal fling distance in pixels. It is set once in onCreate and is 0 until
     * computeSwipeThreshold runs.
     */
    private int swipeThreshold;
    private GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener());

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
            // A fling counts only if it moved more horizontally than vertically and covered at
            // least the threshold. The distance here is start minus end, so a rightward finger
            // movement gives a negative value.
            if (motionEvent != null && motionEvent2 != null && Math.abs(motionEvent.getX() - motionEvent2.getX()) > Math.abs(motionEvent.getY() - motionEvent2.getY()) && (motionEvent.getX() - motionEvent2.getX() <= ((float) (-PeerConsultChatWindowActivity.this.swipeThreshold)) || motionEvent.getX() - motionEvent2.getX() >= ((float) PeerConsultChatWindowActivity.this.swipeThreshold))) {
                if (motionEvent.getX() - motionEvent2.getX() <= ((float) (-PeerConsultChatWindowActivity.this.swipeThreshold))) {
                    // Example: on a screen 1080 pixels wide the threshold is 216. Dragging right
                    // from x 100 to x 400 gives -300, so the previous tab is chosen, and from tab
                    // 0 it wraps to tab 1.
                    PeerConsultChatWindowActivity.this.swipeTabIndex = PeerConsultChatWindowActivity.this.tabHost.getCurrentTab() - 1;
                    if (PeerConsultChatWindowActivity.this.swipeTabIndex < 0) {
                        PeerConsultChatWindowActivity.this.swipeTabIndex = 1;
                    }
                    PeerConsultChatWindowActivity.this.tabHost.setCurrentTab(PeerConsultChatWindowActivity.this.swipeTabIndex);
                } else if (motionEvent.getX() - motionEvent2.getX() >= ((float) PeerConsultChatWindowActivity.this.swipeThreshold)) {
                    // A leftward drag moves to the next tab and wraps from 1 back to 0. These wrap
                    // bounds assume exactly two tabs.
                    PeerConsultChatWindowActivity.this.swipeTabIndex = PeerConsultChatWindowActivity.this.tabHost.getCurrentTab() + 1;
                    if (PeerConsultChatWindowActivity.this.swipeTabIndex >= 2) {
                        PeerConsultChatWindowActivity.this.swipeTabIndex = 0;
                    }
                    PeerConsultChatWindowActivity.this.tabHost.setCurrentTab(PeerConsultChatWindowActivity.this.swipeTabIndex);
                }
                // Returning true marks the gesture as consumed, and dispatchTouchEvent acts on
                // that.
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_peer_consult_chat_window);
        this.hostActivity = this;
        initTitleBar();
        initTabs();
        computeSwipeThreshold();
        checkNetwork();
    }

    private void checkNetwork() {
        // Only shows a warning when no network is connected; the screen still loads.
        if (!NetworkUtils.isAnyNetworkConnected(this.hostActivity)) {
            ToastUtils.showBottomWithDuration(this.hostActivity, "网络连接异常，请检查网络", 1);
        }
    }

    // A horizontal fling of a fifth of the screen width switches tabs.
    public void computeSwipeThreshold() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.swipeThreshold = displayMetrics.widthPixels / 5;
    }

    private void initTitleBar() {
        findViewById(R.id.view_title_bar_left_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result is set before finishing, so the caller gets RESULT_OK with the
                // current intent.
                PeerConsultChatWindowActivity.this.returnResult();
                PeerConsultChatWindowActivity.this.finish();
            }
        });
        findViewById(R.id.view_title_bar_right_iv_btn_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PeerConsultChatWindowActivity.this.hostActivity, ChatInfoActivity.class);
                intent.putExtra("channelId", PeerConsultChatWindowActivity.this.getIntent().getStringExtra("channelId"));
                // Request code 99 is what onActivityResult checks before acting on this screen's
                // result.
                PeerConsultChatWindowActivity.this.startActivityForResult(intent, 99);
            }
        });
        this.pushIconView = (TextView) findViewById(R.id.view_title_bar_push_icon_fix);
        this.pushIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("chat_message_channel_id", PeerConsultChatWindowActivity.this.getIntent().getStringExtra("channelId"));
                AppHelper.restartAppDelayed(bundle);
            }
        });
    }

    private void initTabs() {
        this.tabHost = (CustomTabHost) getTabHost();
        // On each tab change the keyboard is hidden and the host's current intent is passed to the
        // newly visible child. onActivityResult relies on this to deliver a result after switching
        // to tab 0.
        this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String str) {
                CommonUtils.hideKeyboard(PeerConsultChatWindowActivity.this.tabHost);
                PeerConsultChatWindowActivity.this.forwardIntentToCurrent(PeerConsultChatWindowActivity.this.getIntent());
            }
        });
        Class[] clsArr = {ChatWindowActivity.class, PeerConsultDetailActivity.class};
        for (int i = 0; i < this.tabTags.length; i++) {
            View createTabIndicator = createTabIndicator(i);
            TabHost.TabSpec tabSpec = this.tabHost.newTabSpec(this.tabTags[i]);
            tabSpec.setIndicator(createTabIndicator);
            // A null launching intent is replaced by an empty one, so setClass and putExtra have a
            // target.
            Intent intent2 = getIntent();
            if (intent2 == null) {
                intent2 = new Intent();
            }
            intent2.setClass(this.hostActivity, clsArr[i]);
            intent2.putExtra("no_title_bar", true);
            tabSpec.setContent(intent2);
            this.tabHost.addTab(tabSpec);
        }
        // Doctors entering a room for the first time start on the detail tab, and everyone else
        // starts on the chat.
        if (shouldStartOnConsultDetail()) {
            this.tabHost.setCurrentTab(1);
        } else {
            this.tabHost.setCurrentTab(0);
        }
    }

    private boolean shouldStartOnConsultDetail() {
        boolean z = false;
        // Non-doctors always get false.
        if (AccountType.isDoctor()) {
            String stringExtra = getIntent().getStringExtra("channelId");
            if (TextUtils.isEmpty(stringExtra)) {
                return false;
            }
            ChatRoom chatRoom = BusinessLogic.getChatRoom(stringExtra);
            // A room created by the current user never opens on the detail tab. Neither does one
            // with no channel id or no cached room.
            if (chatRoom != null && SessionStore.getAccountId(this.hostActivity).equals(chatRoom.getCreator())) {
                return false;
            }
            // Otherwise the room's first-enter flag decides.
            z = chatRoom != null && chatRoom.isServiceChatRoomFirstEnter();
        }
        return z;
    }

    private View createTabIndicator(int i) {
        String stringExtra = getIntent().getStringExtra("channelId");
        View inflate = LayoutInflater.from(this).inflate(R.layout.activity_peer_consult_chat_window_tab_indicator, null);
        // Width wraps its content (-2) and height matches the parent (-1), and weight 1 makes both
        // indicators share the bar width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
        layoutParams.weight = 1.0f;
        if (i == 0) {
            inflate.setBackgroundResource(R.drawable.selector_top_first_tab_indicator);
            TextView textView = (TextView) inflate.findViewById(R.id.tv_tab_item);
            textView.setText("咨询讨论");
            // Follow-up rooms label the first tab as follow-up discussion and care-helper rooms as
            // nursing discussion. Other rooms keep the consultation discussion label.
            if (ChatRoomType.isDownTrace(stringExtra)) {
                textView.setText("随访讨论");
            } else if (ChatRoomType.isCareHelper(stringExtra)) {
                textView.setText("护理讨论");
            }
        }
        if (i == 1) {
            inflate.setBackgroundResource(R.drawable.selector_top_last_tab_indicator);
            // The negative margin shifts the second indicator 2 pixels onto the first.
            layoutParams.leftMargin = -2;
            TextView textView2 = (TextView) inflate.findViewById(R.id.tv_tab_item);
            textView2.setText("咨询详情");
            // For both follow-up and care-helper rooms, the second tab reads patient information
            // instead of consultation details.
            if (ChatRoomType.isDownTrace(stringExtra)) {
                textView2.setText("患者资料");
            } else if (ChatRoomType.isCareHelper(stringExtra)) {
                textView2.setText("患者资料");
            }
        }
        inflate.setLayoutParams(layoutParams);
        return inflate;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared after use, so the transition applies only to this pause.
        if (this.transitionPending) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            this.transitionPending = false;
        }
    }

    @Override
    protected void onStart() {
        Logger.logDebug("HomeActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug("HomeActivity", "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the intent makes later reads of channelId, and forwarding on tab change, use
        // the new one.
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

    private void returnResult() {
        // -1 is RESULT_OK. The current intent, which onNewIntent or onActivityResult may have
        // replaced, becomes the result data.
        setResult(-1, getIntent());
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Only an OK result from the chat info screen (request 99) is handled.
        if (i != 99 || i2 != -1) {
            return;
        }
        // An exit_group result is passed up to this activity's caller, and the host closes.
        if (intent.hasExtra("exit_group")) {
            setResult(i2, intent);
            finish();
        } else if (this.tabHost.getCurrentTab() == 0) {
            intent.putExtra("request_code", i);
            forwardIntentToCurrent(intent);
        } else {
            intent.putExtra("request_code", i);
            // From the detail tab, the result becomes the host's intent, and switching to tab 0
            // fires the change listener, which forwards it to the chat window.
            setIntent(intent);
            this.tabHost.setCurrentTab(0);
        }
    }

    private void forwardIntentToCurrent(Intent intent) {
        // A child that does not implement IntentSelectListener never receives the intent.
        Activity currentActivity = getCurrentActivity();
        if (currentActivity instanceof CustomTabHost.IntentSelectListener) {
            ((CustomTabHost.IntentSelectListener) currentActivity).onIntentSelected(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Gesture detection is skipped while the chat input bar is active, or when the event point
        // lies inside the detail's attachments, so those areas keep their own touch handling.
        Activity currentActivity = getCurrentActivity();
        if ((currentActivity instanceof ChatWindowActivity) && ((ChatWindowActivity) currentActivity).isInputBarActive()) {
            return super.dispatchTouchEvent(motionEvent);
        }
        if ((currentActivity instanceof PeerConsultDetailActivity) && ((PeerConsultDetailActivity) currentActivity).isPointInAttachments((int) motionEvent.getX(), (int) motionEvent.getY())) {
            return super.dispatchTouchEvent(motionEvent);
        }
        // A fling that switched tabs is turned into a cancel for the child views.
        if (this.gestureDetector.onTouchEvent(motionEvent)) {
            motionEvent.setAction(3);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK and action 0 is ACTION_DOWN. Every other key event takes the
        // normal path.
        if (keyEvent.getKeyCode() != 4 || keyEvent.getAction() != 0) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // The back key's down event sets the result and finishes here, and super is not called for
        // that event.
        returnResult();
        finish();
        return false;
    }
}
