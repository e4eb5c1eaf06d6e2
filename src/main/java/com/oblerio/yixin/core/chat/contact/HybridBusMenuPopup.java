/*
 * Fills a bottom menu grid with the top-level hybrid business menus for one session, and opens a
 * dropdown of sub-menus when a menu that has them is tapped. showMenus stores the full menu list
 * and the session id. getTopMenus, getSubMenus and the click handler all read these afterwards, so
 * showMenus must be called before any click. A leaf selection at either level is wrapped in an
 * Intent under the extra "menu" and given to the menu listener.
 */
package com.oblerio.yixin.core.chat.contact;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.oblerio.yixin.common.component.PopupMenu;
import com.oblerio.yixin.core.model.HybridBusInfo;
import com.oblerio.yixin.core.model.HybridBusMenu;
import com.oblerio.yixin.core.pn.menu.MenuAdapter;
import com.oblerio.yixin.core.pn.menu.PublicNumberPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HybridBusMenuPopup extends ChatBottomMenu<HybridBusInfo, HybridBusMenu>
{
	/**
	 * Sorts ascending by display order; used for the top menus and for each dropdown.
	 */
	private Comparator<HybridBusMenu> displayOrderComparator = new Comparator<HybridBusMenu>()
	{
		@Override
		public int compare(HybridBusMenu s1, HybridBusMenu s2)
		{
			return s1.getDisplayOrder().compareTo(s2.getDisplayOrder());
		}
	};

	private String sessionId;

	private List<HybridBusMenu> menus;

	public HybridBusMenuPopup(Context context, View lastMenuButton, View rootView)
	{
		super(context, lastMenuButton, rootView);
	}

	public void showMenus(List<HybridBusMenu> menus, String sessionId)
	{
		this.menus = menus;
		this.sessionId = sessionId;
		final List<HybridBusMenu> topMenus = getTopMenus(sessionId);
		Collections.sort(topMenus, displayOrderComparator);

		items = new MenuAdapter<HybridBusMenu>(context, topMenus)
		{
			@Override
			protected void bindView(ViewHolder holder, HybridBusMenu item)
			{
				holder.text.setText(item.getName());
				if (hasSubMenus(item, sessionId))
				{
					holder.moreIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.moreIcon.setVisibility(View.GONE);
				}
			}
		};

		// At most three columns: two menus give two columns, and five menus give three columns in
		// two rows.
		gridView.setNumColumns(topMenus.size() <= 3 ? topMenus.size() : 3);
		gridView.setAdapter(items);
	}

	@Override
	protected void bindItem(HybridBusInfo businessList, String sessionId)
	{

	}

	public List<HybridBusMenu> getTopMenus(String sessionId)
	{
		List<HybridBusMenu> tMenus = new ArrayList<HybridBusMenu>();

		if (menus != null && !menus.isEmpty())
		{
			for (HybridBusMenu menu : menus)
			{
				// A menu with any parent id is a child; only parentless menus are top level.
				if (menu.getParentMenuId() != null)
				{
					continue;
				}

				// A menu with no bound session shows in every session, while one bound to a
				// session shows only in that session.
				if (TextUtils.isEmpty(menu.getBindingSessionId()))
				{
					tMenus.add(menu);
				}
				else if (menu.getBindingSessionId().equals(sessionId))
				{
					tMenus.add(menu);
				}
			}
		}
		return tMenus;
	}

	public List<HybridBusMenu> getSubMenus(String busId, String menuId,
	        String sessionId)
	{
		List<HybridBusMenu> subMenus = new ArrayList<HybridBusMenu>();
		if (menus != null && !menus.isEmpty())
		{
			for (HybridBusMenu subMenu : menus)
			{
				// A sub-menu must share its parent's business id as well as naming that menu as
				// its parent.
				if (!subMenu.getBusId().equals(busId))
				{
					continue;
				}

				if (TextUtils.isEmpty(subMenu.getParentMenuId()))
				{
					continue;
				}

				if (subMenu.getParentMenuId().equals(menuId))
				{
					if (TextUtils.isEmpty(subMenu.getBindingSessionId()))
					{
						subMenus.add(subMenu);
					}
					else if (subMenu.getBindingSessionId().equals(sessionId))
					{
						subMenus.add(subMenu);
					}
				}
			}
		}
		return subMenus;
	}

	public boolean hasSubMenus(HybridBusMenu menu, String sessionId)
	{
		List<HybridBusMenu> subMenus = getSubMenus(menu.getBusId(),
		        menu.getMenuId(), sessionId);
		return subMenus != null && !subMenus.isEmpty();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
		final HybridBusMenu currentMenu = (HybridBusMenu) items.getItem(position);

		if (!hasSubMenus(currentMenu, sessionId))
		{
			onMenuSelected(currentMenu);
		}
		else
		{
			final List<HybridBusMenu> subMenus = getSubMenus(
			        currentMenu.getBusId(), currentMenu.getMenuId(), sessionId);

			final PopupMenu popup = new PublicNumberPopupMenu(context,
			        joinLabels(subMenus));

			// The list is sorted before items are added, so dropdown position n matches
			// subMenus.get(n) in the click handler below.
			Collections.sort(subMenus, displayOrderComparator);
			for (HybridBusMenu subMenu : subMenus)
			{
				PopupMenu.MenuItem item = new PopupMenu.MenuItem();
				item.title = subMenu.getName();
				popup.addItem(item);
			}

			// The tapped cell stays pressed while the dropdown is open, and the dismiss listener
			// releases it.
			setItemPressed(view, true);
			popup.showAsDropDown(view);
			popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
				        int position, long id)
				{
					popup.dismiss();
					HybridBusMenuPopup.this.onMenuSelected(
					        subMenus.get(position));
				}
			});

			popup.setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				@Override
				public void onDismiss()
				{
					setItemPressed(view, false);
				}
			});

		}
	}

	@Override
	protected String joinLabels(List<HybridBusMenu> popupMenuItems)
	{
		// Returns the longest name, and on equal lengths the later menu wins, so "Ab","Cd" gives
		// "Cd". The list must be non-empty, which holds here since this runs only for menus with
		// sub-menus.
		String tip = popupMenuItems.get(0).getName();
		for (HybridBusMenu menu : popupMenuItems)
		{
			if (menu.getName().length() >= tip.length())
			{
				tip = menu.getName();
			}
		}
		return tip;
	}

	protected void onMenuSelected(HybridBusMenu item)
	{
		if (menuItemListener != null)
		{
			Intent intent = new Intent();
			intent.putExtra("menu", item);
			menuItemListener.onAction(intent);
		}
	}
}
