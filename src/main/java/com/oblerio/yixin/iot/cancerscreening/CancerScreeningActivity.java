/*
 * Runs the urine cancer-screening home screen. Two image buttons open the info-entry flow and the
 * result list. A row of four tabs picks an article category, and a list shows that category's
 * articles. A tab click goes through selectTab, which restyles every tab and calls searchArticle.
 * searchArticle fills the shared adapter either from articleCache or from
 * BusinessLogic.fetchArticleList, and caches each parsed list under its category key. Tapping an
 * article fetches its detail by id and opens CancerScreeningArticleActivity with the HTML body and
 * title.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CancerScreeningActivity extends SlideAnimActivity {

    /**
     * Entry points: the first starts the screening info flow, the second opens the result list.
     */
    private ImageView ivStartCancerScreening, ivViewCancerScreeningResults;
    private LinearLayout containerLayout;
    /**
     * Holds article lists already fetched, keyed by the category string that searchArticle sends
     * (tab index + 1). An entry is added only after a successful parse, so a failed fetch is
     * retried the next time its tab is selected.
     */
    private Map<String, List<Article>> articleCache = new HashMap<>();

    private ListView articleListView;
    /**
     * One adapter is shared by all tabs; searchArticle clears and refills it on every tab switch.
     */
    private ArticleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_screening);
        initTitleBar();
        initViews();
        initMiddleContent();
        initMiddleArticle();
    }

    private void initViews() {
        ivStartCancerScreening = (ImageView) findViewById(R.id.cancer_screening_iv1);
        ivStartCancerScreening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1001 is the same value that onActivityResult checks as its request code before
                // showing the wait notice.
                ActivityUtils.startCancerScreeningInfoActivity(mActivity, 1001);
            }
        });

        ivViewCancerScreeningResults = (ImageView) findViewById(R.id.cancer_screening_iv2);
        ivViewCancerScreeningResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code, so nothing from the result list comes back to
                // onActivityResult.
                Intent intent = new Intent(mActivity, CancerScreeningResultListActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initMiddleArticle() {
        articleListView = (ListView) findViewById(R.id.cancer_screening_middle_listview);
        adapter = new ArticleAdapter(mActivity, articleListView);
        articleListView.setAdapter(adapter);

        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A blocking loading dialog stays up while the detail for the tapped article's id
                // is fetched; both callback paths dismiss it.
                final Article article = adapter.getItem(position);
                final LoadingDialog loadingDialog = LoadingDialog.create(mActivity);
                loadingDialog.show();
                BusinessLogic.fetchArticleDetail(article.getId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        handleResponse((JSONObject) obj);
                    }

                    public void handleResponse(JSONObject result) {
                        loadingDialog.dismiss();
                        // A response without a cancerArticle object only closes the dialog; no
                        // screen opens and no message is shown.
                        if (result != null && result.has("cancerArticle")) {
                            Intent intent = new Intent(mActivity, CancerScreeningArticleActivity.class);
                            // contentStr holds the HTML body, which CancerScreeningArticleActivity
                            // renders with Html.fromHtml.
                            intent.putExtra("htmlText", result.optJSONObject("cancerArticle").optString("contentStr"));
                            intent.putExtra("title", result.optJSONObject("cancerArticle").optString("title"));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFail(int errCode, String e) {
                        loadingDialog.dismiss();
                        // Concatenating with an empty string makes the argument a String even when
                        // e is null, in which case the text null is shown.
                        ToastUtils.showBottom(mActivity, "" + e);
                    }
                });
            }
        });
    }

    private void initMiddleContent() {
        // The order of these titles fixes each category key: the tab at index i is fetched as
        // String.valueOf(i + 1).
        final String[] titles = new String[]{"防癌知识", "不同癌症防治",
                "尿液检测试剂", "防癌饮食"};

        containerLayout = (LinearLayout) findViewById(R.id.cancer_screening_middle_container);
        // Clearing first keeps a repeated call from appending a second row of tabs.
        containerLayout.removeAllViews();
        // This throwaway inflated item only supplies the TextView's paint, so the measured widths
        // use the same text style as the real tabs.
        View view = LayoutInflater.from(this).inflate(R.layout.view_cancer_screening_middle_item, null);
        final TextView tv = (TextView) view.findViewById(R.id.cancer_screening_middle_item_tv);
        Paint p = tv.getPaint();
        float textWidth = 0;
        for (String t : titles) {
            textWidth += p.measureText(t);
        }

        // Splits the leftover screen width into titles.length + 1 equal gaps. Example: with a 1080
        // px screen and 680 px of total text, (1080 - 680) / 5 = 80, so each tab gets 80 px of
        // left padding. The int cast below drops any fraction.
        float pad = (DensityUtils.getScreenWidth(mActivity) - textWidth) / (titles.length + 1);

        for (int i = 0; i < titles.length; i++) {
            View item = LayoutInflater.from(this).inflate(R.layout.view_cancer_screening_middle_item, null);
            TextView titleTV = (TextView) item.findViewById(R.id.cancer_screening_middle_item_tv);
            titleTV.setText(titles[i]);
            item.setPadding((int) pad, 0, 0, 0);
            // The tab index is stored as the tag so the shared click handler knows which tab was
            // hit; (int) v.getTag() unboxes this Integer.
            item.setTag(i);
            containerLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    selectTab(index);
                }
            });
        }

        // 设置第一个选中
        selectTab(0);
    }

    /**
     * Colors the chosen tab's title yuge_blue and shows its indicator. Every other tab gets
     * common_black and an INVISIBLE indicator, which keeps its space so the row does not shift.
     * Then the tab's articles are loaded. With no tabs present nothing happens, not even a fetch.
     */
    private void selectTab(int index) {
        if (containerLayout.getChildCount() > 0) {
            for (int i = 0; i < containerLayout.getChildCount(); i++) {
                View v = containerLayout.getChildAt(i);
                TextView titleTV = (TextView) v.findViewById(R.id.cancer_screening_middle_item_tv);
                titleTV.setTextColor(mActivity.getResources().getColor(i == index ? R.color.yuge_blue : R.color.common_black));
                View indicator = v.findViewById(R.id.cancer_screening_middle_item_indicator);
                indicator.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }

            searchArticle(index);
        }
    }

    private void searchArticle(int index) {
        // Tab 0 maps to key "1" and tab 3 to key "4".
        final String key = String.valueOf(index + 1);
        // On a cache hit the list is refilled synchronously, with no network call.
        if (articleCache.containsKey(key)) {
            adapter.clear();
            adapter.addAll(articleCache.get(key));
            return;
        }

        // onFail is empty, so a failed fetch shows nothing to the user and leaves the adapter's
        // current rows in place.
        BusinessLogic.fetchArticleList(key, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                handleResponse((JSONObject) obj);
            }

            public void handleResponse(JSONObject result) {
                if (result != null && result.has("articleList")) {
                    final JSONArray jsonArticleArr = result.optJSONArray("articleList");
                    List<Article> articleList = new ArrayList<>();

                    // Null array entries are skipped; missing fields come back from optString as
                    // empty strings, which bind treats as no summary.
                    for (int i = 0; i < jsonArticleArr.length(); i++) {
                        JSONObject jsonArticle = jsonArticleArr.optJSONObject(i);
                        if (jsonArticle != null) {
                            Article a = new Article();
                            a.setTitle(jsonArticle.optString("title"));
                            a.setSummary(jsonArticle.optString("summary"));
                            a.setId(jsonArticle.optString("id"));
                            articleList.add(a);
                        }
                    }

                    adapter.clear();
                    adapter.addAll(articleList);
                    // The cached list is the same one just handed to the adapter, so a later cache
                    // hit for this key shows exactly these entries.
                    articleCache.put(key, articleList);
                }
            }

            @Override
            public void onFail(int errCode, String e) {
            }
        });
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("肿瘤筛查尿检");
        titleBar.setRightText("注意事项");
        titleBar.setRightTextVisibility(View.VISIBLE);
        // Clicking the title bar's right text opens the precautions screen.
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CancerScreeningAttentionActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Plain holder for one list entry. Its id is what fetchArticleDetail uses to load the full
     * article.
     */
    private class Article {
        private String title;
        private String summary;
        private String id;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Renders Article rows using the view-holder pattern; item storage and getItem come from
     * AsyncListAdapter.
     */
    private class ArticleAdapter extends AsyncListAdapter<Article> {
        public ArticleAdapter(Context context, AbsListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder vh = null;
            // A recycled row already carries its holder in the tag, so only new rows inflate the
            // layout and look up their views.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.view_cancer_screening_article_list_item, null);
                vh = new ArticleViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ArticleViewHolder) convertView.getTag();
            }

            Article article = getItem(position);
            vh.bind(article);
            return convertView;
        }
    }

    private class ArticleViewHolder {
        TextView titleTV;
        TextView summaryTV;

        public ArticleViewHolder(View view) {
            titleTV = (TextView) view.findViewById(R.id.cancer_screening_article_list_title);
            summaryTV = (TextView) view.findViewById(R.id.cancer_screening_article_list_summary);
        }

        public void bind(Article article) {
            titleTV.setText(article.getTitle());
            // Visibility is set on both branches because a recycled row may arrive with its
            // summary hidden by an earlier article.
            if (TextUtils.isEmpty(article.getSummary())) {
                summaryTV.setVisibility(View.GONE);
            } else {
                summaryTV.setVisibility(View.VISIBLE);
                summaryTV.setText(article.getSummary());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with a non-null Intent is handled; CancerScreeningInfoActivity
        // finishes with RESULT_OK and an empty Intent, which passes this check. The notice is not
        // cancelable, so it closes only through its button, which has no listener.
        if (requestCode == 1001 && data != null) {
            if (resultCode == RESULT_OK) {
                final CustomAlertDialog customAlertDialog = CustomAlertDialog.create(mActivity);
                customAlertDialog.setCancelable(false);
                customAlertDialog.setTitle("提示");
                customAlertDialog.setMessage("检验结果预计10分钟完成，请您10分钟后查看。");
                customAlertDialog.setPositiveButton("我知道了", null);
                customAlertDialog.show();
            }
        }
    }
}
