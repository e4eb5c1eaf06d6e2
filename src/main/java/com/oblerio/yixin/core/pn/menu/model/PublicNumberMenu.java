/*
 * Serializable model of one official-account menu entry, which may hold child entries of the same
 * type. excuteMenuAction puts the entry's id, address and name on the caller's intent as extras.
 * It then passes the context and intent to excute on the PublicNumberMenuType found for menuType.
 */
package com.oblerio.yixin.core.pn.menu.model;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

/**
 * 公众号菜单; 一级菜单可带子菜单, 点击时按菜单类型(PublicNumberMenuType)执行
 */
public class PublicNumberMenu implements Serializable {
    private static final long serialVersionUID = 1L;

    private int menuId;
    private String menuName;
    /**
     * Only stored here; nothing in this class sorts entries by it.
     */
    private int menuOrder;
    private String menuImage;
    /** PublicNumberMenuType的序号 **/
    private int menuType;
    private String menuUrl;
    /**
     * May be null; hasSubMenu treats null and empty alike.
     */
    private List<PublicNumberMenu> subMenuList;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public int getMenuOrder() {
        return menuOrder;
    }

    public void setMenuOrder(int menuOrder) {
        this.menuOrder = menuOrder;
    }

    public String getMenuImage() {
        return menuImage;
    }

    public void setMenuImage(String menuImage) {
        this.menuImage = menuImage;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public List<PublicNumberMenu> getSubMenuList() {
        return subMenuList;
    }

    public void setSubMenuList(List<PublicNumberMenu> subMenuList) {
        this.subMenuList = subMenuList;
    }

    public boolean hasSubMenu() {
        return subMenuList != null && !subMenuList.isEmpty();
    }

    /**
     * The intent already names its target (the web page) and carries "serviceAccountId".
     */
    public void excuteMenuAction(Context context, Intent intent) {
        // These three extras overwrite any extras with the same keys already on the intent, so the
        // caller's values for those keys are lost.
        intent.putExtra("menuId", menuId);
        intent.putExtra("webview_url", menuUrl);
        intent.putExtra("webview_custom_title", menuName);
        // Which action runs depends only on menuType; menuUrl is passed along as data, not used
        // here.
        PublicNumberMenuType.getPublicNumberType(menuType).excute(context, intent);
    }
}
