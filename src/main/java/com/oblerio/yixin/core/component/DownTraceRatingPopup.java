/*
 * A full-screen popup with a confirm button and a close icon, shown over the activity's decor
 * view. Confirm only forwards to the listener set through setOnConfirmBtnClickListener and leaves
 * the popup open. Close dismisses the popup, which also fires any registered dismiss listener.
 */
package com.oblerio.yixin.core.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.oblerio.yixin.core.R;

public class DownTraceRatingPopup {

    private LayoutInflater inflater;
    protected Activity activity;
    private PopupWindow popupWindow;
    protected View rootView;
    private View.OnClickListener confirmListener;
    private Button confirmButton;

    public DownTraceRatingPopup(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        initView();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initView() {
        rootView = inflater.inflate(R.layout.view_down_trace_rating_popup_window, null, false);
        confirmButton = (Button) findView(R.id.view_down_trace_rating_confirm);

        ImageView closeImage = (ImageView) findView(R.id.view_down_trace_rating_close);
        // The wrapper reads confirmListener at click time, so the listener can be set after
        // construction; with none set, confirm does nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Focusable, so the popup takes key input such as back.
        popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public void showPopup() {
        View parentView = activity.getWindow().getDecorView();
        // Style and background are reapplied on each show; an alpha of 96 out of 255 dims the
        // screen behind.
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);
    }

    public void setOnDismissLister(PopupWindow.OnDismissListener dismissListener) {
        popupWindow.setOnDismissListener(dismissListener);
    }

    public void setOnConfirmBtnClickListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

}
