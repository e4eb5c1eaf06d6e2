/*
 * Hosts five tab pages, each an activity embedded by the tab host, and routes incoming work to
 * them. onCreate builds one indicator per tab from the parallel TAB_ arrays. It restores the last
 * selected tab from SessionManager and saves each later change back. It then registers a local
 * broadcast receiver that can finish the screen, switch tabs or update the chat badge. The
 * launching intent and any later one from onNewIntent both pass through dispatchIntent, which
 * selects a tab and hands the intent to that tab's activity when that activity implements the
 * selection listener.
 */
package com.oblerio.yixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.chat.ChatActivity;
import com.oblerio.yixin.common.baseactivity.TabActivityBase;
import com.oblerio.yixin.common.component.CustomTabHost;
import com.oblerio.yixin.common.mainpage.MainPageActivity;
import com.oblerio.yixin.core.date.SessionManager;
import com.oblerio.yixin.discover.DiscoverActivity;
import com.oblerio.yixin.latest.LatestActivity;
import com.oblerio.yixin.me.UserCenterActivity;

/**
 * 首页：底部五个标签（首页、消息、发现、资讯、我的）。
 * 打开它的 Intent 中的附加数据交给处理它的标签页：首页处理会诊、随访、签约、通知、快捷入口，
 * 其余的会话类数据由消息页处理。
 */
public class HomeActivity extends TabActivityBase implements CustomTabHost.IndicatorClickListener {

    /**
     * Tab indices are positions in TAB_TAGS, TAB_TITLES, TAB_ICONS and TAB_CLASSES, which onCreate
     * indexes together. The arrays must keep the same length and order.
     */
    public static final int TAB_MAIN_PAGE = 0;
    public static final int TAB_CHAT = 1;
    public static final int TAB_DISCOVER = 2;
    public static final int TAB_LATEST = 3;
    public static final int TAB_ME = 4;

    /**
     * Tags also name the embedded activities, so deliver and onIndicatorClick find a page with
     * getLocalActivityManager().getActivity(TAB_TAGS[index]).
     */
    private static final String[] TAB_TAGS = {"main_page", "chat", "discover", "latest", "me"};
    private static final int[] TAB_TITLES = {R.string.home_tab_main_page, R.string.home_tab_chat,
            R.string.home_tab_discover, R.string.home_tab_latest, R.string.home_tab_me};
    private static final int[] TAB_ICONS = {R.drawable.ic_home_tab_main_page, R.drawable.ic_home_tab_chat,
            R.drawable.ic_home_tab_discover, R.drawable.ic_home_tab_latest, R.drawable.ic_home_tab_me};
    private static final Class<?>[] TAB_CLASSES = {MainPageActivity.class, ChatActivity.class,
            DiscoverActivity.class, LatestActivity.class, UserCenterActivity.class};

    /** 由首页处理的附加数据 */
    private static final String[] MAIN_PAGE_EXTRAS = {"chat_message_channel_id", "unhandled_down_trace_channel_id",
            "view_ecg_medical_profile", "signed_service_status", "system_notification", "online_business_type"};
    /** 由消息页处理的附加数据 */
    private static final String[] CHAT_EXTRAS = {"chat_message_channel_id", "send_p2p_message_from_friend_account",
            "send_group_chat_message_from_friend_account", "clear_unread_count_tab_id"};

