/*
 * Fills the add-contracted-patient form from an id number and follows it through the signature pad
 * to the contract request, against routes that derive an account id from the number and record the
 * gender sent with each contract. genderSentFor runs the whole flow for one number: it waits for
 * the looked-up account and the single service package, starts the pad, draws a stroke, confirms,
 * and hands the pad's result back to the form. The other test checks that a second id number
 * replaces the account of the first lookup.
 */
package com.oblerio.yixin.clinic.patients;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.clinic.SignaturePadActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StandInBackend;

/**
 * A doctor adds a contracted patient by the patient's id number: the account that the number
 * belongs to fills the form, and the contract, signed on the pad, carries the gender that the
 * number tells.
 */
@RunWith(RobolectricTestRunner.class)
public class AddContractedPatientTest {

    /**
     * Gender sent with each contract, keyed by identity number, so two runs in one test keep their
     * answers apart.
     */
    private final Map<String, String> gendersSent = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000021", "张医生");
        // The account id is "3" plus digits 15 to 17 of the number: 110101198001010010 gives 3001
        // and 110101198502020022 gives 3002.
        backend.route("/im/authorize/groupChat/queryUserAccountByIdentity", request -> JSON.parseObject(
                "{\"accountId\":\"3" + request.data().getString("identityNumber").substring(14, 17)
                        + "\",\"accountName\":\"孙七\",\"mobile\":\"13900000099\"}"));
        // Answers flag 1 with an address and echoes the request's account id, so the form holds
        // the account of whichever number was looked up.
        backend.route("/im/authorize/signed/validateMobileForSignService", request -> JSON.parseObject(
                "{\"flag\":1,\"userAccountInfo\":{\"basicInfo\":{\"accountId\":\"" + request.data().getString("accountId")
                        + "\",\"accountName\":\"孙七\"},\"cityCode\":\"110101\",\"address\":\"东城区一号\",\"ext03\":\"东城区一号\"}}"));
        // One package, which is why genderSentFor waits for a single row.
        backend.route("/im/authorize/signed/querySignedServicePkgs", request -> JSON.parseObject(
                "{\"dataList\":[{\"id\":\"7\",\"name\":\"慢病包\",\"attrList\":[{\"attrDefaultValue\":\"120\"}]}]}"));
        backend.route("/im/authorize/signed/queryHomeInfo", request -> JSON.parseObject("{\"membList\":[]}"));
        backend.route("/im/authorize/account/updateUserAccountInfo", request -> new JSONObject());
        backend.route("/im/authorize/signed/createSignPatientReq", request -> {
            JSONObject account = request.data().getJSONObject("userAccountInfo");
            gendersSent.put(account.getString("identityNumber"), account.getString("gender"));
            return new JSONObject();
        });
    }

    /**
     * Each call opens a fresh form, so the two calls in the gender test share nothing on screen.
     */
    private String genderSentFor(String idNumber) {
        // as the contracted patients screen opens it
        AddContractedPatientActivity form = Robolectric.buildActivity(AddContractedPatientActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContractedPatientActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_patient_id_card)).setText(idNumber);
        EditText idCardAddress = form.findViewById(R.id.et_id_card_detail_address);
        ListView packages = form.findViewById(R.id.list_view_service_pkg);
        // Waits for both answers: the id card address filled from the validation reply and the
        // package list loaded.
        waitFor(() -> idCardAddress.length() > 0 && packages.getAdapter().getCount() == 1);

        form.findViewById(R.id.tv_send_contract).performClick();
        // The form starts the pad for a result, so its intent is taken here and the result is fed
        // back by hand below.
        Intent padIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, padIntent).setup().get();
        // Child 1 of the pad container is the view the stroke is drawn on; stroke comes from
        // ContractApplyReceivedByUserTest.
        ContractApplyReceivedByUserTest.stroke(((ViewGroup) pad.findViewById(R.id.signature_pad_container)).getChildAt(1));
        pad.findViewById(R.id.signature_pad_confirm).performClick();
        // Confirming the signature opens a dialog whose positive button completes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_alert_dialog_positive_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // Hands the pad's result back to the form as the framework would deliver it.
        shadowOf(form).receiveResult(padIntent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        waitFor(() -> gendersSent.containsKey(idNumber));
        return gendersSent.get(idNumber);
    }

    /**
     * The second number is typed after the first lookup filled the form; the family member screen
     * must then receive 3002, the account of the second number, not 3001.
     */
    @Test
    public void anIdNumberChangedAfterALookupTakesItsOwnAccount() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        AddContractedPatientActivity form = Robolectric.buildActivity(AddContractedPatientActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddContractedPatientActivity.class)).setup().get();
        EditText idCard = form.findViewById(R.id.et_patient_id_card);
        idCard.setText("110101198001010010");
        EditText idCardAddress = form.findViewById(R.id.et_id_card_detail_address);
        waitFor(() -> idCardAddress.length() > 0);
        idCard.setText("110101198502020022");
        // Waits for a validation request carrying 3002, showing the form looked up the new number.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.endsWith("/validateMobileForSignService")
                && "3002".equals(r.data().getString("accountId"))));
        form.findViewById(R.id.ll_contract_family_member_view).performClick();
        assertEquals("3002", shadowOf(form).getNextStartedActivity().getStringExtra("addedPatientAccountId"));
    }

    @Test
    public void theContractCarriesTheGenderOfTheIdNumber() {
        // The two numbers differ in their seventeenth digit, 1 and 2, and the contracts must carry
        // gender "1" and "2" respectively.
        assertEquals("1", genderSentFor("110101198001010010"));
        assertEquals("2", genderSentFor("110101198502020022"));
    }
}
