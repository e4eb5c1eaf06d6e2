/*
 * Tests the contact screens against the shared StandInBackend with a signed-in account. setUp
 * routes the friend-list sync to return one doctor, and routes the three health-record
 * authorization calls to read and write the authorized map. The map thus holds the state the
 * server would keep, and tests can wait on it. Each test builds activities with Robolectric, waits
 * with TestWaits.waitFor until asynchronous loads show up, and follows the intents the screens
 * start.
 */
package com.oblerio.yixin.contact;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.room.model.GroupChatRoom;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.StandInBackend;

/**
 * The contacts: the friend list from the server, a friend's info and its settings (whether the
 * friend may see my health records), and the group chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private StandInBackend backend;
    private Application app;
    /** Whom the signed-in account lets see its health records. */
    private final Map<String, Boolean> authorized = new ConcurrentHashMap<String, Boolean>();

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13400000014", "冯十一");
        backend.route("/im/authorize/sync/systemTagMemb", request -> JSON.parseObject(
                "{\"dataList\":[{\"accountId\":\"20002\",\"accountName\":\"李医生\",\"accountType\":2}]}"));
        // An account missing from the map counts as not authorized, so the check answers flag "0"
        // until the accept route stores true.
        backend.route("/im/authorize/health/checkResAuthorizeForTarget", request -> flag(
                authorized.getOrDefault(request.data().getString("targetAccountId"), false)));
        // Accept stores true and remove stores false for the target account. Both answer with an
        // empty data object.
        backend.route("/im/authorize/health/accpetResAuthorizeApply", request -> {
            authorized.put(request.data().getString("targetAccountId"), true);
            return new JSONObject();
        });
        backend.route("/im/authorize/health/removeResAuthorizeForTarget", request -> {
            authorized.put(request.data().getString("targetAccountId"), false);
            return new JSONObject();
        });
    }

    /**
     * The flag is sent as the string "1" or "0", not as a boolean.
     */
    private static JSONObject flag(boolean on) {
        JSONObject result = new JSONObject();
        result.put("flag", on ? "1" : "0");
        return result;
    }

    @Test
    public void theListShowsTheFriendsFromTheServerAndOpensTheirInfo() {
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.common_contact_list_view);
        // The adapter has header rows before the friends. The wait ends once at least one row
        // beyond them exists, so the first friend sits at index getHeaderViewsCount().
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("李医生", ((TextView) row.findViewById(R.id.activity_contact_item_friend_name)).getText().toString());
        assertEquals("李医生", BusinessLogic.getFriendInfo("20002").getAccountName());

        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        // The detail screen is started for a result, so its intent is read from
        // getNextStartedActivityForResult. The sync reply gave accountType 2, and the intent must
        // carry the ordinal of AccountType.DOCTOR.
        Intent info = shadowOf(contacts).getNextStartedActivityForResult().intent;
        assertEquals(FriendInfoDetailActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("20002", info.getStringExtra("accountId"));
        assertEquals(AccountType.DOCTOR.ordinal(), info.getIntExtra("accountType", -1));

        // the friend's info shows the doctor from the server's account detail
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> JSON.parseObject(
                "{\"basicInfo\":{\"accountId\":\"20002\",\"accountName\":\"李医生\",\"accountType\":2,\"accountImage\":\"/files/li.png\"},"
                        + "\"name\":\"李医生\",\"hospitalNameForDoc\":\"鼓楼医院\"}"));
        // The detail route is set before the screen is built from the same intent, because the
        // screen asks for account 20002's detail while it loads.
        FriendInfoDetailActivity detail = Robolectric.buildActivity(FriendInfoDetailActivity.class, info).setup().get();
        TextView name = detail.findViewById(R.id.friend_info_detail_banner_view_tv_name);
        waitFor(() -> "李医生".equals(name.getText().toString()));
        assertEquals("李医生", name.getText().toString());
    }

    @Test
    public void theFriendsSettingsGrantAndWithdrawAccessToMyHealthRecords() {
        Intent intent = new Intent(app, FriendInfoDetailSettingActivity.class).putExtra("accountId", "20002");
        FriendInfoDetailSettingActivity settings = Robolectric.buildActivity(FriendInfoDetailSettingActivity.class, intent).setup().get();
        ToggleButton toggle = settings.findViewById(R.id.toggle_button_health_record_authorize_switch);
        // The wait ends once the backend has recorded the authorization check the screen sends
        // while loading. No grant exists yet, so the toggle must be off.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("/checkResAuthorizeForTarget")));
        assertFalse(toggle.isChecked());

        // Clicking the unchecked toggle sends the accept call. The test waits on the map entry
        // that this call sets, not on the view.
        toggle.performClick();
        waitFor(() -> authorized.getOrDefault("20002", false));
        assertTrue(authorized.get("20002"));

        // a new visit shows the grant, and turning it off withdraws it
        settings = Robolectric.buildActivity(FriendInfoDetailSettingActivity.class, intent).setup().get();
        ToggleButton again = settings.findViewById(R.id.toggle_button_health_record_authorize_switch);
        waitFor(again::isChecked);
        again.performClick();
        waitFor(() -> !authorized.get("20002"));
        assertFalse(authorized.get("20002"));
    }

    @Test
    public void leavingAGroupShowsEachRemainingGroupOnce() {
        // Two group rooms are saved locally first, and the group screen's title must count them as
        // "2个群聊".
        for (String id : new String[]{"g/7001", "g/7002"}) {
            BusinessLogic.saveChatRoom(ChatMessageUtils.createChatRoom(app, id, GroupChatRoom.class));
        }
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class).setup().get();
        ListView rooms = groups.findViewById(R.id.activity_group_chat_list_view);
        TextView count = groups.findViewById(R.id.activity_group_chat_list_title);
        waitFor(() -> "2个群聊".equals(count.getText().toString()));
        // Clicking the first row below the headers, even with a null view, starts that room's chat
        // for a result.
        rooms.performItemClick(null, rooms.getHeaderViewsCount(), 0);
        Intent chat = shadowOf(groups).getNextStartedActivityForResult().intent;

        // the chat window reports that the user left this group
        String left = chat.getStringExtra("channelId");
        // The room is removed from storage before the result arrives. The result carries
        // exit_group and the room's channel id. The screen must then show "1个群聊" and exactly one
        // row after its headers, so the remaining group is listed once and the left one not at
        // all.
        BusinessLogic.removeChatRoom(left);
        shadowOf(groups).receiveResult(chat, android.app.Activity.RESULT_OK,
                new Intent().putExtra("exit_group", true).putExtra("channelId", left));
        waitFor(() -> "1个群聊".equals(count.getText().toString()));
        assertEquals(rooms.getHeaderViewsCount() + 1, rooms.getAdapter().getCount());
    }

    @Test
    public void theContactsHeaderOpensTheGroupChatsWhichOpenTheirChat() {
        // createChatRoom builds a GroupChatRoom for channel g/7001, and the name set here is what
        // the group row must show.
        ChatRoom room = ChatMessageUtils.createChatRoom(app, "g/7001", GroupChatRoom.class);
        room.setName("心内科讨论组");
        BusinessLogic.saveChatRoom(room);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contacts.findViewById(R.id.common_contact_list_view);
        // Position 0 of the contacts adapter is the header row. Its group-chat layout opens
        // GroupChatActivity with a plain start, not one for a result.
        View header = list.getAdapter().getView(0, null, list);
        header.findViewById(R.id.activity_contact_header_group_chat_layout).performClick();
        Intent open = shadowOf(contacts).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());

        // The group screen is built from the intent the header started, then waited on until a
        // room row exists beyond its headers.
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        ListView rooms = groups.findViewById(R.id.activity_group_chat_list_view);
        waitFor(() -> rooms.getAdapter().getCount() > rooms.getHeaderViewsCount());
        View row = rooms.getAdapter().getView(rooms.getHeaderViewsCount(), null, rooms);
        assertEquals("心内科讨论组", ((TextView) row.findViewById(R.id.chat_list_item_room_name)).getText().toString());
        assertEquals("1个群聊", ((TextView) groups.findViewById(R.id.activity_group_chat_list_title)).getText().toString());

        rooms.performItemClick(row, rooms.getHeaderViewsCount(), 0);
        // The room row starts ChatWindowActivity for a result, with the room's channel id passed
        // as channelId.
        Intent chat = shadowOf(groups).getNextStartedActivityForResult().intent;
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g/7001", chat.getStringExtra("channelId"));
    }
}