    private CustomTabHost tabHost;
    /**
     * One badge view per tab, filled in onCreate. Only the chat entry is ever changed, by
     * showUnreadCount.
     */
    private final TextView[] badges = new TextView[TAB_TAGS.length];

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this app process reach
     * it. A change_tab_index broadcast without tabIndex selects the main page. An unread-count
     * broadcast without a count hides the badge.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.oblerio.yixin.finish_homeactivity".equals(action)) {
                finish();
            } else if ("com.oblerio.yixin.change_tab_index".equals(action)) {
                tabHost.setCurrentTab(intent.getIntExtra("tabIndex", TAB_MAIN_PAGE));
            } else if (SessionManager.ACTION_UNREAD_COUNT_CHANGED.equals(action)) {
                showUnreadCount(intent.getIntExtra(SessionManager.EXTRA_UNREAD_COUNT, 0));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The cast requires activity_home to declare a CustomTabHost as its tab host.
        tabHost = (CustomTabHost) getTabHost();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < TAB_TAGS.length; i++) {
            // Inflated against the tab widget but not attached, so the widget supplies the layout
            // params while addTab does the attaching.
            View indicator = inflater.inflate(R.layout.view_home_tab_indicator, tabHost.getTabWidget(), false);
            ((ImageView) indicator.findViewById(R.id.home_tab_icon)).setImageResource(TAB_ICONS[i]);
            ((TextView) indicator.findViewById(R.id.home_tab_text)).setText(TAB_TITLES[i]);
            badges[i] = (TextView) indicator.findViewById(R.id.home_tab_badge);
            // Each tab's content is an Intent, so the tab host itself starts the page activity
            // under the tag TAB_TAGS[i].
            tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator)
                    .setContent(new Intent(this, TAB_CLASSES[i])));
        }
        // Set before the saved index is restored, so restoring also writes the index back. Every
        // later switch is persisted too, including switches made by broadcasts and by deliver.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                SessionManager.saveHomeTabIndex(HomeActivity.this, tabHost.getCurrentTab());
            }
        });
        tabHost.setCurrentTab(SessionManager.getHomeTabIndex(this));
        tabHost.setOnIndicatorClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.oblerio.yixin.finish_homeactivity");
        filter.addAction("com.oblerio.yixin.change_tab_index");
        filter.addAction(SessionManager.ACTION_UNREAD_COUNT_CHANGED);
        // Registered only after tabHost and badges are ready, because onReceive dereferences both.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Runs last, once all tabs exist, so deliver can find the page activity.
        dispatchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest intent before it is dispatched.
        setIntent(intent);
        dispatchIntent(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 先交给首页，首页没有处理（仍留在 Intent 中）的会话类数据再交给消息页；来电（rtavmessage）打开通话界面
     */
    private void dispatchIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The two key sets share chat_message_channel_id. An intent carrying it goes to the main
        // page first and then to the chat page, which ends up selected.
        if (hasAny(intent, MAIN_PAGE_EXTRAS)) {
            deliver(TAB_MAIN_PAGE, intent);
        }
        if (hasAny(intent, CHAT_EXTRAS)) {
            deliver(TAB_CHAT, intent);
        }
        // Separate from the tab routing: an intent with rtavmessage also opens the call screen,
        // passing all of its extras.
        if (intent.hasExtra("rtavmessage")) {
            ActivityUtils.startRTAVActivity(this, intent.getExtras(), true);
        }
    }

    /**
     * Returns on the first key that is present. An empty key array gives false.
     */
    private static boolean hasAny(Intent intent, String[] keys) {
        for (String key : keys) {
            if (intent.hasExtra(key)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(int tab, Intent intent) {
        // The tab is selected first so the tab host has started its activity before the lookup. A
        // page that does not implement IntentSelectListener ignores the intent.
        tabHost.setCurrentTab(tab);
        Activity page = getLocalActivityManager().getActivity(TAB_TAGS[tab]);
        if (page instanceof CustomTabHost.IntentSelectListener) {
            ((CustomTabHost.IntentSelectListener) page).onIntentSelected(intent);
        }
    }

    /**
     * 点击标签时通知该标签页（如消息页双击定位到下一条未读）
     */
    @Override
    public void onIndicatorClick(int index) {
        // A page that does not implement IndicatorClickListener ignores the click.
        Activity page = getLocalActivityManager().getActivity(TAB_TAGS[index]);
        if (page instanceof CustomTabHost.IndicatorClickListener) {
            ((CustomTabHost.IndicatorClickListener) page).onIndicatorClick(index);
        }
    }

    /**
     * Zero or a negative count hides the badge. For example, 7 shows "7" and 150 shows "99+".
     */
    private void showUnreadCount(int count) {
        TextView badge = badges[TAB_CHAT];
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
