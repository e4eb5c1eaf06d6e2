/*
 * Binds an existing section of the activity's layout that lists a friend's articles. The
 * constructor finds the header row and the list, sets up the header, and attaches a
 * DoctorArticleAdapter. After that, setArticles fills the list. A tap on the header is passed to
 * the listener as "more", and a tap on a row passes the article at that position in the adapter's
 * data.
 */
package com.oblerio.yixin.common;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.DoctorArticle;

import java.util.List;

public class DoctorArticlePanel implements AdapterView.OnItemClickListener {

    public interface DoctorArticleListener {
        void onMoreClicked();

        void onArticleClicked(DoctorArticle article);
    }

    private Activity activity;

    private View detailView;
    private SettingItem articleSettingItem;
    private NoScrollListView articleList;

    private String friendId;
    private DoctorArticleListener listener;
    private DoctorArticleAdapter articleAdapter;

    /**
     * initViews must run before setupList, because setupList uses the list view that initViews
     * finds.
     */
    public DoctorArticlePanel(Activity activity, DoctorArticleListener listener, String friendId) {
        this.activity = activity;
        this.listener = listener;
        this.friendId = friendId;
        initViews();
        setupList();
    }

    public void hide() {
        if (detailView != null) {
            detailView.setVisibility(View.GONE);
        }
    }

    public void show() {
        if (detailView != null) {
            detailView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // Views are looked up on the activity itself, so its content view must already be set when
        // the panel is built.
        detailView = activity.findViewById(R.id.activity_friend_detail_info_doctor_article_rootview);
        articleSettingItem = (SettingItem) activity.findViewById(R.id.doctor_article_settingitem);
        articleSettingItem.setLeftText("Ta的文章");
        articleSettingItem.setLeftIconVisibility(View.VISIBLE);
        articleSettingItem.setLeftIcon(R.drawable.ic_friendinfo_detail_doc_article);
        articleSettingItem.setRightText("全部");
        articleSettingItem.setRightArrow(true);
        articleSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClicked();
                }
            }
        });
        articleList = (NoScrollListView) activity.findViewById(R.id.list_doctor_acticles);
    }

    private void setupList() {
        articleAdapter = new DoctorArticleAdapter(activity, articleList, friendId);
        articleList.setAdapter(articleAdapter);
        articleList.setOnItemClickListener(this);
    }

    public void setArticles(List<DoctorArticle> articles) {
        // A null or empty list is ignored, so the articles from the previous call stay visible
        // instead of being cleared.
        if (articles == null || articles.isEmpty()) {
            return;
        }
        replaceArticles(articles);
    }

    private void replaceArticles(List<DoctorArticle> articles) {
        // Clearing the adapter's own list before addAll replaces the contents rather than
        // appending to them.
        articleAdapter.getData().clear();
        articleAdapter.addAll(articles);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // position indexes the same list that replaceArticles filled, so the listener receives
            // the article shown in the tapped row.
            listener.onArticleClicked(articleAdapter.getData().get(position));
        }
    }
}
