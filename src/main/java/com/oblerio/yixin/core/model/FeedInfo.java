package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FeedImageInfo> imageInfos;

    private String follow;

    private String likeCount;

    private boolean like;

    private List<FeedComment> commentList;

    private Map<String, Object> contentMap;

    private String commentCount;

    private String content;

    private String coverImgUrl;

    private String articleId;

    private String hotStatus;

    private String accountId;

    private String hotReason;

    private String videoUrl;

    private String ext01;

    private String title;

    private String h5Title;

    private String h5Img;

    private String h5Url;

    private String articleTypeName;

    private List<String> imageUrlList;

    private String accountName;

    private String headImgUrl;

    private String publishTime;

    private String hospitalName;

    private String accountType;

    private String shareCount;

    private String tag;

    private String location_address;

    private String location_addressDetail;

    private String location_coordinate;

    private FeedViewType viewType;

    private String shareUrl;

    private String articleType;

    public List<FeedImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<FeedImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public List<FeedComment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<FeedComment> commentList) {
        this.commentList = commentList;
    }

    public Map<String, Object> getContentMap() {
        return contentMap;
    }

    public void setContentMap(Map<String, Object> contentMap) {
        this.contentMap = contentMap;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getHotStatus() {
        return hotStatus;
    }

    public void setHotStatus(String hotStatus) {
        this.hotStatus = hotStatus;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getHotReason() {
        return hotReason;
    }

    public void setHotReason(String hotReason) {
        this.hotReason = hotReason;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExt01() {
        return ext01;
    }

    public void setExt01(String ext01) {
        this.ext01 = ext01;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getH5Title() {
        return h5Title;
    }

    public void setH5Title(String h5Title) {
        this.h5Title = h5Title;
    }

    public String getH5Img() {
        return h5Img;
    }

    public void setH5Img(String h5Img) {
        this.h5Img = h5Img;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getArticleTypeName() {
        return articleTypeName;
    }

    public void setArticleTypeName(String articleTypeName) {
        this.articleTypeName = articleTypeName;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLocation_address() {
        return location_address;
    }

    public void setLocation_address(String location_address) {
        this.location_address = location_address;
    }

    public String getLocation_addressDetail() {
        return location_addressDetail;
    }

    public void setLocation_addressDetail(String location_addressDetail) {
        this.location_addressDetail = location_addressDetail;
    }

    public String getLocation_coordinate() {
        return location_coordinate;
    }

    public void setLocation_coordinate(String location_coordinate) {
        this.location_coordinate = location_coordinate;
    }

    public FeedViewType getViewType() {
        return viewType;
    }

    public void setViewType(FeedViewType viewType) {
        this.viewType = viewType;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }
}
