/*
 * Tests IntroductionActivity and DocResumeActivity against two routes. One is an account detail
 * that echoes the requested accountId with a fixed name, contact in ext02 and introduction text.
 * The other is a resume list with a single entry that has no end date and no major. valueOf finds
 * a row by its title text rather than its position, so the assertions don't depend on row order.
 * Each test waits for one value that arrives asynchronously, then checks the rest, including the
 * default text for fields the answer leaves out and the hidden edit button.
 */
package com.oblerio.yixin.clinic;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A doctor's introduction shows the account's details as the server keeps them, and the resume
 * shows the first resume of the doctor, with a missing end date read as work until now.
 */
@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "王患者");
        // The accountId is echoed from the request, and the first test checks that it came from
        // the intent extra.
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> {
            JSONObject basic = new JSONObject();
            basic.put("accountId", request.data().getString("accountId"));
            basic.put("accountName", "李医生");
            basic.put("accountImage", "/upload/head.png");
            JSONObject detail = new JSONObject();
            detail.put("basicInfo", basic);
            // ext02 holds the contact number that the screen shows under its contact row.
            detail.put("ext02", "13900000009");
            detail.put("introduction", "心内科主任");
            return detail;
        });
        // The only resume has an id, a university and fromDate, with no end date and no major, so
        // the screen must fill both with defaults.
        backend.route("/im/authorize/medical/queryDoctorResume", request -> {
            JSONObject resume = new JSONObject();
            resume.put("id", "R1");
            resume.put("universityName", "医科大学");
            resume.put("fromDate", "2010");
            JSONObject result = new JSONObject();
            result.put("dataList", new JSONArray(java.util.Collections.singletonList(resume)));
            return result;
        });
    }

    /**
     * Builds each row's view fresh from the adapter and returns the content text of the first row
     * whose title matches. It returns null when no row matches, so waitFor keeps polling until the
     * rows load.
     */
    private static String valueOf(ListView list, String title) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tips_introduction)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.content_introduction)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void theIntroductionShowsTheDoctorsDetails() {
        // as the personal centre opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroductionActivity.class);
        intent.putExtra("accountId", "20001");
        intent.putExtra("canEditContact", false);
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_introduction_list_view);
        // The detail arrives asynchronously, so the wait lasts until the name row holds the routed
        // name.
        waitFor(() -> "李医生".equals(valueOf(list, "真实姓名")));

        assertEquals("李医生", valueOf(list, "真实姓名"));
        assertEquals("13900000009", valueOf(list, "联系方式"));
        assertEquals("心内科主任", valueOf(list, "自我介绍"));
        // The detail answer has no signature, so that row shows the default text.
        assertEquals("无", valueOf(list, "个性签名"));
        // another account's introduction can't be edited
        assertEquals(View.GONE, activity.findViewById(R.id.tv_update_introduce).getVisibility());
        // Takes the first recorded detail request and checks that its accountId is the one given
        // in the intent.
        assertEquals("20001", backend.received().stream()
                .filter(r -> r.path.endsWith("queryGenAccountDetail")).findFirst().get().data().getString("accountId"));
    }

    @Test
    public void aSmokingCodeMissingFromTheTableShowsNone() {
        // The height gives a row to wait for, and p_7 holds one code. The smoking-status row is
        // expected to fall back to the default text.
        backend.route("/im/authorize/health/queryHealthBasicInfo", request -> JSONObject.parseObject("{\"height\":\"170\",\"p_7\":[\"7999\"]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroductionActivity.class);
        // Without the canEditContact extra, the screen runs with whatever default it reads for it.
        intent.putExtra("accountId", "20001");
        IntroductionActivity activity = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_introduction_list_view);
        waitFor(() -> "170".equals(valueOf(list, "身高")));

        assertEquals("无", valueOf(list, "吸烟状况"));
    }

    @Test
    public void theResumeShowsTheFirstResume() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocResumeActivity.class);
        intent.putExtra("accountId", "20001");
        DocResumeActivity activity = Robolectric.buildActivity(DocResumeActivity.class, intent).setup().get();
        TextView college = activity.findViewById(R.id.tv_college);
        waitFor(() -> "医科大学".equals(college.getText().toString()));

        assertEquals("医科大学", college.getText().toString());
        // A fromDate with no end date is shown as the start year, then "--", then the until-now
        // text.
        assertEquals("2010--至今", ((TextView) activity.findViewById(R.id.tv_work_time)).getText().toString());
        assertEquals("无", ((TextView) activity.findViewById(R.id.tv_major)).getText().toString());
        // The edit button is hidden when viewing another account's resume.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_update_resume).getVisibility());
    }
}
