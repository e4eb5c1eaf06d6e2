/*
 * Signs an account in and has the backend return one shortcut group of three entries, two of them
 * with ext01 "1" and a mainOrder. The shortcuts are synced into the app before the sort screen is
 * built, and the screen is polled until its container holds one group view. The title bar button
 * is clicked twice to enter and leave edit mode. The home shortcuts read back through
 * BusinessLogic must follow mainOrder 0 then 1, and pressing back must finish the screen with
 * RESULT_OK.
 */
package com.oblerio.yixin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.network.AbsAsyncTaskTest;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.LandingPageShortCut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.StandInBackend;

/**
 * Sorting the landing shortcuts: the screen shows the home group and the groups below, and saving
 * in edit mode writes the order back and returns to the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class SortLandingShortCutTest {

    @Test
    public void editingAndSavingKeepsTheHomeOrder() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000051", "赵六");
        backend.route("/im/authorize/account/queryLandingpageShortcutGroup", request ->
                JSON.parseObject("{\"groups\":[{\"groupId\":1,\"groupName\":\"常用\",\"shortcutList\":["
                        + "{\"id\":21,\"name\":\"患者\",\"url\":\"a\",\"ext01\":\"1\",\"mainOrder\":0},"
                        + "{\"id\":22,\"name\":\"随访\",\"url\":\"b\",\"ext01\":\"1\",\"mainOrder\":1},"
                        + "{\"id\":23,\"name\":\"会诊\",\"url\":\"c\",\"ext01\":\"0\"}]}]}"));
        // The sync is awaited before the screen is built. await returns once the keeping callback
        // has stored either the result or a failure message, so a failed sync also ends the wait
        // instead of hanging.
        AtomicReference<Object> synced = new AtomicReference<>();
        BusinessLogic.syncLandingPageShortcuts(AbsAsyncTaskTest.keeping(synced));
        AbsAsyncTaskTest.await(synced);

        SortLandingShortCutActivity screen = Robolectric.buildActivity(SortLandingShortCutActivity.class).setup().get();
        LinearLayout groups = screen.findViewById(R.id.activity_sort_landing_shortcut_container);
        // Same polling as the other list screens: at most 100 rounds of 30 ms of sleep plus 30 ms
        // of looper time, stopping as soon as the first group view is added.
        for (int i = 0; i < 100 && groups.getChildCount() == 0; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        assertEquals(1, groups.getChildCount());

        // The first click switches to edit mode and the button text becomes "完成". The second click
        // saves and the text returns to "编辑".
        screen.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        TextView edit = screen.findViewById(R.id.view_title_bar_right_text_btn);
        assertEquals("完成", edit.getText().toString());
        screen.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        assertEquals("编辑", edit.getText().toString());

        // The expected order is mainOrder 0 then 1. The third shortcut has ext01 "0" and no
        // mainOrder, so it is not among the asserted positions.
        List<LandingPageShortCut> home = BusinessLogic.getTopLandingPageShortCuts(false);
        assertEquals("患者", home.get(0).getName());
        assertEquals("随访", home.get(1).getName());

        // Back after saving must finish the screen with RESULT_OK, so the page that opened it can
        // learn that the order changed.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
