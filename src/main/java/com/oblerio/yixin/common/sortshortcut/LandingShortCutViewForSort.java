/*
 * Shows one shortcut group for sorting as a LinearLayout that wraps an inflated group layout,
 * holding a name label and a drag grid whose MainLandingShortCutDragAdapter is built over the
 * group's shortcut list. Grid clicks go through itemClickCallback, which can be set after
 * construction. The group object is stored as this view's tag. The grid and adapter are exposed so
 * callers can change edit state and read the reordered list.
 */
package com.oblerio.yixin.common.sortshortcut;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutGroup;

import java.util.List;

public class LandingShortCutViewForSort extends LinearLayout {
    LayoutInflater inflater;
    private View groupView;
    private NoScrollDragGridView gridView;
    private MainLandingShortCutDragAdapter gridAdapter;
    private TextView groupNameView;
    /**
     * Null until setOnItemClickListener is called, and clicks are dropped while it stays null.
     */
    protected MainLandingShortCutDragAdapter.ItemClickCallback itemClickCallback;


    public LandingShortCutViewForSort(Context context, LandingPageShortCutGroup landingPageShortCutGroup) {
        super(context);
        inflater = LayoutInflater.from(context);
        // Inflating with a null parent means the layout root's layout_* attributes are not
        // applied; addView below then gives it this LinearLayout's default params.
        groupView = inflater.inflate(R.layout.view_landing_shortcut_page_single_group_for_sort, null);
        groupNameView = (TextView) groupView.findViewById(R.id.view_landing_shortcut_page_group_name);
        gridView = (NoScrollDragGridView) groupView.findViewById(R.id.view_landing_shortcut_page_drag_gridview);
        gridAdapter = new MainLandingShortCutDragAdapter(context, landingPageShortCutGroup.getShortcutList(), gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback is read at click time, so a listener set later still takes effect;
                // it gets only the grid position, not the shortcut.
                if (itemClickCallback != null) {
                    itemClickCallback.onItemClick(position);
                }
            }
        });
        groupNameView.setText(landingPageShortCutGroup.getGroupName());
        // Lets code that holds only this view get back the group it was built from.
        this.setTag(landingPageShortCutGroup);
        this.addView(groupView);
    }


    /**
     * Hides or shows the label's direct parent in the inflated layout, which takes whatever else
     * shares that container with it; GONE also frees its space.
     */
    public void setGroupVisibility(boolean visibility) {
        if (visibility)
            ((ViewGroup) this.groupNameView.getParent()).setVisibility(View.VISIBLE);
        else
            ((ViewGroup) this.groupNameView.getParent()).setVisibility(View.GONE);
    }

    public List<LandingPageShortCut> getData() {
        // The adapter's own list, which moveItem reorders in place, so this reflects the current
        // drag order.
        return this.gridAdapter.getShortcuts();
    }

    public NoScrollDragGridView getGridView() {
        return this.gridView;
    }

    public MainLandingShortCutDragAdapter getGridAdapter() {
        return this.gridAdapter;
    }

    public void setOnItemClickListener(MainLandingShortCutDragAdapter.ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    public void setNotifyAllGridViewStartEditListener(NoScrollDragGridView.OnEditStartListener listener) {
        this.gridView.setStartEditStateListener(listener);
    }

}
