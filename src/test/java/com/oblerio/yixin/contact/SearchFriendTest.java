/*
 * Walks the add-friend flow screen by screen. Robolectric does not follow started intents, so each
 * step takes the intent the previous screen started and builds the next activity from it. The path
 * runs from keyword to results, where the recommend route is queried and listed, then a row click
 * to the detail screen. A second path builds the detail screen directly for a doctor and sends a
 * request with a note through the confirm dialog. setUp signs in and routes only the recommend
 * query; the doctor test adds the detail and send routes it needs.
 */
package com.oblerio.yixin.contact;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * Adding a friend: a search from the add-friend screen lists the accounts that the backend finds,
 * which open with their own account type, and a friend request is sent from the found doctor's info.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13400000004", "孙七");
        // One account of type 2 is returned; the click check later expects it to open with
        // AccountType.DOCTOR's ordinal.
        backend.route("/im/authorize/account/getRecommendAccount", request -> JSON.parseObject(
                "{\"dataList\":[{\"accountId\":\"20001\",\"accountName\":\"周医生\",\"accountType\":2}]}"));
    }

    /**
     * Submits through the editor action with IME_ACTION_SEARCH, the path a soft keyboard's search
     * key takes, unlike the Enter key event used in the first test.
     */
    private static void search(AddFriendActivity activity, String keyword) {
        EditText edit = activity.findViewById(R.id.activity_add_friend_search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsTheAccountsFound() {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText edit = add.findViewById(R.id.activity_add_friend_search_edit);
        edit.setText("周");
        // Only a key-down event is sent; the results screen is expected to start from that single
        // event.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent open = shadowOf(add).getNextStartedActivity();
        // The keyword reaches the results screen as the keyword extra.
        assertEquals("周", open.getStringExtra("keyword"));

        SearchFriendListActivity results = Robolectric.buildActivity(SearchFriendListActivity.class, open).setup().get();
        ListView list = results.findViewById(R.id.activity_add_friend_list_view);
        // Counts only data rows: header and footer views are subtracted, so an adapter holding
        // nothing but those wrappers does not end the wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        // Picks the first recommend request among everything the backend recorded, which also
        // includes the sign-in calls.
        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.equals("/im/authorize/account/getRecommendAccount")).findFirst().get();
        // The typed keyword is sent as queryKeyword.
        assertEquals("周", sent.data().getString("queryKeyword"));
        // Position is offset by the header count to reach the first data row; the same offset is
        // used for the click below.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周医生", ((TextView) row.findViewById(R.id.activity_notification_item_friend_name)).getText().toString());
        // A non-empty result must hide the no-result image.
        assertEquals(View.GONE, results.findViewById(R.id.iv_no_result).getVisibility());

        // the found account opens with its own type (a doctor), not the searcher's
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(results).getNextStartedActivity();
        assertEquals(FriendInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20001", detail.getStringExtra("accountId"));
        assertEquals(AccountType.DOCTOR.ordinal(), detail.getIntExtra("accountType", -1));
    }

    @Test
    public void aDoctorFoundAsksToBeAFriend() {
        // Marks the signed-in account as a doctor in the local store and refreshes the
        // application's account flags before the detail screen is built; the add button text is
        // checked under this setup.
        UserInfo self = new UserInfo();
        self.setAccountId(SessionStore.getAccountId(RuntimeEnvironment.getApplication()));
        self.setAccountType(AccountType.DOCTOR.ordinal());
        BusinessLogic.saveUserInfo(self);
        ((YixinApplication) RuntimeEnvironment.getApplication()).initAccountFlags();
        // Detail reply for the found account, and a send reply carrying one request id.
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> JSON.parseObject(
                "{\"basicInfo\":{\"accountId\":\"20001\",\"accountType\":2,\"accountImage\":\"/files/zhou.png\"},\"name\":\"周医生\"}"));
        backend.route("/im/authorize/request/send", request -> JSON.parseObject("{\"dataList\":[{\"requestId\":\"q1\"}]}"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FriendInfoDetailActivity.class)
                .putExtra("accountId", "20001").putExtra("accountType", AccountType.DOCTOR.ordinal());
        FriendInfoDetailActivity info = Robolectric.buildActivity(FriendInfoDetailActivity.class, open).setup().get();
        TextView add = info.findViewById(R.id.view_friend_info_detail_btn1);
        assertEquals("添加好友", add.getText().toString());

        add.performClick();
        // The latest dialog is the note prompt that the add button opened.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_alert_edit)).setText("我是孙医生");
        dialog.findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Two separate waits: the send request must reach the backend, and the result toast must
        // be shown, which can happen on a later main-looper turn.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.equals("/im/authorize/request/send")));
        waitFor(() -> ShadowToast.getLatestToast() != null);

        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.equals("/im/authorize/request/send")).findFirst().get();
        // The target goes as a one-element list, and the note as typed into the dialog.
        assertEquals("20001", sent.data().getJSONArray("targetAccountIdList").getString(0));
        assertEquals("我是孙医生", sent.data().getString("note"));
        assertEquals("已成功发送添加好友请求", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void theKeyboardsSearchKeyOpensTheResults() {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        search(add, "周");
        Intent open = shadowOf(add).getNextStartedActivity();
        // A missing intent turns into a null comparison, so the assertion fails with a message
        // rather than a NullPointerException.
        assertEquals("周", open == null ? null : open.getStringExtra("keyword"));
    }

    @Test
    public void anEmptySearchOpensNothing() {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        search(add, "");
        // Runs pending main-looper work so a toast that was posted is shown before the check.
        ShadowLooper.idleMainLooper();

        assertEquals("请输入搜索内容", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // No results screen may start for an empty keyword.
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
