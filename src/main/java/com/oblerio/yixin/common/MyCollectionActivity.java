/*
 * Shows a paged list of saved articles fetched through BusinessLogic, opens a tapped entry in a
 * web view, and deletes an entry after a confirm dialog. Each onResume reloads page 1 and replaces
 * the adapter's rows, while reaching the list end calls onLoading, which requests the next page
 * and appends it. The page counter and the canLoadMore flag are shared by both paths, and the
 * callbacks reset them. A delete removes the row locally once the server confirms it, and switches
 * to the empty view when the last row goes.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ArticleMyLike;

import java.util.List;

import org.json.JSONObject;

public class MyCollectionActivity extends SlideAnimActivity {
    private View contentContainer;
    private RefreshableListView listView;
    private CollectionAdapter adapter;
    private LoadingDialog loadingHelper;
    private View emptyView;
    /**
     * 1-based page number: raised before a load-more request, lowered again if that request fails,
     * and reset to 1 on every resume.
     */
    private int page = 1;
    /**
     * Also guards against overlapping requests: it is cleared when a load-more starts, so repeated
     * end-of-list triggers are ignored, and restored in both callbacks. The first-page load leaves
     * it false when that page is empty or fails.
     */
    private boolean canLoadMore = true;
    /**
     * Sent as a string with every page request.
     */
    private int pageSize = 12;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initTitleBar();
        (loadingHelper = LoadingDialog.create(mActivity)).setCancelable(true);
        contentContainer = findViewById(R.id.activity_my_collection_container);
        listView = (RefreshableListView) findViewById(R.id.activity_my_collection_list_view);
        emptyView = findViewById(R.id.iv_no_result);
        adapter = new CollectionAdapter(mActivity, listView);
        listView.setAdapter(adapter);
        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // list positions are offset by one row
                if (adapter.getData() != null && position - 1 < adapter.getData().size()) {
                    // The row position is shifted down by one, so tapping position 3 opens adapter
                    // item 2.
                    ArticleMyLike article = adapter.getData().get(position - 1);
                    // Deleted articles ignore taps; their row shows a deleted-tip image instead of
                    // a cover.
                    if (article.isDeleted()) {
                        return;
                    }
                    Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                    intent.putExtra("webview_is_show_titlebar_always", true);
                    intent.putExtra("webview_url", article.getLink());
                    mActivity.startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only stops the indicator; the list is actually reloaded in
                // onResume.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                if (canLoadMore) {
                    listView.startLoading();
                    // The page is advanced before the response arrives, so onFail must roll it
                    // back.
                    page++;
                    canLoadMore = false;
                    loadCollections(null, page, new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleMore((List<ArticleMyLike>) data);
                        }
                        public void handleMore(List<ArticleMyLike> data) {
                            listView.finishLoading(true);
                            canLoadMore = true;
                            // canLoadMore is already restored here, so a later scroll to the end
                            // requests again from the advanced page number.
                            if (data == null || data.isEmpty()) {
                                ToastUtils.showBottom(mActivity, "没有更多了");
                                return;
                            }
                            adapter.addAll(data);
                        }
                        @Override
                        public void onFail(int respCode, String respMsg) {
                            listView.finishLoading(true);
                            // For example, if the request for page 3 fails, page goes back to 2
                            // and the next scroll asks for page 3 again.
                            page--;
                            canLoadMore = true;
                            ToastUtils.showBottom(mActivity, TextUtils.isEmpty(respMsg) ? "暂无收藏的文章" : respMsg);
                        }
                    });
                }
            }

            @Override
            public void onCancel() {}
        });
        loadingHelper.show();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("我的收藏");
        titleBar.alignTitleLeft();
    }
    
    /**
     * Both callers pass a null classId; the page number and page size travel as strings.
     */
    private void loadCollections(String classId, int pageNumber, ResultCallback<List<ArticleMyLike>> callback) {
        BusinessLogic.fetchArticleMyLikes(classId, String.valueOf(pageNumber), String.valueOf(pageSize), callback);
    }
    
    private void deleteCollection(final ArticleMyLike article) {
        // The response body is only cast and is never read; success alone triggers the local
        // removal.
        BusinessLogic.deleteArticleMyLike(String.valueOf(article.getId()), new ResultCallback() {
            
            @Override
            public void onSuccess(Object data) {
                handleDeleted((JSONObject)data);
            }
            
            public void handleDeleted(JSONObject data) {
                // Removes the same object instance that the row was bound with, so no lookup by id
                // is needed.
                adapter.getData().remove(article);
                adapter.notifyDataSetChanged();
                // canLoadMore is left as it was, even when the list becomes empty.
                if (adapter.getData().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    contentContainer.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void onFail(int respCode, String respMsg) {
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(respMsg) ? "删除失败，请稍后再试" : respMsg);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including a return from the web view, restarts from page 1 and drops any
        // pages appended earlier.
        page = 1;
        loadCollections(null, 1, new ResultCallback() {
            
            @Override
            public void onSuccess(Object data) {
                handleRefresh((List<ArticleMyLike>) data);
            }
            
            public void handleRefresh(List<ArticleMyLike> data) {
                loadingHelper.dismiss();
                // Cleared before the empty check, so an empty reply also removes stale rows.
                adapter.clear();
                // An empty first page shows the empty view and turns off load-more until a later
                // resume loads rows.
                if (data == null || data.isEmpty())  {
                    contentContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    canLoadMore = false;
                    return;
                }
                contentContainer.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                canLoadMore = true;
                adapter.addAll(data);
            }
            
            @Override
            public void onFail(int respCode, String respMsg) {
                loadingHelper.dismiss();
                // After a failure, load-more stays off and the content and empty views keep
                // whatever visibility they had.
                canLoadMore = false;
                ToastUtils.showBottom(mActivity, TextUtils.isEmpty(respMsg) ? "获取收藏失败，请稍后再试" : respMsg);
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Rows are recycled: each convertView keeps a ViewHolder in its tag and is rebound to the item
     * at its position.
     */
    public class CollectionAdapter extends AsyncListAdapter<ArticleMyLike> {
        private LayoutInflater inflater;
        
        public CollectionAdapter(Context context, AbsListView listView) {
            super(context, listView);
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_my_collection, null);
            }
            ViewHolder viewHolder = obtainHolder(convertView);
            ArticleMyLike article = getItem(position);
            viewHolder.bind(mContext, article);
            viewHolder.updateDivider(position);
            return convertView;
        }
        
        /**
         * The first call for a view creates its holder and stores it in the tag; later calls reuse
         * it, so findViewById runs once per row view.
         */
        protected ViewHolder obtainHolder(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
        
        public class ViewHolder {
            private SimpleDraweeView coverView;
            private TextView titleView;
            private TextView timeView;
            private ImageView deleteButton;
            private View dividerLine;
            
            public ViewHolder(View view) {
                coverView = (SimpleDraweeView) view.findViewById(R.id.listview_item_my_collection_image);
                titleView = (TextView) view.findViewById(R.id.listview_item_my_collection_title);
                timeView = (TextView) view.findViewById(R.id.listview_item_my_collection_time);
                deleteButton = (ImageView) view.findViewById(R.id.listview_item_my_collection_delete);
                dividerLine = view.findViewById(R.id.listview_item_my_collection_divider_line);
            }
            
            /**
             * The delete listener is replaced on every bind because recycled views would otherwise
             * delete the article they showed earlier.
             */
            public void bind(Context context, final ArticleMyLike article) {
                if (article.isDeleted()) {
                    coverView.setImageURI(FrescoImageLoader.resourceToUri(R.drawable.ic_my_collection_deleted_tip));
                } else {
                    coverView.setImageURI(ChatMessageUtils.toMediumImageUrl(article.getImg()));
                }
                titleView.setText(article.getTitle());
                // createTime is parsed to milliseconds and then shown as a relative date.
                timeView.setText(DateUtils.formatRelativeDate(DateUtils.parseDateTimeMillis(article.getCreateTime())));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The collection is deleted only from the confirm button; the cancel
                        // listener is null.
                        CustomAlertDialog.showConfirmDialog(mActivity, "提示", "确认删除该收藏？", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteCollection(article);
                                    }
                                }, null);
                    }
                });
            }
            
            /**
             * Hides the divider under the last row: with 5 items, position 4 hides it and
             * positions 0 to 3 show it.
             */
            public void updateDivider(int position) {
                if (position == getCount() - 1) {
                    dividerLine.setVisibility(View.GONE);
                } else {
                    dividerLine.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
