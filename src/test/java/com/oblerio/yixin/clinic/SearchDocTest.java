/*
 * Drives the doctor search screens under Robolectric against a shared StandInBackend whose routes
 * each test sets, then checks what the lists show and which requests reached the backend. Each
 * test opens SearchDocActivity through open(). The senior search tests go on through
 * openSeniorSearchInBeijing, which builds the activity from the intent the search screen started,
 * and openFirstPageOfTheHospitalsDoctors, which picks a level and a hospital from popups that
 * popupList reads by reflection. Results arrive asynchronously, so tests idle the main looper and
 * wait until an adapter count reaches the expected value.
 */
package com.oblerio.yixin.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.oblerio.yixin.TestWaits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.HospitalDetailInfo;
import com.oblerio.yixin.core.model.SearchHistory;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
 * Searching doctors by keyword lists the doctors that the backend finds and keeps the keyword in
 * the search history; an empty keyword is refused before any search.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchDocTest {

    /**
     * Set afresh in setUp from StandInBackend.shared(); tests register routes on it and read back
     * the requests it received.
     */
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // The base URL is pointed at the backend before signing in, so the sign-in and the
        // screens' requests built from it reach the routes below.
        URLConfig.baseUrl = backend.getBaseUrl();
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13900000001", "张医生");
    }


    /**
     * Builds SearchDocActivity through create, start and resume with setup(), from an explicit
     * intent as another screen would open it.
     */
    private SearchDocActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDocActivity.class);
        return Robolectric.buildActivity(SearchDocActivity.class, intent).setup().get();
    }

    /**
     * Pauses 10 ms between looper idles so work done off the main thread can post its result; an
     * interrupt only ends the pause early.
     */
    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Idles the main looper first so a toast posted to it is shown, then reads its text; with no
     * toast yet getLatestToast() returns null and this throws, which is why the retry test checks
     * for null before calling it.
     */
    private static String latestToast() {
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * The route answers any keyword with one doctor, so the test checks both what the list shows
     * and that the typed keyword is the one sent.
     */
    @Test
    public void aKeywordFindsTheDoctorsAndIsKeptInTheHistory() {
        backend.route("/im/authorize/hospitalmemb/queryByKeyword", request -> {
            JSONObject basic = new JSONObject();
            basic.put("accountId", "20001");
            basic.put("accountName", "王医生");
            JSONObject doctor = new JSONObject();
            doctor.put("name", "王医生");
            doctor.put("hospitalNameForDoc", "协和医院");
            doctor.put("basicInfo", basic);
            JSONObject result = new JSONObject();
            result.put("dataList", Collections.singletonList(doctor));
            return result;
        });
        SearchDocActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_search_text)).setText("王");
        activity.findViewById(R.id.iv_icon_search).performClick();

        ListView list = activity.findViewById(R.id.list_view_search_doc_result);
        // The ListView wraps the doctor adapter in a HeaderViewListAdapter for its header or
        // footer views; the wrapped adapter counts only doctors.
        ListAdapter doctors = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Polls up to 300 rounds of idling and a 10 ms sleep, about three seconds of sleeping in
        // all; if no doctor arrived by then, getItem(0) below fails the test.
        for (int i = 0; i < 300 && doctors.getCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        DocDetailInfo found = (DocDetailInfo) doctors.getItem(0);
        assertEquals("王医生", found.getName());
        assertEquals("协和医院", found.getHospitalNameForDoc());
        // Keeps the queryKeyword of the last queryByKeyword request received; it stays null when
        // none was sent, which fails the assertion.
        String keyword = null;
        for (StandInBackend.Request request : backend.received()) {
            if (request.path.endsWith("/hospitalmemb/queryByKeyword")) {
                keyword = request.data().getString("queryKeyword");
            }
        }
        assertEquals("王", keyword);

        // Exactly one SearchDoc history entry is expected, holding the keyword typed above.
        List<SearchHistory> history = BusinessLogic.getSearchHistory(SearchHistory.SearchType.SearchDoc);
        assertEquals(1, history.size());
        assertEquals("王", history.get(0).getKeyWord());
    }

    /**
     * With the search field left empty, clicking search must show the refusal toast and store no
     * history entry.
     */
    @Test
    public void anEmptyKeywordIsRefused() {
        SearchDocActivity activity = open();
        activity.findViewById(R.id.iv_icon_search).performClick();

        assertEquals("关键字不能为空", latestToast());
        assertTrue(BusinessLogic.getSearchHistory(SearchHistory.SearchType.SearchDoc).isEmpty());
    }

    /**
     * Each queryByHospitalId answer holds ten doctors numbered from the request's start, so the
     * second page, asked with start 10, holds 医生10 to 医生19 and item 10 of the list is 医生10.
     */
    @Test
    public void loadingMoreDoctorsOfAHospitalFetchesTheNextPage() throws Exception {
        backend.route("/im/authorize/hospital/queryByRegionAndLevel", request -> hospital(30001, "协和医院"));
        backend.route("/im/authorize/hospitalmemb/queryByHospitalId",
                request -> tenDoctorsFrom(Integer.parseInt(request.data().getString("start"))));
        ListView list = openFirstPageOfTheHospitalsDoctors();
        ListAdapter doctors = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the user scrolls to the end of the first page
        list.setSelection(list.getCount() - 2);
        // Waits for the second page to be appended: 10 + 10 = 20 doctors.
        waitFor(() -> doctors.getCount() == 20);

        assertEquals(20, doctors.getCount());
        assertEquals("医生10", ((DocDetailInfo) doctors.getItem(10)).getName());
    }

    @Test
    public void aFailedLoadMoreOfDoctorsCanBeTriedAgain() throws Exception {
        // A one-element array lets the route lambda flip the flag; the first request with a start
        // above zero fails with code 1 and every later one succeeds.
        boolean[] failed = {false};
        backend.route("/im/authorize/hospital/queryByRegionAndLevel", request -> hospital(30001, "协和医院"));
        backend.route("/im/authorize/hospitalmemb/queryByHospitalId", request -> {
            int start = Integer.parseInt(request.data().getString("start"));
            if (start > 0 && !failed[0]) {
                failed[0] = true;
                throw new StandInBackend.Failure(1, "网络异常");
            }
            return tenDoctorsFrom(start);
        });
        ListView list = openFirstPageOfTheHospitalsDoctors();
        ListAdapter doctors = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        list.setSelection(list.getCount() - 2);
        // Checks the toast for null before reading it, since latestToast() needs a toast to exist.
        waitFor(() -> ShadowToast.getLatestToast() != null && "网络异常".equals(latestToast()));
        assertEquals("网络异常", latestToast());
        // the user scrolls up and down to the end again
        list.setSelection(0);
        // Idles between the two selections so the move to the top is handled before the list is
        // sent to the end again, which asks for the failed page once more.
        ShadowLooper.idleMainLooper();
        list.setSelection(list.getCount() - 2);
        // The retried page adds ten doctors to the first ten.
        waitFor(() -> doctors.getCount() == 20);

        assertEquals(20, doctors.getCount());
    }

    /**
     * queryByRegion answers a different hospital than the level route, so finding the level
     * route's hospital in the popup shows the list came from the level query.
     */
    @Test
    public void choosingGrassrootsHospitalsFetchesThatLevel() throws Exception {
        List<String> levels = new ArrayList<>();
        backend.route("/im/authorize/hospital/queryByRegionAndLevel", request -> {
            levels.add(request.data().getString("level"));
            return hospital(30002, "社区卫生服务中心");
        });
        backend.route("/im/authorize/hospital/queryByRegion", request -> hospital(30001, "协和医院"));
        SeniorSearchDocActivity activity = openSeniorSearchInBeijing();
        ListView levelList = popupList(activity, "hospitalLevelPopup");
        // 基层医院
        levelList.performItemClick(null, 6, 0);
        ListView hospitals = popupList(activity, "hospitalPopup");
        waitFor(() -> hospitals.getAdapter().getCount() > 0);

        // Item 6 of the level popup must send level "8", in a single level request.
        assertEquals(Collections.singletonList("8"), levels);
        assertEquals("社区卫生服务中心",
                ((HospitalDetailInfo) hospitals.getAdapter().getItem(0)).getHospitalName());
    }

    /** Opens the senior search from the search screen and picks 北京市, the one city the backend offers. */
    private SeniorSearchDocActivity openSeniorSearchInBeijing() throws Exception {
        // The region route offers one city, 110100, so the city popup has a single row and item 0
        // selects it.
        backend.route("/im/authorize/hospitalmemb/queryAvailableRegion", request -> {
            JSONObject region = new JSONObject();
            region.put("regionCode", "110100");
            region.put("regionName", "北京市");
            JSONObject result = new JSONObject();
            result.put("regionList", Collections.singletonList(region));
            return result;
        });
        SearchDocActivity search = open();
        search.findViewById(R.id.ll_senior_search_btn).performClick();
        // The senior search is started for a result, so its intent is taken from the search
        // activity's shadow and the activity is built by hand.
        Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
        SeniorSearchDocActivity activity = Robolectric.buildActivity(SeniorSearchDocActivity.class, intent).setup().get();
        ListView cities = popupList(activity, "cityPopup");
        // Waits for the region answer to fill the city popup before clicking its first row.
        waitFor(() -> cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        return activity;
    }

    /** Picks the first level and its one hospital, and returns the doctor list once its first page of ten is shown. */
    private ListView openFirstPageOfTheHospitalsDoctors() throws Exception {
        SeniorSearchDocActivity activity = openSeniorSearchInBeijing();
        // Item 0 of the level popup; the calling test must already have routed
        // queryByRegionAndLevel and queryByHospitalId.
        popupList(activity, "hospitalLevelPopup").performItemClick(null, 0, 0);
        ListView hospitals = popupList(activity, "hospitalPopup");
        waitFor(() -> hospitals.getAdapter().getCount() > 0);
        hospitals.performItemClick(null, 0, 0);
        ListView list = activity.findViewById(R.id.list_view_search_doc_result);
        ListAdapter doctors = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The first page is the ten doctors from start 0.
        waitFor(() -> doctors.getCount() == 10);
        // One more idle so the list lays out its rows before the caller moves the selection.
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** A page of the hospital's doctors: ten doctors, numbered from start. */
    private static JSONObject tenDoctorsFrom(int start) {
        // For start 10 this builds accounts 20010 to 20019 named 医生10 to 医生19.
        List<JSONObject> doctors = new ArrayList<>();
        for (int i = start; i < start + 10; i++) {
            JSONObject basic = new JSONObject();
            basic.put("accountId", String.valueOf(20000 + i));
            basic.put("accountName", "医生" + i);
            JSONObject doctor = new JSONObject();
            doctor.put("name", "医生" + i);
            doctor.put("basicInfo", basic);
            doctors.add(doctor);
        }
        JSONObject result = new JSONObject();
        result.put("dataList", doctors);
        return result;
    }

    /** A hospital list answer holding one hospital. */
    private static JSONObject hospital(int accountId, String name) {
        // The account id is put as a number, unlike the string ids in the doctor answers.
        JSONObject hospital = new JSONObject();
        hospital.put("accountId", accountId);
        hospital.put("hospitalName", name);
        JSONObject result = new JSONObject();
        result.put("dataList", Collections.singletonList(hospital));
        return result;
    }

    /**
     * Reads the private field of the given name from SeniorSearchDocActivity, which holds a
     * PopupMenu, and then that menu's private listView field; renaming either field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static ListView popupList(SeniorSearchDocActivity activity, String name) throws Exception {
        Field popup = SeniorSearchDocActivity.class.getDeclaredField(name);
        popup.setAccessible(true);
        Field list = PopupMenu.class.getDeclaredField("listView");
        list.setAccessible(true);
        return (ListView) list.get(popup.get(activity));
    }
}
