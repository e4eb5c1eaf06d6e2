/*
 * Holds a single item id and item name as strings; each instance is one pair, not a collection.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class LiveStreamItemList implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemId;

    private String itemName;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
