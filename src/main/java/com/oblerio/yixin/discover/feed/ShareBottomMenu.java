/*
 * Full-screen share menu with four share targets and a cancel button, over a translucent black
 * backdrop with the PopupAnimation style. Every click dismisses the menu, and a click on a share
 * target then reports a numeric share type to the listener.
 */
package com.oblerio.yixin.discover.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;

/**
 * 分享底部菜单
 */
public class ShareBottomMenu extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View rootView;

    private View shareToFriendView;
    private View shareToWeixinView;
    private View shareToMomentsView;
    private View shareToWeiboView;
    private View cancelView;

    private OnShareMenuClickListener listener;

    public ShareBottomMenu(Context context) {
        super(context);

        this.context = context;

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = mInflater.inflate(R.layout.view_feed_share_bottom_menu, null);

        shareToFriendView = rootView.findViewById(R.id.feed_share_menu_share_to_friend);
        shareToFriendView.setOnClickListener(this);

        shareToWeixinView = rootView.findViewById(R.id.feed_share_menu_share_to_weixin);
        shareToWeixinView.setOnClickListener(this);

        shareToMomentsView = rootView.findViewById(R.id.feed_share_menu_share_to_weixin_moments);
        shareToMomentsView.setOnClickListener(this);

        shareToWeiboView = rootView.findViewById(R.id.feed_share_menu_share_to_weibo);
        shareToWeiboView.setOnClickListener(this);

        cancelView = rootView.findViewById(R.id.feed_share_menu_cancel);
        cancelView.setOnClickListener(this);

        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(false);

        setAnimationStyle(R.style.PopupAnimation);

        // An alpha of 0x60 (96 of 255, about 38 percent) over a match-parent window dims
        // everything behind the menu.
        ColorDrawable dw = new ColorDrawable(Color.argb(0x60, 0x00, 0x00,
                0x00));
        setOutsideTouchable(true);
        setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Cancel closes the menu without notifying the listener. Other clicks dismiss first and
        // notify afterwards, so the listener runs with the menu already closed.
        if (id == R.id.feed_share_menu_cancel) {
            dismiss();
            return;
        }

        dismiss();

        // With no listener set, tapping a share target only closes the menu.
        if (listener == null) {
            return;
        }

        // The ids map to the share types documented on the interface: friend 3, WeChat 0, Moments
        // 1, Weibo 2.
        if (id == R.id.feed_share_menu_share_to_friend) {
            listener.onShareTypeSelected(3);
        } else if (id == R.id.feed_share_menu_share_to_weixin) {
            listener.onShareTypeSelected(0);
        } else if (id == R.id.feed_share_menu_share_to_weixin_moments) {
            listener.onShareTypeSelected(1);
        } else if (id == R.id.feed_share_menu_share_to_weibo) {
            listener.onShareTypeSelected(2);
        }
    }

    public void setOnBottomMenuClickListener(OnShareMenuClickListener listener) {
        this.listener = listener;

    }

    public interface OnShareMenuClickListener {
        /**
         * @param type 0:微信朋友
         *             1:微信朋友圈
         *             2:微博
         *             3:好友
         */
        public void onShareTypeSelected(int type);
    }
}
