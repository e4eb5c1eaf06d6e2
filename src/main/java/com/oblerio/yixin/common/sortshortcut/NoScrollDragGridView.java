/*
 * A GridView that measures tall enough to show every row and lets the user reorder items by
 * long-pressing one and dragging it. A long press always notifies the edit-start listener. If the
 * adapter is a MainLandingShortCutDragAdapter with dragEnabled, it also records the pressed
 * position. While that position is set, onTouchEvent consumes move events, asks the adapter to
 * move the item to the cell under the finger and follows it there, and clears the state on up or
 * cancel. With no position recorded, touches get normal GridView handling.
 */
package com.oblerio.yixin.common.sortshortcut;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 不滚动（按内容全部展开）的 GridView；长按进入编辑，按住拖动可在同一组内排序
 */
public class NoScrollDragGridView extends GridView {

    public interface OnEditStartListener {
        void onStartEdit();
    }

    private OnEditStartListener editStartListener;
    /**
     * Index of the item being dragged, or INVALID_POSITION when no drag is active; only the
     * long-click listener sets it, and up or cancel resets it.
     */
    private int dragPosition = INVALID_POSITION;

    public NoScrollDragGridView(Context context) {
        this(context, null);
    }

    public NoScrollDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (editStartListener != null) {
                    editStartListener.onStartEdit();
                }
                MainLandingShortCutDragAdapter adapter = getDragAdapter();
                if (adapter != null && adapter.dragEnabled) {
                    dragPosition = position;
                }
                // Returning true consumes the long press, so no item click fires when the finger
                // lifts.
                return true;
            }
        });
    }

    public void setStartEditStateListener(OnEditStartListener listener) {
        editStartListener = listener;
    }

    /** 设置每一项右上角的添加/删除标记 */
    public void setStatus(MainLandingShortCutDragAdapter.Status status) {
        MainLandingShortCutDragAdapter adapter = getDragAdapter();
        if (adapter != null) {
            adapter.setStatus(status);
        }
    }

    private MainLandingShortCutDragAdapter getDragAdapter() {
        return getAdapter() instanceof MainLandingShortCutDragAdapter ? (MainLandingShortCutDragAdapter) getAdapter() : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Example: dragging item 2 onto cell 5 moves it to 5 and makes 5 the new drag
                    // position, so the next move compares against the item's new spot; moves over
                    // gaps give INVALID_POSITION and are ignored.
                    int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (position != INVALID_POSITION && position != dragPosition) {
                        getDragAdapter().moveItem(dragPosition, position);
                        dragPosition = position;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragPosition = INVALID_POSITION;
                    return true;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height of Integer.MAX_VALUE >> 2 lets the grid take the full height of all
        // its rows instead of scrolling; the shift keeps the size within the 30 bits a MeasureSpec
        // can hold.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
