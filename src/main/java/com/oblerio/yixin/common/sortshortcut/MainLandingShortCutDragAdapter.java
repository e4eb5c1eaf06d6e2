/*
 * Feeds a grid of shortcuts, drawing each cell's name, icon and a corner badge whose image and
 * size depend on the current Status. IDLE shows a small red dot when the shortcut has new
 * messages; ADD shows an add icon only for shortcuts the hosting SortLandingShortCutActivity does
 * not already contain; DELETE shows a hide icon on every cell. setStatus switches the mode and
 * redraws, and moveItem reorders the backing list in place during drags. ADD mode casts the
 * context to SortLandingShortCutActivity, so the adapter must be built with that activity whenever
 * ADD is used.
 */
package com.oblerio.yixin.common.sortshortcut;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SortLandingShortCutActivity;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.model.LandingPageShortCut;

import java.util.List;

public class MainLandingShortCutDragAdapter extends BaseAdapter {


    public static enum Status {
        IDLE, ADD, DELETE
    }

    private Context context;
    /**
     * The same list reference passed to the constructor, so moves here change the caller's list
     * too.
     */
    public List<LandingPageShortCut> shortcuts;

    private boolean editing = false;
    boolean dragEnabled = true;
    private EditCallback editCallback;

    private Status status = Status.IDLE;

    private NoScrollDragGridView gridView;

    private TextView unreadCountView;
    private TextView nameView;
    private SimpleDraweeView iconView;

    public MainLandingShortCutDragAdapter(Context context, List<LandingPageShortCut> shortcuts, NoScrollDragGridView gridView) {
        super();
        this.context = context;
        this.shortcuts = shortcuts;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows no cells.
        return shortcuts == null ? 0 : shortcuts.size();
    }

    public LandingPageShortCut getShortcut(int position) {
        // Returns null for a null or empty list; an out-of-range position on a non-empty list
        // makes List.get throw.
        if (shortcuts == null || shortcuts.size() == 0)
            return null;
        return shortcuts.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getShortcut(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not reused, so these view fields
        // always point at the most recently built cell.
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_item_main_function, null);
        LandingPageShortCut item = getShortcut(position);

        nameView = (TextView) view.findViewById(R.id.tv_function_name);
        iconView = (SimpleDraweeView) view.findViewById(R.id.iv_function_icon);
        unreadCountView = (TextView) view.findViewById(R.id.tv_function_unread_count);
        ViewGroup.LayoutParams layoutParams = unreadCountView.getLayoutParams();
        // Badges are 15-dimen squares in ADD and DELETE, and the IDLE branch shrinks them to 9 for
        // the dot.
        layoutParams.width = context.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_size_15);
        layoutParams.height = context.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_size_15);
        if (status == Status.ADD) {
            // Already-added shortcuts keep their slot with an invisible badge, so the cells stay
            // aligned.
            if (((SortLandingShortCutActivity) context).containsShortcut(item)) {
                unreadCountView.setVisibility(View.INVISIBLE);
            } else {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_add_landing_short_cut));
            }
        } else if (status == Status.DELETE) {
            unreadCountView.setVisibility(View.VISIBLE);
            unreadCountView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_hide_landing_short_cut));
        } else {
            layoutParams.width = context.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_size_9);
            layoutParams.height = context.getResources().getDimensionPixelSize(com.oblerio.yixin.common.R.dimen.common_size_9);
            // Only a positive new-message count shows the dot; zero or negative hides it and
            // clears the background.
            if (item.getNewMsgNum() > 0) {
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setBackgroundDrawable(context.getResources().getDrawable(com.oblerio.yixin.common.R.drawable.ic_common_red_point_32x32));
            } else {
                unreadCountView.setVisibility(View.INVISIBLE);
                unreadCountView.setBackgroundDrawable(null);
            }
        }
        // Needed because the width and height were changed on the params object after reading it.
        unreadCountView.setLayoutParams(layoutParams);

        nameView.setText(item.getName());
        Uri uri = null;
        String data = item.getImage();
        Uri defaultUri = FrescoImageLoader.resourceToUri(R.drawable.icon_default_landingpage_shortcut);
        // Null or empty image strings fall back to the bundled default icon resource.
        if (TextUtils.isEmpty(data)) {
            uri = defaultUri;
        } else {
            uri = Uri.parse(data);
        }
        iconView.setImageURI(uri);
        return view;
    }

    public void moveItem(int fromPosition, int toPosition) {
        LandingPageShortCut item = getShortcut(fromPosition);
        // Insert first, then remove the old copy. For [A,B,C,D], moving 1→3 adds B at 4 to give
        // [A,B,C,D,B], then removes index 1, leaving [A,C,D,B]. Moving 3→1 adds D at 1 to give
        // [A,D,B,C,D], then removes index 4, which the insert shifted from 3, leaving [A,D,B,C].
        if (fromPosition < toPosition) {
            shortcuts.add(toPosition + 1, item);
            shortcuts.remove(fromPosition);
        } else {
            shortcuts.add(toPosition, item);
            shortcuts.remove(fromPosition + 1);
        }
        notifyDataSetChanged();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void notifyEditCallback(boolean editing) {
        if (editCallback != null) {
            editCallback.onCompleted();
        }
    }

    public List<LandingPageShortCut> getShortcuts() {
        return shortcuts;
    }

    public void setStatus(Status status) {
        this.status = status;
        // Redraws every visible cell so the badges match the new mode.
        notifyDataSetChanged();
    }

    public boolean isActive() {
        // True in both ADD and DELETE.
        return status != Status.IDLE;
    }

    public boolean isAdding() {
        return status == Status.ADD;
    }

    public boolean isDeleting() {
        return status == Status.DELETE;
    }

    // 编辑回调
    public interface EditCallback {
        void onCompleted();
    }

    // 单击点击后调用的函数
    public interface ItemClickCallback {
        void onItemClick(int position);
    }
}
