/*
 * Wraps one page of DocArticleInfo search results together with a total count.
 */
package com.oblerio.yixin.core.model;

import java.util.List;
import java.io.Serializable;

public class SearchDocArticleResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<DocArticleInfo> list;

    /**
     * Set apart from list and never computed from it, so it can differ from list.size().
     */
    private int totalCount;

    public List<DocArticleInfo> getList() {
        return list;
    }

    public void setList(List<DocArticleInfo> list) {
        this.list = list;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
