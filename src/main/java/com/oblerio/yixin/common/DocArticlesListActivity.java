/*
 * Shows a paged list of one account's articles, chosen by the docExtMembId and accountId intent
 * extras. onCreate reads the extras, builds the title and views, then loadArticles fetches the
 * first 20 items through BusinessLogic.getDoctorArticles. Scrolling to the end triggers onLoading,
 * which asks for the next 20 starting at the adapter's current size. Comparing accountId with the
 * session's account id decides the title, whether the write button shows and which empty-state
 * image is used. Tapping a row opens its URL in CustomWebViewActivity, and an OK result for
 * request code 302 clears the list and reloads from the start.
 */
package com.oblerio.yixin.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.DoctorArticle;

import java.util.List;

public class DocArticlesListActivity extends SlideAnimActivity {
    private RefreshableListView listView;
    private DoctorArticleAdapter adapter;
    private LoadingDialog loadingDialog;
    private LinearLayout emptyView;
    private ImageView emptyImageView;
    /**
     * Member id sent with each article request, both for the first page and for later pages.
     */
    private String docMemberId;
    /**
     * Account whose articles are listed; when it equals the session account, the viewer is looking
     * at their own list.
     */
    private String accountId;
    private Button writeArticleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_article);
        if (null != this.getIntent()) {
            docMemberId = this.getIntent().getStringExtra("docExtMembId");
            accountId = this.getIntent().getStringExtra("accountId");
        }
        initTitle();
        initViews();
        this.loadArticles();

    }

    private void initTitle() {
        TitleBar titleBar = new TitleBar(this);
        // The viewer's own list and another account's list get different titles.
        if (SessionStore.getAccountId(mActivity).equals(accountId)) {
            titleBar.setTitle("\u6211\u7684\u6587\u7ae0");
        } else {
            titleBar.setTitle("Ta\u7684\u6587\u7ae0");
        }
        titleBar.alignTitleLeft();
    }

    private void initViews() {
        loadingDialog = LoadingDialog.create(mActivity);
        // The first-page loading dialog may be dismissed by the user; the request callback also
        // dismisses it.
        loadingDialog.setCancelable(true);

        emptyView = (LinearLayout) findViewById(R.id.iv_no_result);
        emptyImageView = (ImageView) findViewById(R.id.iv_no_result_image_txt);
        writeArticleButton = (Button) findViewById(R.id.btn_write_article);

        listView = (RefreshableListView) findViewById(R.id.listview_doctor_acticles);
        listView.setFooterDividersEnabled(false);
        adapter = new DoctorArticleAdapter(mActivity, listView, accountId);
        listView.setAdapter(adapter);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position >= 1 && position - 1 < adapter.getData().size()) {
                    // Row positions are shifted by the header, so position 3 opens data index 2;
                    // the bounds check also skips the footer rows that addNoMoreFooter appends.
                    openArticle(adapter.getData().get(position - 1).getUrl());
                }
            }
        });
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only ends the refresh indicator and does not refetch, so new
                // articles appear only through loadArticles.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                listView.startLoading();

                // The offset is the number of rows already held, so after a first page of 20 the
                // next request asks for offset 20, count 20.
                BusinessLogic.getDoctorArticles(docMemberId, String.valueOf(adapter.getData().size()), "20", new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        this.handleLoadedArticles((List<DoctorArticle>) o);
                    }

                    public void handleLoadedArticles(List<DoctorArticle> articles) {
                        // Loading is finished on both the success and failure paths, so the
                        // indicator never stays on.
                        listView.finishLoading(false);
                        // A null or empty page marks the end: a toast is shown and the no-more
                        // footer is appended, and the adapter is left unchanged.
                        if (articles == null || articles.isEmpty()) {
                            ToastUtils.showBottom(mActivity, "\u6ca1\u6709\u66f4\u591a\u6587\u7ae0\u4e86");
                            addNoMoreFooter();
                            return;
                        }
                        // Appending also advances the offset used by the next onLoading call.
                        adapter.addAll(articles);
                    }

                    @Override
                    public void onFail(int i, String s) {
                        listView.finishLoading(false);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });

        // The write button is visible only when the listed account is the session's own.
        updateWriteButton();
        writeArticleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the writer for a result; onActivityResult reloads only on request code
                // 302 with RESULT_OK.
                ActivityUtils.startWriteArticleActivityForResult(mActivity, null);
            }
        });
    }

    private void updateWriteButton() {
        if (SessionStore.getAccountId(mActivity).equals(accountId)) {
            writeArticleButton.setVisibility(View.VISIBLE);
        } else {
            writeArticleButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActionArrived(int action, String data) {
        super.onActionArrived(action, data);
    }

    /**
     * Fetches the first page, offset 0 and count 20, while the loading dialog is shown.
     */
    private void loadArticles() {
        loadingDialog.show();
        BusinessLogic.getDoctorArticles(this.docMemberId, "0", "20", new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                List<DoctorArticle> articles = (List<DoctorArticle>) o;
                this.handleLoadedArticles(articles);

            }

            public void handleLoadedArticles(List<DoctorArticle> articles) {
                loadingDialog.dismiss();

                // With no articles the empty view is shown, with its image chosen by whether the
                // list is the viewer's own.
                if (articles == null || articles.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);

                    if (SessionStore.getAccountId(mActivity).equals(accountId)) {
                        emptyImageView.setBackgroundResource(R.drawable.ic_common_default_no_my_article_txt);
                    } else {
                        emptyImageView.setBackgroundResource(R.drawable.ic_common_default_no_doc_article_txt);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    adapter.addAll(articles);
                    // A first page shorter than the 20 requested means nothing more exists, so 12
                    // articles add the footer at once; exactly 20 leaves further paging to
                    // onLoading.
                    if (articles.size() < 20) {
                        addNoMoreFooter();
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                loadingDialog.dismiss();
                // On failure the dialog closes, a toast is shown and the empty image is picked by
                // the same own-or-other rule as the empty case.
                ToastUtils.showBottom(mActivity, "\u6682\u65e0\u6587\u7ae0");
                if (SessionStore.getAccountId(mActivity).equals(accountId)) {
                    emptyImageView.setBackgroundResource(R.drawable.ic_common_default_no_my_article_txt);
                } else {
                    emptyImageView.setBackgroundResource(R.drawable.ic_common_default_no_doc_article_txt);
                }
            }
        });
    }

    private void openArticle(String url) {
        Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
        // The webview_ extras set the page title, keep the title bar always shown and pass the
        // article URL.
        intent.putExtra("webview_custom_title", "\u6587\u7ae0\u8be6\u60c5");
        intent.putExtra("webview_is_show_titlebar_always", true);
        intent.putExtra("webview_url", url);
        mActivity.startActivity(intent);
    }

    private void addNoMoreFooter() {
        ImageView noMoreView = new ImageView(mActivity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the footer spans the full width at its
        // natural height.
        noMoreView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        noMoreView.setImageResource(R.drawable.common_divider_line);
        // Each call adds one more footer view to the list.
        this.listView.addFooterView(noMoreView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 302 && resultCode == RESULT_OK) {
            // Clearing first restarts paging at offset 0 and keeps the reload from duplicating
            // rows.
            adapter.clear();
            loadArticles();
        }
    }
}
