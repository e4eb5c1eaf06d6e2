/*
 * A fixed-width drop-down menu with two entries, built entirely in the constructor: it inflates
 * its layout, sizes itself to 115dp wide and as tall as its content, and lets outside touches
 * dismiss it. Each entry dismisses the window first and then starts an activity from the host: one
 * to create a group chat, one to add a friend.
 */
package com.oblerio.yixin.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.contact.AddFriendActivity;

/**
 * 添加聊天的弹出窗口
 * 创建群聊
 * 添加好友
 */
public class AddChatPopupWindow extends PopupWindow {

    /**
     * Host activity, kept so the click listeners can start the next screen from it rather than
     * from the popup.
     */
    private Activity activity;
    private View contentView;

    public AddChatPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the width and height set on the popup below decide its
        // size, not layout params from the XML root.
        contentView = inflater.inflate(R.layout.view_popupwindow_chat_add, null);
        // 设置view
        this.setContentView(contentView);
        // 设置宽高
        this.setWidth(DensityUtils.dp2px(this.activity, 115.0F));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可触摸
        this.setTouchable(true);
        // Focusable so the popup takes input focus while shown and so receives the back key.
        this.setFocusable(true);
        // 设置点击外部可消失的
        this.setOutsideTouchable(true);
        // 设置背景
        this.setBackgroundDrawable(new BitmapDrawable());

        View createChatTv = contentView.findViewById(R.id.view_popupwindow_create_chat_tv);
        View addFriendTv = contentView.findViewById(R.id.view_popupwindow_add_friend_tv);

        createChatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the activity starts so the menu is not still open over the
                // caller when the user returns.
                dismiss();
                Intent intent = new Intent(AddChatPopupWindow.this.activity, CreateGroupChatActivity.class);
                AddChatPopupWindow.this.activity.startActivity(intent);
            }
        });
        addFriendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(AddChatPopupWindow.this.activity, AddFriendActivity.class);
                AddChatPopupWindow.this.activity.startActivity(intent);
            }
        });
    }
}
