/*
 * Shows a small popup window whose width follows the app's font-size setting and which holds a
 * single choose-doc entry. The constructor inflates the layout, sizes the window, makes it
 * focusable and closable by outside touches, and wires the entry so that a tap first dismisses the
 * popup and then forwards the click to whatever listener setChoseDocClickListener stored.
 */
package com.oblerio.yixin.me;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.FontSizeHelper;

public class AddDocPopupWindow extends PopupWindow {

    private Activity activity;

    private View popupView;

    private View chooseDocView;

    private View.OnClickListener choseDocClickListener;

    public AddDocPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.view_popupwindow_add_doc, null);
        setContentView(popupView);

        // Starts at the default size, so the width stays at the common_size_120 value when none of
        // the font-size checks below matches.
        int width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
        if (FontSizeHelper.isDefaultFontSize()) {
            width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_120);
        } else if (FontSizeHelper.isMiddleFontSize()) {
            width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_130);
        } else if (FontSizeHelper.isLargeFontSize()) {
            width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_140);
        } else if (FontSizeHelper.isMoreLargeFontSize()) {
            width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_150);
        } else if (FontSizeHelper.isHugeFontSize()) {
            width = this.activity.getResources().getDimensionPixelSize(R.dimen.common_size_160);
        }
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // setOutsideTouchable depends on a non-null background for outside touches to dismiss the
        // popup on older platform releases.
        setBackgroundDrawable(new BitmapDrawable());

        chooseDocView = popupView.findViewById(R.id.add_doc_chose_doc);
        chooseDocView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the popup already closed. With no
                // listener set, a tap only closes it.
                dismiss();
                if (choseDocClickListener != null) {
                    choseDocClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * The listener is read at click time, so it can be set or replaced after construction. Passing
     * null makes the entry only dismiss the popup.
     */
    public void setChoseDocClickListener(View.OnClickListener choseDocClickListener) {
        this.choseDocClickListener = choseDocClickListener;
    }
}
