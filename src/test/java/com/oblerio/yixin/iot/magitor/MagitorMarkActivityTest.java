/*
 * Drives MagitorMarkActivity with the extras the result screen passes, then checks both what it
 * returns and what it writes back into the record's xml. The record is an xml file next to a path
 * with no extension, and the activity gets that bare path as filePath. After boxes are ticked and
 * a note is typed, clicking the title bar's right button is expected to save, set RESULT_OK with
 * the mark and note, and finish. The file is then read back through MagicMedXmlParser.
 */
package com.oblerio.yixin.iot.magitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oblerio.yixin.R;
import com.oblerio.yixin.iot.magitor.activity.MagitorMarkActivity;
import com.oblerio.yixin.iot.magitor.util.MagicMedXmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Marking a Magitor record: the ticked complaints and the note are written into the record's xml
 * under MAGICMED/ChiefComplaint and handed back to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MagitorMarkActivityTest {

    @Test
    public void tickedComplaintsAreSavedInTheRecordAndReturned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File record = new File(app.getFilesDir(), "20261215083000");
        FileOutputStream out = new FileOutputStream(record.getPath() + ".xml");
        // The ChiefComplaint children start empty, so any value read back later must have been
        // written by the activity.
        out.write(("<MAGICMED><XMLInfo><Version>1</Version></XMLInfo><ChiefComplaint><Symptom></Symptom>"
                + "<Diet></Diet><Activity></Activity><Others></Others></ChiefComplaint></MAGICMED>").getBytes("UTF-8"));
        out.close();

        // as MagitorMeasureResultActivity.openMarkActivity opens it
        Intent intent = new Intent(app, MagitorMarkActivity.class);
        // Starts from mark 0, an empty note and an editable screen, so only the changes made below
        // can produce the returned values.
        intent.putExtra("magitor_current_mark", 0);
        intent.putExtra("magitor_others_mark", "");
        intent.putExtra("filePath", record.getPath());
        intent.putExtra("editable", true);
        MagitorMarkActivity activity = Robolectric.buildActivity(MagitorMarkActivity.class, intent).setup().get();

        ((CheckBox) activity.findViewById(R.id.magitor_cb_xinji)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.magitor_cb_kafy)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.magitor_cb_paobu)).setChecked(true);
        ((EditText) activity.findViewById(R.id.magitor_et_other)).setText("饭后");
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The mark comes back as a decimal string of bits: 1 | 1 << 15 | 1 << 18 is 1 + 32768 +
        // 262144 = 294913 for the three ticked boxes.
        assertEquals(String.valueOf(1 | 1 << 15 | 1 << 18), result.getStringExtra("magitor_current_mark"));
        assertEquals("饭后", result.getStringExtra("magitor_others_mark"));
        assertTrue(activity.isFinishing());

        // Reading the file again, rather than relying on the returned extras, shows the complaints
        // were written to disk. Version is read at the top level of the parsed map, while
        // ChiefComplaint comes back as its own nested map.
        Map report = MagicMedXmlParser.parseReportFile(record.getPath());
        Map complaint = (Map) report.get("ChiefComplaint");
        assertEquals("心悸", complaint.get("Symptom"));
        assertEquals("咖啡因", complaint.get("Diet"));
        assertEquals("跑步", complaint.get("Activity"));
        assertEquals("饭后", complaint.get("Others"));
        // the rest of the record stays
        assertEquals("1", report.get("Version"));
    }
}
