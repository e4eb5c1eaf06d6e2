/*
 * Drives the doctor-resume screen under Robolectric, after signing in and pointing
 * URLConfig.baseUrl at the StandInBackend routes. The college test passes through three activities
 * by hand. Each started intent is read from the shadow and rebuilt as a new activity. Each result
 * is then fed back with receiveResult in reverse order: university list, then province list, then
 * resume. The second test checks that the start-time date dialog opens on the current year when
 * the resume query returns nothing.
 */
package com.oblerio.yixin.setting;

import static com.oblerio.yixin.TestWaits.latestToast;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

import java.util.Calendar;

import backend.StandInBackend;

/**
 * A doctor's resume: the graduation college is picked from the province list and then the
 * universities of that province, and the first edit creates the resume on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DocResumeTest {

    /**
     * Returns the list once its adapter holds more rows than header views. A ListView adapter
     * counts headers too, so checking for a count above zero could pass before the loaded data
     * arrives.
     */
    private static ListView loaded(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        return list;
    }

    @Test
    public void theCollegePickedFromTheProvinceAndUniversityListsCreatesTheResume() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13700000017", "卫医生");
        // An empty dataList means no resume exists yet, so the college edit is expected to reach
        // createDoctorResume rather than an update.
        backend.route("/im/authorize/medical/queryDoctorResume", request -> JSON.parseObject("{\"dataList\":[]}"));
        backend.route("/im/common/dict/queryProvinces", request -> JSON.parseArray(
                "[{\"id\":\"11\",\"name\":\"北京\"},{\"id\":\"31\",\"name\":\"上海\"}]"));
        // Only province id 31 gets a university. Any other province id yields an empty array, so
        // picking the wrong province leaves the next list without data rows.
        backend.route("/im/common/dict/queryUniversities", request -> "31".equals(request.data().getString("provinceId"))
                ? JSON.parseArray("[{\"id\":3101,\"name\":\"复旦大学\"}]") : JSON.parseArray("[]"));
        // Echoes the request back with an id added, so the client receives what looks like the
        // stored resume.
        backend.route("/im/authorize/medical/createDoctorResume", request -> {
            JSONObject resume = new JSONObject(request.data());
            resume.put("id", 77);
            return resume;
        });

        DocResumeSettingActivity resume = Robolectric.buildActivity(DocResumeSettingActivity.class).setup().get();
        resume.findViewById(R.id.rl_graduationcollege).performClick();
        Intent provinceIntent = shadowOf(resume).getNextStartedActivityForResult().intent;
        ProvinceListForDocResumeActivity provinces = Robolectric.buildActivity(ProvinceListForDocResumeActivity.class, provinceIntent).setup().get();
        ListView provinceList = loaded(provinces, R.id.province_list);
        // Item positions include header rows. The routes above only fill the next list for id 31,
        // so this click must land on the second province for the flow to continue.
        provinceList.performItemClick(null, 2, 0);

        Intent universityIntent = shadowOf(provinces).getNextStartedActivityForResult().intent;
        UniversityListActivity universities = Robolectric.buildActivity(UniversityListActivity.class, universityIntent).setup().get();
        ListView universityList = loaded(universities, R.id.city_list);
        // The only university row, again counted after any header.
        universityList.performItemClick(null, 1, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(universities).getResultCode());

        // the choice goes back through the province list to the resume
        shadowOf(provinces).receiveResult(universityIntent, Activity.RESULT_OK, shadowOf(universities).getResultIntent());
        // The resume gets the province screen's own result code and intent, which must carry the
        // university choice on from the result it just received.
        shadowOf(resume).receiveResult(provinceIntent, shadowOf(provinces).getResultCode(), shadowOf(provinces).getResultIntent());
        // The toast appears only after the create call has been answered, so the request is
        // recorded by the time the assertions below read it.
        waitFor(() -> "创建简历成功".equals(latestToast()));

        assertEquals("复旦大学", ((TextView) resume.findViewById(R.id.tv_graduationcollege)).getText().toString());
        // getString yields "3101" whether the client sent the id as a number or as text.
        JSONObject sent = backend.received().stream().filter(r -> r.path.endsWith("/createDoctorResume")).findFirst().get().data();
        assertEquals("3101", sent.getString("universityId"));
        assertEquals("复旦大学", sent.getString("universityName"));
    }

    @Test
    public void theStartTimeOfAResumeWithoutOneOpensAtToday() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13700000018", "卫医生");
        // With no resume on record, the start-time field has no stored date.
        backend.route("/im/authorize/medical/queryDoctorResume", request -> JSON.parseObject("{\"dataList\":[]}"));

        DocResumeSettingActivity resume = Robolectric.buildActivity(DocResumeSettingActivity.class).setup().get();
        resume.findViewById(R.id.rl_docwork_starttime).performClick();

        // dp_content is the picker inside the dialog that the click just opened.
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.dp_content);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getYear());
    }
}
