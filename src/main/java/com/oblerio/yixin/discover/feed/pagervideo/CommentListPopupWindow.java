/*
 * Shows a popup, two thirds of the screen high, listing the top-level comments of one feed. The
 * constructor inflates the layout, configures the window and its refreshable list, then requests
 * the feed detail at once. The detail's comment list seeds a new adapter, and when the reported
 * count exceeds what arrived, a follow-up page is fetched. Loading more from the list fetches the
 * next page keyed on the last loaded comment id. A single loading dialog is shown before requests
 * and dismissed in each callback path.
 */
package com.oblerio.yixin.discover.feed.pagervideo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.RefreshableListView;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.discover.feed.FeedCommentAdapter;

import java.util.List;

public class CommentListPopupWindow extends PopupWindow implements View.OnClickListener {

    private String feedId;

    private Context context;

    private View contentView;

    private View closeView;

    private LoadingDialog loadingDialog;

    private RefreshableListView listView;

    private View emptyView;

    private FeedCommentAdapter adapter;

    private TextView commentCountView;

    /**
     * Page size sent with both the detail request and every paging request.
     */
    private int pageSize = 20;

    public CommentListPopupWindow(Context context, String feedId) {
        super(context);
        this.context = context;
        this.feedId = feedId;
        loadingDialog = LoadingDialog.create(context);
        loadingDialog.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_feed_comment_list_popup_window, null);
        closeView = contentView.findViewById(R.id.view_feed_comment_list_close_pw);
        closeView.setOnClickListener(this);

        commentCountView = (TextView) contentView.findViewById(R.id
                .view_feed_comment_list_pw_comment_count);
        emptyView = contentView.findViewById(R.id.view_no_result);

        listView = (RefreshableListView) contentView.findViewById(R.id
                .feed_comment_list_pw_comment_list_view);

        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Integer arithmetic: a 1920 px screen gives a 1280 px tall window.
        setHeight(DensityUtils.getScreenHeight(this.context) * 2 / 3);
        // Not focusable but outside-touchable, over a translucent black background with alpha 96
        // of 255.
        setFocusable(false);
        setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable drawable = new ColorDrawable(Color.argb(96, 0, 0, 0));
        setOutsideTouchable(true);
        setBackgroundDrawable(drawable);

        listView.setRefreshMode(1);
        listView.setLoadMoreThreshold(0);
        listView.setOnRefreshListener(new RefreshableListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads nothing; it only ends the refresh indicator.
                listView.stopRefresh();
            }

            @Override
            public void onLoading() {
                listView.startLoading();
                // User-triggered loads show the dialog, unlike the automatic follow-up in
                // showFeedDetail.
                loadMoreComments(true);
            }

            @Override
            public void onCancel() {

            }
        });

        // Loading begins on construction, before the window is shown.
        loadFeedDetail(this.feedId);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_feed_comment_list_close_pw) {
            this.dismiss();
        }
    }

    private void loadFeedDetail(String feedId) {
        loadingDialog.show();
        BusinessLogic.loadFeedDetail(feedId, String.valueOf(pageSize), "3", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showFeedDetail((FeedDetailInfo) result);
            }

            @Override
            public void onFail(int code, String info) {
                loadingDialog.dismiss();
                // A failure with code -1 whose message contains the deletion word shows the empty
                // view instead of a toast.
                if (code == -1 && !TextUtils.isEmpty(info) && info.contains("删除")) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    ToastUtils.showBottom(context, TextUtils.isEmpty(info) ? "获取详情失败，请稍后再试" : info);
                }
            }
        });
    }

    private void showFeedDetail(final FeedDetailInfo info) {
        // Posted to the list view so the UI updates run on its thread, whatever thread delivered
        // the callback.
        listView.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                if (info == null) {
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }

                // A fresh adapter is created each time the detail arrives, replacing any earlier
                // list contents.
                adapter = new FeedCommentAdapter(context, null, feedId, true);
                listView.setAdapter(adapter);

                if (info.getCommentList() == null || info.getCommentList().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setRefreshMode(3);
                    listView.finishLoading(true);
                } else {
                    commentCountView.setText(info.getCommentCount());
                    emptyView.setVisibility(View.GONE);
                    adapter.addAll(info.getCommentList());
                    // Example: count "57" with 20 comments received; 57 > 20, so one further page
                    // is requested without the dialog.
                    if (!TextUtils.isEmpty(info.getCommentCount()) && info.getCommentList() != null
                            && Integer.parseInt(info.getCommentCount()) > info.getCommentList().size()) {
                        loadMoreComments(false);
                    }
                }
            }
        });
    }

    private void loadMoreComments(final boolean showLoading) {
        // With no comments loaded, lastId stays null and is passed as null.
        String lastId = null;
        if (adapter.getData() != null && !adapter.getData().isEmpty()) {
            // The paging cursor is the id of the adapter's last comment.
            lastId = ((FeedComment) adapter.getData().get(adapter.getCount() - 1)).getCommentId();
        }
        if (showLoading) {
            loadingDialog.show();
        }
        BusinessLogic.getTopFeedComments(feedId, "3", lastId, String.valueOf(pageSize), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                addComments((List<FeedComment>) result);
            }

            @Override
            public void onFail(int code, String info) {
                loadingDialog.dismiss();
                listView.finishLoading(false);
                ToastUtils.showBottom(context, TextUtils.isEmpty(info) ? "获取评论失败，请稍后再试" : info);
            }

            private void addComments(List<FeedComment> comments) {
                loadingDialog.dismiss();
                listView.finishLoading(false);
                // An empty page shows a toast only for user-triggered loads; the automatic
                // follow-up stays silent.
                if (comments == null || comments.isEmpty()) {
                    if (showLoading) {
                        ToastUtils.showBottom(context, "没有更多评论了");
                    }
                } else {
                    adapter.addAll(comments);
                }
            }
        });
    }

    /**
     * Subtracts deleteCount from the displayed count, e.g. "12" minus 3 shows "9". A negative
     * result leaves the text unchanged; non-numeric text leaves newCount at 0, which is then
     * shown.
     */
    public void updateCommentCount(int deleteCount) {
        int newCount = 0;
        try {
            newCount = Integer.valueOf(commentCountView.getText().toString());
            newCount = newCount - Integer.valueOf(deleteCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (newCount >= 0) {
            commentCountView.setText(newCount + "");
        }
    }
}
