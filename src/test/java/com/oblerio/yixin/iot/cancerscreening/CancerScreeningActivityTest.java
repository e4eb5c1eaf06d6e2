/*
 * Drives the cancer screening screens in Robolectric against a shared backend whose routes are set
 * in setUp: the article list route answers a tag with that many articles, and the detail route
 * echoes the requested id into the title. The first test opens the home through ActivityUtils,
 * switches tabs, opens an article and the precautions, then hands back a result from the info
 * screen. The second builds a result object by hand and opens its detail screen twice with
 * different progress values.
 */
package com.oblerio.yixin.iot.cancerscreening;

import static com.oblerio.yixin.TestWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.TestAccounts;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.model.CancerScreeningResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInBackend;

/**
 * The cancer screening home as the shortcut opens it: each tab lists the server's articles of its
 * tag and an article opens with its text; the title bar opens the precautions; a finished
 * screening tells when its result comes; a result shows its stage and verdict.
 */
@RunWith(RobolectricTestRunner.class)
public class CancerScreeningActivityTest {
    /**
     * One backend instance, taken from StandInBackend.shared(); setUp adds its routes before each
     * test.
     */
    private StandInBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.shared();
        // App requests go to testServerUrl, so it must point at the backend before any screen is
        // built and sends its first request.
        URLConfig.testServerUrl = backend.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        TestAccounts.signIn(app, backend, "13700000091", "卫五");
        // The tag is parsed as a number, and that many articles come back with ids "tag-i". For
        // example, tag "3" yields 3-0, 3-1 and 3-2, so the row count on screen shows which tab's
        // tag was sent. A non-numeric tag would throw NumberFormatException inside the route.
        backend.route("/im/authorize/kangZhiXingCancer/articleList", request -> {
            String tag = request.data().getString("tag");
            JSONArray list = new JSONArray();
            for (int i = 0; i < Integer.parseInt(tag); i++) {
                JSONObject article = new JSONObject();
                article.put("id", tag + "-" + i);
                article.put("title", "文章" + tag + "-" + i);
                article.put("summary", "");
                list.add(article);
            }
            JSONObject data = new JSONObject();
            data.put("articleList", list);
            return data;
        });
        // Any id gets the title "文章" plus that id and a fixed HTML body, so the article intent's
        // extras can be traced back to the clicked row.
        backend.route("/im/authorize/kangZhiXingCancer/articleDetail", request -> {
            JSONObject article = new JSONObject();
            article.put("title", "文章" + request.data().getString("id"));
            article.put("contentStr", "<p>正文</p>");
            JSONObject data = new JSONObject();
            data.put("cancerArticle", article);
            return data;
        });
    }

    @Test
    public void tabsListTheirArticlesAndTheTitleBarOpensThePrecautions() throws Exception {
        // A plain Activity is the caller, so the intent ActivityUtils builds can be caught with
        // getNextStartedActivity and replayed into the real screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtils.startCancerScreeningActivity(home, null);
        CancerScreeningActivity activity = Robolectric.buildActivity(CancerScreeningActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView articles = (ListView) activity.findViewById(R.id.cancer_screening_middle_listview);
        // The first tab shows one article, so its tag is "1". waitFor polls because the list is
        // filled by an asynchronous fetch.
        waitFor(() -> articles.getAdapter().getCount() == 1);
        assertEquals(1, articles.getAdapter().getCount());

        ((LinearLayout) activity.findViewById(R.id.cancer_screening_middle_container)).getChildAt(2).performClick();
        waitFor(() -> articles.getAdapter().getCount() == 3);
        assertEquals("文章3-1", ((TextView) articles.getAdapter().getView(1, null, articles)
                .findViewById(R.id.cancer_screening_article_list_title)).getText().toString());
        // The article screen starts only after the detail request answers, hence the wait. Its
        // title and htmlText extras come from that answer.
        articles.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(CancerScreeningArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("文章3-1", article.getStringExtra("title"));
        assertEquals("<p>正文</p>", article.getStringExtra("htmlText"));

        // The title bar's right button opens the precautions screen. Its text is checked by its
        // first item and by item 5, which follows a blank line.
        activity.findViewById(R.id.view_title_bar_right_text_btn_layout).performClick();
        Intent attention = shadowOf(activity).getNextStartedActivity();
        CancerScreeningAttentionActivity precautions = Robolectric.buildActivity(CancerScreeningAttentionActivity.class,
                attention).setup().get();
        String text = ((TextView) precautions.findViewById(R.id.screening_attention_tv)).getText().toString();
        assertTrue(text.startsWith("1、本试剂具有较强腐蚀性") && text.contains("\n\n5、本试剂中含有的汞盐"));

        // The first image starts the info screen for a result. An OK answer from it makes the home
        // show a dialog.
        activity.findViewById(R.id.cancer_screening_iv1).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult info = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CancerScreeningInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        // receiveResult is given the intent that was started, so the answer is matched to that
        // request.
        shadowOf(activity).receiveResult(info.intent, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void resultShowsItsStageAndVerdict() {
        // The result is built directly, with no backend call. Progress 2 and result 1 select the
        // heading and verdict texts checked below.
        CancerScreeningResult result = new CancerScreeningResult();
        result.setTitle("胃癌筛查");
        result.setProgress(2);
        result.setResult(1);
        result.setCreateTime(1765782000000L);
        // storeFile gives the photo a URL served by the backend, so the detail screen can load it.
        result.setPhotoUrl(backend.storeFile("screening.jpg", new byte[]{1, 2, 3}));
        Intent intent = new Intent(app, CancerScreeningResultDetailActivity.class);
        intent.putExtra("cancerResult", result);
        CancerScreeningResultDetailActivity detail = Robolectric.buildActivity(CancerScreeningResultDetailActivity.class, intent)
                .setup().get();
        assertEquals("大数据筛查结果", ((TextView) detail.findViewById(R.id.cancer_screening_result_detail_text)).getText().toString());
        assertEquals("弱阳性", ((TextView) detail.findViewById(R.id.cancer_screening_result_detail_result)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cancer_screening_result_detail_tips).getVisibility());

        // Putting the extra again on the same intent replaces it. At progress 3 the heading
        // changes and the tips are hidden, so in these two cases the tips show only at progress 2.
        result.setProgress(3);
        intent.putExtra("cancerResult", result);
        detail = Robolectric.buildActivity(CancerScreeningResultDetailActivity.class, intent).setup().get();
        assertEquals("人工复查结果", ((TextView) detail.findViewById(R.id.cancer_screening_result_detail_text)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.cancer_screening_result_detail_tips).getVisibility());
    }
}
