/*
 * Shows the news tab as three short previews: news, doctor articles and famous-doctor magazines,
 * each a ListView with its own adapter inside a scroll view. initView binds the lists and their
 * click handlers, and loadData starts three independent requests. Each callback clears its adapter
 * and adds at most the first three items. Doctor articles take a second step: the account ids of
 * the shown articles go to fetchDocDetailInfos, and the returned details fill in each article's
 * avatar and description.
 */
package com.oblerio.yixin.common.mainpage;

import com.oblerio.yixin.yugenews.DocArticleAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomScrollView;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.FamousDocMagazine;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.discover.feed.BaseFragment;
import com.oblerio.yixin.yugenews.FamousDocMagazineActivity;
import com.oblerio.yixin.yugenews.FamousDocMagazineAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsFragment extends BaseFragment {

    private RelativeLayout newsTitleLayout,docArticleTitleLayout,famousMagazineTitleLayout;
    private ListView newsListView, docArticleListView,famousMagazineListView;
    private YugeNewsAdapter newsAdapter;
    private FamousDocMagazineAdapter famousMagazineAdapter;
    private DocArticleAdapter docArticleAdapter;
    private CustomScrollView scrollView;

    /**
     * The title is stored under "titleName" in the fragment arguments, so it survives fragment
     * re-creation.
     */
    public static NewsFragment newInstance(String titleName) {
        NewsFragment newsFragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("titleName", titleName);
        newsFragment.setArguments(bundle);
        return newsFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(View view) {
        scrollView = (CustomScrollView) view.findViewById(R.id.scroll_view);
        newsTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_news_top_title);
        docArticleTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_doc_article_top_title);
        famousMagazineTitleLayout = (RelativeLayout) view.findViewById(R.id.rl_famous_magazine_top_title);

        newsListView = (ListView) view.findViewById(R.id.list_view_news);
        docArticleListView = (ListView) view.findViewById(R.id.list_view_doc_article);
        famousMagazineListView = (ListView) view.findViewById(R.id.list_view_famous_magazine);

        // Adapters are bound here before loadData fills them. The item click handlers index
        // adapter data by position, so clicks line up with the trimmed lists.
        newsAdapter = new YugeNewsAdapter(context, newsListView, null);
        newsListView.setAdapter(newsAdapter);

        docArticleAdapter = new DocArticleAdapter(context, docArticleListView, null);
        docArticleListView.setAdapter(docArticleAdapter);

        famousMagazineAdapter = new FamousDocMagazineAdapter(context,famousMagazineListView,null);
        famousMagazineListView.setAdapter(famousMagazineAdapter);

        newsTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startYugeNewsActivity(context);
            }
        });
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent newsIntent = new Intent(context, CustomWebViewActivity.class);
                newsIntent.putExtra("webview_is_show_titlebar_always", true);
                // Formats newsByIdUrl with the clicked item's id and opens it in a web view whose
                // title bar is always shown.
                String url = String.format(ApiEndpoints.newsByIdUrl, newsAdapter.getData().get(position).getId());
                newsIntent.putExtra("webview_url", url);
                context.startActivity(newsIntent);
            }
        });

        docArticleTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startDocArticleActivity(context, null);
            }
        });
        docArticleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent docArticleIntent = new Intent(context, CustomWebViewActivity.class);
                docArticleIntent.putExtra("webview_is_show_titlebar_always", true);
                // Passes the article's ID and then its tag, in the order the format string's
                // placeholders expect.
                String url = String.format(ApiEndpoints.articleDetailUrl,
                        docArticleAdapter.getData().get(position).getID(),
                        docArticleAdapter.getData().get(position).getTag());
                docArticleIntent.putExtra("webview_url", url);
                context.startActivity(docArticleIntent);
            }
        });

        famousMagazineTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent famousMagazineIntent = new Intent(context, FamousDocMagazineActivity.class);
                startActivity(famousMagazineIntent);

            }
        });
        famousMagazineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent magazineIntent = new Intent(context, CustomWebViewActivity.class);
                magazineIntent.putExtra("webview_is_show_titlebar_always", true);
                // Magazine pages are addressed by their page instance id rather than a plain item
                // id.
                String url = String.format(ApiEndpoints.magazineDetailUrl,
                        famousMagazineAdapter.getData().get(position).getPageInstId());
                magazineIntent.putExtra("webview_url", url);
                context.startActivity(magazineIntent);
            }
        });
    }

    private void loadNews() {
        // Failures show the message as a bottom toast, unlike the other two loaders, which ignore
        // errors.
        BusinessLogic.fetchYugeNews(-1, 0, 6, false, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object t) {
                showYugeNews((List<YugeNews>) t);
            }

            private void showYugeNews(List<YugeNews> news) {
                newsAdapter.clear();
                // Keeps at most three items. For example, six results give the first three, two
                // results give both, and zero results give an empty list. subList returns a view
                // of the response list, not a copy.
                List<YugeNews> tempNews = news.subList(0, Math.min(3, news.size()));//数据显示3条
                newsAdapter.addAll(tempNews);
            }

            @Override
            public void onFail(int code, String message) {
                ToastUtils.showBottom(context, message);
            }
        });
    }

    private void loadDocArticles() {
        BusinessLogic.fetchDocArticles("", "",
                "", null, false, new ResultCallback() {
                    @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object t) {
                showDocArticles((List<DocArticleInfo>) t);
            }

            private void showDocArticles(List<DocArticleInfo> docArticleInfos) {
                docArticleAdapter.clear();
                // Only the trimmed list is passed on, so doctor details are fetched just for the
                // articles shown.
                List<DocArticleInfo> tempNews = docArticleInfos.subList(0, Math.min(3, docArticleInfos.size()));
                docArticleAdapter.addAll(tempNews);
                loadDocDetails(tempNews);
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    private void loadDocDetails(List<DocArticleInfo> docArticleInfos) {
        // A null or empty list returns without sending a request.
        if (null == docArticleInfos || docArticleInfos.size() == 0)
            return;

        // Ids are collected in article order, and duplicates are kept when several articles share
        // an author.
        List<String> accountIds = new ArrayList<>();
        for (int i = 0; i < docArticleInfos.size(); i++) {
            accountIds.add(docArticleInfos.get(i).getAccountId());
        }

        BusinessLogic.fetchDocDetailInfos(accountIds.toArray(new String[]{}), new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object t) {
                showDocDetails((Map<String, DocDetailInfo>) t);
            }

            private void showDocDetails(Map<String, DocDetailInfo> infos) {
                // Updates the adapter's article objects in place. A match gets the image URL and a
                // description of account name, hospital and professional title joined by single
                // spaces, and an article with no match gets an empty description. The list is then
                // redrawn and the page scrolled back to its top.
                List<DocArticleInfo> list = docArticleAdapter.getData();
                for (DocArticleInfo articleInfo : list) {
                    DocDetailInfo docDetailInfo =infos.get(articleInfo.getAccountId());
                    if(null != docDetailInfo) {
                        articleInfo.setDocHeadImgUrl(docDetailInfo.getBasicInfo().getImageUrl());
                        articleInfo.setDocDesc(docDetailInfo.getBasicInfo().getAccountName() + " " +
                                docDetailInfo.getHospitalNameForDoc() + " " + docDetailInfo.getProfressionalNameForDoc());
                    }else{
                        articleInfo.setDocDesc("");
                    }
                }
                docArticleAdapter.notifyDataSetChanged();
                scrollView.scrollTo(0,0);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    private void loadFamousMagazines(){
        BusinessLogic.loadMagazinePages(-1, true, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                showFamousMagazines((List<FamousDocMagazine>) t);
            }
            private void showFamousMagazines(List<FamousDocMagazine> list){
                famousMagazineAdapter.clear();
                // Uses the same trim to three items as the other previews, then scrolls the page
                // back to its top once the list changes.
                List<FamousDocMagazine> magazines = list.subList(0, Math.min(3, list.size()));
                famousMagazineAdapter.addAll(magazines);
                scrollView.scrollTo(0,0);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    @Override
    public void loadData() {
        loadNews();
        loadDocArticles();
        loadFamousMagazines();
    }

}
