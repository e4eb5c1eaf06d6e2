package com.oblerio.yixin.contact;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/**
 * Adding a friend: a search from the add-friend screen lists the accounts that the backend finds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13400000004", "孙七");
        backend.route("/im/authorize/account/getRecommendAccount", request -> JSON.parseObject(
                "{\"dataList\":[{\"accountId\":\"20001\",\"accountName\":\"周医生\",\"accountType\":1}]}"));
    }


    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
    }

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
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent open = shadowOf(add).getNextStartedActivity();
        assertEquals("周", open.getStringExtra("keyword"));

        SearchFriendListActivity results = Robolectric.buildActivity(SearchFriendListActivity.class, open).setup().get();
        ListView list = results.findViewById(R.id.activity_add_friend_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.equals("/im/authorize/account/getRecommendAccount")).findFirst().get();
        assertEquals("周", sent.data().getString("queryKeyword"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("周医生", ((TextView) row.findViewById(R.id.activity_notification_item_friend_name)).getText().toString());
        assertEquals(View.GONE, results.findViewById(R.id.iv_no_result).getVisibility());
    }

    @Test
    public void anEmptySearchOpensNothing() {
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        search(add, "");
        ShadowLooper.idleMainLooper();

        assertEquals("请输入搜索内容", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(shadowOf(add).getNextStartedActivity());
    }
}
