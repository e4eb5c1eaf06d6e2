/*
 * Shows a home-page banner holding one fetched news item: up to three lines of its summary appear
 * as rows of a list, and a tap on the banner or on any row opens that item in a web view. The
 * constructor looks up the views, wires both click handlers, and only then starts the fetch, so
 * the callback always finds the views and adapter ready. The id of the loaded item is kept in
 * newsId, which is written by the fetch callback and read by openHotNews.
 */
package com.oblerio.yixin.common.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.NoScrollListView;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.YugeNews;

import java.util.Arrays;
import java.util.List;

public class HotNewsBanner {

    private View rootView;
    private Activity activity;
    private SimpleDraweeView bannerImage;
    private TextView noNetworkView;
    private NoScrollListView newsListView;
    private NewsBannerAdapter adapter;
    private View bannerLayout;
    /**
     * Set only when a fetch returns a non-empty list; until then it stays 0, and openHotNews
     * builds its URL from whatever value is current.
     */
    private int newsId;

    public HotNewsBanner(Activity activity, View rootView) {

        this.activity = activity;
        this.rootView = rootView;
        // Must be looked up before initViews, because initViews attaches the banner click listener
        // to it.
        this.bannerLayout = findView(R.id.view_hot_news_bannner_layout);

        initViews();

        loadHotNews();
    }

    /**
     * Searches the given root view when there is one, otherwise the activity's own content, so the
     * banner works both inside an inflated layout and directly in the activity layout.
     */
    private View findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        } else {
            return activity.findViewById(id);
        }
    }

    private void initViews() {

        bannerImage = (SimpleDraweeView) findView(R.id.view_hot_news_bannner_image);

        newsListView = (NoScrollListView) findView(R.id.view_hot_news_bannner_list_view_yuge_news);
        noNetworkView = (TextView) findView(R.id.view_hot_news_bannner_no_network);
        // Starts with no data; rows arrive only through addAll in showNews.
        adapter = new NewsBannerAdapter(activity, null);
        newsListView.setAdapter(adapter);

        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHotNews();
            }
        });

        // Every row opens the same article; the clicked position is ignored.
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openHotNews();
            }
        });
    }

    private void openHotNews() {
        Intent intent = new Intent(activity, CustomWebViewActivity.class);
        intent.putExtra("webview_is_show_titlebar_always", true);
        // The current newsId is substituted into the endpoint format string, e.g. an id of 57
        // fills the placeholder with "57".
        intent.putExtra("webview_url", String.format(ApiEndpoints.newsByIdUrl, String.valueOf(newsId)));
        activity.startActivity(intent);
    }

    private void loadHotNews() {

        BusinessLogic.fetchYugeNews(1002, 0, 1, false, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                showNews((List<YugeNews>)obj);
            }

            public void showNews(List<YugeNews> news) {
                // Runs on every success, even an empty one, so an earlier failure state is
                // cleared.
                newsListView.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.GONE);

                // A null or empty result keeps the previous rows and newsId unchanged.
                if (news != null && news.size() > 0) {
                    // Clearing first makes a reload replace the rows instead of appending to them.
                    adapter.getData().clear();

                    String[] lines = news.get(0).getSummary().split("\\n");
                    newsId = news.get(0).getId();

                    List<String> lineArray = Arrays.asList(lines);

                    // show at most the first three lines of the summary
                    if (lineArray.size() > 3) {
                        // E.g. a summary "a\nb\nc\nd" splits into four lines and is cut to a, b,
                        // c.
                        lineArray = lineArray.subList(0, 3);
                    }

                    adapter.addAll(lineArray);
                }
            }

            @Override
            public void onFail(int code, String message) {
                // newsId is left as it was, so a later tap still opens the last loaded item, or id
                // 0 if none loaded.
                newsListView.setVisibility(View.GONE);
                noNetworkView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * One TextView row per summary line; each row's holder is cached in the view's tag so a
     * recycled row skips the findViewById lookup.
     */
    private class NewsBannerAdapter extends ListDataAdapter<String> {

        public NewsBannerAdapter(Context context, List<String> data) {
            super(context, data);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView ==  null) {
                convertView = mInflater.inflate(R.layout.list_view_item_hot_news_banner, null);
            }

            NewsTitleHolder holder = getTitleHolder(convertView);
            String item = getItem(position);
            holder.bind(mContext, item);
            return convertView;
        }

        protected NewsTitleHolder getTitleHolder(View convertView) {

            Object tag = convertView.getTag();

            // A missing tag or a tag of another type both lead to a fresh holder being created and
            // stored.
            if (tag == null || !(tag instanceof NewsTitleHolder)) {
                tag = new NewsTitleHolder(convertView);
                convertView.setTag(tag);
            }

            return (NewsTitleHolder)tag;
        }

        public class NewsTitleHolder {
            private TextView titleView;

            public NewsTitleHolder(View view) {
                titleView = (TextView)view.findViewById(R.id.list_view_item_hot_banner_news_title);
            }

            public void bind(Context context, String item) {
                titleView.setText(item);
            }
        }
    }

}
