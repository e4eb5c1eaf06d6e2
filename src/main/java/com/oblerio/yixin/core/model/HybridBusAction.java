/*
 * Describes one action entry with these parts: an id, a name, an icon reference, click handler
 * arguments as one string, and three ints for a processed count, a layout type and a display
 * order. All fields are set through unchecked setters, and the object is serializable with a fixed
 * version id.
 */
package com.oblerio.yixin.core.model;

import java.io.Serializable;

public class HybridBusAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private int processedCount;

    private int layoutType;

    /**
     * A primitive int, so an action with no order set reads as 0 and ranks with any action given
     * 0. HybridBusMenu uses a nullable Integer instead.
     */
    private int displayOrder;

    private String name;

    /**
     * Kept as one opaque string; nothing here splits or parses it.
     */
    private String clickHandlerArgs;

    private String actionId;

    private String icon;

    public int getProcessedCount() {
        return processedCount;
    }

    public void setProcessedCount(int processedCount) {
        this.processedCount = processedCount;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClickHandlerArgs() {
        return clickHandlerArgs;
    }

    public void setClickHandlerArgs(String clickHandlerArgs) {
        this.clickHandlerArgs = clickHandlerArgs;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
