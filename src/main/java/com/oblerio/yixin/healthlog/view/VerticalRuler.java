/*
 * Wraps a ListView as a vertical number ruler from 0 to 300 and reports the value at its centre.
 * The list holds labels 303 down to -3, with three extra at each end drawn invisible so the end
 * values can reach the centre. While scrolling, the middle visible row is reported. When scrolling
 * stops, the list snaps so the rows line up on the centre, the middle row's value is clamped to
 * 0..300, the ruler moves onto that value and the listener is told.
 */
package com.oblerio.yixin.healthlog.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.component.ListDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class VerticalRuler {

    private Activity activity;
    private ListView listView;
    private RulerAdapter adapter;

    private OnRulerValueChangeListener listener;

    public VerticalRuler(Activity activity, View contentView) {
        this.activity = activity;
        // Without a content view, the ruler is looked up in the activity's own layout.
        if (contentView != null) {
            this.listView = (ListView)contentView.findViewById(R.id.view_vertical_ruler_list);
        } else {
            this.listView = (ListView)activity.findViewById(R.id.view_vertical_ruler_list);
        }

        this.adapter = new RulerAdapter(this.activity);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //滚动停止时处理
                    int firstItem = view.getFirstVisiblePosition();
                    // Realigns the first visible row against the centre offset before the middle
                    // row is read.
                    int offset = getCenterOffset();
                    listView.setSelectionFromTop(firstItem, offset);
                    // The middle row is the average of the first and last visible positions, read
                    // after the snap.
                    int position = (view.getFirstVisiblePosition()
                            + view.getLastVisiblePosition()) / 2;
                    Logger.logDebug("VerticalRuler", "select value = " + adapter.getItem(position));
                    int selectedValue = Integer.parseInt(adapter.getItem(position));
                    // Clamped to 0..300 because the padding rows hold 301..303 and -3..-1.
                    selectedValue = selectedValue > 300 ? 300 : selectedValue;
                    selectedValue = selectedValue < 0 ? 0: selectedValue;
                    scrollToValue(selectedValue);
                    if (listener != null) {
                        listener.onValueChanged(selectedValue);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                try {
                    // Middle-row estimate while scrolling; an index outside the data or a label
                    // that does not parse is dropped by the empty catch.
                    int position = firstVisibleItem + visibleItemCount / 2;
                    int selectedValue = Integer.parseInt(adapter.getItem(position));
                    selectedValue = selectedValue > 300 ? 300 : selectedValue;
                    selectedValue = selectedValue < 0 ? 0: selectedValue;
                    if (listener != null) {
                        listener.onValueChanged(selectedValue);
                    }
                } catch (Exception e) {

                }
            }
        });


        List<String> data = new ArrayList<>();
        // The position of value v is 303 - v, so 300 sits at position 3 and 0 at position 303.
        for (int i = 303; i >= -3; i--) {
            data.add(String.valueOf(i));
        }
        this.adapter.addAll(data);
    }

    /**
     * Gives the top offset for setSelectionFromTop. With a list height of 500, an item height of
     * 50 and no divider, pos is 250, 250 % 50 is 0, and the result is 0 - 50 + 25 = -25.
     */
    private int getCenterOffset() {
        int listHeight = activity.getResources().getDimensionPixelSize(R.dimen.vertical_ruler_height);
        int pos = listHeight / 2;
        int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.vertical_ruler_item_height);
        int dividerHeight = listView.getDividerHeight();

        int offset = pos % (itemHeight + dividerHeight);
        return offset - itemHeight + itemHeight / 2;
    }

    private int findPositionOf(int targetValue) {
        // Linear search by label; returns -1 when the value is not in the list.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getItem(i).equals(String.valueOf(targetValue))) {
                return i;
            }
        }

        return -1;
    }

    public void scrollToValue(int targetValue) {
        // The row two above the target goes at the top offset; for 60 the target is position 243,
        // so position 241 is selected.
        final int selectionPos = findPositionOf(targetValue) - 2;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Does nothing once the activity is finishing.
                if (activity.isFinishing()) {
                    return;
                }

                int offset = getCenterOffset();
                listView.setSelectionFromTop(selectionPos, offset);
            }
        });
    }

    public interface OnRulerValueChangeListener {
        public void onValueChanged(int value);
    }

    public void setOnValueChangeListener(OnRulerValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows each label and hides rows whose value is outside 0..300, while keeping their space in
     * the list.
     */
    public class RulerAdapter extends ListDataAdapter<String> {
        public RulerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MarkViewHolder holder;

            // Recycled rows carry their holder in the tag, so each row looks up its label view
            // only once.
            if (view == null) {
                view = mInflater.inflate(R.layout.view_vertical_ruler_item, null);
                holder = new MarkViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MarkViewHolder)view.getTag();
            }

            String value = getItem(position);
            int intValue = Integer.parseInt(value);
            if (intValue >= 0 && intValue <= 300) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            holder.markView.setText(value);


            return view;
        }
    }

    static class MarkViewHolder {
        public TextView markView;

        public MarkViewHolder(View view) {
            this.markView = (TextView)(view.findViewById(R.id.vertical_ruler_mark));
        }
    }

}
