/*
 * Lets the user search articles by keyword and page through the results. A search starts from the
 * search icon, the keyboard's search action or a history pick, and each goes through onClick with
 * the search icon. That path checks the keyword, resets pageNo to 1, replaces the list through
 * searchArticles and saves the keyword to history. Reaching the list's end triggers onLoading,
 * which requests the next page and appends it. The history popup appears when the field gains
 * focus or becomes empty, and closes once text is typed.
 */
package com.oblerio.yixin.yugenews;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SearchHistoryListPopup;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.SearchDocArticleResult;
import com.oblerio.yixin.core.model.SearchHistory;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;

import java.util.List;

public class SearchDocArticleActivity extends SlideAnimActivity implements View.OnClickListener {

    /**
     * Checked before each load-more; while false, onLoading returns without a request.
     */
    private boolean hasMore = true;
    private EditText keywordInput;
    private ImageView clearButton;
    private ImageView searchButton;
    private TextView totalCountText;
    private LinearLayout resultTotalLayout;
    private LoadingDialog loading;
    private RefreshableListView listView;
    private DocArticleAdapter articleAdapter;
    private RelativeLayout backButton;
    private SearchHistoryListPopup historyPopup;

    private View noResultView;
    private View resultView;
    private TextView resultTipsText;
    /**
     * Main-thread handler used only to delay showing the history popup.
     */
    private Handler handler = new Handler();

    /**
     * Page last requested: onClick resets it to 1 and onLoading raises it before each request, so
     * the first load-more asks for page 2.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_yuge_news);

        initViews();
        initListView();
    }

    private void initViews() {
        noResultView = findViewById(R.id.iv_no_result);
        resultView = findViewById(R.id.ll_search_result);
        resultTotalLayout = (LinearLayout) findViewById(R.id.ll_search_result_total_num);

        loading = LoadingDialog.create(mActivity);
        keywordInput = (EditText) findViewById(R.id.et_search_text);
        keywordInput.setHint("搜索文章");
        clearButton = (ImageView) findViewById(R.id.iv_icon_clean_keyword);
        searchButton = (ImageView) findViewById(R.id.iv_icon_search);
        totalCountText = (TextView) findViewById(R.id.tv_search_result_total_num);
        backButton = (RelativeLayout) findViewById(R.id.rl_back_btn);
        resultTipsText = (TextView) findViewById(R.id.tv_search_result_tips);
        resultTipsText.setText("条相关文章");
        // History popup bound to this screen's search type, the same type used when reading and
        // saving history.
        historyPopup = new SearchHistoryListPopup(mActivity, SearchHistory.SearchType.SeearchDocArticle);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed by returning true, but only the search action
                // starts a search, through the same path as the icon, so the empty check applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(searchButton);
                }
                return true;
            }
        });

        keywordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Shows history 200 ms after the field gains focus; showSearchHistory ignores
                    // the call if the popup is already up.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSearchHistory();
                        }
                    }, 200);
                }

            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // An empty field, including after the clear icon sets "", brings history back; any
                // typed text hides it.
                if (charSequence.length() == 0) {
                    showSearchHistory();
                } else {
                    historyPopup.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        historyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                historyPopup.dismiss();
                // Fills the field with the chosen keyword, puts the cursor at its end and
                // searches; an empty stored keyword only closes the popup.
                String keywords = historyPopup.getHistory().get(position).getKeyWord();
                if (!TextUtils.isEmpty(keywords)) {
                    keywordInput.setText(keywords);
                    keywordInput.setSelection(keywords.length());
                    onClick(searchButton);
                }
            }
        });

    }

    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.activity_search_yuge_news_list_view);
        articleAdapter = new DocArticleAdapter(mActivity, listView, keywordInput);
        listView.setAdapter(articleAdapter);
        listView.setRefreshMode(1);
        int loadMoreThreshHold = 0;
        listView.setLoadMoreThreshold(loadMoreThreshHold);
        listView.setOnItemClickListener(new ArticleItemClickListener());

        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh ends at once without reloading.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                if (!hasMore) {
                    return;
                }

                listView.startLoading();
                // pageNo is raised before the request; the other arguments, "12" and "-1", match
                // searchArticles, and the keyword is read from the field at this moment, not from
                // the first search.
                pageNo++;
                BusinessLogic.searchDocArticles(String.valueOf(pageNo), "12", keywordInput.getEditableText().toString(), "-1", new ResultCallback<SearchDocArticleResult>() {

                    @Override
                    public void onSuccess(SearchDocArticleResult result) {
                        listView.finishLoading(true);
                        if ((result == null) || (result.getList() == null) || (result.getList().isEmpty())) {
                            ToastUtils.showBottom(mActivity, "没有更多文章了");
                            return;
                        }

                        // Appends only while the adapter holds fewer items than the reported
                        // total; e.g. with a total of 20 and 12 shown, a page of 8 is added to
                        // reach 20, and any later non-empty page is dropped with the same toast.
                        if (articleAdapter.getData().size() >= result.getTotalCount()) {
                            ToastUtils.showBottom(mActivity, "没有更多文章了");
                            return;
                        }

                        articleAdapter.addAll(result.getList());
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        listView.finishLoading(true);
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * No-op if the popup is showing, if history for this type is empty or if the activity is gone;
     * otherwise the popup is anchored on the back button.
     */
    private void showSearchHistory() {
        if (historyPopup.isShowing()) {
            return;
        }

        List<SearchHistory> historyData = BusinessLogic.getSearchHistory(SearchHistory.SearchType.SeearchDocArticle);
        if (historyData != null && !historyData.isEmpty()) {
            if (!ActivityUtils.isActivityExist(mActivity)) {
                return;
            }

            historyPopup.setHistory(historyData);
            historyPopup.show(backButton);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_icon_clean_keyword:
                keywordInput.setText("");
                break;
            case R.id.iv_icon_search:
                // An empty keyword only shows a toast and starts nothing; no keyboard hiding,
                // loading or history save happens.
                if (TextUtils.isEmpty(keywordInput.getEditableText().toString())) {
                    ToastUtils.showBottom(mActivity, "关键字不能为空");
                    return;
                }

                CommonUtils.hideKeyboard(view);
                //开始搜索
                loading.show();
                // A new search restarts paging at page 1, so later loads continue from page 2.
                pageNo = 1;
                searchArticles(keywordInput.getEditableText().toString(), String.valueOf(pageNo));

                //search history, save the keywords.
                saveSearchHistory();
                break;

            case R.id.rl_back_btn:
                // Falls through to default, which only breaks.
                finish();

            default:
                break;
        }
    }

