/*
 * Renders one chat text message as a row whose layout depends on whether the current user sent it.
 * The holder fills in the sender name, avatar, send state and resend control through base-class
 * helpers, replaces smileys, and turns web addresses and accepted digit runs into clickable spans.
 * A tap on the bubble is routed by flags read from the message's ext data: signed-service status,
 * a down-trace waiting confirmation split by role, or a down-trace confirm session id. Some of
 * these routes go through openSession, which checks group membership behind a loading dialog
 * before the action listener opens the chat room.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.LinkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.component.SpanClickMovementMethod;
import com.oblerio.yixin.core.date.SmileyHelper;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ServiceType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextMessageViewInfo extends MessageViewInfo{

    /**
     * Written at the start of every bind and read only for the debug timing log, so all holders of
     * this instance share one value.
     */
    private long startTime;

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.TEXT;
    }

    /**
     * No parent is passed to inflate, so the layout params on the item XML root are not applied
     * here.
     */
    @Override
    public View inflateView(boolean isMine) {
        if (isMine) {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_text, null);
        }else {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_text, null);
        }
    }

    /**
     * A non-null convertView is reused as it is, so the caller must pass a view inflated for the
     * same side as the message. A fresh holder is built on every call, and the findViewById
     * lookups repeat each time.
     */
    @Override
    public View bindView(View convertView, final ChatMessage message) {
        if (convertView == null) {
            convertView = inflateView(message.isMyMessage(context));
        }
        TextViewHolder holder = new TextViewHolder(convertView);
        holder.bind(message);
        return convertView;
    }

    /**
     * Inner, non-static class, so it reads context, actionListener and startTime from the
     * enclosing instance.
     */
    public class TextViewHolder extends TimeViewHolder {

        public TextView nameView;

        public TextView contentView;

        public SimpleDraweeView headImage;

        public ImageView loadingView;
        public ImageView sendFailedView;

        public TextViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.chat_window_chat_item_name);
            contentView = itemView.findViewById(R.id.chat_window_chat_item_content);
            headImage = itemView.findViewById(R.id.chat_window_chat_item_head_image);

            loadingView = itemView.findViewById(R.id.chat_window_chat_text_loading);
            sendFailedView = itemView.findViewById(R.id.chat_window_chat_text_send_failed);
        }

        @Override
        public void bind(final ChatMessage message) {
            // Set before super.bind, so the logged cost also covers the base binding and the
            // smiley work.
            startTime = System.currentTimeMillis();
            super.bind(message);
            String content = message.getMessage();
            // A null message becomes empty text, so smiley replacement and the regex passes in
            // linkify always get a string.
            if (content == null) {
                content = "";
            }

            CharSequence span = SmileyHelper.replaceSmileys(context, content);
            contentView.setText(span);
            // Own bubbles get white text and other people's bubbles get black text.
            if (message.isMyMessage(context)) {
                contentView.setTextColor(context.getResources().getColor(R.color.common_white));
            }else {
                contentView.setTextColor(context.getResources().getColor(R.color.common_black));
            }
            // SpannableString copies the smiley spans from span, and the link spans are layered on
            // top. linkify then sets this copy on the view, replacing the text set just above.
            Spannable spannable = new SpannableString(span);
            linkify(spannable);

            bindSenderName(message, nameView);
            Logger.logDebug("TextMessageViewInfo", "cost time 1 = " + (System.currentTimeMillis() - startTime));

            updateSendState(message, loadingView, sendFailedView);
            bindAvatar(message, headImage);
            bindResend(sendFailedView, message);

            // Returning true consumes the long press, so no click is delivered after it.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 触发上下文菜单动作
                    showContextMenu(message);
                    return true;
                }
            });
            // The checks run in order and the first non-empty flag wins. For example, a message
            // carrying both a signed status and a confirm session id fires only
            // SIGNED_SERVICE_STATUS.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String signedStatus = message.getSignedServiceStatusFromExtData();
                    if (!TextUtils.isEmpty(signedStatus)) {
                        actionListener.onAction(ActionType.SIGNED_SERVICE_STATUS, message);
                        return;
                    }
                    String waitingConfirmFlag = message.getDownTraceWaitingConfirmFlagFromExtData();
                    // When the waiting flag is set but the role is empty, nothing happens, yet the
                    // return still skips the session id check below.
                    if (!TextUtils.isEmpty(waitingConfirmFlag)) {
                        String role = message.getDownTraceRoleFromExtData();
                        if (!TextUtils.isEmpty(role)) {
                            // A role of exactly "receiver" opens the unhandled down-trace screen;
                            // any other non-empty role opens the session.
                            if (role.equals("receiver")) {
                                actionListener.onAction(ActionType.START_UNHANDLED_DOWN_TRACE_ACTIVITY, message);
                            }else {
                                openSession(message);
                            }
                        }
                        return;
                    }
                    String sessionId = message.getDownTraceConfirmSessionIdFromExtData();
                    if (!TextUtils.isEmpty(sessionId)) {
                        openSession(message);
                        return;
                    }
                }
            });

        }

        private void linkify(Spannable spannable) {
            Pattern pattern = Pattern
                    .compile("((http(s)?://)|www\\.)[a-zA-Z0-9\\.#-_/]+");
            Matcher matcher = pattern.matcher(spannable.toString());
            while (matcher.find()) {
                String url = matcher.group();
                spannable.setSpan(new LinkSpan(url), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            pattern = Pattern.compile("\\d+");
            matcher = pattern.matcher(spannable.toString());
            while (matcher.find()) {
                String url = matcher.group();
                if (LinkUtils.matchesBaseRegex(url)) {
                    spannable.setSpan(new LinkUtils.LinkSpan(context, url), matcher.start(), matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            contentView.setText(spannable);

            // A TextView delivers ClickableSpan clicks only when a movement method is set on it.
            contentView.setMovementMethod(SpanClickMovementMethod.getInstance());
        }

        public class LinkSpan extends ClickableSpan {

            private String url;

            public LinkSpan(String url) {
                this.url = url;
            }

            @Override
            public void onClick(View widget) {
                ChatMessage webMessage = ChatMessageFactory.createHtmlMessage(context, "", url, "", "", "");
                // Without a listener the click is dropped silently.
                if (actionListener != null) {
                    actionListener.onAction(ActionType.OPEN_WEB, webMessage);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super runs first, so the color and underline set below override whatever it
                // applied.
                super.updateDrawState(ds);
                // 重写updateDrawState方法可以去掉超链接的下划线
                ds.setColor(context.getResources().getColor(R.color.common_dark_blue));
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Builds the service name for the "left this service" toast. Down-trace is checked before peer
     * consult, and any other session id falls back to the generic chat label.
     */
    private String getServiceName(String sessionId) {
        if (ChatRoomType.isDownTrace(sessionId)) {
            return ServiceType.DOWN_TRACE.getName();
        }else if (ChatRoomType.isPeerConsult(sessionId)) {
            return ServiceType.PEER.getName();
        }
        return "聊天";
    }

    /**
     * Does nothing for a session id that isChatType reports as invalid; the dialog is created but
     * never shown. For a valid id the dialog stays up until the membership check succeeds or
     * fails, and both paths dismiss it.
     */
    private void openSession(final ChatMessage message) {
        final LoadingDialog dialog = LoadingDialog.create(context);
        final String sessionId = message.getSessionId();
        if (!ChatMessageUtils.isInvalidChatType(sessionId)) {
            dialog.show();
            BusinessLogic.checkGroupMember(sessionId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The result is cast to Boolean, so the callback's result must be a Boolean
                    // membership flag.
                    handleAccountValid((Boolean)result);
                }

                public void handleAccountValid(Boolean accountValid) {
                    dialog.dismiss();
                    // A null flag counts as not a member and shows the toast instead of opening
                    // the room.
                    if (accountValid != null && accountValid) {
                        actionListener.onAction(ActionType.OPEN_CHAT_ROOM, message);
                    }else {
                        ToastUtils.showBottom(context, "您已退出该" + getServiceName(sessionId));
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    dialog.dismiss();
                    ToastUtils.showBottom(context, "" + errorMessage);
                }
            });
        }
    }


}
