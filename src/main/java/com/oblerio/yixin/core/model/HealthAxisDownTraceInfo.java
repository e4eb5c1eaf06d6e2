/*
 * Records one entry between two accounts as strings, with no parsing or checks: a sender id, a
 * receiver id, a session id, a name and a creation time.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class HealthAxisDownTraceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fromAccountId;

    private String toAccountId;

    private String sessionId;

    private String name;

    /**
     * Kept as text, so ordering entries by this field compares strings. That matches time order
     * only when every value uses the same fixed-width format.
     */
    private String createTime;

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
