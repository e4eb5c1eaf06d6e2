/*
 * Wraps one page of YugeNews search results together with a total count.
 */
package com.oblerio.yixin.core.model;

import java.util.List;
import java.io.Serializable;

public class SearchYugeNewsResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<YugeNews> list;

    /**
     * Set separately from list, so it may differ from list.size().
     */
    private int totalCount;

    public List<YugeNews> getList() {
        return list;
    }

    public void setList(List<YugeNews> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
