/*
 * Supplies rows for a list of live streams using two layouts, one for streams shown as living and
 * one for the rest. getItemViewType maps each item through LiveListviewType to that constant's
 * ordinal, and getViewTypeCount reports two, so the ListView recycles a row only into a position
 * of the same type. getView inflates the layout for the type when no recycled row is given and
 * binds the item through a holder cached in the row's tag. Under Android's adapter rules, the
 * ordinals returned must lie in 0..1.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.LiveStreamInfo;

public class LiveListAdapter extends AsyncListAdapter<LiveStreamInfo> {


    /**
     * The list view is handed on to AsyncListAdapter unchanged.
     */
    public LiveListAdapter(Context context, AbsListView listView) {
        super(context, listView);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads straight from the backing list, so the position must be a valid index into
        // getData().
        LiveStreamInfo item = getData().get(position);
        return LiveListviewType.getLiveListViewType(item).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct layouts below; ListView allocates one recycle pool per
        // type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        int type = getItemViewType(position);
        if (type == LiveListviewType.LIVING.ordinal()) {
            // A recycled view always comes from the same type's pool, so it already has the right
            // layout and is inflated only when absent.
            if (convertView == null) {
                // Passing the parent with attach set to false applies the parent's layout params
                // without adding the row to it.
                convertView = mInflater.inflate(R.layout.listview_item_live_fragment_type_living, parent, false);
            }

            LivingViewHolder playingHolder = getLivingHolder(convertView);
            playingHolder.bind(getItem(position));
        } else if (type == LiveListviewType.NORMAL.ordinal()) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item_live_fragment_type_normal, parent, false);
            }

            NormalViewHolder normalHolder = getNormalHolder(convertView);
            normalHolder.bind(getItem(position));
        }
        return convertView;
    }

    protected LivingViewHolder getLivingHolder(View convertView) {

        Object tag = convertView.getTag();
        // A missing tag or a tag of another holder type both lead to a fresh holder being stored
        // in the tag.
        if (tag == null || !(tag instanceof LivingViewHolder)) {
            tag = new LivingViewHolder(convertView);
            convertView.setTag(tag);
        }

        return (LivingViewHolder)tag;
    }

    protected NormalViewHolder getNormalHolder(View convertView) {

        Object tag = convertView.getTag();
        if (tag == null || !(tag instanceof NormalViewHolder)) {
            tag = new NormalViewHolder(convertView);
            convertView.setTag(tag);
        }

        return (NormalViewHolder)tag;
    }

    class NormalViewHolder {
        TextView titleView;
        SimpleDraweeView coverImage;
        TextView stateView;
        TextView timeView;
        ImageView needPayIcon;

        public NormalViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title_listview_item_live_fragment_normal);
            coverImage = (SimpleDraweeView) view.findViewById(R.id.iv_listview_item_live_fragment_normal_img);
            stateView = (TextView) view.findViewById(R.id.tv_state_listview_item_live_fragment_normal);
            timeView = (TextView) view.findViewById(R.id.tv_time_listview_item_live_fragment_normal);
            needPayIcon = (ImageView) view.findViewById(R.id.iv_live_need_pay);
        }

        /**
         * A null item leaves the row showing whatever it held before.
         */
        private void bind(LiveStreamInfo item) {
            if (item != null) {
                titleView.setText(item.getTitle());

                // Live status "2" switches the whole row: the look-back image and the notice text
                // are shown and the state label is hidden. Any other status uses the ext05 image,
                // the status description and the appointment time.
                String imageUrl = "2".equals(item.getLiveStatus()) ? item.getLookBackImgCh() : item.getExt05();
                coverImage.setImageURI(ChatMessageUtils.getMediumImageUrl(imageUrl));

                String liveInfo = item.getStatusDesc();
                if ("2".equals(item.getLiveStatus())) {
                    timeView.setText( item.getNotice());
                    stateView.setVisibility(View.GONE);
                } else {
                    stateView.setVisibility(View.VISIBLE);
                    stateView.setText(liveInfo);
                    timeView.setText(item.getAppointmentTimeNewStr());
                }
                // The pay icon depends on price here, while the living row uses pay status for the
                // same icon.
                needPayIcon.setVisibility(item.getPrice() > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    class LivingViewHolder {
        TextView titleView;
        SimpleDraweeView coverImage;
        ImageView needPayIcon;
        ImageView livingIcon;

        public LivingViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_live_stream_title);
            coverImage = (SimpleDraweeView) view.findViewById(R.id.iv_listview_item_live_fragment_living_img);
            needPayIcon = (ImageView) view.findViewById(R.id.iv_live_need_pay);
            livingIcon = (ImageView) view.findViewById(R.id.iv_live_living);

        }

        /**
         * The living icon is always shown, and the cover always comes from the look-back image
         * regardless of live status.
         */
        private void bind(LiveStreamInfo item) {
            if (item != null) {
                titleView.setText(item.getTitle());
                coverImage.setImageURI(ChatMessageUtils.getMediumImageUrl(item.getLookBackImgCh()));
                needPayIcon.setVisibility(item.getPayStatus() > 0 ? View.VISIBLE : View.GONE);
                livingIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
