/*
 * Builds and shows a PopupWindow holding a ListView of strings at a screen position. Callers set
 * the anchor, items, listener, focus and offsets, then call show, which builds a new list and
 * window on each call. Screen size is read once in the constructor and drives the default size and
 * the flipping of the popup. setOnItemClickListener works before or after show, because the
 * listener is stored and also applied to a list that already exists.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;

import java.util.List;

public class ListPopupHelper {
    private AdapterView.OnItemClickListener itemClickListener;
    private Context context;
    private View anchorView;
    private List<String> items;

    // 设置 PopupWindow 窗口中的 ListView 的 宽和 高
    private int popupWidth;
    private int popupHeight;

    // 获取手机屏幕的宽和高
    private int screenWidth;
    private int screenHeight;

    // ListPopWindow 的 X轴和Y轴的位移
    private float xOffset;
    /**
     * Both offsets go straight to showAtLocation with NO_GRAVITY, so they act as the popup's
     * top-left position on screen, not as distances from the anchor.
     */
    private float yOffset;

    private ListView listView;
    private PopupWindow popupWindow;
    private boolean focusable;
    /**
     * Zero means no animation style is applied.
     */
    private int animationStyle = 0;

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public ListPopupHelper(Context context) {
        if(context==null){
            throw new IllegalArgumentException("context can not be null");
        }
        this.context = context;
        initScreenSize();
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }
    public void setItems( List<String> items){
        this.items = items;
    }

    public void setFocusable(boolean focusable){
        this.focusable = focusable;
    }
    public boolean isShowing(){
        return popupWindow!=null && popupWindow.isShowing();
    }
    public void dismiss(){
        if(isShowing()){
            popupWindow.dismiss();
        }
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        this.itemClickListener = listener;
        if(listView!=null){
            listView.setOnItemClickListener(listener);
        }
    }
    /**
     * Throws unless both the anchor and the items have been set.
     */
    public void show(){
        if (anchorView == null) {
            throw new IllegalArgumentException("PopupWindow show location view can  not be null");
        }
        if (items == null) {
            throw new IllegalArgumentException("please fill ListView Data");
        }
        listView = new ListView(context);
        listView.setBackgroundResource(R.drawable.bg_common_gray_frame_with_round_corner);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        if(itemClickListener!=null){
            listView.setOnItemClickListener(itemClickListener);
        }
        //测量View的高度
        int makeMeasureSpecW = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int makeMeasureSpecH= View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        listView.measure(makeMeasureSpecW, makeMeasureSpecH);
        // A zero width or height picks a default: a third of the screen width, and item count
        // times row height capped at half the screen height. For example, 5 rows of 150 px on a
        // 1920 px tall screen give 750, while 8 rows give 1200, capped to 960. Both values are
        // stored in the fields, so later shows reuse them.
        if (popupWidth == 0) {
            popupWidth=screenWidth/3;
        }
        if (popupHeight == 0) {
            popupHeight=items.size()* listView.getMeasuredHeight();
            if(popupHeight>screenHeight/2){
                popupHeight=screenHeight/2;
            }
        }
        popupWindow=new PopupWindow(listView, popupWidth, popupHeight);

        if(animationStyle!=0){
            popupWindow.setAnimationStyle(animationStyle);

        }

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(focusable);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                (Bitmap) null));

        // The rect serves only as a check: the popup is shown only when the anchor's screen
        // location can be read, and its position comes from the offsets.
        Rect rect=getAnchorRect(anchorView);
        if(rect!=null){
            float displayXOffset = getXOffset();
            int displayXOffsetInt= (int) displayXOffset;
            //如果位于屏幕右半边，那么就在左边显示，否则还是在右边显示
            if (displayXOffsetInt > screenWidth / 2) {
                displayXOffsetInt -= popupWidth;
            }
            float displayYOffset = getYOffset();
            int displayYOffsetInt= (int) displayYOffset;
            //如果位于屏幕下半边，那么就在上边显示，否则就在下边显示
            if (displayYOffsetInt > screenHeight / 2) {
                displayYOffsetInt -= popupHeight;
            }
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, displayXOffsetInt, displayYOffsetInt);

        }
    }
    /**
     * Returns the view's bounds in screen coordinates, or null for a null view or when
     * getLocationOnScreen throws a NullPointerException.
     */
    public Rect getAnchorRect(View v){
        if (v==null) {
            return null;
        }
        int[] loc = new int[2];
        try {
            v.getLocationOnScreen(loc);
        } catch (NullPointerException e) {
            return null;
        }
        Rect rect = new Rect();
        rect.left = loc[0];
        rect.top = loc[1];
        rect.right = rect.left + v.getWidth();
        rect.bottom = rect.top + v.getHeight();
        return rect;
    }
    /**
     * A dimension that reads as zero leaves the earlier field value in place, which is 0 before
     * any nonzero read.
     */
    public void initScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        if (point.x != 0) {
            screenWidth = point.x;
        }
        if (point.y != 0) {
            screenHeight = point.y;
        }
    }
}
