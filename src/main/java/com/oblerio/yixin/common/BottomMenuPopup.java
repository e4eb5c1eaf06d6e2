/*
 * Builds a full-screen bottom share/action menu as a PopupWindow, filling three rows with
 * icon-and-label cells from the menuItems table and reporting taps by a flat item index. The
 * constructor inflates the layout, collects the three row containers and calls buildMenu, which
 * creates each cell and tags it with its running index. onClick dismisses the popup and, for a
 * menu cell, passes that tag to the registered OnBottomMenuClickListener. The visibility setters
 * rely on buildMenu having stored the collect and feed cells, so they work only after
 * construction.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.model.Pair2;

/**
 * 底部菜单
 */
public class BottomMenuPopup extends PopupWindow implements View.OnClickListener{
    private Context context;
    private View contentView;
    private OnBottomMenuClickListener listener;

    private LinearLayout firstRowLayout;
    private LinearLayout secondRowLayout;
    private LinearLayout thirdRowLayout;
    /**
     * Row containers in the same order as the rows of menuItems; buildMenu reads rowLayouts[i] for
     * row i, so it needs at least as many entries as menuItems has rows.
     */
    private LinearLayout[] rowLayouts;

    /**
     * Kept so setCollectVisibility and setFeedVisibility can show or hide single cells after the
     * menu is built.
     */
    private View collectItem;
    private View feedItem;
    /**
     * Each inner array is one row of (label, drawable resource) pairs; reading the rows in order
     * gives the index reported to the listener.
     */
    private Pair2<String,Integer>[][] menuItems;

    @SuppressWarnings("unchecked")
    public BottomMenuPopup(Context context) {
        super(context);
        // Flat indices run 0–4 in the first row, 5–6 in the second and 7–9 in the third, so moving
        // or adding an entry renumbers every later item for the listener.
        menuItems = new Pair2[][]{
                new Pair2[]{
                        new Pair2<>("微信", R.drawable.ic_custom_web_activity_menu_share_to_weixin),
                        new Pair2<>("朋友圈", R.drawable.ic_custom_web_activity_menu_share_to_weixin_moments),
                        new Pair2<>("微博", R.drawable.ic_custom_web_activity_menu_share_to_weibo),
                        new Pair2<>("分享给朋友", R.drawable.ic_custom_web_activity_menu_share_to_friend),
                        new Pair2<>("禾木动态", R.drawable.ic_custom_web_activity_menu_share_to_feed)
                },
                new Pair2[]{
                        new Pair2<>("复制链接", R.drawable.ic_custom_web_activity_menu_copy_link),
                        new Pair2<>("用浏览器打开", R.drawable.ic_custom_web_activity_menu_open_browser)
                },
                new Pair2[]{
                        new Pair2<>("自动朗读设置", R.drawable.ic_custom_web_activity_menu_aut_read_setting),
                        new Pair2<>("收藏", R.drawable.ic_custom_web_activity_menu_collect),
                        new Pair2<>("举报", R.drawable.ic_custom_web_activity_menu_complaint)
                }
        };
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_custom_web_view_bottom_menu, null);
        firstRowLayout = (LinearLayout) contentView.findViewById(R.id.ll_first_row_functions);
        secondRowLayout = (LinearLayout) contentView.findViewById(R.id.ll_second_row_functions);
        thirdRowLayout = (LinearLayout) contentView.findViewById(R.id.ll_third_row_functions);
        // The order here decides which row container receives which row of menuItems.
        rowLayouts = new LinearLayout[]{firstRowLayout, secondRowLayout, thirdRowLayout};
        buildMenu();
        // The cancel view gets the same listener as the cells; onClick tells it apart by its view
        // id.
        contentView.findViewById(R.id.custom_web_activity_menu_cancel).setOnClickListener(this);

        this.setContentView(contentView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        // Full-screen height lets the translucent background below dim the whole screen behind the
        // menu.
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(false);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Alpha 96 of 255 gives a partly transparent black overlay.
        ColorDrawable dw = new ColorDrawable(Color.argb(96,0,0,0));

        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(dw);
    }

    private void buildMenu(){
        // One cell is a fifth of the screen width, so a five-item row fills it; on a 1080 px wide
        // screen each cell is 216 px.
        int fixWidth = DensityUtils.getScreenWidth(context)/5;
        int index = 0;
        for (int i=0; i<menuItems.length; i++) {
            LinearLayout rowLayout = rowLayouts[i];
            for (int j = 0; j < menuItems[i].length; j++) {
                Pair2<String,Integer> pair =  menuItems[i][j];
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(fixWidth, LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(param);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView iconIv = new ImageView(context);
                LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 50), DensityUtils.dp2px(context, 50));
                ip.bottomMargin = DensityUtils.dp2px(context, 6);
                iconIv.setLayoutParams(ip);
                iconIv.setImageResource(pair.getSecond());
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                textView.setText(pair.getFirst());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                linearLayout.addView(iconIv);
                linearLayout.addView(textView);
                // The post-increment stores the current running index as the tag, then advances it
                // for the next cell across all rows.
                linearLayout.setTag(index++);
                linearLayout.setOnClickListener(this);
                rowLayout.addView(linearLayout);
                // The check runs after the increment, so index 9 means the cell just tagged 8 (收藏)
                // and index 5 below means the cell tagged 4 (禾木动态).
                if(index == 9){
                    collectItem = linearLayout;
                }
                if(index == 5){
                    feedItem = linearLayout;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The cancel button only closes the menu; it has no index tag and never reaches the
        // listener.
        if (v.getId() == R.id.custom_web_activity_menu_cancel) {
            dismiss();
        }else {
            // The popup closes before the listener runs, and a tap with no listener set just
            // closes it.
            this.dismiss();
            if(listener != null){
                // The tag was set as an autoboxed int in buildMenu, so this cast unboxes the flat
                // menu index.
                listener.onItemClick((int) v.getTag());
            }
        }
    }

    public void setOnBottomMenuClickListener(OnBottomMenuClickListener listener){
        this.listener = listener;
    }

    public void setCollectVisibility(int visibility){
        collectItem.setVisibility(visibility);
    }

    public void setFeedVisibility(int visibility){
        feedItem.setVisibility(visibility);
    }

    /**
     * Changes the visibility of the third row's parent, not the row itself, so anything else
     * inside that parent is shown or hidden with it.
     */
    public void setThirdRowVisibility(int visibility){
        LinearLayout rowsParent = (LinearLayout) thirdRowLayout.getParent();
        rowsParent.setVisibility(visibility);
    }

    public interface OnBottomMenuClickListener{
        void onItemClick(int idx);
    }

}
