/*
 * Covers settings rows reached from a signed-in account's settings screen. setUp opens that screen
 * once per test. The open helper clicks a row, checks which screen the started intent targets, and
 * returns that intent for building the screen. Each test then drives the screen it opened: saving
 * a font size, reading notification and version texts, listing the personal information the server
 * has recorded, and checking the role-switch code button.
 */
package com.oblerio.yixin.setting;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.utils.AppInfo;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.CollectionDataModel;
import com.oblerio.yixin.setting.informationgather.IndividualInfoGatherActivity;
import com.oblerio.yixin.setting.informationgather.UserInfoGatherActivity;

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
 * The settings rows that every account has: the font size of the theme, the notification and
 * permission states, the about page and the list of personal information collected.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSettingsTest {

    private StandInBackend backend;
    private SettingUserActivity settings;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13700000013", "褚十二");
        // Built before each test, so every row click starts from a freshly resumed settings
        // screen.
        settings = Robolectric.buildActivity(SettingUserActivity.class).setup().get();
    }

    private Intent open(int row, Class<?> screen) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // Fails early if a row starts the wrong screen, rather than building from a wrong intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theFontSizeChosenInTheThemeIsSavedOnceConfirmed() {
        Intent intent = open(R.id.setting_theme, ThemeSettingActivity.class);
        ThemeSettingActivity theme = Robolectric.buildActivity(ThemeSettingActivity.class, intent).setup().get();
        ((SeekBar) theme.findViewById(R.id.theme_setting_seekbar)).setProgress(50);
        theme.findViewById(R.id.view_themesetting_activity_setfont).performClick();
        // The size is only saved once the confirmation's positive button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        // Runs the posted toast, so it can be read.
        ShadowLooper.idleMainLooper();

        assertEquals("large", FontSizeHelper.getFontSize());
        assertEquals("设置成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
    }

    @Test
    public void notificationsShowThePushPermissionsAndTheAboutPageTheVersion() {
        // Granted before the screen opens, so the notification row reads as enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NotifySettingActivity notify = Robolectric.buildActivity(NotifySettingActivity.class,
                open(R.id.notify_setting, NotifySettingActivity.class)).setup().get();
        assertEquals("已开启", text(notify, R.id.yuge_notify_item_right_text));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open(R.id.about_yuge_item, AboutActivity.class)).setup().get();
        // The version text begins with "Version", the app's version name and an underscore; what
        // follows is not checked.
        assertTrue(text(about, R.id.tv_version).startsWith("Version" + AppInfo.versionName + "_"));
    }

    @Test
    public void theInformationCollectedShowsWhatTheServerRecorded() {
        backend.route("/im/authorize/privacyCollectHis/queryMultiHis", request -> {
            JSONObject result = new JSONObject();
            // Answers every requested privacy type with an empty history, so none is missing from
            // the result.
            for (Object type : request.data().getJSONArray("privacyTypes")) {
                result.put(String.valueOf(type), new com.alibaba.fastjson.JSONArray());
            }
            // Then replaces the NAME entry with one record, the only one the grid should show with
            // content.
            result.put(String.valueOf(AppPrivacyType.NAME.getId()), JSON.parseArray("[{\"content\":\"褚十二\"}]"));
            return result;
        });
        IndividualInfoGatherActivity list = Robolectric.buildActivity(IndividualInfoGatherActivity.class,
                open(R.id.user_info_collection, IndividualInfoGatherActivity.class)).setup().get();
        list.findViewById(R.id.setting_item_user_info).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AppPrivacyType.AppPrivacyGroup.USER_BASIC_INFO, intent.getSerializableExtra("groupType"));

        UserInfoGatherActivity gathered = Robolectric.buildActivity(UserInfoGatherActivity.class, intent).setup().get();
        android.widget.GridView grid = gathered.findViewById(R.id.grid_view_info_gather);
        // The grid fills after queryMultiHis answers, so the test polls until the item appears.
        waitFor(() -> find(grid, "褚十二 ") != null);

        // The description to match is the recorded content followed by one space.
        CollectionDataModel name = find(grid, "褚十二 ");
        assertEquals(AppPrivacyType.NAME.getId(), name.getPrivacyType());
        StandInBackend.Request sent = backend.received().stream()
                .filter(r -> r.path.endsWith("/queryMultiHis")).findFirst().get();
        // The query's latestDates value is checked as sent, along with the NAME type in
        // privacyTypes.
        assertEquals("7", sent.data().getString("latestDates"));
        assertTrue(sent.data().getJSONArray("privacyTypes").contains(AppPrivacyType.NAME.getId()));
    }

    @Test
    public void theCodeButtonWaitsWhileTheSwitchCodeIsOnItsWay() {
        settings.findViewById(R.id.ll_switch_role_view).performClick();
        TextView send = ShadowDialog.getLatestDialog().findViewById(R.id.tv_send_verify_code);
        // Right after the dialog opens, the send button is disabled, so the code cannot be asked
        // for twice.
        assertFalse(send.isEnabled());
    }

    /**
     * Scans the adapter in order and returns the first item whose description matches exactly. It
     * returns null when nothing matches, which lets waitFor keep polling.
     */
    private static CollectionDataModel find(android.widget.GridView grid, String desc) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            CollectionDataModel item = (CollectionDataModel) grid.getAdapter().getItem(i);
            if (desc.equals(item.getDesc())) {
                return item;
            }
        }
        return null;
    }
}
