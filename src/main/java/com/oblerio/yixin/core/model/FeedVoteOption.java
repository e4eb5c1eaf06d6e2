/*
 * Holds one choice of a vote as four strings: its content, rate, count and choose. Because rate
 * and count are text, a caller must parse them to add or compare, and nothing here keeps rate
 * consistent with count.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class FeedVoteOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    private String rate;

    private String count;

    private String choose;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getChoose() {
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }
}
