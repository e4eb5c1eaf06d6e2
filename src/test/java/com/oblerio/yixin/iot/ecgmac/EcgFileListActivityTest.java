/*
 * Tests the ECG recording list as the patient form opens it. Each test writes empty recording
 * files into its own folder under EcgHelper.xmlDir and saves a summary per file through
 * BusinessLogic, then starts the list from a plain Activity via ActivityUtils. The tests check the
 * row text drawn from the file name and the summary, search by name, opening the viewer, deleting
 * with confirmation, and restoring the list after a search. EcgHelper's prefs and xmlDir are
 * static, so each test sets them before the list opens.
 */
package com.oblerio.yixin.iot.ecgmac;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.EcgDataAIResult;
import com.oblerio.yixin.core.model.EcgFile;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.iot.ecgmac.ui.EcgFileListActivity;
import com.oblerio.yixin.iot.ecgmac.ui.EcgHelper;
import com.oblerio.yixin.iot.ecgmac.ui.EcgViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The ECG recordings of the account as the patient form opens them: each file is listed with the
 * patient and heart rate of its stored summary, the search narrows by name, a row opens the
 * viewer, and a selected recording is deleted with its summary.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgFileListActivityTest {

    @Test
    public void recordingsAreListedSearchedOpenedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
        // Folder "1" is used only here; the other tests use "2" and "3", so their files never
        // appear in this list.
        EcgHelper.xmlDir = app.getFilesDir() + "/ecg/XML/1/";
        new File(EcgHelper.xmlDir).mkdirs();
        // a recording as the recorder screens name it: id card, time, patient
        File recording = new File(EcgHelper.xmlDir, "110101199003071233_20261214083000_张三.xml");
        // An empty file is enough; the row's values come from the file name and the summary.
        new FileOutputStream(recording).close();
        // the summary an earlier scan stored for it
        SimpleECGData summary = new SimpleECGData();
        summary.setLocalPath(recording.getAbsolutePath());
        summary.setHeartRate(75);
        summary.setEcgDataAIResult(new EcgDataAIResult());
        // The summary is linked to the file by its local path, so the row shows a heart rate of
        // 75.
        BusinessLogic.saveSimpleEcgData(summary);

        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startEcgFileListActivity(form, false);
        EcgFileListActivity activity = Robolectric.buildActivity(EcgFileListActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.activity_ecg_file_list_view);
        // The adapter may still be null right after setup, so the wait checks it before counting.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The patient name is the part of the file name after the last underscore.
        assertEquals("患者姓名：张三", ((TextView) row.findViewById(R.id.activity_ecg_file_item_name)).getText().toString());
        assertEquals("75", ((TextView) row.findViewById(R.id.activity_ecg_file_item_rate)).getText().toString());

        EditText search = (EditText) activity.findViewById(R.id.activity_ecg_file_list_search_edit);
        // With no match, the empty view is shown and the list is hidden; a matching search shows
        // the list again.
        search.setText("李");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecg_search_result_empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        search.setText("张");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        row = list.getAdapter().getView(0, null, list);
        // Clicking a row starts the viewer with an EcgFile whose path is the recording's.
        row.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(EcgViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(recording.getAbsolutePath(), ((EcgFile) viewer.getSerializableExtra("ecgFile")).getLocalPath());

        // A long click followed by a click selects the row, and the title bar's right button
        // deletes it. The confirm button is pressed only if a dialog is showing.
        row.performLongClick();
        list.getAdapter().getView(0, null, list).performClick();
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        }
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(recording.exists());
        // Deleting removes both the file and its stored summary.
        assertEquals(0, BusinessLogic.getAllSimpleEcgData().size());
    }

    @Test
    public void deletedRecordingStaysGoneWhenSearchIsCleared() throws Exception {
        EcgFileListActivity activity = openListOf("2", "110101199003071233_20261214083000_张三.xml",
                "110101199003071234_20261214090000_李四.xml");
        File deleted = new File(EcgHelper.xmlDir, "110101199003071234_20261214090000_李四.xml");
        ListView list = (ListView) activity.findViewById(R.id.activity_ecg_file_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row order is not fixed, so the row to delete is found by its path.
        int row = deleted.getAbsolutePath().equals(((EcgFile) list.getAdapter().getItem(0)).getLocalPath()) ? 0 : 1;
        list.getAdapter().getView(row, null, list).performLongClick();
        list.getAdapter().getView(row, null, list).performClick();
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);

        // clearing the search restores the whole list, which no longer holds the deleted one
        EditText search = (EditText) activity.findViewById(R.id.activity_ecg_file_list_search_edit);
        // Setting a search and then clearing it rebuilds the full list, which must not bring the
        // deleted recording back.
        search.setText("张");
        search.setText("");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("患者姓名：张三", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.activity_ecg_file_item_name)).getText().toString());
    }

    @Test
    public void speedOfARecordingNotDrawnYetCanBeChosen() throws Exception {
        EcgFileListActivity activity = openListOf("3", "110101199003071233_20261214083000_张三.xml");
        ListView list = (ListView) activity.findViewById(R.id.activity_ecg_file_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        EcgViewerActivity viewer = Robolectric.buildActivity(EcgViewerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        // the recording has no strips drawn; the user picks the 20 mm/mV box all the same
        CheckBox box = (CheckBox) viewer.findViewById(R.id.activity_ecg_viewer_checkbox3);
        // The click must take effect even though no strips are drawn, and box 2 must end up
        // unchecked.
        box.performClick();
        assertTrue(box.isChecked());
        assertFalse(((CheckBox) viewer.findViewById(R.id.activity_ecg_viewer_checkbox2)).isChecked());
    }

    /** Saves an empty recording and its summary for each name, in a folder of its own, and opens the list. */
    private static EcgFileListActivity openListOf(String folder, String... names) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EcgHelper.prefs = app.getSharedPreferences("ECGTAB_CONFIG", Context.MODE_PRIVATE);
        // Summaries saved here have no heart rate. The folder name keeps each test's files apart,
        // because xmlDir outlives a single test.
        EcgHelper.xmlDir = app.getFilesDir() + "/ecg/XML/" + folder + "/";
        new File(EcgHelper.xmlDir).mkdirs();
        for (String name : names) {
            File recording = new File(EcgHelper.xmlDir, name);
            new FileOutputStream(recording).close();
            SimpleECGData summary = new SimpleECGData();
            summary.setLocalPath(recording.getAbsolutePath());
            summary.setEcgDataAIResult(new EcgDataAIResult());
            BusinessLogic.saveSimpleEcgData(summary);
        }
        Activity form = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startEcgFileListActivity(form, false);
        return Robolectric.buildActivity(EcgFileListActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
    }
}
