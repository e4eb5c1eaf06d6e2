/*
 * Shows a feed's comments as a list, with each top-level comment's replies listed beneath it, and
 * sends, deletes and pages in comments and replies through BusinessLogic. getView fills a recycled
 * row, then adds reply rows from createSubCommentView and a footer from createBottomBar. Tapping a
 * comment or reply only records which comment the next reply targets, in replyParentId and
 * replyTargetId; sendComment reads those fields when the send button fires. Delete taps likewise
 * store ids in topCommentId and commentId before deleteComment runs. Each server result is applied
 * to the local list (mData or a reply list), and the list is then redrawn with
 * notifyDataSetChanged.
 */
package com.oblerio.yixin.discover.feed;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.BottomBarListeners;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.component.SpanClickMovementMethod;
import com.oblerio.yixin.core.date.SmileyHelper;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.discover.feed.ninegridiview.NineGridViewClickAdapter;
import com.oblerio.yixin.discover.feed.pagervideo.PagerVideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each item is one top-level comment, and its loaded replies hang off it through
 * getReplyCommentList. The reply, delete and paging handlers change those items and their reply
 * lists in place.
 */
public class FeedCommentAdapter extends ListDataAdapter<FeedComment> {

    private BottomBarListeners inputBar; // 输入框
    private String feedId;
    private String replyTargetId = null; // 回复目标id，是对sub的回复
    private String replyParentId = null; // 评论的根评论，评论的顶级评论，1级评论
    private LoadingDialog loadingDialog;
    private FeedDetailHeaderView galleryHolder;
    private FeedDetailInfo detailInfo;
    /**
     * Set only by the second constructor. It is checked when a row, reply, footer or name span is
     * built, and it switches colours and icons to the dark set.
     */
    private boolean darkTheme;

    /**
     * Builds an adapter that can post replies. initInputBar hooks the send and start-input
     * callbacks on the supplied bar.
     */
    public FeedCommentAdapter(Context context, List<FeedComment> data,
                              String feedId, BottomBarListeners inputBar, FeedDetailHeaderView galleryHolder) {
        super(context, data);
        this.inputBar = inputBar;
        this.feedId = feedId;
        loadingDialog = LoadingDialog.create(mContext);
        loadingDialog.setCancelable(true);
        this.galleryHolder = galleryHolder;
        initInputBar();
    }

    /**
     * Builds an adapter without an input bar or gallery holder. With inputBar null, replyToComment
     * and replyToSubComment return early, so tapping does nothing beyond starting no reply.
     */
    public FeedCommentAdapter(Context context, List<FeedComment> data,
                              String feedId, boolean darkTheme) {
        super(context, data);
        this.feedId = feedId;
        this.darkTheme = darkTheme;
        loadingDialog = LoadingDialog.create(mContext);
        loadingDialog.setCancelable(true);
    }

