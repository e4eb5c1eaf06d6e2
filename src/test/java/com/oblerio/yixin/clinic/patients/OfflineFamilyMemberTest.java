/*
 * Robolectric tests for adding a family member to an offline contract. The tests open the member
 * page with an empty member list and press its add button, then build the add page from the Intent
 * it started. One test fills in a valid id card number and a name, commits, and hands the add
 * page's result back to the member page, which must then list the member. The other commits an
 * invalid number and expects a toast and no result. Both flows run without any request to the
 * backend.
 */
package com.oblerio.yixin.clinic.patients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.FamilyMemb;

import java.io.Serializable;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

/**
 * An offline contract collects the family members on the phone: the member page adds one through
 * the add page and lists it when the add page returns.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineFamilyMemberTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        // Only the base URL is set; no sign-in and no routes are needed.
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
    }


    /**
     * The Intent that opened the add page; the first test passes it back to receiveResult so the
     * result reaches the member page as an answer to that same request.
     */
    private Intent addRequest;

    /** Opens the add page from the member page's add button. */
    private AddContractFamilyMemberActivity openAddPage(OfflineSignedFamilyMemberActivity members) {
        // The title bar's right button opens the add page.
        members.findViewById(R.id.view_title_bar_right_iv_btn_layout).performClick();
        Intent next = shadowOf(members).getNextStartedActivity();
        addRequest = next;
        assertEquals(AddContractFamilyMemberActivity.class.getName(), next.getComponent().getClassName());
        // The member page marks the request as offline, and the add page then returns the member
        // instead of saving it.
        assertTrue(next.getBooleanExtra("isFromOffline", false));
        return Robolectric.buildActivity(AddContractFamilyMemberActivity.class, next).setup().get();
    }

    /** Opens the member page as the offline contract page does. */
    private OfflineSignedFamilyMemberActivity openMembers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineSignedFamilyMemberActivity.class);
        // The cast makes putExtra take the Serializable overload; the list is empty, so the page
        // starts with no members.
        intent.putExtra("houseHolderMembInfo", (Serializable) new ArrayList<FamilyMemb>());
        return Robolectric.buildActivity(OfflineSignedFamilyMemberActivity.class, intent).setup().get();
    }

    @Test
    public void anAddedMemberComesBackWithItsIdCardAndIsListed() {
        OfflineSignedFamilyMemberActivity members = openMembers();
        AddContractFamilyMemberActivity add = openAddPage(members);

        ((EditText) add.findViewById(R.id.tv_identityCard)).setText("11010519491231002x");
        ((EditText) add.findViewById(R.id.tv_name)).setText("李四");
        // the sex is read from the number
        assertEquals("女", ((TextView) add.findViewById(R.id.tv_sex)).getText().toString());
        // On a valid entry, commit sets the result and builds the member from the fields.
        add.findViewById(R.id.tv_commit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        FamilyMemb member = (FamilyMemb) result.getSerializableExtra("offline_membInfo");
        // The lowercase check letter typed above comes back uppercased.
        assertEquals("11010519491231002X", member.getIdentityNumber());
        assertEquals("李四", member.getBasicInfo().getAccountName());
        // An added member is stored with householder flag "0".
        assertEquals("0", member.getHouseholderFlag());

        shadowOf(members).receiveResult(addRequest, Activity.RESULT_OK, result);
        // Running the main looper lets the list refresh posted by the result handler happen before
        // the count is read.
        ShadowLooper.idleMainLooper();
        ListView list = members.findViewById(R.id.listview_contracted_family_memb);
        // The empty starting list plus the one returned member gives a count of 1.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李四", ((FamilyMemb) list.getAdapter().getItem(0)).getBasicInfo().getAccountName());
    }

    @Test
    public void aWrongIdCardNumberIsRefused() {
        AddContractFamilyMemberActivity add = openAddPage(openMembers());

        // the last digit does not match the check code
        ((EditText) add.findViewById(R.id.tv_identityCard)).setText("110105194912310021");
        ((EditText) add.findViewById(R.id.tv_name)).setText("李四");
        add.findViewById(R.id.tv_commit).performClick();

        // The toast is shown through the main looper, so the looper is run before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("身份证号码无效，请填写正确的号码",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // No result is set and the page stays open, so the user can correct the number.
        assertNull(shadowOf(add).getResultIntent());
        assertEquals(false, add.isFinishing());
    }
}
