/*
 * Runs a paged keyword search for YugeNews items and opens a tapped item by id in
 * CustomWebViewActivity. The search field, the history popup of the SearchYugeNews type, the
 * clean, search and back buttons and the keyboard search action work as on the magazine search
 * screen. A new search requests offset 0 with a page size of 12, replaces the adapter's rows and
 * shows the server's total count. Each load-more event from the list view requests the next 12
 * rows, using the current row count as the offset, and appends them. The adapter's data list is
 * the shared state that both the first search and the load-more path read and write.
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
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.SearchHistoryListPopup;
import com.oblerio.yixin.core.model.SearchHistory;
import com.oblerio.yixin.core.model.SearchYugeNewsResult;
import com.oblerio.yixin.core.model.YugeNews;

import java.util.List;

public class SearchYugeNewsActivity extends SlideAnimActivity implements View.OnClickListener {
    private EditText searchText;
    private ImageView cleanButton;
    private ImageView searchButton;
    private TextView totalNumText;
    private RefreshableListView listView;
    private RelativeLayout backButton;
    private LoadingDialog loadingHelper;
    private YugeNewsAdapter adapter;
    private LinearLayout totalNumLayout;
    private SearchHistoryListPopup historyPopup;
    private View noResultView;
    private View resultLayout;
    /**
     * Gates onLoading; it starts true and this class never reassigns it.
     */
    private boolean loadMoreEnabled = true;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_yuge_news);
        initViews();
        initListView();
    }

    private void initViews() {
        noResultView = findViewById(R.id.iv_no_result);
        resultLayout = findViewById(R.id.ll_search_result);
        totalNumLayout = (LinearLayout) findViewById(R.id.ll_search_result_total_num);
        loadingHelper = LoadingDialog.create(mActivity);
        searchText = (EditText) findViewById(R.id.et_search_text);
        cleanButton = (ImageView) findViewById(R.id.iv_icon_clean_keyword);
        searchButton = (ImageView) findViewById(R.id.iv_icon_search);
        totalNumText = (TextView) findViewById(R.id.tv_search_result_total_num);
        backButton = (RelativeLayout) findViewById(R.id.rl_back_btn);
        // Must match the type used in showSearchHistory and saveSearchHistory so that history is
        // read from and written to the same list.
        historyPopup = new SearchHistoryListPopup(mActivity, SearchHistory.SearchType.SearchYugeNews);
        cleanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Reuses onClick(searchButton) so the keyboard and the icon take the same path. Returning
        // true consumes every editor action.
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClick(searchButton);
                }
                return true;
            }
        });
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Deferred by 200 ms. The isShowing check in showSearchHistory stops a double
                    // show if clearing the text already opened the popup.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSearchHistory();
                        }
                    }, 200);
                }
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field, for example after the clean button, reopens the history; any
                // other text closes it.
                if (s.length() == 0) {
                    showSearchHistory();
                } else {
                    historyPopup.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        historyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                historyPopup.dismiss();
                // position indexes the popup's history list directly, with no header offset.
                SearchHistory searchHistory = (SearchHistory) historyPopup.getHistory().get(position);
                String keyWord = searchHistory.getKeyWord();
                if (!TextUtils.isEmpty(keyWord)) {
                    // The new text dismisses the popup through onTextChanged. The cursor goes to
                    // the end before the search is run as if the icon had been tapped.
                    searchText.setText(keyWord);
                    searchText.setSelection(keyWord.length());
                    onClick(searchButton);
                }
            }
        });
    }

    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.activity_search_yuge_news_list_view);
        adapter = new YugeNewsAdapter(mActivity, listView, searchText);
        listView.setAdapter(adapter);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        listView.setOnItemClickListener(new YugeNewsItemClickListener());
        // Pulling to refresh only stops the refresh indicator and loads nothing; new data comes
        // only from a search or from onLoading.
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                // The offset is the number of rows already held. After a first page of 12 it is
                // 12, then 24, so the pages follow on without overlap as long as the adapter holds
                // only search rows.
                if (loadMoreEnabled) {
                    listView.startLoading();
                    // The keyword is read from the field at load time, not kept from the last
                    // search.
                    BusinessLogic.searchYugeNews(searchText.getEditableText().toString(),
                            adapter.getData().size(),
                            12,
                            new ResultCallback() {
                                @Override
                                public void onSuccess(Object result) {
                                    SearchYugeNewsResult searchYugeNewsResult = (SearchYugeNewsResult) result;
                                    showResults(searchYugeNewsResult);
                                }

                                public void showResults(SearchYugeNewsResult searchYugeNewsResult) {
                                    // Loading is finished the same way, with true, on success, on
                                    // an empty page and on failure.
                                    listView.finishLoading(true);
                                    // A null or empty page shows a toast saying there is no more
                                    // news and adds nothing.
                                    if (searchYugeNewsResult == null || searchYugeNewsResult.getList() == null || searchYugeNewsResult.getList().isEmpty()) {
                                        ToastUtils.showBottom(mActivity, "没有更多资讯了");
                                    } else {
                                        // Rows are appended without clearing, unlike the
                                        // first-page path in searchNews.
                                        adapter.addAll(searchYugeNewsResult.getList());
                                    }
                                }

                                @Override
                                public void onFail(int errorCode, String errMsg) {
                                    listView.finishLoading(true);
                                }
                            });
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reads the stored history each time and shows the popup below the back button only when the
     * popup is closed, the history has entries and the activity still exists.
     */
    private void showSearchHistory() {
        if (!historyPopup.isShowing()) {
            List<SearchHistory> history = BusinessLogic.getSearchHistory(SearchHistory.SearchType.SearchYugeNews);
            if (history != null && !history.isEmpty()) {
                if (!ActivityUtils.isActivityExist(mActivity)) {
                    return;
                }
                historyPopup.setHistory(history);
                historyPopup.show(backButton);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_icon_clean_keyword: {
                searchText.setText("");
                break;
            }
            case R.id.iv_icon_search: {
                // Only a zero-length keyword is rejected; whitespace passes.
                if (TextUtils.isEmpty(searchText.getEditableText().toString())) {
                    ToastUtils.showBottom(mActivity, "关键字不能为空");
                } else {
                    CommonUtils.hideKeyboard(v);
                    loadingHelper.show();
                    // A new search always starts at offset 0; later pages come from onLoading.
                    searchNews(searchText.getEditableText().toString(), 0);
                    // The keyword is saved right after the request is issued, whatever the result.
                    saveSearchHistory();
                }
                break;
            }
            case R.id.rl_back_btn:
                finish();
                break;
        }

    }


    private void saveSearchHistory() {
        SearchHistory searchHistory = new SearchHistory();
        searchHistory.setKeyWord(searchText.getEditableText().toString());
        searchHistory.setType(SearchHistory.SearchType.SearchYugeNews);
        BusinessLogic.addOrUpdateSearchHistory(searchHistory);
    }


    /**
     * Requests one page of 12 rows at the given offset and, on success, replaces every row in the
     * adapter with that page.
     */
    private void searchNews(String keyWord, int offset) {
        BusinessLogic.searchYugeNews(keyWord,
                offset,
                12,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object newsList) {
                        SearchYugeNewsResult newsResult = (SearchYugeNewsResult) newsList;
                        showResults(newsResult);
                    }

                    public void showResults(SearchYugeNewsResult newsResult) {
                        loadingHelper.dismiss();
                        totalNumLayout.setVisibility(View.GONE);
                        // Existing rows are cleared first, so an empty result leaves the list
                        // empty behind the no-result view.
                        adapter.getData().clear();
                        adapter.notifyDataSetChanged();

                        if (newsResult == null || newsResult.getList() == null || newsResult.getList().isEmpty()) {
                            noResultView.setVisibility(View.VISIBLE);
                            resultLayout.setVisibility(View.GONE);
                        } else {
                            noResultView.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            totalNumLayout.setVisibility(View.VISIBLE);
                            // This is the server's total count, which can exceed the rows loaded
                            // so far; with a total of 30 it shows 30 while the adapter holds 12.
                            totalNumText.setText("" + newsResult.getTotalCount());
                            adapter.addAll(newsResult.getList());
                            //refresh添加作为first item,故要设置默认选择第二项
                            listView.setSelection(1);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errMsg) {
                        // On failure only the dialog is dismissed; earlier rows and views stay as
                        // they were.
                        loadingHelper.dismiss();
                    }
                });
        // This call sits in searchNews itself, right after the request is issued, not inside the
        // callback.
        listView.finishLoading(false);
    }

    /**
     * Opens a tapped news row, shifting the list position down by one for the header row at
     * position 0.
     */
    class YugeNewsItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.getData() != null) {
                position = position - 1;
                // A shifted index at or past the row count, such as 12 with 12 rows, is ignored.
                if (position >= adapter.getData().size()) {
                    return;
                }
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_is_show_titlebar_always", true);
                YugeNews item = (YugeNews) adapter.getData().get(position);
                // The URL is built by putting the item's id, as a string, into the newsByIdUrl
                // format.
                String url = String.format(ApiEndpoints.newsByIdUrl, String.valueOf(item.getId()));
                intent.putExtra("webview_url", url);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a history popup still open when the activity is destroyed.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    @Override
    public void onActionArrived(int actionID, String actionJson) {
        super.onActionArrived(actionID, actionJson);
    }
}
