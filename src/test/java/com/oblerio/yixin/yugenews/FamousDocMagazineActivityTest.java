/*
 * Checks the magazine list screen against one backend route. The route records each request body
 * in asked and answers one magazine whose name depends on the requested category. The test waits
 * for the first data row, clicks the tag at position 2, and checks the new first title and the
 * category sent with the last request.
 */
package com.oblerio.yixin.yugenews;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;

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
 * The magazines screen lists the magazines of all categories, and a tap on a category tag lists
 * that category's magazines.
 */
@RunWith(RobolectricTestRunner.class)
public class FamousDocMagazineActivityTest {

    /**
     * Request bodies are kept in arrival order, so the last entry is the most recent request.
     */
    private final List<JSONObject> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandInBackend backend = StandInBackend.shared();
        backend.route("/im/magazine/queryMagazineListResume", request -> {
            asked.add(request.data());
            // Only category "2" gets its own name; every other category gets the default one.
            String name = "2".equals(request.data().getString("category")) ? "杂文随笔集" : "心血管学术期刊";
            return JSON.parseObject("{\"dataList\":[{\"name\":\"" + name + "\",\"onwnerName\":\"陈主任\",\"image\":\"/img/m1.png\",\"category\":0}]}");
        });
        TestAccounts.signIn(RuntimeEnvironment.getApplication(), backend, "13800000077", "褚医生");
    }

    /**
     * Returns null until a row exists after the headers and before the footers. Otherwise it
     * returns that first row's title.
     */
    private static String firstTitle(ListView list) {
        if (list.getAdapter().getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount()) {
            return null;
        }
        return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.listview_item_famous_doc_magazine_title)).getText().toString();
    }

    @Test
    public void listsAllMagazinesThenACategorysMagazines() throws Exception {
        FamousDocMagazineActivity activity = Robolectric.buildActivity(FamousDocMagazineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FamousDocMagazineActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.activity_famous_doc_magazine_list_view);
        waitFor(() -> firstTitle(list) != null);
        assertEquals("心血管学术期刊", firstTitle(list));

        // the tag bar: 全部, 学术期刊, 杂文随笔, ...
        ((GridView) activity.findViewById(R.id.gridView_all_tags)).performItemClick(null, 2, 2);
        // The list is refilled asynchronously after the click, so the test waits for the new first
        // title.
        waitFor(() -> "杂文随笔集".equals(firstTitle(list)));
        assertEquals("杂文随笔集", firstTitle(list));
        // Position 2 in the tag bar sends category "2".
        assertEquals("2", asked.get(asked.size() - 1).getString("category"));
    }
}
