/*
 * Models a comment that can carry replies, since replyCommentList holds further FeedComment
 * objects and so forms a tree of any depth. Each comment names its author by accountId,
 * accountName and accountType, alongside a second set in the reply fields and topReplyCommentId.
 * Counts and times are kept as strings, and nothing here checks them against the list or against
 * each other.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

public class FeedComment implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean closeState;

    /**
     * Null until set, which differs from an empty list; Java serialization walks the nested
     * comments recursively, so each level of nesting adds stack depth while writing.
     */
    private List<FeedComment> replyCommentList;

    /**
     * Kept as text and set on its own, so it can differ from the size of replyCommentList, for
     * instance "12" while only 3 replies are loaded.
     */
    private String replyCommentCount;

    private String accountName;

    private String content;

    private String commentId;

    private String accountId;

    private String headImgUrl;

    /**
     * Raw text; ordering comments by it only works if every value shares one format.
     */
    private String createTime;

    private String accountType;

    private String topReplyCommentId;

    private String replyAccountName;

    private String replyAccountId;

    private String replyAccountType;

    public boolean isCloseState() {
        return closeState;
    }

    public void setCloseState(boolean closeState) {
        this.closeState = closeState;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this comment's replies.
     */
    public List<FeedComment> getReplyCommentList() {
        return replyCommentList;
    }

    public void setReplyCommentList(List<FeedComment> replyCommentList) {
        this.replyCommentList = replyCommentList;
    }

    public String getReplyCommentCount() {
        return replyCommentCount;
    }

    public void setReplyCommentCount(String replyCommentCount) {
        this.replyCommentCount = replyCommentCount;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getTopReplyCommentId() {
        return topReplyCommentId;
    }

    public void setTopReplyCommentId(String topReplyCommentId) {
        this.topReplyCommentId = topReplyCommentId;
    }

    public String getReplyAccountName() {
        return replyAccountName;
    }

    public void setReplyAccountName(String replyAccountName) {
        this.replyAccountName = replyAccountName;
    }

    public String getReplyAccountId() {
        return replyAccountId;
    }

    public void setReplyAccountId(String replyAccountId) {
        this.replyAccountId = replyAccountId;
    }

    public String getReplyAccountType() {
        return replyAccountType;
    }

    public void setReplyAccountType(String replyAccountType) {
        this.replyAccountType = replyAccountType;
    }
}
