/*
 * Popup menu whose width comes from a title string and which opens above an anchor view. The
 * constructor sets the background and computes the width once; showAsDropDown places the inherited
 * popup window by screen coordinates, refreshes the inherited adapter, then enables focus and
 * outside touch and calls update so those flags reach the window already showing.
 */
package com.oblerio.yixin.core.pn.menu;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;

import com.oblerio.yixin.common.component.PopupMenu;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.R;

/**
 * 公众主页或者微应用主页的菜单窗口类
 */

public class PublicNumberPopupMenu extends PopupMenu {

    public PublicNumberPopupMenu(Context context, String title) {
        super(context);

        setMenuBackground(context.getResources().getDrawable(R.drawable.bg_public_number_pop_menu));
        setPopupWidth(measureTextWidth(title));
    }

    /**
     * 测量标题的文本宽度
     */
    private int measureTextWidth(String text) {
        String titleText = text;
        if (text != null && text.length() > 16) {
            // A title over 16 characters is measured as its first 16 characters plus "...", which
            // caps how wide a long title can make the popup.
            titleText = text.substring(0, 16) + "...";
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(DensityUtils.dp2px(context, 16.0F));

        float width = paint.measureText(titleText);
        Logger.logDebug("ChatRoomBottomMenuPopupMenu", "getTextMaxWidth = "+width);

        // Text width plus 16dp padding on each side; e.g. a 200px title at density 3 gives 200 +
        // 48 * 2 = 296px.
        return (int) width + DensityUtils.dp2px(context, 16.0F) * 2;
    }

    @Override
    public int getItemLayout() {
        return R.layout.view_public_number_popup_menu_item;
    }

    @Override
    public void showAsDropDown(View parent) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            parent.getGlobalVisibleRect(visibleFrame);

            View contentView = popupWindow.getContentView();
            contentView.measure(0, 0);
            int popupHeight = contentView.getMeasuredHeight();
            // Places the popup above the anchor: its visible top minus item count times the
            // measured content height, e.g. 1800 - 3 * 120 = 1440, then 4dp higher.
            int y = visibleFrame.top - items.size() * popupHeight;
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, getAnchorX(parent),
                    y - DensityUtils.dp2px(context, 4.0F));
        } else {
            // With BOTTOM gravity the y offset counts up from the screen bottom, so the anchor's
            // height plus 4dp lifts the popup by that amount.
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, getAnchorX(parent),
                    parent.getMeasuredHeight() + DensityUtils.dp2px(context, 4.0F));
        }
        adapter.notifyDataSetChanged();
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public int getAnchorX(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        Logger.logDebug("ChatRoomBottomMenuPopupMenu", "parent position = "+location[0]+", "+location[1]);
        return location[0];
    }

    @Override
    public boolean isShowDivider() {
        return false;
    }
}
