package com.oblerio.yixin.core.chat.message.model;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.ContextPopupMenu;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.constants.StoragePaths;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatPopupMenu;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.ChatMessageManager;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;

import org.json.JSONObject;

/**
 * Base view info of a chat message item: inflates and binds the item view
 * and reports user actions to an ActionListener.
 */
public abstract class MessageViewInfo implements Cloneable {

    /**
     * The fields below are filled by initialize(), which must run before any bind, menu or click
     * handler uses context, layoutInflater or clipboardManager.
     */
    protected Context context;
    protected LayoutInflater layoutInflater;
    protected ClipboardManager clipboardManager;
    protected ChatMessage chatMessage;
    
    protected ActionListener actionListener;
    
    /**
     * This is off by default, so TimeViewHolder hides the time until setShowTime(true) is called.
     */
    private boolean showTime = false;
    
    /**
     * ActionListener used to notify when actions occur.
     *
     */
    public interface ActionListener {
        void onAction(ActionType actionType, ChatMessage msg);
    }
    
    /**
     * bind view to specified data, return the same view if not null.
     * @param view
     * @param message
     * @return Bound view, new view if parameter view is null, else parameter.
     */
    public abstract View bindView(View view, ChatMessage message);
    
    
    /**
     * Inflate view, mine tells whether the message was sent by self.
     * @param mine
     * @return inflated view.
     */
    public abstract View inflateView(boolean mine);
    
    /**
     * This method should be overrode to return the right type of 
     * this view.
     * @return MessageViewType specified this view type.
     */
    public abstract MessageViewType getViewType();

    @Override
    public Object clone() throws CloneNotSupportedException {
        // This delegates to copy(), so a clone failure is swallowed there and null is returned
        // instead of an exception.
        return copy();
    }
    
