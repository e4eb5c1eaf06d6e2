/*
 * Base class for full-screen health-log popups. The constructor inflates a shared frame with
 * cancel and OK buttons, creates a TitleBarController over it, asks the subclass for its content
 * through createContentView, and wraps everything in a PopupWindow. OK runs buildParams, which
 * merges collectData with the selected time in milliseconds, and passes the map to handleSave; a
 * subclass finishes by calling onConfirm, which notifies the ParamsConsumer and dismisses. Cancel
 * dismisses and then calls the optional title-bar listener.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.healthlog.ParamsConsumer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class HealthLogPopupView {
    /**
     * Holds the calendar whose time in milliseconds goes into every saved map; setDate replaces
     * it.
     */
    protected TitleBarController dateSelector;
    private ParamsConsumer successListener;
    private PopupWindow popupWindow;
    protected Activity activity;
    protected LayoutInflater inflater;
    private View.OnClickListener titleBarLeftListener;

    private ViewGroup contentContainer;
    protected View contentView;
    private TextView cancelButton;
    private TextView okButton;

    public HealthLogPopupView(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(R.layout.view_health_log_popup_window, null, false);
        dateSelector = new TitleBarController(this.activity, contentView);
        // Must run before the listeners below, because it is what assigns cancelButton and
        // okButton.
        bindViews();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (titleBarLeftListener != null) {
                    titleBarLeftListener.onClick(v);
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not dismiss the popup by itself; it stays open unless handleSave ends in
                // onConfirm.
                Map<String, Object> extras = buildParams();
                handleSave(extras);
            }
        });
    }

    protected abstract View createContentView();

    private Map<String, Object> buildParams() {
        Map<String, Object> timePayload = collectData();
        if (timePayload == null) {
            timePayload = new HashMap<>();
        }
        // Added after collectData, so it replaces any entry the subclass put under this key; the
        // long is boxed to a Long.
        timePayload.put("key_current_time_stamp", dateSelector.getCalendar().getTimeInMillis());
        return timePayload;
    }

    protected abstract Map<String, Object> collectData();

    protected abstract void handleSave(Map<String, Object> params);

    private View findView(int id) {
        return contentView.findViewById(id);
    }

    private void bindViews() {
        cancelButton = (TextView) findView(R.id.health_log_popup_cancel_btn);
        okButton = (TextView) findView(R.id.health_log_popup_ok_btn);
        contentContainer = (ViewGroup) findView(R.id.content_container);
        // createContentView runs here, inside this constructor and before any subclass constructor
        // body, so only activity, inflater and contentView are set at this point.
        contentContainer.addView(createContentView());

        // Full-size and focusable, so it covers the activity and takes focus.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    public void show() {
        View parent = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // A translucent black background, alpha 96 of 255, dims the activity behind the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    public void setOnSetSuccessListener(ParamsConsumer consumer) {
        this.successListener = consumer;
    }

    /**
     * Works with or without a listener, and the popup is always dismissed.
     */
    protected void onConfirm(Map<String, Object> params) {
        if (successListener != null) {
            successListener.applyParams(params);
        }
        dismiss();
    }

    public void setTitleBarLeftBtnClickListener(View.OnClickListener listener) {
        this.titleBarLeftListener = listener;
    }

    public void setDate(Calendar calendar) {
        this.dateSelector.setCalendar(calendar);
    }
}
