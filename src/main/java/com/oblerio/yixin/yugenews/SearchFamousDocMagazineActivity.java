/*
 * Runs a keyword search for FamousDocMagazine items and opens the chosen item's detail page in
 * CustomWebViewActivity. Focusing the search field, or emptying it, shows a popup of past keywords
 * of the SearchFamousDocMagazine type. Picking a past keyword fills the field and triggers the
 * same search path as the search icon or the keyboard's search key. A search shows the loading
 * dialog, requests the whole result list from BusinessLogic.getMagazineList, and saves the keyword
 * to history. The callback then replaces the adapter's rows and switches between the no-result
 * view and the result layout with its count.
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
import com.oblerio.yixin.core.model.FamousDocMagazine;
import com.oblerio.yixin.core.model.SearchHistory;

import java.util.List;

public class SearchFamousDocMagazineActivity extends SlideAnimActivity implements View.OnClickListener {
    private RelativeLayout backButton;
    private EditText searchText;
    private ImageView cleanButton;
    private ImageView searchButton;
    private TextView totalNumText;
    private View noResultView;
    private View resultLayout;
    private LinearLayout totalNumLayout;
    private LoadingDialog loadingHelper;
    private SearchHistoryListPopup historyPopup;
    private RefreshableListView listView;
    private FamousDocMagazineAdapter adapter;
    /**
     * Used only to delay the history popup after the field gains focus.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_famous_doc_magazine);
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

        // The popup, showSearchHistory and saveSearchHistory all use the SearchFamousDocMagazine
        // history type, so changing one means changing all three to keep read and write in the
        // same list.
        historyPopup = new SearchHistoryListPopup(mActivity, SearchHistory.SearchType.SearchFamousDocMagazine);

        cleanButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The keyboard's search action reuses onClick(searchButton), so the empty-keyword check
        // and the history saving are shared with the icon tap. Returning true for every action
        // means the editor's default handling never runs.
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
                    // Showing is deferred 200 ms instead of done inside the focus callback. If the
                    // popup is already open by then, the isShowing check in showSearchHistory
                    // prevents a second show.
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
                // The clean button's setText("") reaches this branch with length 0 and reopens the
                // history. Typing any character closes the popup.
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
                // position indexes the popup's own history list, so unlike the result list no
                // header offset is subtracted here.
                SearchHistory searchHistory = (SearchHistory) historyPopup.getHistory().get(position);
                String keyWord = searchHistory.getKeyWord();
                if (!TextUtils.isEmpty(keyWord)) {
                    // Setting the text fires onTextChanged with non-empty text, which only
                    // dismisses the popup again. The cursor is moved to the end before the search
                    // starts.
                    searchText.setText(keyWord);
                    searchText.setSelection(keyWord.length());
                    onClick(searchButton);
                }
            }
        });
    }

    private void initListView() {
        listView = (RefreshableListView) findViewById(R.id.activity_search_famous_doc_magazine_list_view);
        adapter = new FamousDocMagazineAdapter(mActivity, listView, searchText);
        listView.setAdapter(adapter);
        listView.setRefreshMode(3);
        listView.setLoadMoreThreshold(0);
        // The click listener maps list positions to adapter rows, allowing for the header row at
        // position 0.
        listView.setOnItemClickListener(new DocMagazineItemClickListener());
    }

    private void showSearchHistory() {
        if (!historyPopup.isShowing()) {
            // History is read fresh on every call; a null or empty list shows nothing.
            List<SearchHistory> history = BusinessLogic.getSearchHistory(SearchHistory.SearchType.SearchFamousDocMagazine);
            if (history != null && !history.isEmpty()) {
                // The delayed focus callback can run after the activity has gone. In that case the
                // popup anchored to its views is not shown.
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
                // Only a zero-length keyword is rejected with a toast, so a keyword made only of
                // spaces still goes to the server.
                if (TextUtils.isEmpty(searchText.getEditableText().toString())) {
                    ToastUtils.showBottom(mActivity, "关键字不能为空");
                } else {
                    CommonUtils.hideKeyboard(v);
                    // The dialog shown here is dismissed by both onSuccess and onFail.
                    loadingHelper.show();
                    searchDocMagazines();
                    // The keyword is stored as soon as the request is issued, so failed or empty
                    // searches are recorded too.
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
        searchHistory.setType(SearchHistory.SearchType.SearchFamousDocMagazine);
        BusinessLogic.addOrUpdateSearchHistory(searchHistory);
    }


    private void searchDocMagazines() {
        // The whole result set arrives in one callback as a List<FamousDocMagazine>; this screen
        // does no paging.
        BusinessLogic.getMagazineList(searchText.getEditableText().toString(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<FamousDocMagazine> results = (List<FamousDocMagazine>) result;
                showResults(results);
            }

            public void showResults(List<FamousDocMagazine> results) {
                loadingHelper.dismiss();
                totalNumLayout.setVisibility(View.GONE);
                // Old rows are cleared before the result is checked, so a search with no results
                // leaves the list empty behind the no-result view.
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                if (results == null || results.isEmpty()) {
                    noResultView.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                } else {
                    noResultView.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    totalNumLayout.setVisibility(View.VISIBLE);
                    // The count shown is the size of the returned list.
                    totalNumText.setText("" + results.size());
                    adapter.addAll(results);
                    //refresh添加作为first item,故要设置默认选择第二项
                    listView.setSelection(1);

                }
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                // On failure only the dialog is closed; the previous rows and the visibility of
                // each view stay as they were.
                loadingHelper.dismiss();
            }
        });
    }

    /**
     * Opens the detail page for a tapped result row, allowing for the header row at position 0.
     */
    class DocMagazineItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.getData() != null) {
                // With 5 rows, list position 6 gives index 5, which is not below 5, so the click
                // is ignored. Positions past the data therefore open nothing.
                if (position - 1 >= adapter.getData().size()) {
                    return;
                }
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_is_show_titlebar_always", true);
                FamousDocMagazine item = (FamousDocMagazine) adapter.getData().get(position - 1);
                // The detail URL is built by putting the item's page instance id, as a string,
                // into the magazineDetailUrl format.
                String url = String.format(ApiEndpoints.magazineDetailUrl, String.valueOf(item.getPageInstId()));
                intent.putExtra("webview_url", url);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a history popup that is still open when the activity is destroyed.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
    }

    @Override
    public void onActionArrived(int actionID, String actionJson) {
        super.onActionArrived(actionID, actionJson);
    }
}
