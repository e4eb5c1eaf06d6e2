/*
 * Shows a title and a message in a full-screen pop-up whose close button dismisses it. showMessage
 * only inflates a fresh layout and a fresh PopupWindow and fills the texts; showPopup must be
 * called afterwards to display it over the activity's decor view. Until showMessage has run,
 * popupWindow is null, so dismissPopup and showPopup need that call first; isShowing alone checks
 * for null.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;

/**
 * Full-screen pop-up showing a title, a message and a close button.
 */
public class EcgMessagePopup implements View.OnClickListener {
    protected Activity activity;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /** The view created for this pop-up window */
    protected View rootView;

    private Button closeButton;
    private TextView titleView;
    private TextView contentView;

    /**
     * Only stores the activity and its inflater; no view exists until showMessage.
     */
    public EcgMessagePopup(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void showMessage(String title, String content) {
        inflateView(title, content);
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Every call inflates a new view and a new PopupWindow. Any previous window is dismissed
     * before its reference is replaced.
     */
    private void inflateView(String title, String content) {
        // Dismissing the old window first keeps a window that is still showing from being left on
        // screen without a reference.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        rootView = inflater.inflate(R.layout.view_ecg_viewer_popup_window, null, false);
        closeButton = (Button) findView(R.id.ecg_viewer_popup_btn);
        closeButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.ecg_viewer_popup_title);
        contentView = (TextView) findView(R.id.ecg_viewer_popup_content);
        // The window fills the parent in both directions, so it covers the whole activity.
        popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(false);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        titleView.setText(title);
        contentView.setText(content);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public void showPopup() {
        final View rootAnchor = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The alpha of 96 out of 255 gives a translucent black background behind the content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // Placed at 0,0 on the decor view with no gravity, so the full-screen window starts at the
        // top-left corner.
        popupWindow.showAtLocation(rootAnchor, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    public void onClick(View v) {
        // Only the close button dismisses; clicks from any other view are ignored.
        if (v == closeButton) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
