/*
 * Fills the home page's shortcut grid from LandingPageShortCut models and routes a tapped shortcut
 * through LandingPageShortCutRouter. The adapter is created once and exposed, so other code such
 * as LandingPageShortCutHelper can replace its items directly. Each cell shows the shortcut's name
 * and icon, and a badge that is visible only when it has new messages.
 */
package com.oblerio.yixin.common.mainpage;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.LandingPageShortCut;

import java.util.List;

/**
 * 首页推荐页上的快捷图标网格，点击由 LandingPageShortCutRouter 打开对应功能
 */
public class ShortCutGridController {

    private final ShortCutAdapter adapter;

    public ShortCutGridController(final Activity activity, View rootView) {
        adapter = new ShortCutAdapter(activity);
        GridView gridView = (GridView) rootView.findViewById(R.id.recommend_fragment_shortcut_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap creates a new router and passes it an empty Bundle for the shortcut at
                // the tapped position.
                new LandingPageShortCutRouter(activity).route(adapter.getItem(position), new Bundle());
            }
        });
    }

    public ShortCutAdapter getAdapter() {
        return adapter;
    }

    public List<LandingPageShortCut> getShortCuts() {
        return adapter.getData();
    }

    /**
     * Replaces the items in the same clear-then-add way as
     * LandingPageShortCutHelper.refreshShortcutsFromServer.
     */
    public void setShortCuts(List<LandingPageShortCut> shortCuts) {
        adapter.clear();
        adapter.addAll(shortCuts);
    }

    /**
     * Redraws the cells, for example after setNewMsgNum has been called on models the adapter
     * already holds.
     */
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public static class ShortCutAdapter extends ListDataAdapter<LandingPageShortCut> {

        ShortCutAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is, so every field below is set again for each
            // position.
            View view = convertView != null ? convertView
                    : mInflater.inflate(R.layout.gridview_item_main_function, parent, false);
            LandingPageShortCut shortCut = getItem(position);
            ((TextView) view.findViewById(R.id.tv_function_name)).setText(shortCut.getName());
            SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.iv_function_icon);
            // A shortcut without an image address shows the bundled default icon.
            icon.setImageURI(TextUtils.isEmpty(shortCut.getImage())
                    ? FrescoImageLoader.resourceToUri(R.drawable.icon_default_landingpage_shortcut)
                    : Uri.parse(shortCut.getImage()));
            // The badge is visible only when the count is above 0. INVISIBLE keeps the space the
            // badge takes in the layout.
            view.findViewById(R.id.tv_function_unread_count)
                    .setVisibility(shortCut.getNewMsgNum() > 0 ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
