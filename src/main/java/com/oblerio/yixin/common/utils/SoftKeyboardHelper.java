/*
 * Watches the activity's window for global layout changes and infers soft keyboard show/hide from
 * jumps in the visible frame height. The constructor registers the listener on the decor view, and
 * `unregister` must be called to detach it when the activity is done.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardHelper {
    private Activity activity;
    private View decorView;
    /**
     * Baseline visible height; 0 means no layout has been measured yet.
     */
    int lastHeight;

    private SoftKeyboardListener listener;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int height = rect.height();
            System.out.println(height + "");

            // The first layout only records the baseline and never fires a callback.
            if(lastHeight==0){
                lastHeight = height;
                return;
            }
            if(lastHeight==height){
                return;
            }

            // Only changes above 200px count. From 1800 to 1000 the difference is 800, so
            // `onKeyboardShown(800)` fires and the baseline becomes 1000. A change of 150 fires
            // nothing and leaves the baseline unchanged.
            if(lastHeight-height>200){
                //软键盘显示
                if(listener!=null){
                    listener.onKeyboardShown(lastHeight-height);
                }
                lastHeight = height;
            }else if (height - lastHeight >200) {
                //软键盘隐藏
                if(listener!=null){
                    listener.onKeyboardHidden(height - lastHeight);
                }
                lastHeight = height;
            }
        }
    };


    public SoftKeyboardHelper(Activity activity) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    public void setOnSoftKeyBoardChangeListener(SoftKeyboardListener listener){
        this.listener = listener;
    }

    public void unregister() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    public interface SoftKeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden(int oldHeight);
    }
}
