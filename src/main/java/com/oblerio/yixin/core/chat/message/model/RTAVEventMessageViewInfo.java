/*
 * Renders call-event chat messages. bindView inflates a left or right layout by sender when no
 * view is supplied, then a fresh RTAVEventHolder looks up its child views and binds them.
 * renderEvent parses the JSON body for "eventType", "type" and "durationInSec". It picks a video
 * or phone icon by type and side, and words the event text by event type and by whether the
 * message is the user's own. Tapping the bubble asks the action listener to open a call, but only
 * in single chats.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.RTAVEventType;

import org.json.JSONException;
import org.json.JSONObject;

public class RTAVEventMessageViewInfo extends MessageViewInfo {

    @Override
    public MessageViewType getViewType() {
        return MessageViewType.YUGE_RTAV_EVENT;
    }

    @Override
    public View inflateView(boolean isMe) {
        if (isMe) {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_rtav_event, null);
        } else {
            return layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_rtav_event, null);
        }
    }

    @Override
    public View bindView(View view, ChatMessage msg) {
        // A non-null view is reused as given, so it must come from a layout holding the ids the
        // holder looks up.
        if (view == null) {
            view = inflateView(msg.isMyMessage(context));
        }
        RTAVEventHolder videoHolder = new RTAVEventHolder(view);
        videoHolder.bind(msg);
        return view;
    }

    public class RTAVEventHolder extends TimeViewHolder {

        public TextView nameView;
        public SimpleDraweeView headImage;
        public View container;
        public ImageView eventImage;
        public TextView eventText;

        public RTAVEventHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.chat_window_chat_item_name);
            headImage = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_head_image);
            container = view.findViewById(R.id.chat_window_chat_item_rtav_event_container);
            // The icon and text are searched inside the container rather than the whole item, so
            // both must be its descendants in each layout.
            eventImage = (ImageView) container
                    .findViewById(R.id.chat_window_chat_item_rtav_event_image);
            eventText = (TextView) container.findViewById(R.id.chat_window_chat_item_rtav_event_txt);
        }

        @Override
        public void bind(final ChatMessage message) {
            super.bind(message);
            bindSenderName(message, nameView);
            bindAvatar(message, headImage);
            renderEvent(message);
            // Each bind sets a new listener, replacing the one left by any earlier message shown
            // in this view.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps in group or other non-single sessions do nothing.
                    if (ChatRoomType.isSingleChat(message.getSessionId())) {
                        if (actionListener != null) {
                            actionListener.onAction(ActionType.OPEN_RTAV, message);
                        }
                    }
                }
            });
        }

        private void renderEvent(ChatMessage message) {
            try {
                JSONObject object = new JSONObject(message.getMessage());
                String eventTypeStr = object.optString("eventType");
                String type = object.optString("type");
                String durationInSec = object.optString("durationInSec");
                RTAVEventType eventType = RTAVEventType.getEventType(eventTypeStr);
                // With an empty or missing "type" the icon is left as the layout or a previous
                // bind set it; any non-empty value other than "video" gets the phone icon.
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("video")) {
                        if (isMine()) {
                            eventImage
                                    .setImageResource(R.drawable.ic_chat_window_chat_item_rtav_video_right);
                        } else {
                            eventImage
                                    .setImageResource(R.drawable.ic_chat_window_chat_item_rtav_video_left);
                        }
                    } else {
                        if (isMine()) {
                            eventImage
                                    .setImageResource(R.drawable.ic_chat_window_chat_item_rtav_call_right);
                        } else {
                            eventImage
                                    .setImageResource(R.drawable.ic_chat_window_chat_item_rtav_call_left);
                        }
                    }
                }
                // An unknown or missing event type leaves both text and color untouched; a known
                // type that matches none of the branches below still has its color set.
                if (eventType != null) {
                    if (eventType == RTAVEventType.DURATION) {
                        // With a missing duration, formatDuration returns an empty string, so the
                        // text is the event text followed by a trailing space.
                        eventText.setText(eventType.getText() + " " + formatDuration(durationInSec));
                    } else if (eventType == RTAVEventType.CANCEL
                            || eventType == RTAVEventType.REJECT) {
                        // Own messages show the event text alone, while incoming ones prefix it
                        // with a word for the other party.
                        eventText.setText(isMine() ? eventType.getText() : "对方" + eventType.getText());
                    } else if (eventType == RTAVEventType.BUSY) {
                        // BUSY and NO_ANSWER use separate fixed wordings per side instead of the
                        // enum's text.
                        if (isMine()) {
                            eventText.setText("忙线未接听");
                        } else {
                            eventText.setText("对方忙线中");
                        }
                    } else if (eventType == RTAVEventType.NO_ANSWER) {
                        if (isMine()) {
                            eventText.setText("对方无应答");
                        } else {
                            eventText.setText("对方已取消");
                        }
                    }
                    // Own bubbles get white text, incoming ones the dialog content color.
                    Resources resources = YixinApplication.instance.getResources();
                    eventText
                            .setTextColor(isMine() ? resources
                                    .getColor(R.color.common_white)
                                    : resources.getColor(
                                            R.color.common_dialog_single_choice_content));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Any parse or formatting failure yields an empty string. For example, a missing key gives
         * "" from optString, Integer.parseInt("") throws NumberFormatException, and the catch
         * turns that into "".
         */
        private String formatDuration(String durationInSec) {
            try {
                return DateUtils.formatDurationSeconds(Integer.parseInt(durationInSec));
            } catch (Exception e) {
                // unparsable duration: show nothing
            }
            return "";
        }

    }
}
