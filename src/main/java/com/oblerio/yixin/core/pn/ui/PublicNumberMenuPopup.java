/*
 * Fills the chat bottom menu inherited from ChatBottomMenu with a public number's top-level menus,
 * sorted by menu order. Tapping a menu without sub-menus sends it to menuItemListener inside an
 * Intent. Tapping one with sub-menus opens a drop-down PublicNumberPopupMenu of its sorted
 * sub-menus, and taps there are sent the same way. The tapped cell stays pressed while that
 * drop-down is open.
 */
package com.oblerio.yixin.core.pn.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.oblerio.yixin.common.component.PopupMenu;
import com.oblerio.yixin.core.chat.contact.ChatBottomMenu;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.pn.menu.MenuAdapter;
import com.oblerio.yixin.core.pn.menu.PublicNumberPopupMenu;
import com.oblerio.yixin.core.pn.menu.model.PublicNumberMenu;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PublicNumberMenuPopup extends ChatBottomMenu<PublicNumber, PublicNumberMenu> {

    private Comparator<PublicNumberMenu> menuOrderComparator = new Comparator<PublicNumberMenu>() {
        @Override
        public int compare(PublicNumberMenu menu1, PublicNumberMenu menu2) {
            if (menu1.getMenuOrder() < menu2.getMenuOrder()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public PublicNumberMenuPopup(Context context, View menuView, View switchView) {
        super(context, menuView, switchView);
    }

    //获取公众号的操作菜单
    /**
     * 对公众号菜单项绑定数据
     */
    @Override
    protected void bindItem(PublicNumber pn, String label) {

        List<PublicNumberMenu> menus = (List<PublicNumberMenu>) pn.getMenu(context);
        // Sorts in place, so the adapter shows the menus in menu order.
        Collections.sort(menus, menuOrderComparator);
        items = new MenuAdapter<PublicNumberMenu>(context, menus) {
            @Override
            protected void bindView(ViewHolder holder, PublicNumberMenu item) {
                holder.text.setText(item.getMenuName());
                // The more icon marks cells that open a sub-menu drop-down.
                if (item.hasSubMenu()) {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.moreIcon.setVisibility(View.GONE);
                }
            }
        };

        PublicNumberBusinessType businessType = PublicNumberBusinessType.getPublicNumberBusType(pn.getBusType());
        // Public-account numbers show at most three columns: five menus give three columns and two
        // give two. Other types get one column per menu.
        if (businessType == PublicNumberBusinessType.PUBLIC_ACCOUNT) {
            int menuSize = menus.size() <= 3 ? menus.size() : 3;
            gridView.setNumColumns(menuSize);
        } else {
            gridView.setNumColumns(menus.size());
        }

        gridView.setAdapter(items);
    }

    /**
     * 获取菜单标签
     */
    @Override
    protected String joinLabels(List<PublicNumberMenu> menus) {
        //返回子菜单中最长标签的
        String longestLabel = menus.get(0).getMenuName();
        // Requires a non-empty list. Because of the >= test, a tie goes to the later name: for Ab
        // and Cd the result is Cd, and for Pay and Shop it is Shop.
        for (PublicNumberMenu menu : menus) {
            if (menu.getMenuName().length() >= longestLabel.length()) {
                longestLabel = menu.getMenuName();
            }
        }
        return longestLabel;
    }

    //点击菜单响应
    protected void dispatchMenuClick(PublicNumberMenu menu) {
        // Menus are dropped when no listener is set; the menu rides under the menu extra.
        if (menuItemListener != null) {
            Intent intent = new Intent();
            intent.putExtra("menu", menu);
            menuItemListener.onAction(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        PublicNumberMenu menu = (PublicNumberMenu) items.getItem(position);
        if (!menu.hasSubMenu()) {
            dispatchMenuClick(menu);
        } else {
            PopupMenu subPopupMenu = new PublicNumberPopupMenu(context, joinLabels(menu.getSubMenuList()));
            List<PublicNumberMenu> list = menu.getSubMenuList();
            // Sorted in place before items are added, so popup position p maps to list.get(p) in
            // the click handler below.
            Collections.sort(list, menuOrderComparator);
            for (final PublicNumberMenu subMenu : list) {
                PopupMenu.MenuItem subItem = new PopupMenu.MenuItem();
                subItem.title = subMenu.getMenuName();
                subPopupMenu.addItem(subItem);
            }

            // The cell is marked pressed while the drop-down is open and released in onDismiss.
            setItemPressed(view, true);
            subPopupMenu.showAsDropDown(view);
            subPopupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dismissing first also fires the dismiss listener, which releases the pressed
                    // cell before the menu is sent.
                    subPopupMenu.dismiss();
                    dispatchMenuClick(list.get(position));
                }
            });
            subPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setItemPressed(view, false);
                }
            });
        }
    }
}
