/*
 * Shows a full-screen popup with three mutually exclusive checkboxes for an interval of 3, 4 or 5
 * seconds, and reports the chosen value when the user confirms. Each checkbox index maps to the
 * same index in intervals, which also supplies the label text. Confirm sends the value to the
 * IntervalListener and then closes the popup; closing it any other way reports nothing.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择时间间隔的弹出窗口
 */
public class IntervalPopup {

    private PopupWindow popupWindow;
    protected Activity activity;
    protected View rootView;
    private LayoutInflater inflater;
    private IntervalListener listener;

    /**
     * Filled in layout order by initCheckBoxes, so position i must line up with intervals[i].
     */
    List<CheckBox> checkBoxes = new ArrayList<>();
    /**
     * Values in seconds; there is one value for each of the three checkboxes.
     */
    int[] intervals = {3, 4, 5};

    public IntervalPopup(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        initViews();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setOnItemClickListener(IntervalListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        rootView = inflater.inflate(R.layout.view_select_interval_popup_window, null, false);
        // The -1, -1 size makes the window fill the screen, and true makes it focusable.
        popupWindow = new PopupWindow(rootView, -1, -1, true);
        initCheckBoxes();
        TextView confirm = (TextView) findView(R.id.select_interval_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onIntervalSelected(getSelectedInterval());
                }
                dismiss();
            }
        });
    }

    private void initCheckBoxes() {
        CheckBox checkBox1 = (CheckBox) findView(R.id.select_interval_checkbox1);
        CheckBox checkBox2 = (CheckBox) findView(R.id.select_interval_checkbox2);
        CheckBox checkBox3 = (CheckBox) findView(R.id.select_interval_checkbox3);
        checkBoxes.add(checkBox1);
        checkBoxes.add(checkBox2);
        checkBoxes.add(checkBox3);
        // The first box (3 seconds) is the default selection.
        checkBox1.setChecked(true);
        for (int i = 0; i < checkBoxes.size(); i++) {
            final CheckBox checkBox = checkBoxes.get(i);
            // Each label comes from the matching value; for example, index 1 gives "4秒".
            checkBox.setText(intervals[i] + "秒");
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A CheckBox toggles itself before its click listener runs. Re-checking it
                    // here stops a tap on the already-selected box from leaving nothing selected,
                    // and clearing the others gives radio-button behavior.
                    checkBox.setChecked(true);
                    for (CheckBox box : checkBoxes) {
                        if (box != checkBox) {
                            box.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the value at the first checked index; for example, with the second box checked it
     * returns 4. If no box is checked, it falls back to 3.
     */
    private int getSelectedInterval() {
        for (int i = 0; i < checkBoxes.size(); i++) {
            CheckBox box = checkBoxes.get(i);
            if (box.isChecked()) {
                return intervals[i];
            }
        }
        return intervals[0];
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        final View contentView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Passes straight to the window, so the listener runs on every dismissal, whether or not
     * confirm was pressed.
     */
    public void setOnDismissLister(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public interface IntervalListener {
        void onIntervalSelected(int interval);
    }

}
