/*
 * Horizontal gallery of date strings that dims unselected items and picks a starting item whenever
 * the list is replaced. setDates copies new strings into the adapter, then selects the first entry
 * in the current year and month, falling back to the last entry. DateAdapter inflates one row
 * layout per item and reuses it through a ViewHolder.
 */
package com.oblerio.yixin.healthlog.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.component.ListDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateSelectedGalleryView extends Gallery {

    private LayoutInflater inflater;

    private DateAdapter adapter;

    private List<String> dates = new ArrayList<String>();

    public DateSelectedGalleryView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, the one used by XML inflation, sets up the inflater and the adapter.
     */
    public DateSelectedGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setUnselectedAlpha(0.4f);
        // Selection callbacks fire only once a fling settles, not for each item passed on the way.
        this.setCallbackDuringFling(false);
        adapter = new DateAdapter(context, dates);
        this.setAdapter(adapter);
    }

    public DateSelectedGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnGalleryItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        this.setOnItemSelectedListener(listener);
    }

    public List<String> getDates() {
        return dates;
    }

    /**
     * Existing items are cleared before the copy, so repeated calls replace rather than append.
     */
    public void setDates(List<String> data) {
        adapter.getData().clear();
        adapter.getData().addAll(data);
        adapter.notifyDataSetChanged();
        // 默认选中当前年月的日期，否则选中最后一项
        if (dates != null && !dates.isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            for (int i = 0; i< dates.size(); i++) {
                String selectedDate = dates.get(i);
                // Reads the year from characters 0–3 and the month from 5–6, as in a yyyy-MM-dd
                // string; strings of seven characters or fewer are skipped, and non-digits in
                // those places throw NumberFormatException.
                if (selectedDate.length() > 7 && year == Integer.parseInt(selectedDate.substring(0, 4))
                        && month == Integer.parseInt(selectedDate.substring(5, 7))) {
                    this.setSelection(i);
                    return;
                }
            }
        }

        // With no entry in the current month, the last one is selected.
        this.setSelection(dates.size()-1);
    }

    public class DateAdapter extends ListDataAdapter<String> {

        public DateAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Recycled rows carry their holder in the tag, so findViewById runs once per inflated
            // row.
            if (null == convertView) {
                convertView =
                    inflater.inflate(R.layout.view_health_log_titlebar_date_gallery,null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String date = getItem(position);
            holder.dateText.setText(date);
            return convertView;
        }

        public class ViewHolder {
            private TextView dateText = null;

            public ViewHolder(View ctx) {
                dateText = (TextView) ctx.findViewById(R.id.tv_date_gallery);
            }
        }
    }
}
