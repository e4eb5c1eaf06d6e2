/*
 * Shows a list of label strings in a dropdown popup. The constructor inflates the popup layout,
 * gives it a fixed width from a dimension resource and the height of its content, then fills its
 * ListView through an inner adapter that renders each string as one text row. The popup takes
 * focus and accepts touches outside its bounds, so it can be dismissed by tapping outside or
 * pressing back.
 */
package com.oblerio.yixin.clinic.patients;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.component.ListDataAdapter;

import java.util.List;

public class LabelPopupWindow extends PopupWindow {

    private View contentView;

    private ListView listView;

    private LabelAdapter adapter;

    private Activity activity;

    public LabelPopupWindow(Activity activity, List<String> labels) {
        super(activity);
        this.activity = activity;
        // Inflated with a null parent, so layout params on the layout's root are not applied; the
        // popup's size comes only from the setWidth and setHeight calls below.
        contentView = ((LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_popupwindow_patient_label, null);
        this.setContentView(contentView);

        this.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.common_size_120));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setTouchable(true);

        this.setFocusable(true);

        this.setOutsideTouchable(true);

        // A non-null background, even an empty bitmap, is what lets outside taps and the back key
        // dismiss the popup on older platform versions.
        this.setBackgroundDrawable(new BitmapDrawable());

        listView = (ListView) contentView.findViewById(R.id.listview_patient_label);

        adapter = new LabelAdapter(activity, labels);
        listView.setAdapter(adapter);
    }

    private class LabelAdapter extends ListDataAdapter<String> {

        public LabelAdapter(Context context, List<String> labels) {
            super(context, labels);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, so each row drawn
            // costs one inflation.
            View view = mInflater.inflate(R.layout.listview_item_patient_label_popupwindow, null);
            TextView popupWindowPatientTextView = (TextView) view.findViewById(R.id.patient_label_popup_window_label_textview);
            popupWindowPatientTextView.setText((CharSequence) getItem(position));
            return view;
        }
    }
}
