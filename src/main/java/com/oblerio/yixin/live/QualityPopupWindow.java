/*
 * A popup menu for picking a live-stream quality. setQualities loads the LiveQuality options, and
 * tapping one stores it as selectedQuality and passes it to the click listener. Rows whose name
 * equals the selected quality's name are drawn in blue, and the rest in white; the selection
 * starts as the original-picture entry with id "od".
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.LiveQuality;

import java.util.List;

public class QualityPopupWindow extends PopupWindow {

    private Activity activity;

    private View contentView;

    private ListView listView;

    private QualityAdapter adapter;

    /**
     * Matched against list items by name only, not by id.
     */
    private LiveQuality selectedQuality;

    private QualityClickListener qualityListener;

    public QualityPopupWindow(Activity activity) {
        super(activity);

        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_popupwindow_live_quality, null);

        setContentView(contentView);
        setWidth(activity.getResources().getDimensionPixelSize(R.dimen.common_size_60));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets a tap outside the popup dismiss it, together with
        // setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());

        selectedQuality = new LiveQuality();
        // Gives the selection a default before any list data arrives, so getView always has a name
        // to compare.
        initOriginalQuality();

        listView = (ListView) contentView.findViewById(R.id.list_view_live_quality_type);

        adapter = new QualityAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection changes only when a listener is set. The adapter is not refreshed
                // here, so the highlight follows on the next redraw.
                if (qualityListener != null) {
                    selectedQuality = (LiveQuality) adapter.getData().get(position);
                    qualityListener.onQualityClick(selectedQuality);
                }
            }
        });
    }

    private void initOriginalQuality() {
        selectedQuality.setId("od");
        selectedQuality.setName("原画");
    }

    public void setQualities(List<LiveQuality> qualities) {
        // Replaces the whole list by clearing and then adding, so earlier options do not remain.
        adapter.clear();
        adapter.addAll(qualities);
    }

    public void setOnQualityClickListener(QualityClickListener listener) {
        qualityListener = listener;
    }

    /**
     * 选择分辨率回调
     */
    public interface QualityClickListener {
        void onQualityClick(LiveQuality quality);
    }

    private class QualityAdapter extends ListDataAdapter<LiveQuality> {

        public QualityAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view is inflated fresh; convertView is not reused.
            TextView tvName = (TextView) mInflater.inflate(R.layout.list_view_item_live_quality_selected, null);
            tvName.setText(getItem(position).getName());
            // Compares by name, so two qualities with the same name would both be highlighted.
            if (getItem(position).getName().equals(selectedQuality.getName())) {
                tvName.setTextColor(activity.getResources().getColor(R.color.yuge_blue));
            } else {
                tvName.setTextColor(activity.getResources().getColor(R.color.common_white));
            }
            return tvName;
        }
    }
}
