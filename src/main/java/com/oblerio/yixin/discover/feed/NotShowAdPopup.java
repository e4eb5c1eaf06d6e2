/*
 * Popup showing one tip view inflated from a layout; tapping the tip forwards the click to a
 * listener set by the caller. The popup wraps its content, takes focus, and accepts outside
 * touches over an empty background.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class NotShowAdPopup extends PopupWindow {

    private Context context;
    private View contentView;

    private TextView tipsView;

    private View.OnClickListener onNotShowClickListener;

    public NotShowAdPopup(Context context) {
        super(context);

        this.context = context;

        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = mLayoutInflater.inflate(R.layout.view_popupwindow_not_show_advertisement, null);

        // 为弹出窗口实现设置布局
        setContentView(contentView);
        // 设置弹出窗口的宽
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口的高
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗口可触摸
        setTouchable(true);
        // 设置弹出窗口获取焦点
        setFocusable(true);
        // 设置弹出窗口外可点击
        setOutsideTouchable(true);
        // 设置一个空背景
        setBackgroundDrawable(new BitmapDrawable());

        tipsView = (TextView) contentView.findViewById(R.id.tv_not_show_advertisement_tips);
        // The listener is read at click time, so it can be set or replaced after construction.
        // With none set, a tap does nothing, and this handler never dismisses the popup.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNotShowClickListener != null) {
                    onNotShowClickListener.onClick(v);
                }
            }
        });
    }

    public void setOnNotShowOnClickListener(View.OnClickListener onClickListener) {
        this.onNotShowClickListener = onClickListener;
    }
}
