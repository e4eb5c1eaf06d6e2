package com.oblerio.yixin.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.NoScrollGridView;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutType;

import java.util.List;

/**
 * A grid of landing-page shortcuts. Remote icons load asynchronously and are applied through
 * handler.
 */
public class LandingShortCutView extends LinearLayout {
    private NoScrollGridView gridView;
    private FunctionAdapter adapter;
    private Handler handler;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * The bitmap callback's thread is not the view's, so view changes are posted through handler.
     */
    private void setIconBitmap(final SimpleDraweeView iconView, final Bitmap bitmap) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // wide images get a larger, center-cropped icon area
                if (bitmap.getWidth() > 100) {
                    // This cast requires the icon's parent to be a FrameLayout; any other parent
                    // throws ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iconView.getLayoutParams();
                    layoutParams.width = getResources().getDimensionPixelSize(R.dimen.common_size_56);
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.common_size_36);
                    iconView.setLayoutParams(layoutParams);
                    GenericDraweeHierarchy hierarchy = iconView.getHierarchy();
                    hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    iconView.setImageBitmap(bitmap);
                }else{
                    iconView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public List<LandingPageShortCut> getData() {
        return this.adapter.getData();
    }

    public void setLandingShortCutOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setLandingShortCutOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public NoScrollGridView getLandingShortCutGridView() {
        return this.gridView;
    }

    protected LandingShortCutView() {
        super(null);
    }

    /**
     * Cached in the item view's tag so that findViewById runs only when a row is inflated.
     */
    public class ShortCutViewHolder {
        private SimpleDraweeView iconView = null;
        private TextView nameView = null;
        private TextView unreadView = null;

        public ShortCutViewHolder(View layout) {
            iconView = (SimpleDraweeView) layout.findViewById(R.id.iv_function_icon);
            nameView = (TextView) layout.findViewById(R.id.tv_function_name);
            unreadView = (TextView) layout.findViewById(R.id.tv_function_unread_count);
        }
    }

    public class FunctionAdapter extends ListDataAdapter<LandingPageShortCut> {

        /**
         * Must be set before getView runs. It supplies the holder's outer instance, the context
         * for fetching and setIconBitmap.
         */
        LandingShortCutView owner;

        protected FunctionAdapter() {
            super(null);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ShortCutViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item_main_function, null);
                // ShortCutViewHolder is an inner class, so it needs an enclosing
                // LandingShortCutView instance.
                viewHolder = owner.new ShortCutViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ShortCutViewHolder) view.getTag();
            }


            final LandingPageShortCut shortcut = this.getItem(position);
            // A null name shows as empty text rather than "null".
            String name = shortcut.getName() == null ? "" : shortcut.getName();
            // An item with neither image nor name is a placeholder cell: it gets this background
            // and, in bindIcon, no icon.
            if (TextUtils.isEmpty(shortcut.getImage()) && TextUtils.isEmpty(shortcut.getName())) {
                view.setBackgroundResource(R.drawable.preference_not_selected);
            }

            viewHolder.nameView.setText(name);

            bindIcon(shortcut, viewHolder.iconView);
            bindUnreadCount(shortcut, viewHolder.unreadView);

            return view;
        }

        private void bindIcon(LandingPageShortCut shortcut, final SimpleDraweeView iconView) {

            if (TextUtils.isEmpty(shortcut.getImage()) && TextUtils.isEmpty(shortcut.getName())) {
                iconView.setImageDrawable(null);
                return;
            }

            // The QUANBUSHORTCUT type always uses the bundled icon, even when it carries an image
            // URL.
            if (LandingPageShortCutType.getType(shortcut) == LandingPageShortCutType.QUANBUSHORTCUT) {
                FrescoImageLoader.loadResource(R.drawable.icon_all_shortcut, iconView,
                        null, 0, 0, null);
            } else if (TextUtils.isEmpty(shortcut.getImage())) {
                FrescoImageLoader.loadResource(R.drawable.icon_default_landingpage_shortcut, iconView,
                        null, 0, 0, null);
            } else {

                FrescoImageLoader.fetchBitmap(owner.getContext(),
                        shortcut.getImage(), new FrescoImageLoader.BitmapCallback() {
                            @Override
                            public void onSuccess2(Bitmap bitmap) {
                                owner.setIconBitmap(iconView, bitmap);
                            }

                            @Override
                            public void onFail2() {
                                // A failed fetch falls back to the same default icon used for
                                // items without an image.
                                FrescoImageLoader.loadResource(R.drawable.icon_default_landingpage_shortcut, iconView,
                                        null, 0, 0, null);
                            }
                        });
            }
        }

        private void bindUnreadCount(LandingPageShortCut shortcut, TextView unreadView) {
            // Only visibility is set here; zero or a negative count hides the badge.
            if (shortcut.getNewMsgNum() > 0) {
                unreadView.setVisibility(View.VISIBLE);
            } else {
                unreadView.setVisibility(View.GONE);
            }
        }
    }
}