    /**
     * initialize.<br/>
     *   step1: assign context.<br/>
     *   step2: assign chatMessage.<br/>
     *   step3: assign layoutInflater.<br/>
     *   step4: assign clipboardManager.
     *   @param context
     *   @param msg
     */
    public void initialize(Context context, ChatMessage msg) {
        this.context = context;
        this.chatMessage = msg;
        // Both services come from the given context. The resend and revoke handlers also cast this
        // context to Activity, so it must be one.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
    
    /**
     * Make a copy of this view info.<br/>
     * step1: clone self<br/>
     * step2: clone chat message
     * @return
     */
    public MessageViewInfo copy(){
        MessageViewInfo newViewInfo = null;
        try {
            // super.clone() is shallow. Cloning chatMessage keeps the copy from sharing the same
            // message object. Any failure, including a null chatMessage, is only logged and null
            // is returned.
            newViewInfo = (MessageViewInfo) super.clone();
            newViewInfo.chatMessage = chatMessage.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newViewInfo;
    }
    
    /**
     * Return true when the message is sent by self.
     * 
     * @return
     */
    public boolean isMine() {
        // This relies on both context and chatMessage having been set by initialize().
        return chatMessage.isMyMessage(context);
    }
    
    /**
     * Update send status of this message<br/>
     * step1: read ext01 as send status, true means success, false means fail.<br/>
     * step2: show failure view if ext01 is false, else hide it.<br/>
     * step3: update loading state.
     * @param message
     * @param loadingView
     * @param failureView
     */
    protected void updateSendState(ChatMessage message, ImageView loadingView, ImageView failureView) {
        // step1
        String ext01 = message.getExt01();
        // Boolean.parseBoolean ignores case, so empty, "true" and "TRUE" all count as not failed.
        // Any other value, such as "false" or "abc", shows the failure icon.
        if (TextUtils.isEmpty(ext01) || Boolean.parseBoolean(ext01)) {// empty means hasn't been sent yet, or sent
            // successfully
            // step2
            if (failureView != null) {
                failureView.setVisibility(View.GONE);
            }
            // step3
            if (loadingView != null) {
                // A message with no server message id is still in flight, so the spinner runs.
                // Once the id is present, the spinner stops and is hidden.
                if (TextUtils.isEmpty(message.getMessageId())) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_loading));
                } else {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                }
            }
        } else {
            if (failureView != null) {
                failureView.setVisibility(View.VISIBLE);
            }
            if (loadingView != null) {
                // The animation is cleared as well as hidden so that a reused item view does not
                // keep spinning.
                loadingView.clearAnimation();
                loadingView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Bind senderNameView with specified data.<br/>
     * step1: return if senderNameView is null, hide it if session is a single chat or public number chat.<br/>
     * step2: set senderNameView visible as a precondition of below steps.<br/>
     * step3: get message from information through messageFrom.<br/>
     * step4: assign senderNameTxtBuilder with value read from userInfo.<br/>
     * step5: if the sender is a doctor, find doctor detail info in local and append hospital and 
     * department name to senderNameTxtBuilder above, blank is used to separate hospital and department name.<br/>
     * step6: set senderNameView with value read by senderNameTxtBuilder.
     * @param message
     * @param senderNameView
     */
    protected void bindSenderName(ChatMessage message, TextView senderNameView) {
        // step1
        if (senderNameView == null) {
            return;
        }
        // Sender names are shown only in sessions that are neither single chats nor public number
        // chats.
        if (ChatRoomType.isSingleChat(message.getSessionId()) || ChatRoomType.isPublicNumber(message.getSessionId())) {
            senderNameView.setVisibility(View.GONE);
        } else {
            // step2
            senderNameView.setVisibility(View.VISIBLE);
            // step3
            UserInfo messageFromUserInfo = BusinessLogic.getUserInfo(message.getMessageFrom());
            if (messageFromUserInfo != null) {
                StringBuilder senderNameTxtBuilder = new StringBuilder();
                // step4
                senderNameTxtBuilder.append(messageFromUserInfo.getUserName());
                if (AccountType.isDoctor(messageFromUserInfo)) {
                   
                    // step5
                    // Re-build name
                    DocDetailInfo detailInfo = BusinessLogic.getDocDetailInfoFromLocal(messageFromUserInfo
                            .getAccountId());
                    if (detailInfo != null) {
                        String hospitalName = detailInfo.getHospitalNameForDoc();
                        String departmentName = detailInfo.getDepartmentNameForDoc();
                        // Hospital and department are appended after " | " only if at least one of
                        // them is non-empty. The results look like "Name | Hospital Department",
                        // "Name | Department", "Name | Hospital" or just "Name".
                        if(!TextUtils.isEmpty(hospitalName) || !TextUtils.isEmpty(departmentName)) {
                            senderNameTxtBuilder.append(" | ");
                            if(!TextUtils.isEmpty(hospitalName)) {
                                senderNameTxtBuilder.append(hospitalName + (TextUtils.isEmpty(departmentName) ? "" : " " + departmentName));
                            } else {
                                senderNameTxtBuilder.append(departmentName);
                            }
                        }
                    }
                }
                
                // step6
                senderNameView.setText(senderNameTxtBuilder.toString());
            } else {
                // Clearing the text keeps a reused item view from showing the previous sender when
                // the user info is unknown.
                senderNameView.setText("");
            }
        }
    }

    /**
     * Bind senderImageView with specified user image url.<br/>
     * step1: check the avatar view is not null.<br/>
     * step2: prepare rounding params for avatar hierarchy with a corner radius of 4 dp.<br/>
     * step3: read message user information.<br/>
     * step4: generate a medium avatar url from previous userInfo.<br/>
     * step5: read avatar dimension from system resource with width and height are the same.<br/>
     * step6: assign an avatar placeholder, public number messages from others use the landing page image,
     * all others use the default head image.<br/>
     * step7: load avatar url with equal width and height.<br/>
     * step8: use default head image as placeholder if no user information is found.<br/>
     * step9: assign view click listener, notify action listener OPEN_FRIEND_INFO_DETAIL on click and
     * OPEN_AT_FUNCTION on long click.<br/>
     * @param message
     * @param senderImageView
     * @see ActionType
     */
    protected void bindAvatar(final ChatMessage message, final SimpleDraweeView senderImageView) {
        if (senderImageView != null) {
            // step2
            GenericDraweeHierarchy hierarchy = senderImageView.getHierarchy();
            // The corner radius is 4 dp converted to pixels, for example 8 px at a density of 2.0.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(DensityUtils.dp2px(context, 4.0F));
            hierarchy.setRoundingParams(roundingParams);
            // step3
            UserInfo messageFromUserInfo = BusinessLogic.getUserInfo(message.getMessageFrom());
            if (messageFromUserInfo != null) {
                // step4
                String messageFromUserImage = messageFromUserInfo.getAccountImage();
                String headImageUrl = ChatMessageUtils.getMediumImageUrl(messageFromUserImage);
                // step5
                int squareLength = context.getResources().getDimensionPixelSize(
                        R.dimen.activity_chat_window_chat_head_image_width);
                // step6
                if (ChatRoomType.isPublicNumber(message.getSessionId())) {
                    // In public number sessions, only messages from others get the landing page
                    // placeholder. Your own messages keep the default head image.
                    if (isMine()) {
                        hierarchy.setPlaceholderImage(R.drawable.ic_default_head_image);
                    } else {
                        hierarchy.setPlaceholderImage(R.drawable.ic_default_landingpage_mainpage);
                    }
                } else {
                    hierarchy.setPlaceholderImage(R.drawable.ic_default_head_image);
                }
                // step7
                FrescoImageLoader.loadUrl(headImageUrl, senderImageView, squareLength, squareLength);
            } else {
                // step8
                hierarchy.setPlaceholderImage(R.drawable.ic_default_head_image);
            }

            // step9
            senderImageView.setOnClickListener(new View.OnClickListener() {

                // The listeners are set again on every bind, so a reused view always reports the
                // message it currently shows.
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_FRIEND_INFO_DETAIL, message);
                    }
                }
            });
            
            senderImageView.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    if(actionListener != null) {
                        actionListener.onAction(ActionType.OPEN_AT_FUNCTION, message);
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
        }
    }
    
