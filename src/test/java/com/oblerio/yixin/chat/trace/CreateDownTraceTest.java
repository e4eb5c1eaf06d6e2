package com.oblerio.yixin.chat.trace;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * A referral made in two steps: the patient found by mobile number in step one, the discharge
 * diagnosis and an ICD-10 code picked in step two; the backend makes the room, which is kept and
 * opened.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDownTraceTest {

    /**
     * Bodies of createServiceChat requests in arrival order; a copy-on-write list, since the
     * backend adds to it from other threads.
     */
    private final List<JSONObject> created = new CopyOnWriteArrayList<>();

    @Test
    public void referralIsCreatedFromBothStepsAndOpened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInBackend backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        backend.route("/im/authorize/groupChat/permitDownTrace", request -> JSON.parseObject("{\"permitFlag\":0}"));
        // the patient's number is a user's (type 1), no doctor's
        backend.route("/im/authorize/account/queryAccountInfoByMobile", request -> {
            // Any account type other than 1 gets a failure, so the patient's name only appears if
            // the screen asks for a user account.
            if (!"1".equals(request.data().getString("accountType"))) {
                throw new StandInBackend.Failure(1, "账号不存在");
            }
            return JSON.parseObject("{\"accountId\":\"50001\",\"accountName\":\"刘大爷\",\"mobile\":\""
                    + request.data().getString("mobile") + "\",\"accountType\":1}");
        });
        backend.route("/im/authorize/account/queryGenAccountDetail", request -> JSON.parseObject(
                "{\"basicInfo\":{\"accountId\":\"50001\",\"accountName\":\"刘大爷\"},\"birthday\":\"1950-03-01\",\"gender\":1}"));
        backend.route("/hs/appointReferral/getIcdCodeListLikeNameForApp", request -> JSON.parseObject(
                "{\"dataList\":[{\"icdCode\":\"I10\",\"icdName\":\"特发性高血压\"}]}"));
        backend.route("/im/authorize/groupChat/createServiceChat", request -> {
            created.add(request.data());
            // The answer names session t/7001, which the test later finds stored and passed to the
            // home screen; creator repeats the signed-in account.
            return JSON.parseObject("{\"sessionId\":\"t/7001\",\"name\":\"刘大爷\",\"creator\":\"" + request.accountId
                    + "\",\"user\":\"50001\",\"createTime\":" + System.currentTimeMillis() + "}");
        });
        TestAccounts.signIn(app, backend, "13800000090", "许医生");

        CreateDownTraceStepOneActivity stepOne = Robolectric.buildActivity(CreateDownTraceStepOneActivity.class).setup().get();
        ((EditText) stepOne.findViewById(R.id.et_patient_phonenum)).setText("13900000001");
        EditText name = stepOne.findViewById(R.id.activity_create_peer_consult_patient_name);
        // Waits until the lookup has filled in the name and the form passes checkFormValid(false),
        // so the next click is accepted.
        waitFor(() -> "刘大爷".equals(name.getText().toString()) && stepOne.checkFormValid(false));
        stepOne.findViewById(R.id.activity_create_down_trace_next).performClick();
        // Step two is started for a result, and that result is what step one opens the room from.
        Intent toStepTwo = shadowOf(stepOne).getNextStartedActivityForResult().intent;
        assertEquals("50001", toStepTwo.getStringExtra("patientAccountId"));

        CreateDownTraceStepTwoActivity stepTwo = Robolectric.buildActivity(CreateDownTraceStepTwoActivity.class, toStepTwo).setup().get();
        ((EditText) stepTwo.findViewById(R.id.activity_create_down_trace_content)).setText("高血压病出院");
        stepTwo.findViewById(R.id.recovery_plan_icd10_item).performClick();
        SelectICD10Activity picker = Robolectric.buildActivity(SelectICD10Activity.class,
                shadowOf(stepTwo).getNextStartedActivity()).setup().get();
        ListView codes = picker.findViewById(R.id.activity_icd10_listview);
        // Counts only data rows, leaving out header and footer views.
        waitFor(() -> codes.getAdapter().getCount() - codes.getHeaderViewsCount() - codes.getFooterViewsCount() > 0);
        // Selects the first data row, the single I10 entry, through its select control.
        codes.getAdapter().getView(codes.getHeaderViewsCount(), null, codes).findViewById(R.id.icd10_list_item_select).performClick();
        // Lets the picked code reach step two before the commit.
        shadowOf(Looper.getMainLooper()).idle();
        stepTwo.findViewById(R.id.activity_create_down_trace_commit).performClick();
        // Creation answers on another thread; step two finishes once the room is made.
        waitFor(() -> stepTwo.isFinishing());

        assertEquals(1, created.size());
        assertEquals("50001", created.get(0).getString("patientAccountId"));
        assertEquals("高血压病出院", created.get(0).getString("name"));
        // icdCodes holds just the one picked code.
        assertEquals("I10", created.get(0).getString("icdCodes"));
        assertTrue(BusinessLogic.getChatRoom("t/7001") != null);
        // The two activities are built apart, so step two's result is handed to step one here.
        shadowOf(stepOne).receiveResult(toStepTwo, Activity.RESULT_OK, shadowOf(stepTwo).getResultIntent());
        Intent chat = shadowOf(stepOne).getNextStartedActivity();
        // the home screen opens the conversation it is handed
        assertEquals(HomeActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("t/7001", chat.getStringExtra("chat_message_channel_id"));
    }
}
