package com.oblerio.yixin.live;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.live.search.LiveSearchResultActivity;
import com.oblerio.yixin.live.search.LiveSearchResultDoctorFragment;
import com.oblerio.yixin.live.search.LiveSearchResultLiveFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInBackend;

/**
 * Searching the lives lists the lives whose title holds the keyword under one tab and the doctors
 * who give such lives under the other.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSearchResultActivityTest {

    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        backend.route("/covid19/getLiveStreamTitleList", request -> {
            asked.add(request.data());
            return JSON.parseObject("{\"dataList\":[{\"title\":\"康复训练直播课\",\"liveStatus\":\"2\",\"accountId\":20001}]}");
        });
        backend.route("/covid19/getLiveStreamDoctors", request -> JSON.parseObject(
                "{\"dataList\":[{\"name\":\"王医生\",\"hospitalNameForDoc\":\"协和医院\",\"departmentNameForDoc\":\"康复科\","
                        + "\"profressionalNameForDoc\":\"主任医师\",\"basicInfo\":{\"accountId\":\"20001\",\"accountImage\":\"/img/20001.png\"}}]}"));
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000082", "韩医生");
    }

    private static View firstRow(LiveSearchResultActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                ListView list = fragment.getView().findViewById(R.id.list_view_live_stream);
                if (list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
                    return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
                }
            }
        }
        return null;
    }

    @Test
    public void livesAndDoctorsOfTheKeyword() throws Exception {
        // as ActivityUtils.startLiveSearchResultActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSearchResultActivity.class);
        intent.putExtra("keyword", "康复");
        intent.putStringArrayListExtra("ids", new ArrayList<String>());
        LiveSearchResultActivity activity = Robolectric.buildActivity(LiveSearchResultActivity.class, intent).setup().get();
        waitFor(() -> firstRow(activity, LiveSearchResultLiveFragment.class) != null
                && firstRow(activity, LiveSearchResultDoctorFragment.class) != null);

        assertEquals("康复", asked.get(0).getString("title"));
        assertEquals("康复训练直播课", ((TextView) firstRow(activity, LiveSearchResultLiveFragment.class)
                .findViewById(R.id.tv_title_listview_item_live_fragment_normal)).getText().toString());
        assertEquals("王医生", ((TextView) firstRow(activity, LiveSearchResultDoctorFragment.class)
                .findViewById(R.id.listview_item_live_search_doctor_name_view)).getText().toString());
    }
}
