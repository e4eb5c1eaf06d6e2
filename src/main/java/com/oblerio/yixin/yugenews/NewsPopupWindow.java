/*
 * A small popup window whose content comes from a fixed layout. It is sized to a dimension
 * resource in width and to its content in height, and every click on the content goes to the
 * listener passed in by the caller.
 */
package com.oblerio.yixin.yugenews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;

public class NewsPopupWindow extends PopupWindow {
    private Activity activity;
    private View contentView;

    public NewsPopupWindow(Activity context, View.OnClickListener clickListener) {
        super(context);
        this.activity = context;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_popup_window_new_yuge_news, null);
        setContentView(contentView);
        setWidth(this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_134));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        // Not focusable, so the window beneath keeps key and input focus while the popup is shown.
        setFocusable(false);

        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());

        contentView.setOnClickListener(clickListener);
    }


}
