/*
 * Shows a drop-down list of stored search keywords for one search type below an anchor view, with
 * a delete icon on each row and a clear-all icon. The constructor binds KeywordAdapter to
 * historyList. setHistory later refills that same list in place, so callers fill data with
 * setHistory and then call show, which refreshes the adapter. Each deletion goes to BusinessLogic
 * first and is then mirrored in the adapter's data. The popup dismisses itself after clear-all or
 * once the last row is removed, and item taps and dismissal go to listeners the caller installs.
 */
package com.oblerio.yixin.core.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史列表PopupWindow
 */

public class SearchHistoryListPopup {

    private PopupWindow popupWindow;

    private ImageView clearAllIcon;

    private ListView keywordListView;

    /**
     * Backing list shared with the adapter; it is only changed in place, so the adapter keeps
     * seeing the same instance.
     */
    private ArrayList<SearchHistory> historyList;

    private KeywordAdapter adapter;

    private Context context;

    /**
     * Passed to BusinessLogic so that clear-all removes history of this type only.
     */
    private SearchHistory.SearchType searchType;

    public SearchHistoryListPopup(Context context, SearchHistory.SearchType type) {
        this.context = context;
        this.searchType = type;
        historyList = new ArrayList<>();
        View root = LayoutInflater.from(context).inflate(R.layout.view_search_history_popup_window, null);
        keywordListView = (ListView)root.findViewById(R.id.list_view_search_history_key_word);
        clearAllIcon = (ImageView)root.findViewById(R.id.iv_clear_all_search_history);

        adapter = new KeywordAdapter(context, historyList);
        keywordListView.setAdapter(adapter);

        // Full width and content height; on API 24 and later showPopupAtAnchor replaces this
        // height.
        popupWindow = new PopupWindow(root, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Not focusable, so input focus stays with the window underneath while the list is open.
        popupWindow.setFocusable(false);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));

        clearAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored history for this type but leaves historyList as it is; the
                // popup is dismissed instead of being redrawn empty.
                BusinessLogic.deleteAllSearchHistory(searchType);
                dismiss();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        keywordListView.setOnItemClickListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    /**
     * Copies the given entries into the shared list without notifying the adapter; the new rows
     * appear when show calls notifyDataSetChanged.
     */
    public <T> void setHistory(List<SearchHistory> history) {
        historyList.clear();
        historyList.addAll(history);
    }

    /**
     * Returns the adapter's data, so entries removed through a row's delete icon are no longer
     * included.
     */
    public List<SearchHistory> getHistory() {
        return adapter.getData();
    }

    public void show(View view) {
        // The popup is placed below the anchor by the common_size_10 dimension.
        int offsetY=context.getResources().getDimensionPixelOffset(R.dimen.common_size_10);
        showPopupAtAnchor(popupWindow, view, 0, offsetY);
        // Notified after showing, so rows set by setHistory since the last show are drawn.
        adapter.notifyDataSetChanged();
        popupWindow.update();
    }

    private void showPopupAtAnchor(PopupWindow popupWindow, View anchorView, int xOffset, int yOffset) {
        // On API 24 and later the height is the space between the anchor's visible bottom and the
        // screen bottom, less the offset. For example, a 1920 px screen, an anchor ending at 300
        // px and a 30 px offset give 1590 px. Older versions keep the constructor's content
        // height.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchorView.getGlobalVisibleRect(rect);
            int availableHeight = anchorView.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            availableHeight = availableHeight - yOffset;
            popupWindow.setHeight(availableHeight);
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        }else{
            popupWindow.showAsDropDown(anchorView, xOffset, yOffset);
        }
    }

    public void dismiss() {popupWindow.dismiss();}

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public class KeywordAdapter extends ListDataAdapter<SearchHistory> {

        public KeywordAdapter(Context context, List<SearchHistory> data) {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;

            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when no old view is passed in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_view_item_search_history, null);
                holder = new ViewHolder();
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete_search_history);
                holder.keywordText = (TextView)convertView.findViewById(R.id.tv_search_history_keyword);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The listener is rebuilt on every bind because a recycled row may now show a
            // different position.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes from storage, then removes the same index from the adapter data and
                    // redraws; when the list becomes empty the popup closes.
                    BusinessLogic.deleteSearchHistory(getItem(position));
                    adapter.getData().remove(position);
                    adapter.notifyDataSetChanged();
                    if (adapter.getData().isEmpty()) {
                        dismiss();
                    }
                }
            });

            // A null item leaves whatever text the recycled row last showed.
            if (getItem(position) != null) {
                holder.keywordText.setText(getItem(position).getKeyWord());
            }

            return convertView;
        }

        final class ViewHolder {
            ImageView deleteIcon;
            TextView keywordText;
        }
    }
}
