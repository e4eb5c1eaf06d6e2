/*
 * Shows a dimmed, full-screen popup that holds a title and a vertical list of text rows, each with
 * an optional red dot. The constructor inflates the layout and wraps it in a focusable,
 * match-parent PopupWindow. setItems or setItemsWithRedPoint then fill the row container, and a
 * row click passes the item text and index to the listener. show() places the popup over the
 * activity's decor view and only then measures the content area. The touch listener uses that
 * measured size to dismiss the popup when a touch lands outside the content.
 */
package com.oblerio.yixin.common.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.utils.DensityUtils;

public class ContextPopupMenu {

    protected Activity activity;

    private String[] items;

    private boolean[] redPointFlags;

    protected View menuView;

    /**
     * Inner content view that show() measures; its size defines the part of the screen where
     * touches do not dismiss the popup.
     */
    protected View actualArea;

    private TextView titleView;

    private ViewGroup contentContainer;

    private LayoutInflater inflater;

    private MenuItemClickListener itemClickListener;

    private PopupWindow popupWindow;

    /**
     * Measured width of actualArea in pixels, paired with contentHeight; both stay 0 until show()
     * runs, which keeps outside-touch dismissal off until then.
     */
    private int contentWidth;

    private int contentHeight;

    public interface MenuItemClickListener {
        void onItemClick(String itemName, int index);
    }

    public ContextPopupMenu(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        initViews();
    }

    private View findView(int id) {
        return this.menuView.findViewById(id);
    }

    public void setItems(String[] items) {
        this.items = items;
        buildItems();
    }

    public void setItemsWithRedPoint(String[] items, boolean[] redPointFlags) {
        this.items = items;
        this.redPointFlags = redPointFlags;
        buildItems();
    }

    public void setOnItemClickListener(MenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Inflates one row per item and adds it to contentContainer, with a 1-pixel gray divider
     * between rows but none after the last, so three items give three rows and two dividers. The
     * click handler reads the items field through the captured position when the row is tapped.
     */
    private void buildItems() {
        // A null or empty array adds nothing.
        if (this.items == null || this.items.length == 0) {
            return;
        }
        for (int i = 0; i < this.items.length; i++) {
            View menuItem = this.inflater.inflate(R.layout.view_context_popup_menu_item, null, false);
            final int position = i;
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(items[position], position);
                    }
                }
            });
            TextView itemNameTV = (TextView) menuItem.findViewById(R.id.popup_item_name);
            itemNameTV.setText(items[i]);
            ImageView itemRedPoint = (ImageView) menuItem.findViewById(R.id.popup_item_redpoint);
            // Without flags, the red dot keeps whatever visibility the row layout declares; with
            // flags, each item reads the flag at its own index.
            if (this.redPointFlags != null && this.redPointFlags.length > 0) {
                if (this.redPointFlags[i]) {
                    itemRedPoint.setVisibility(View.VISIBLE);
                } else {
                    itemRedPoint.setVisibility(View.GONE);
                }
            }
            this.contentContainer.addView(menuItem);
            if (i != this.items.length - 1) {
                View line = new View(this.activity);
                line.setBackgroundColor(this.activity.getResources().getColor(R.color.common_gray));
                ViewGroup.LayoutParams lineLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                this.contentContainer.addView(line, lineLP);
            }
        }
    }

    private void initViews() {
        this.menuView = this.inflater.inflate(R.layout.view_context_popup_menu, null, false);
        this.contentContainer = (ViewGroup) findView(R.id.content_container);
        this.titleView = (TextView) findView(R.id.content_title);
        this.actualArea = findView(R.id.popup_actual_area);
        try {
            // A touch inside the computed rect returns false so the rows still get the click; any
            // other touch dismisses the popup and consumes the event.
            this.menuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Until show() has measured the content, every touch passes through and
                    // nothing dismisses.
                    if (contentWidth != 0 && contentHeight != 0) {
                        int screenWidth = DensityUtils.getScreenWidth(activity);
                        int screenHeight = DensityUtils.getScreenHeight(activity);
                        // Treats the content as centered on the screen. For a 1080x1920 screen and
                        // 600x400 content, the kept rect runs from left 240, top 760 to right 840,
                        // bottom 1160, and it is tested against the raw screen coordinates of the
                        // touch.
                        int actualAreaLeft = (screenWidth - contentWidth) / 2;
                        int actualAreaTop = (screenHeight - contentHeight) / 2;
                        Rect actualAreaRect = new Rect(actualAreaLeft, actualAreaTop,
                                actualAreaLeft + contentWidth, actualAreaTop + contentHeight);
                        int touchX = (int) event.getRawX();
                        int touchY = (int) event.getRawY();
                        boolean isInActualArea = actualAreaRect.contains(touchX, touchY);
                        if (isInActualArea) {
                            return false;
                        } else {
                            popupWindow.dismiss();
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            });
        } catch (Exception e) {
        }
        // The focusable popup fills the screen, so the dim background set in show() covers
        // everything behind the content.
        this.popupWindow = new PopupWindow(this.menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public void dismiss() {
        this.popupWindow.dismiss();
    }

    public void setTitleVisibility(int visibility) {
        this.titleView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void show() {
        View rootView = this.activity.getWindow().getDecorView();
        this.popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Translucent black at alpha 96 of 255 dims the screen around the content.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // The popup is shown before measuring; measure(0,0) passes an unspecified spec, and the
        // size it yields becomes the content rect used by the touch listener.
        this.popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        try {
            this.actualArea.measure(0, 0);
            this.contentWidth = this.actualArea.getMeasuredWidth();
            this.contentHeight = this.actualArea.getMeasuredHeight();
        } catch (Exception e) {
        }
    }

    public void setOnDismissLister(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }
}
