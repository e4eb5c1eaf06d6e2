/*
 * Draws notification items as a single text line. Bodies without links show the summary from
 * getLatestMsg. Bodies whose HTML holds links are shown as their plain text with underlined,
 * clickable ranges. A link click wraps its URL in a new HTML chat message and reports OPEN_WEB to
 * the action listener.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageFactory;
import com.oblerio.yixin.core.model.ChatMessage;

public class NotificationMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.NOTIFICATION;
    }

    @Override
    public View inflateView(boolean mine) {
        return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_type_notification, null);
    }

    @Override
    public View bindView(View view, ChatMessage msg) {
        if (view == null) {
            // A view is inflated only when none is supplied for reuse. The holder below is built
            // again on every bind, so the child lookups repeat each time.
            view = inflateView(msg.isMyMessage(context));
        }
        new RevokeViewHolder(view).bind(msg);
        return view;
    }

    public class RevokeViewHolder extends TimeViewHolder {
        
        public TextView revokeText;
        
        public RevokeViewHolder(View parent) {
            super(parent);
            this.revokeText = (TextView) parent.findViewById(R.id.chat_window_chat_item_revoke_txt);
        }
        
        @Override
        public void bind(final ChatMessage chatMsg) {
            super.bind(chatMsg);
            
            // The body is parsed as HTML only to look for links. When there are none, the parsed
            // text is not shown; for example, a revoke notice is rendered from its intent by
            // getLatestMsg.
            Spanned spanned = Html.fromHtml(chatMsg.getMessage());
            SpannableStringBuilder sp = new SpannableStringBuilder(spanned);
            int textLength = spanned.length();
            URLSpan[] urlSpans = sp.getSpans(0, textLength, URLSpan.class);
            if(urlSpans == null || urlSpans.length == 0) {
                revokeText.setText(chatMsg.getLatestMsg(context));
            } else {
                // The plain text of the parsed HTML has the same characters as spanned, so the
                // start and end offsets read from sp stay valid in s.
                String spannedString = spanned.toString();
                SpannableString s = new SpannableString(spannedString);
                for (final URLSpan span : urlSpans) {
                    int startIndex = sp.getSpanStart(span);
                    int endIndex = sp.getSpanEnd(span);
                    final String url = span.getURL();
                    s.setSpan(new UnderlinedLinkSpan() {
                        
                        @Override
                        public void onClick(View textView) {
                            ChatMessage message = ChatMessageFactory.createHtmlMessage(context, "", url, "", "", "");
                            if(actionListener != null) {
                                actionListener.onAction(ActionType.OPEN_WEB, message);
                            }
                        }
                    }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                revokeText.setText(s);
                // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, so
                // the links would not react.
                revokeText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
    
    /**
     * Base span that draws a link underlined in a fixed color. Its empty onClick is replaced by
     * the anonymous subclass made for each link.
     */
    private class UnderlinedLinkSpan extends ClickableSpan {
        
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(Color.parseColor("#00C7D9"));
        }

        @Override
        public void onClick(View widget) {
            // this callback should be override in its anonymous class.
        }

    }
}