    /**
     * Bind msgResendImg with specified send message.<br/>
     * step1: return if resend view is null.<br/>
     * step2: assign click listener to resend view.<br/>
     * step3: ask the user to confirm the resend.<br/>
     * step4: reset send status, save and resend the message, then notify RESEND.
     * @param resendView
     * @param message
     */
    protected void bindResend(ImageView resendView, final ChatMessage message) {
        // step1
        if (resendView == null) {
            return;
        }
        // step2
        resendView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // step3
                CustomAlertDialog.showConfirmDialog(context, "温馨提示", "重发该消息？", new View.OnClickListener() {
                    
                    // This runs only after the user confirms the dialog. The Activity cast below
                    // requires the view info to have been initialized with an Activity.
                    @Override
                    public void onClick(View v) {
                        // step4
                        ChatMessageManager manager = new ChatMessageManager((Activity) context);
                        // Clearing ext01 before saving makes updateSendState treat the message as
                        // not failed, so the failure icon goes away.
                        message.setExt01("");
                        BusinessLogic.saveChatMessage(message);
                        manager.resendMessage(message.getSessionId(), message);
                        if(actionListener != null) {
                            actionListener.onAction(ActionType.RESEND, message);
                        }
                    }
                }, null);
            }
        });
    }

    /**
     * The TimeViewHolder reads this flag when it binds, so set it before the item is bound.
     */
    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    /**
     * Pop up a context menu on the basic of the message's type.<br/>
     * step1: initialize popup menu.<br/>
     * step2: based on different message type, show its own menu.<br/>
     * @param message message affected by context menu on long click.
     * @see ChatPopupMenu
     */
    public void showContextMenu(final ChatMessage message) {
        // step1
        final ChatPopupMenu popupMenu = new ChatPopupMenu(context);
        // step2
        popupMenu.showMessageMenu(message, new ContextPopupMenu.MenuItemClickListener() {

            @Override
            public void onItemClick(String title, int position) {
                onMenuAction(title, message);
                // The popup is dismissed after the action runs, whichever title matched.
                popupMenu.dismiss();
            }
        });
    }
    
    /**
     * onMenuAction defines the operation when menu item selected.<br/>
     * step1: check param title valid or not, return if invalid.<br/>
     * step2: match the title against the menu item strings.<br/>
     * step3: handle various menu operation just like obtain qr code, copy, revoke, etc.
     * @param title
     * @param message
     */
    public void onMenuAction(String title, final ChatMessage message) {
        // step1
        if(TextUtils.isEmpty(title)) {
            // Empty or null titles are ignored. Titles are compared with string resources, so menu
            // titles must come from those same resources for any branch to match.
            return;
        }
        // step2, step3
        if (title.equals(context.getString(R.string.chat_window_context_menu_qr))) {
            findQrCode(message);
        } else if (title.equals(context.getString(R.string.chat_window_context_menu_copy))) {
            clipboardManager.setText(message.getMessage());
            ToastUtils.showBottom(context, "已复制");
        } else if (title.equals(context.getString(R.string.chat_window_context_menu_revoke))) {
            BusinessLogic.fetchList(new ResultCallback() {
                
                @Override
                public void onSuccess(Object obj) {
                    handleResponse((JSONObject) obj);
                }
                public void handleResponse(JSONObject jsonObject) {
                    // The server's time is used instead of the device clock. A missing or zero
                    // timestamp ends the revoke without any message to the user.
                    long serverTime = jsonObject.optLong("timestamp");
                    if(serverTime == 0) {
                        return;
                    }
                    
                    // The window is 2 * 60 * 1000 = 120000 ms from createTime, which must be in
                    // milliseconds. A gap of exactly 120000 ms still revokes.
                    if(serverTime - message.getCreateTime() > 2 * 60 * 1000) {
                        ToastUtils.showBottom(context, "时间超过2分钟，无法撤回");
                    } else {
                        revoke(message);
                    }
                }

                @Override
                public void onFail(int failCode, String failMessage) {
                    ToastUtils.showBottom(context, "" + failMessage);
                }
            });
        } else if (title.equals(context.getString(R.string.chat_window_context_menu_favorite))) {
            ToastUtils.showBottom(context, "已收藏");
        } else if (title.equals(context.getString(R.string.chat_window_context_menu_transmit))) {
            transmit(message);
        } else if (title.equals(context.getString(R.string.chat_window_context_menu_delete))) {
            delete(message);
        } else if (title.equals(context.getString(R.string.chat_window_context_menu_add_gif_emotion))) {
            addGifEmotion(message);
        }
    }

    /**
     * @param message
     * @see ChatMessageManager
     */
    protected void revoke(final ChatMessage message) {
        ChatMessageManager chatMessageManager = new ChatMessageManager((Activity) context);
        // The stored message is looked up by request id. If none is found, nothing is sent and no
        // REVOKE is reported.
        ChatMessage originalMessage = BusinessLogic.getMessageByRequestId(message.getRequestId());
        if(originalMessage == null) {
            return;
        }
        // This is addressed to the peer of the stored message's session and carries the displayed
        // message's id.
        chatMessageManager.sendRevokeMessage(ChatMessageUtils.getPeerId(context, originalMessage.getSessionId()), message.getMessageId());
        if(actionListener != null) {
            actionListener.onAction(ActionType.REVOKE, message);
        }
    }

    protected void transmit(final ChatMessage chatMessage) {
        if(actionListener != null) {
            actionListener.onAction(ActionType.TRANSMIT, chatMessage);
        }
    }

    protected void delete(ChatMessage message) {
        // unsent messages have no message id yet, delete them by request id
        if (TextUtils.isEmpty(message.getMessageId())) {
            BusinessLogic.deleteChatMessage(message.getRequestId());
        } else {
            BusinessLogic.deleteMessageByMessageId(message.getMessageId());
        }
        // DELETE is reported whichever id was used for the deletion.
        if(actionListener != null) {
            actionListener.onAction(ActionType.DELETE, message);
        }
    }

    protected void addGifEmotion(ChatMessage chatMessage) {
        // The dialog is shown and dismissed within this call, and the copy runs on the calling
        // thread.
        LoadingDialog dialog = LoadingDialog.create(context, "正在添加...");
        dialog.show();

        // The target directory is created before anything is copied into it.
        FileUtils.createDir(StoragePaths.favoriteGifDir);

        String fileName = ChatMessageUtils.findMessageFileInTempDirectory(chatMessage);
        // The copied file is named by the key derived from the message text and placed in the
        // favorite GIF directory.
        String key = ChatMessageUtils.toEncodedImageKey(chatMessage.getMessage());
        try {
            FileUtils.copyFile(fileName, StoragePaths.favoriteGifDir + key);
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            ToastUtils.showBottom(context, "添加失败");
            return;
        }

        dialog.dismiss();
        ToastUtils.showBottom(context, "已添加");
    }

    /**
     * @param message
     * @see ActionType#FIND_QR_CODE
     */
    protected void findQrCode(ChatMessage message) {
        if(actionListener != null) {
            actionListener.onAction(ActionType.FIND_QR_CODE, message);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }
    

    /**
     * These values are passed to ActionListener.onAction. The first group is raised by the shared
     * handlers in this class. The second comes from item-specific clicks, including the avatar
     * clicks here.
     */
    public enum ActionType {
        // common action
        FIND_QR_CODE,
        REVOKE,
        DELETE,
        RESEND,
        TRANSMIT,
        
        // specific action
        IMAGECLICKED,
        OPEN_WEB,
        OPEN_FRIEND_INFO_DETAIL,
        OPEN_AT_FUNCTION,
        OPEN_BUSINESS_CARD,
        OPEN_FILE,
        GIFCLICKED,
        OPEN_HEALTH_LOG,
        START_UNHANDLED_DOWN_TRACE_ACTIVITY,
        OPEN_CHAT_ROOM,
        SIGNED_SERVICE_STATUS,
        OPEN_RECOVERY_PLAN,
        OPEN_RED_PACKET,
        OPEN_YUGE_ECG,
        OPEN_RTAV;
    }

    /**
     * This is an inner, non-static class, so bind reads the enclosing view info's showTime at bind
     * time.
     */
    public class TimeViewHolder {
    
        protected TextView timeView;
        
        public TimeViewHolder(View parent) {
            // Any layout used with this holder must contain chat_window_chat_item_time, or bind
            // throws on a null view.
            timeView = (TextView) parent.findViewById(R.id.chat_window_chat_item_time);
        }
        
        public void bind(ChatMessage chatMsg) {
            if (showTime) {
                timeView.setText(DateUtils.formatDateWithPeriod(chatMsg.getCreateTime()));
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
    }

}
