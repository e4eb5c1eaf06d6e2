package com.oblerio.yixin.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.mission.MissionCenterActivity;
import com.oblerio.yixin.setting.SettingUserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * The signed-in user's personal centre: its rows lead on to their pages and its title bar to the
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13500000005", "赵六");
    }


    @Test
    public void rowsAndSettingsOpenTheirPages() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        LinearLayout rows = center.findViewById(R.id.ll_doc_center_function_container);
        // At least one function row must have been inflated into the container; an empty container
        // means the rows were never built.
        assertTrue(rows.getChildCount() > 0);

        center.missionCenterItem.performClick();
        assertEquals(MissionCenterActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        // The settings entry is the title bar's right-hand button, and it must be visible before
        // its click is trusted to do anything.
        View settings = center.findViewById(R.id.view_title_bar_right_text_btn_layout);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        assertEquals(SettingUserActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }
}
