package com.oblerio.yixin.live;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Creating a conference live needs a start time from the time picker, a title and a visible range,
 * asked for in that order before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateConferenceLiveActivityTest {

    /** ToastUtils shows its text in a custom toast view. */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void save(CreateConferenceLiveActivity activity) {
        activity.findViewById(R.id.tv_save_live).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void saveAsksForTimeThenTitleThenRange() {
        // as ActivityUtils.startCreateConferenceLiveActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateConferenceLiveActivity.class);
        intent.putExtra("lib_module_dir", "");
        CreateConferenceLiveActivity activity = Robolectric.buildActivity(CreateConferenceLiveActivity.class, intent)
                .setup().get();

        save(activity);
        assertEquals("请选择开播时间", toast());

        activity.findViewById(R.id.ll_select_create_time).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.view_select_health_log_ok)).performClick();
        ShadowLooper.idleMainLooper();
        save(activity);
        assertEquals("请输入线上会议直播标题", toast());

        ((EditText) activity.findViewById(R.id.et_live_title)).setText("心衰病例讨论会");
        save(activity);
        assertEquals("请选择可见范围", toast());
    }
}