    /**
     * Ids for the pending delete. A delete click handler sets them, and deleteComment's callback
     * reads them again when the response arrives. A null topCommentId marks a top-level delete.
     */
    private String topCommentId, commentId;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Runs on every getView call once setDetailInfo has supplied data. Each time it gives the
        // header's picture grid a new adapter built from the detail's images.
        if (detailInfo != null && galleryHolder != null && galleryHolder.getPicGrid() != null) {
            galleryHolder.getPicGrid().setAdapter(new NineGridViewClickAdapter(mContext, detailInfo.getImageInfos()));
        }
        CommentViewHolder holder;
        // Dark theme styling is applied only when a row is inflated. Recycled rows keep the
        // styling they were given then, so darkTheme has to stay fixed for the adapter's lifetime.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = mInflater.inflate(R.layout.list_view_item_feed_comment_top_comment, parent, false);
            holder.root = convertView.findViewById(R.id.top_comment_view);
            holder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.top_comment_creator_head_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.top_comment_creator_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.top_comment_create_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.top_comment_comment_content);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.top_comment_delete_icon);
            holder.subCommentContainer = (LinearLayout) convertView.findViewById(R.id.top_comment_sub_comment_container);
            convertView.setTag(holder);
            if (darkTheme) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.black));
                holder.timeView.setTextColor(mContext.getResources().getColor(R.color.common_gray_white));
                holder.nameView.setTextColor(mContext.getResources().getColor(R.color.common_white));
                holder.contentView.setTextColor(mContext.getResources().getColor(R.color.common_white));
                holder.deleteIcon.setImageResource(R.drawable.ic_health_record_delete_pic);
                holder.subCommentContainer.setBackgroundColor(Color.parseColor("#1AF9F9F9"));
            }
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        final FeedComment comment = getItem(position);
        // The delete icon shows only on comments whose account id equals the signed-in account.
        // SessionStore.getAccountId must not return null here, or equals throws.
        if (SessionStore.getAccountId(mContext).equals(comment.getAccountId())) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        holder.headImage.setImageURI(comment.getHeadImgUrl());
        loadHeadImage(comment, holder.headImage);
        holder.nameView.setText(comment.getAccountName());
        // Keeps the first 16 characters of the create time. A shorter string makes substring
        // throw.
        holder.timeView.setText(comment.getCreateTime().substring(0, 16));
        CharSequence sequence = SmileyHelper.replaceSmileys(mContext, comment.getContent());
        holder.contentView.setText(sequence);
        final List<FeedComment> replyCommnentList = comment.getReplyCommentList();
        if (replyCommnentList == null || replyCommnentList.isEmpty()) {
            holder.subCommentContainer.setVisibility(View.GONE);
        } else {
            holder.subCommentContainer.setVisibility(View.VISIBLE);
            // 先清空，再加入
            if (holder.subCommentContainer.getChildCount() > 0) {
                // Recycled rows still hold the reply views of the comment they showed before.
                // Without clearing them, replies would pile up across comments.
                holder.subCommentContainer.removeAllViews();
            }

            // 关闭状态加载3条
            if (comment.isCloseState()) {
                // When collapsed, at most the first three replies are shown. For example, with
                // five loaded replies only indices 0 to 2 get views, and the footer follows. When
                // expanded, every loaded reply is shown.
                if (replyCommnentList.size() > 3) {
                    for (int i = 0; i < 3; i++) {
                        holder.subCommentContainer.addView(createSubCommentView(replyCommnentList.get(i)));
                    }
                } else {
                    for (int i = 0; i < replyCommnentList.size(); i++) {
                        holder.subCommentContainer.addView(createSubCommentView(replyCommnentList.get(i)));
                    }
                }
            } else {
                for (int i = 0; i < replyCommnentList.size(); i++) {
                    holder.subCommentContainer.addView(createSubCommentView(replyCommnentList.get(i)));
                }
            }
            // The footer shows the total reply count and the expand and collapse links. It is
            // added after the reply views, so it is always the container's last child.
            View bottomBar = createBottomBar(comment, holder);
            if (bottomBar != null) {
                holder.subCommentContainer.addView(bottomBar);
            }
        }

        // Both the row and its text start a reply to this top-level comment. The content view
        // needs its own listener because it also takes long clicks.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToComment(comment);
            }
        });
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToComment(comment);
            }
        });

        // A top-level delete clears topCommentId, and that null is what deleteComment's callback
        // uses to choose removeTopComment.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除顶级1级评论
                topCommentId = null;
                commentId = comment.getCommentId();
                deleteComment();
            }
        });

        holder.headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accountType = 0;
                try {
                    // A missing or non-numeric account type falls back to 0 instead of stopping
                    // the profile from opening.
                    accountType = Integer.valueOf(comment.getAccountType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ActivityUtils.startFriendInfoDetailActivity(mContext, comment.getAccountId(), accountType, 0);
            }
        });

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按复制
                showCopyMenu(v, comment.getContent());
                return true;
            }
        });

        return convertView;
    }

    /**
     * First shows the comment's own head URL, then fetches the account's current image. The view's
     * tag is set to the comment so that a late result can tell whether this view has since been
     * recycled for another comment.
     */
    private void loadHeadImage(final FeedComment comment, final SimpleDraweeView headImage) {
        headImage.setTag(comment);
        BusinessLogic.fetchRawUserInfoByAccount(comment.getAccountId(), new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                applyUserInfo((RawUserInfo) t);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {

            }

            // Loads the new image only if the view still shows this same comment (checked by
            // reference) and the account's medium-size image URL is non-empty and differs from the
            // URL already set. This avoids reloading the same picture.
            protected void applyUserInfo(RawUserInfo rawUserInfo) {
                // 更新头像
                if (rawUserInfo != null
                        && headImage.getTag() == comment
                        && !TextUtils.isEmpty(rawUserInfo.getAccountImage())
                        && !TextUtils.equals(ChatMessageUtils.getMediumImageUrl(rawUserInfo.getAccountImage())
                        , comment.getHeadImgUrl())) {
                    FrescoImageLoader.loadUrl(ChatMessageUtils.getMediumImageUrl(rawUserInfo.getAccountImage()), headImage);
                }
            }
        });

    }

    /**
     * Supplies the data that getView uses to rebuild the header picture grid. Until it is called,
     * the grid is left alone.
     */
    public void setDetailInfo(FeedDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
    }

    /**
     * Does nothing without an input bar. Otherwise, the start-input callback resets the reply
     * target, and the send button passes non-empty text to sendComment or shows a prompt when the
     * text is empty.
     */
    private void initInputBar() {
        if (inputBar == null) {
            return;
        }
        inputBar.setOnStartInputStateListener(new BottomBarListeners.StartInputStateListener() {
            @Override
            public void onStartInput() {
                // With both ids cleared, sendComment treats the next send as a new top-level
                // comment.
                replyParentId = null;
                replyTargetId = null;
            }
        });
        inputBar.setSendViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputBar.submitComment();
                if (!TextUtils.isEmpty(content)) {
                    sendComment(content);
                } else {
                    ToastUtils.showBottom(mContext, "请输入评论内容");
                }
            }
        });
    }

    /**
     * The hint shown in the input bar when replying to someone.
     */
    private String replyPrefix(String name) {
        return "回复@" + name;
    }

    /**
     * Builds one reply row. Each call inflates a new view with no parent, and getView throws these
     * away whenever it rebuilds a row. Deleting a reply uses its top comment id, so deleteComment
     * takes the second-level branch.
     */
    private View createSubCommentView(final FeedComment comment) {
        View commentView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_feed_comment_sub_comment, null);
        View subCommentView = commentView.findViewById(R.id.sub_comment_view);
        SimpleDraweeView headImage = (SimpleDraweeView) commentView.findViewById(R.id.sub_comment_creator_head_image);
        TextView nameView = (TextView) commentView.findViewById(R.id.sub_comment_creator_name);
        TextView timeView = (TextView) commentView.findViewById(R.id.sub_comment_create_time);
        TextView contentView = (TextView) commentView.findViewById(R.id.sub_comment_comment_content);
        ImageView deteleIcon = (ImageView) commentView.findViewById(R.id.sub_comment_delete_icon);
        if (darkTheme) {
            timeView.setTextColor(mContext.getResources().getColor(R.color.common_gray_white));
            nameView.setTextColor(mContext.getResources().getColor(R.color.common_white));
            contentView.setTextColor(mContext.getResources().getColor(R.color.common_white));
            deteleIcon.setImageResource(R.drawable.ic_health_record_delete_pic);
        }

        headImage.setImageURI(comment.getHeadImgUrl());
        loadHeadImage(comment, headImage);
        nameView.setText(comment.getAccountName());
        timeView.setText(comment.getCreateTime().substring(0, 16));

        // 可点击Textview
        contentView.setMovementMethod(SpanClickMovementMethod.getInstance());
        // SpanClickMovementMethod lets the name span inside the text take taps, while taps
        // elsewhere reach the view's own click listener.
        contentView.setHintTextColor(mContext.getResources().getColor(android.R.color.transparent));
        contentView.setText(buildReplyText(comment));

        if (SessionStore.getAccountId(mContext).equals(comment.getAccountId())) {
            deteleIcon.setVisibility(View.VISIBLE);
        } else {
            deteleIcon.setVisibility(View.GONE);
        }


        deteleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply's delete passes both its top comment id and its own id. The non-empty
                // topCommentId sends deleteComment's callback to removeSubComment.
                topCommentId = comment.getTopReplyCommentId();
                commentId = comment.getCommentId();
                deleteComment();
            }
        });

        // 更新本条评论和顶级评论
        subCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyToSubComment(comment);
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int accountType = 0;
                try {
                    accountType = Integer.valueOf(comment.getAccountType());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ActivityUtils.startFriendInfoDetailActivity(mContext, comment.getAccountId(), accountType, 0);
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replyToSubComment(comment);
            }
        });

        contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 长按复制
                showCopyMenu(v, comment.getContent());
                return true;
            }
        });

        return commentView;
    }

    private class UserNameSpan extends ClickableSpan {
        private String targetAccountId;
        private int targetAccountType;

        public UserNameSpan(Context context, String targetAccountId, int targetAccountType) {
            this.targetAccountId = targetAccountId;
            this.targetAccountType = targetAccountType;
        }

        @Override
        public void onClick(View widget) {
            ActivityUtils.startFriendInfoDetailActivity(mContext, targetAccountId, targetAccountType, 0);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            if (darkTheme) {
                ds.setColor(Color.parseColor("#007FFF"));
            } else {
                ds.setColor(Color.parseColor("#4A90E2"));
            }
            ds.setUnderlineText(false);
        }
    }


    /**
     * 回复评论
     *
     * @param comment
     */
    private void replyToComment(FeedComment comment) {
        // 自己不用评论自己
        if (TextUtils.equals(SessionStore.getAccountId(mContext), comment.getAccountId())) {
            return;
        }
        if (inputBar == null) {
            return;
        }
        // When replying to a top-level comment, the parent and the target are the same comment.
        replyTargetId = comment.getCommentId(); // 自己的topCommentId
        replyParentId = comment.getCommentId(); // 是发在本条评论下边，是本条的parent
        inputBar.showCommentInput(true, replyPrefix(comment.getAccountName()), "");
    }

    /**
     * subcomment评论
     *
     * @param comment
     */
    private void replyToSubComment(final FeedComment comment) {
        // 自己不用评论自己
        if (TextUtils.equals(SessionStore.getAccountId(mContext), comment.getAccountId())) {
            return;
        }
        if (inputBar == null) {
            return;
        }
        // When replying to a reply, the target is the reply's top comment and the parent is the
        // reply itself. Having both non-empty is what makes sendComment's callback use
        // addSubComment.
        replyTargetId = comment.getTopReplyCommentId(); // 是对本条评论的topCommentId进行评论
        replyParentId = comment.getCommentId(); // 是发在本条评论下边，是本条的parent
        inputBar.showCommentInput(true, replyPrefix(comment.getAccountName()), "");
    }

    /**
     * Returns null only when the comment has no loaded replies, but getView calls it only in that
     * non-empty case. The count text uses "0" when the server count is null.
     */
    private View createBottomBar(final FeedComment comment, final CommentViewHolder holder) {
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_feed_comment_sub_comment_bottom_view, null);

        final TextView closeComment = (TextView) bottomView.findViewById(R.id.sub_comment_close_comment);
        final TextView moreComment = (TextView) bottomView.findViewById(R.id.sub_comment_more_comment);
        TextView countComment = (TextView) bottomView.findViewById(R.id.sub_comment_comment_count);
        if (darkTheme) {
            countComment.setTextColor(mContext.getResources().getColor(R.color.common_white));
            moreComment.setTextColor(Color.parseColor("#007FFF"));
            closeComment.setTextColor(Color.parseColor("#007FFF"));
            Drawable closeDrawable = mContext.getResources().getDrawable(R.drawable.ic_feed_up_arrow_dark_blue);
            closeDrawable.setBounds(new Rect(0, 0, closeDrawable.getMinimumWidth(), closeDrawable.getMinimumHeight()));
            closeComment.setCompoundDrawables(null, null, closeDrawable, null);
            Drawable moreDrawable = mContext.getResources().getDrawable(R.drawable.ic_feed_down_arrow_dark_blue);
            moreDrawable.setBounds(new Rect(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight()));
            moreComment.setCompoundDrawables(null, null, moreDrawable, null);
        }
        countComment.setText("全部" + (comment.getReplyCommentCount() == null ? "0" : comment.getReplyCommentCount()) + "条回复");

        // The count label above is filled in before this early return, so it is set even on a view
        // that is then discarded.
        if (comment.getReplyCommentList() == null || comment.getReplyCommentList().isEmpty()) {
            return null;
        }

        final List<FeedComment> replyCommentList = comment.getReplyCommentList();

        // This branch runs when the server reports more replies than are loaded, for example a
        // count of 12 with 10 loaded. The expand link is always shown here, and the collapse link
        // joins it only when more than three are loaded and the list is expanded. A non-empty
        // count must be numeric, or Integer.valueOf throws.
        if (!TextUtils.isEmpty(comment.getReplyCommentCount()) &&
                Integer.valueOf(comment.getReplyCommentCount()) > replyCommentList.size()) {
            if (replyCommentList.size() > 3) {
                if (!comment.isCloseState()) {
                    closeComment.setVisibility(View.VISIBLE);
                    moreComment.setVisibility(View.VISIBLE);
                } else {
                    closeComment.setVisibility(View.GONE);
                    moreComment.setVisibility(View.VISIBLE);
                    // 靠右对齐
                    alignEnd(moreComment);
                }
            } else {
                closeComment.setVisibility(View.GONE);
                moreComment.setVisibility(View.VISIBLE);
                alignEnd(moreComment);
            }
        } else if (TextUtils.isEmpty(comment.getReplyCommentCount()) ||
                replyCommentList.size() >= Integer.valueOf(comment.getReplyCommentCount())) {
            // This branch runs when everything is loaded or the count is empty. With more than
            // three loaded, it shows collapse when expanded and expand when collapsed. With three
            // or fewer loaded, every reply is already visible, so both links are hidden.
            if (replyCommentList.size() > 3) {
                if (!comment.isCloseState()) {
                    closeComment.setVisibility(View.VISIBLE);
                    moreComment.setVisibility(View.GONE);
                    alignEnd(closeComment);
                } else {
                    closeComment.setVisibility(View.GONE);
                    moreComment.setVisibility(View.VISIBLE);
                    // 靠右对齐
                    alignEnd(moreComment);
                }
            } else {
                closeComment.setVisibility(View.GONE);
                moreComment.setVisibility(View.GONE);
            }
        }

        // Collapsing only flips the flag and redraws, and getView then shows the first three
        // replies again.
        closeComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment.setCloseState(true);
                notifyDataSetChanged();
            }
        });

        moreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the next 10 replies of this top-level comment after the last loaded
                // reply's id. The loading dialog shown by loadReplies is dismissed on both success
                // and failure.
                loadReplies(comment.getCommentId(), replyCommentList.get(replyCommentList.size() - 1)
                        .getCommentId(), new ResultCallback<List<FeedComment>>() {

                    @Override
                    public void onSuccess(List<FeedComment> replies) {
                        applyLoadedReplies(replies);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                    }

                    protected void applyLoadedReplies(List<FeedComment> replies) {
                        loadingDialog.dismiss();
                        comment.setCloseState(false);
                        // The new page is appended to the same list the item holds, so the redraw
                        // shows it expanded with all replies loaded so far.
                        replyCommentList.addAll(replies);
                        refresh();
                    }
                });
            }
        });

        return bottomView;
    }

    /**
     * Pins the view to the parent's right edge. The view's layout params must be
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    private void alignEnd(TextView tv) {
        // 靠右对齐
        RelativeLayout.LayoutParams layoutParmas = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        layoutParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tv.setLayoutParams(layoutParmas);
    }

    /**
     * The two reply ids are read twice: once when the request is built and again in the callback.
     * Both empty means a top-level comment, and both set means a reply; any other mix is reported
     * as an unknown level.
     */
    private void sendComment(String content) {
        loadingDialog.show();
        BusinessLogic.createFeedComment(content, feedId, replyParentId, replyTargetId,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        applyNewComment((FeedComment) t);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mContext, TextUtils.isEmpty(errorMessage) ? "评论失败" : errorMessage);
                    }

                    protected void applyNewComment(FeedComment newComment) {
                        loadingDialog.dismiss();
                        // For a top-level comment posted from the detail screen, the screen's
                        // header is hidden and its comment count goes up by one.
                        if (TextUtils.isEmpty(replyParentId) && TextUtils.isEmpty(replyTargetId)) {
                            // --一级评论--成功后手动添加
                            addTopComment(newComment);
                            if (mContext instanceof FeedDetailActivity) {
                                ((FeedDetailActivity) mContext).getHeader().setHeaderVisibility(View.GONE);
                                // 加一个评论
                                ((FeedDetailActivity) mContext).getHeader().updateCommentCount(true, "1");
                            }
                        } else if (!TextUtils.isEmpty(replyParentId) && !TextUtils.isEmpty(replyTargetId)) {
                            // --sub评论--成功后手动添加
                            addSubComment(newComment);
                            if (mContext instanceof FeedDetailActivity) {
                                // 加一个评论
                                ((FeedDetailActivity) mContext).getHeader().updateCommentCount(true, "1");
                            }
                        } else {
                            ToastUtils.showBottom(mContext, "未知评论级别");
                        }
                    }
                });
    }

    /**
     * Used after replies are paged in.
     */
    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 手动发送一条评论成功后，手动维护在界面显示
     *
     * @param comment
     */
    private void addTopComment(FeedComment comment) {
        // 添加到头部
        add(0, comment);
        notifyDataSetChanged();
    }

    /**
     * Inserts the new reply first in every top-level item whose id matches the reply's top comment
     * id, creating the list if it is missing, and adds one to that item's count. For example, "4"
     * becomes "5", and an empty count becomes "1". It then clears the reply target so that the
     * next send is top-level.
     */
    private void addSubComment(FeedComment subComment) {
        if (null != mData) {
            for (FeedComment item : mData) {
                // getCommentId must be non-null on every item in mData, or equals throws.
                if (item.getCommentId().equals(subComment.getTopReplyCommentId())) {
                    List<FeedComment> list = item.getReplyCommentList();
                    if (null != list) {
                        list.add(0, subComment);
                    } else {
                        List<FeedComment> replies = new ArrayList<>();
                        replies.add(subComment);
                        item.setReplyCommentList(replies);
                    }
                    // 评论数量
                    if (TextUtils.isEmpty(item.getReplyCommentCount())) {
                        item.setReplyCommentCount("1");
                    } else {
                        item.setReplyCommentCount(String.valueOf(Integer.valueOf(item.getReplyCommentCount()) + 1));
                    }
                }
            }
        }

        replyTargetId = null; // 清空replyTargetId
        replyParentId = null; // 清空replyParentId
        notifyDataSetChanged();
    }

    /**
     * Shows the loading dialog and asks the server to delete commentId, with topCommentId as its
     * top comment. The callback then updates the list and the screen's count using the fields as
     * they stand when the response arrives.
     */
    private void deleteComment() {
        loadingDialog.show();
        BusinessLogic.removeFeedComment(feedId,
                topCommentId, commentId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        applyDeleteResult((JSONObject) t);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                        ToastUtils.showBottom(mContext, TextUtils.isEmpty(errorMessage) ? "删除失败" : errorMessage);
                    }

                    protected void applyDeleteResult(JSONObject json) {
                        // An empty topCommentId with a commentId means a top-level delete. Having
                        // both means a reply delete. In each case the detail screen's comment
                        // count drops by one, or the video pager's updateShareCount is called
                        // instead.
                        if (TextUtils.isEmpty(topCommentId) && !TextUtils.isEmpty(commentId)) {
                            // --删除一级评论--评论id
                            removeTopComment(topCommentId, commentId);
                            if (mContext instanceof FeedDetailActivity) {
                                // 评论数减一
                                ((FeedDetailActivity) mContext).getHeader().updateCommentCount(false, "1");
                            } else if (mContext instanceof PagerVideoActivity) {
                                ((PagerVideoActivity) mContext).updateShareCount(1);
                            }
                        } else if (!TextUtils.isEmpty(topCommentId) && !TextUtils.isEmpty(commentId)) {
                            // --删除二级评论--一级评论id--二级评论id
                            removeSubComment(topCommentId, commentId);
                            if (mContext instanceof FeedDetailActivity) {
                                // 评论数减一
                                ((FeedDetailActivity) mContext).getHeader().updateCommentCount(false, "1");
                            } else if (mContext instanceof PagerVideoActivity) {
                                ((PagerVideoActivity) mContext).updateShareCount(1);
                            }
                        }

                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Removes the first item whose id matches, then stops the loop at once. Going on after remove
     * would make the for-each iterator throw.
     */
    private void removeTopComment(String topId, String commentId) {
        if (null != mData) {
            for (FeedComment item : mData) {
                if (item.getCommentId().equals(commentId)) {
                    mData.remove(item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the top-level item, removes the first reply with a matching id, and takes one from the
     * count, for example "5" becomes "4". An empty count becomes "0". The count is lowered even
     * when no reply matched.
     */
    private void removeSubComment(String topId, String commentId) {
        if (null != mData) {
            for (FeedComment item : mData) {
                if (item.getCommentId().equals(topId)) {
                    List<FeedComment> list = item.getReplyCommentList();
                    if (null != list) {
                        for (FeedComment i : list) {
                            if (i.getCommentId().equals(commentId)) {
                                list.remove(i);
                                break;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(item.getReplyCommentCount())) {
                        item.setReplyCommentCount("0");
                    } else {
                        item.setReplyCommentCount(String.valueOf(Integer.valueOf(item.getReplyCommentCount()) - 1));
                    }
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows the loading dialog before the request. The caller's callback has to dismiss it.
     */
    private void loadReplies(final String topId, String commentId, ResultCallback<List<FeedComment>> callback) {
        loadingDialog.show();
        BusinessLogic.getFeedComments(topId, commentId, "10",
                callback);
    }

    /**
     * Builds "回复@name：" followed by the reply text with smileys replaced. The reply account type
     * must be numeric, or Integer.valueOf throws.
     */
    private CharSequence buildReplyText(FeedComment comment) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString span = new SpannableString("回复@" + comment.getReplyAccountName() + "：");
        // The span runs from index 2 to the name length plus 3 (exclusive), which covers "@" and
        // the name. For the name "Ann", the string is "回复@Ann：", and the span covers indices 2 to
        // 5, "@Ann".
        span.setSpan(new UserNameSpan(mContext, comment.getReplyAccountId(), Integer.valueOf(comment.getReplyAccountType())),
                2, comment.getReplyAccountName().length() + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(span);
        ssb.append(SmileyHelper.replaceSmileys(mContext, comment.getContent()));
        return ssb;
    }

    /**
     * Created on the first long press, using the anchor's context, then reused with a new anchor,
     * items and listener each time.
     */
    private ListPopupHelper popupMenu;
    /**
     * The last touch position, passed to recordTouch, and used as the popup's offset.
     */
    private float touchX = 0f;
    private float touchY = 0f;

    /**
     * Shows a one-item popup at the last recorded touch offset. Choosing the item copies the given
     * text through the system clipboard and closes the popup.
     */
    private void showCopyMenu(View anchor, final String data) {
        final List<String> items = new ArrayList<>();
        items.add("复制");
        if (popupMenu == null) {
            popupMenu = new ListPopupHelper(anchor.getContext());
        }
        popupMenu.setXOffset(touchX);
        popupMenu.setYOffset(touchY);
        final ClipboardManager clipboardManager = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        popupMenu.setAnchorView(anchor);
        popupMenu.setItems(items);
        popupMenu.setFocusable(true);
        popupMenu.show();
        popupMenu.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 执行复制
                        clipboardManager.setText(data);
                        popupMenu.dismiss();
                    }

                });
    }

    /**
     * The host has to call this from its touch handling so that the copy popup opens near the
     * finger. If it is never called, both offsets stay 0.
     */
    public void recordTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
    }

    /**
     * Built once for each inflated row, and kept in the row's tag so that recycled rows skip
     * findViewById.
     */
    class CommentViewHolder {
        public View root;
        public SimpleDraweeView headImage;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public ImageView deleteIcon;
        public LinearLayout subCommentContainer;
    }
}