    /**
     * Stores the current field text under this screen's history type; BusinessLogic chooses
     * between adding and updating.
     */
    private void saveSearchHistory() {
        SearchHistory history = new SearchHistory();
        history.setKeyWord(keywordInput.getEditableText().toString());
        history.setType(SearchHistory.SearchType.SeearchDocArticle);
        BusinessLogic.addOrUpdateSearchHistory(history);
    }


    /**
     * Replaces the list with one page of results: on success it clears the adapter first, then
     * shows either the no-result view or the total, the items and the first row below the header.
     */
    private void searchArticles(String keywords, String pageNo) {

        BusinessLogic.searchDocArticles(pageNo, "12", keywords, "-1", new ResultCallback<SearchDocArticleResult>() {
            @Override
            public void onSuccess(SearchDocArticleResult result) {
                loading.dismiss();
                resultTotalLayout.setVisibility(View.GONE);
                articleAdapter.getData().clear();
                articleAdapter.notifyDataSetChanged();
                if ((result == null) || (result.getList() == null) || (result.getList().isEmpty())) {
                    noResultView.setVisibility(View.VISIBLE);
                    resultView.setVisibility(View.GONE);
                    return;
                }
                noResultView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                resultTotalLayout.setVisibility(View.VISIBLE);
                totalCountText.setText("" + result.getTotalCount());
                articleAdapter.addAll(result.getList());
                listView.setSelection(1);
            }

            @Override
            public void onFail(int code, String msg) {
                // On failure only the loading dialog closes; earlier results and views stay as
                // they were.
                loading.dismiss();
            }
        });

        // Runs right after searchDocArticles returns, not from either callback.
        listView.finishLoading(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    @Override
    public void onActionArrived(int requestCode, String body) {
        super.onActionArrived(requestCode, body);
    }


    /**
     * 点击文章跳转至文章详情页面
     */
    class ArticleItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (articleAdapter.getData() == null) {
                return;
            }
            // Shifts the row position past the list header, so row 1 maps to the first article.
            position--;
            DocArticleInfo docArticle = articleAdapter.getData().get(position);
            Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
            intent.putExtra("webview_is_show_titlebar_always", true);
            // The URL is articleDetailUrl filled with the article id and its tag.
            intent.putExtra("webview_url", String.format(ApiEndpoints.articleDetailUrl, String.valueOf(docArticle.getID()), String.valueOf(docArticle.getTag())));
            mActivity.startActivity(intent);
        }
    }
}
