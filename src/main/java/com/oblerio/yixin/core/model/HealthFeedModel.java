/*
 * One batch of health-circle feed items plus a queryComplete value, kept as a raw string and not
 * parsed here.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * 健康圈内容实体类
 */
public class HealthFeedModel implements Serializable {
    private String queryComplete;
    private List<HealthFeed> feeds;

    public String getQueryComplete() {
        return queryComplete;
    }

    public void setQueryComplete(String queryComplete) {
        this.queryComplete = queryComplete;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<HealthFeed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<HealthFeed> feeds) {
        this.feeds = feeds;
    }

}
