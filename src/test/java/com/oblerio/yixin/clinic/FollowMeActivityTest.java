package com.oblerio.yixin.clinic;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * A row of the followers list that is drawn again for an account already followed back offers no
 * follow.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowMeActivityTest {

    private static JSONObject follower(String id, String reverseFollowFlag) {
        JSONObject account = new JSONObject();
        account.put("accountId", id);
        account.put("accountName", "医生" + id);
        account.put("accountType", 2);
        account.put("roleType", 1);
        account.put("reverseFollowFlag", reverseFollowFlag);
        return account;
    }

    @Test
    public void aRowReusedForAFollowedBackAccountFollowsNobody() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "张医生");
        backend.route("/im/authorize/follow/queryFollowMeCount", request -> JSONObject.parseObject("{\"count\":\"2\"}"));
        backend.route("/im/authorize/follow/queryFollowMeForList", request -> {
            JSONObject result = new JSONObject();
            result.put("1", new JSONArray(java.util.Arrays.asList(follower("20002", "0"), follower("20003", "1"))));
            return result;
        });
        DocFollowActivity tabs = Robolectric.buildActivity(DocFollowActivity.class).setup().get();
        tabs.getTabHost().setCurrentTab(1);
        ListView list = tabs.getCurrentActivity().findViewById(R.id.list_follow_me);
        ListAdapter rows = list.getAdapter();
        waitFor(() -> rows.getCount() == 2);

        View row = rows.getView(1, rows.getView(0, null, list), list);
        Dialog shown = ShadowDialog.getLatestDialog();
        row.findViewById(R.id.iv_relationship).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
