/*
 * Holds counters and status flags for a circles area as a serializable bean, and keeps every value
 * as a String exactly as it was set. Most counts come in pairs: a total and a matching "Readed"
 * value. The class never compares, parses or derives one value from another, so any unread or
 * difference figure must be computed by the caller after parsing both strings.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class CirclesBaseInfo implements Serializable{


	/**
	 * Counts are Strings, not ints, so a missing value stays null and a non-numeric value is
	 * accepted. Callers must handle both cases before doing arithmetic.
	 */
	private String myArticleCount;

	private String followArticleCount;

	private String articleCount;

	private String myCommentedCount;

	/**
	 * Pairs with myCommentedCount. No setter keeps the two in step, so each must be set separately
	 * when either changes.
	 */
	private  String myCommentedReadedCount;

	private  String followArticleReadedCount;


	/**
	 * Publish Article status
	 */
	private String createArticle;

	/**
	 * Kept as a String next to the status fields createArticle and createComment. Its values are
	 * passed through without any check.
	 */
	private String articleApprove;

	/**
	 * Article Comment status
	 */
	private String createComment;

	/**
	 * The liked, news-commented and articles-commented counters each have a total and a Readed
	 * companion, and each of these is stored on its own.
	 */
	private String myLikedCount;
	private String myLikedReadedCount;



	private String myNewsCommentedCount;
	private String myNewsCommentedReadedCount;

	private String myArticlesCommentedCount;
	private String myArticlesCommentedReadedCount;

	/**
	 * followCount, myFollowReadedCount and followedCount form one group. Only the first two share
	 * a root name, and nothing links followedCount to them.
	 */
	private String followCount;
	private String myFollowReadedCount;
	private String followedCount;

	public String getFollowArticleReadedCount() {
		return followArticleReadedCount;
	}

	public void setFollowArticleReadedCount(String followArticleReadedCount) {
		this.followArticleReadedCount = followArticleReadedCount;
	}

	public String getMyCommentedReadedCount() {
		return myCommentedReadedCount;
	}

	public void setMyCommentedReadedCount(String myCommentedReadedCount) {
		this.myCommentedReadedCount = myCommentedReadedCount;
	}

	public String getFollowArticleCount() {
		return followArticleCount;
	}

	public void setFollowArticleCount(String followArticleCount) {
		this.followArticleCount = followArticleCount;
	}

	public String getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(String articleCount) {
		this.articleCount = articleCount;
	}

	public String getMyCommentedCount() {
		return myCommentedCount;
	}

	public void setMyCommentedCount(String myCommentedCount) {
		this.myCommentedCount = myCommentedCount;
	}

	public String getMyArticleCount() {
		return myArticleCount;
	}

	public void setMyArticleCount(String myArticleCount) {
		this.myArticleCount = myArticleCount;
	}

	public String getCreateArticle() {
		return createArticle;
	}

	public void setCreateArticle(String createArticle) {
		this.createArticle = createArticle;
	}

	public String getArticleApprove() {
		return articleApprove;
	}

	public void setArticleApprove(String articleApprove) {
		this.articleApprove = articleApprove;
	}

	public String getCreateComment() {
		return createComment;
	}

	public void setCreateComment(String createComment) {
		this.createComment = createComment;
	}

	public String getMyLikedCount() {
		return myLikedCount;
	}

	public void setMyLikedCount(String myLikedCount) {
		this.myLikedCount = myLikedCount;
	}

	public String getMyLikedReadedCount() {
		return myLikedReadedCount;
	}

	public void setMyLikedReadedCount(String myLikedReadedCount) {
		this.myLikedReadedCount = myLikedReadedCount;
	}

	public String getMyNewsCommentedCount() {
		return myNewsCommentedCount;
	}

	public void setMyNewsCommentedCount(String myNewsCommentedCount) {
		this.myNewsCommentedCount = myNewsCommentedCount;
	}

	public String getMyNewsCommentedReadedCount() {
		return myNewsCommentedReadedCount;
	}

	public void setMyNewsCommentedReadedCount(String myNewsCommentedReadedCount) {
		this.myNewsCommentedReadedCount = myNewsCommentedReadedCount;
	}

	public String getMyArticlesCommentedCount() {
		return myArticlesCommentedCount;
	}

	public void setMyArticlesCommentedCount(String myArticlesCommentedCount) {
		this.myArticlesCommentedCount = myArticlesCommentedCount;
	}

	public String getMyArticlesCommentedReadedCount() {
		return myArticlesCommentedReadedCount;
	}

	public void setMyArticlesCommentedReadedCount(String myArticlesCommentedReadedCount) {
		this.myArticlesCommentedReadedCount = myArticlesCommentedReadedCount;
	}

	public String getFollowCount() {
		return followCount;
	}

	public void setFollowCount(String followCount) {
		this.followCount = followCount;
	}

	public String getMyFollowReadedCount() {
		return myFollowReadedCount;
	}

	public void setMyFollowReadedCount(String myFollowReadedCount) {
		this.myFollowReadedCount = myFollowReadedCount;
	}

	public String getFollowedCount() {
		return followedCount;
	}

	public void setFollowedCount(String followedCount) {
		this.followedCount = followedCount;
	}
}
