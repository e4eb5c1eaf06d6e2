/*
 * Builds the label lists for the long-press menus of chat rooms and chat messages, and shows them
 * in a ContextPopupMenu. showRoomMenu and showMessageMenu each derive labels from the model's
 * current state and pass them, with the caller's listener, to showMenu. showMenu creates a fresh
 * popup on every call and keeps it in menu, so dismiss closes only the most recent one. The order
 * and count of labels change with the model, so click handling must follow the same rules used
 * here.
 */
package com.oblerio.yixin.core.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;

import java.util.ArrayList;
import java.util.List;

public class ChatPopupMenu {

    /**
     * Most recently shown popup; it stays null until showMenu is first called, which is why
     * dismiss checks it.
     */
    private ContextPopupMenu menu;

    /**
     * Used for string lookups and cast to Activity when a popup is built, so showMenu only works
     * when this is an Activity.
     */
    private Context context;

    public ChatPopupMenu(Context context) {
        this.context = context;
    }


    /**
     * Each call replaces menu with a new popup; any popup shown earlier is not dismissed here.
     */
    public void showMenu(String[] menuItems, ContextPopupMenu.MenuItemClickListener listener) {
        menu = new ContextPopupMenu((Activity) context);
        menu.setItems(menuItems);
        menu.setOnItemClickListener(listener);
        menu.show();
    }


    public void showRoomMenu(ChatRoom chatRoom, ContextPopupMenu.MenuItemClickListener listener) {
        showMenu(buildRoomMenuItems(chatRoom), listener);
    }


    /**
     * Hybrid bus rooms get only Delete. Other rooms get three items: a read toggle, a pin toggle,
     * then Delete. For example, a room with 3 unread messages and a top value of 0 yields
     * set-to-read, set-to-top, delete.
     */
    public String[] buildRoomMenuItems(ChatRoom chatRoom) {
        List<String> items = new ArrayList<>();

        if (ChatRoomType.isHybridBusChatRoom(chatRoom.getSessionId())) {
            items.add(context.getString(R.string.activity_chat_popup_menu_delete));
        } else {
            // Any non-zero unread count, negative included, offers mark-as-read.
            if (chatRoom.getUnreadMessageCount() != 0) {
                items.add(context.getString(R.string.activity_chat_popup_menu_set_to_read));
            } else {
                items.add(context.getString(R.string.activity_chat_popup_menu_set_to_unread));
            }

            // A top value of 0 means the room is not pinned; any other value offers the cancel-pin
            // item.
            if (chatRoom.getSetToTopValue() == 0) {
                items.add(context.getString(R.string.activity_chat_popup_menu_set_to_top));
            } else {
                items.add(context.getString(R.string.activity_chat_popup_menu_cancel_to_top));
            }

            items.add(context.getString(R.string.activity_chat_popup_menu_delete));
        }

        return items.toArray(new String[0]);
    }


    public void showMessageMenu(ChatMessage chatMessage, ContextPopupMenu.MenuItemClickListener listener) {
        showMenu(buildMessageMenuItems(chatMessage), listener);
    }

    public void dismiss() {
        if (menu != null) {
            menu.dismiss();
        }
    }

    /**
     * Messages with an empty id get only Delete, and award or withdraw messages get only the
     * literal delete label. Other messages get, in order, an optional QR item, an optional copy
     * item, transmit, an optional revoke item, then delete. For example, a text message sent by
     * the current user yields copy, transmit, revoke, delete.
     */
    public String[] buildMessageMenuItems(ChatMessage message) {
        Resources resources = context.getResources();
        List<String> menuItems = new ArrayList<>();

        if (TextUtils.isEmpty(message.getMessageId())) {
            menuItems.add(resources.getString(R.string.chat_window_context_menu_delete));
        } else {
            if (ChatMessageType.isAwardChatMessage(message.getMessageType()) || ChatMessageType.isWithDrawChatMessage(message.getMessageType())) {
                // The label here is a literal rather than a resource, and the early return keeps
                // every other item out.
                menuItems.add("删除");
                return menuItems.toArray(new String[0]);
            }

            // The QR item is shown only for image messages whose ext04 value is non-empty.
            if (ChatMessageType.isImageChatMessage(message.getMessageType()) && !TextUtils.isEmpty(message.getExt04())) {
                menuItems.add(resources.getString(R.string.chat_window_context_menu_qr));
            }
            if (ChatMessageType.isTextChatMessage(message.getMessageType())) {
                menuItems.add(resources.getString(R.string.chat_window_context_menu_copy));
            }
            menuItems.add(resources.getString(R.string.chat_window_context_menu_transmit));
            // Revoke is offered only for the current user's own messages, and never for file
            // messages.
            if (message.isMyMessage(context)) {
                if (!ChatMessageType.isFileChatMessage(message.getMessageType())) {
                    menuItems.add(resources.getString(R.string.chat_window_context_menu_revoke));
                }
            }
            menuItems.add(resources.getString(R.string.chat_window_context_menu_delete));
        }
        return menuItems.toArray(new String[0]);
    }
}
