/*
 * Checks choosing a country code from the login screen. setUp points the app at StandInBackend and
 * routes the country-code request to three countries given in unsorted order. The test opens the
 * country screen for result, waits for the list, checks its order, filters by a search key and
 * picks the single match. It then hands the result back to the login screen, signs in by password,
 * and checks the account number that the login request carries.
 */
package com.oblerio.yixin.login;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInBackend;

/**
 * Choosing the country code on the login screen: the list comes from the backend, sorted by its
 * pinyin letter and searchable, and the chosen code is put in front of the number that signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        URLConfig.baseUrl = backend.getBaseUrl();
        // The order of the reply differs from the sorted order, so the list's first row shows that
        // sorting took place.
        backend.route("/im/unauthorize/system/mobileCountryCode", request -> JSON.parseObject(
                "{\"dataList\":[{\"country\":\"中国香港\",\"code\":\"+852\"},{\"country\":\"美国\",\"code\":\"+1\"},"
                        + "{\"country\":\"澳大利亚\",\"code\":\"+61\"}]}"));
    }

    @Test
    public void chooseACountryThenSignInWithItsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_phone_select_country).performClick();
        // The login screen starts the country list for result, and this intent is used again when
        // the result is handed back.
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        CountryCodeSelectedActivity countries = Robolectric.buildActivity(CountryCodeSelectedActivity.class, open).setup().get();
        ListView list = countries.findViewById(R.id.common_country_list_view);
        // The list is filled by the backend reply, so the test waits for all three rows.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // sorted by the first letter of the name's pinyin: 澳 (A), 美 (M), 中 (Z)
        assertEquals("澳大利亚", ((com.oblerio.yixin.core.model.CountryCode) list.getAdapter().getItem(0)).getCountry());
        ((EditText) countries.findViewById(R.id.et_search_key)).setText("美");
        // Typing filters the list at once, with no wait, down to the one matching country.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is the only match.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(countries).getResultCode());

        shadowOf(login).receiveResult(open, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        // The label shows the code first and then the country name.
        assertEquals("+1美国", ((TextView) login.findViewById(R.id.tv_phone_country)).getText().toString());

        login.findViewById(R.id.view_phone_login_by_password).performClick();
        ((EditText) login.findViewById(R.id.phone_login_username)).setText("2025550123");
        ((EditText) login.findViewById(R.id.phone_login_password)).setText("Qm7rk2xa9");
        ((CheckBox) login.findViewById(R.id.phone_login_yuge_privacy_protocol_checkbox)).setChecked(true);
        login.findViewById(R.id.bt_phone_login).performClick();
        // Waits for the login request itself, whatever the reply turns out to be.
        waitFor(() -> backend.received().stream().anyMatch(r -> r.path.equals("/im/login")));

        StandInBackend.Request sent = backend.received().stream().filter(r -> r.path.equals("/im/login")).findFirst().get();
        // The plus sign is dropped from +1 and the remaining 1 is put in front of the ten-digit
        // number, which gives 12025550123.
        assertEquals("12025550123", sent.data().getString("accountNumber"));
    }
}
