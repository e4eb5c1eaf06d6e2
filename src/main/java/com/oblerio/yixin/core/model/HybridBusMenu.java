/*
 * Maps one menu entry to an ORMLite table with these fields: a menu id, a parent menu id, a name,
 * a display order, click handler arguments, two boolean flags, and ids binding it to a session and
 * a bus. parentMenuId is a plain string column, not an ORMLite foreign field. Linking an entry to
 * its parent therefore means matching it against another row's menuId.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable
public class HybridBusMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the database on insert and never exposed by an accessor, so menuId is the only
     * identifier callers can read.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String clickHandlerArgs;

    /**
     * Primitive booleans default to false, so a row created without setting this flag or
     * invokeHttp stores false.
     */
    @DatabaseField
    private boolean invokeConfirm;

    @DatabaseField
    private String menuId;

    @DatabaseField
    private boolean invokeHttp;

    /**
     * Integer rather than int, so the column can hold null when no order is given. Unboxing a null
     * result into an int throws NullPointerException.
     */
    @DatabaseField
    private Integer displayOrder;

    @DatabaseField
    private String name;

    @DatabaseField
    private String parentMenuId;

    @DatabaseField
    private String bindingSessionId;

    @DatabaseField
    private String busId;

    public String getClickHandlerArgs() {
        return clickHandlerArgs;
    }

    public void setClickHandlerArgs(String clickHandlerArgs) {
        this.clickHandlerArgs = clickHandlerArgs;
    }

    public boolean isInvokeConfirm() {
        return invokeConfirm;
    }

    public void setInvokeConfirm(boolean invokeConfirm) {
        this.invokeConfirm = invokeConfirm;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public boolean isInvokeHttp() {
        return invokeHttp;
    }

    public void setInvokeHttp(boolean invokeHttp) {
        this.invokeHttp = invokeHttp;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentMenuId() {
        return parentMenuId;
    }

    public void setParentMenuId(String parentMenuId) {
        this.parentMenuId = parentMenuId;
    }

    public String getBindingSessionId() {
        return bindingSessionId;
    }

    public void setBindingSessionId(String bindingSessionId) {
        this.bindingSessionId = bindingSessionId;
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }
}
