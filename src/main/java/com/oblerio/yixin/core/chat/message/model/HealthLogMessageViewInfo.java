/*
 * Renders health-record messages in the chat list. bindView reuses or inflates a left or right
 * layout, and a fresh holder binds time, sender, send state, avatar and resend, then wires the
 * card's clicks and fills it from the JSON body. The body's metricsId picks a HealthLogType that
 * supplies the title, the icon and a formatted time range, and a non-empty name field then
 * replaces the title. A click is forwarded as OPEN_HEALTH_LOG to the action listener, and a long
 * press opens the context menu.
 */
package com.oblerio.yixin.core.chat.message.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.HealthLogType;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthLogMessageViewInfo extends MessageViewInfo {
	
	@Override
	public MessageViewType getViewType() {
		return MessageViewType.HEALTH_LOG;
	}

	@Override
	public View inflateView(boolean mine) {
		View view;
		if(mine) {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_right_type_health_log, null);
		} else {
			view = layoutInflater.inflate(R.layout.view_activity_chat_window_chat_item_left_type_health_log, null);
		}
		return view;
	}

	/**
	 * Does nothing when no action listener is set, so the click is ignored.
	 */
	protected void openHealthLog(ChatMessage message) {
		if (actionListener != null)
			actionListener.onAction(ActionType.OPEN_HEALTH_LOG, message);
	}

	protected void bindHealthLog(HealthLogViewHolder viewHolder, String logDetail) {
		try {
			// The body must parse as a JSON object; on JSONException nothing has been set yet, the
			// trace is printed, and the card keeps whatever text and icon the view already showed.
			JSONObject object = new JSONObject(logDetail);
			String metricsId = object.optString("metricsId");
			// An empty or absent metricsId skips the type lookup, so the title, icon and time text
			// come only from the layout or the name field.
			if(!TextUtils.isEmpty(metricsId)){
				HealthLogType topchartsLogType = HealthLogType.getHealthLogTypeById(metricsId);
				String ownerName=topchartsLogType.getName();
				viewHolder.ownerName.setText(ownerName);
				setHealthLogIcon(viewHolder,topchartsLogType);
				String startTime = object.optString("startTime");
				String endTime = object.optString("endTime");
				// The time line is written only when both startTime and endTime are non-empty; if
				// either is missing, text keeps its earlier content.
				if(!TextUtils.isEmpty(startTime)&&!TextUtils.isEmpty(endTime))
					viewHolder.text.setText(ChatMessageUtils.formatChatText(topchartsLogType.getName(),startTime,endTime));
			}

			// This is applied after the type name, so a non-empty name wins: with a blood-pressure
			// metricsId and name "Morning check", the title reads "Morning check".
			String title = object.optString("name");
			if (!TextUtils.isEmpty(title))
				viewHolder.ownerName.setText(title);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Blood pressure, glycemia, temperature and weight get their own icons; every other type,
	 * including the listed lab measures, gets the default drawer icon.
	 */
	public void setHealthLogIcon(HealthLogViewHolder viewHolder,HealthLogType topchartsLogType){
		if(topchartsLogType==HealthLogType.BLOODPRESSURE){
			viewHolder.image.setImageResource(R.drawable.ic_health_log_blood_pressure_main_icon);
		}else if(topchartsLogType==HealthLogType.GLYCEMIA){
			viewHolder.image.setImageResource(R.drawable.ic_health_log_blood_sugar_main_icon);
		}else if(topchartsLogType==HealthLogType.TEMPERATURE){
			viewHolder.image.setImageResource(R.drawable.ic_health_log_temperature_main_icon);
		}else if(topchartsLogType==HealthLogType.WEIGHT){
			viewHolder.image.setImageResource(R.drawable.ic_health_log_weight_main_icon);
		}else if(topchartsLogType==HealthLogType.UCR||topchartsLogType==HealthLogType.SCR||topchartsLogType==HealthLogType.BUN||topchartsLogType==HealthLogType.BUA
                ||topchartsLogType==HealthLogType.HBALC||topchartsLogType==HealthLogType.HCY||topchartsLogType==HealthLogType.VD){
			viewHolder.image.setImageResource(R.drawable.ic_health_log_viewer_drawer_default);
		}else {
			viewHolder.image.setImageResource(R.drawable.ic_health_log_viewer_drawer_default);
		}
	}
	@Override
	public View bindView(View view, final ChatMessage message) {
		if (view == null) {
			view = inflateView(message.isMyMessage(context));
		}

		HealthLogViewHolder viewHolder = new HealthLogViewHolder(view);
		viewHolder.bind(message);

		return view;
	}

	public class HealthLogViewHolder extends TimeViewHolder {

		public TextView nameView;
		public SimpleDraweeView headImage;
		public ImageView loadingIcon;
		public ImageView failedIcon;

		private View container;
        public TextView ownerName;
		public TextView text;
		public TextView title;
		public ImageView image;

		public HealthLogViewHolder(View view) {
			super(view);
			nameView = (TextView) view.findViewById(R.id.chat_window_chat_item_name);
			headImage = (SimpleDraweeView) view.findViewById(R.id.chat_window_chat_item_head_image);
			loadingIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_loading);
			failedIcon = (ImageView) view.findViewById(R.id.chat_window_chat_text_send_failed);

			container = view.findViewById(R.id.chat_window_chat_item_health_log_container);
            // The card's child views are looked up inside container, so they must be nested under
            // the health-log container id.
            ownerName = (TextView) container.findViewById(R.id.chat_window_chat_item_health_log_owner_name);
			text = (TextView) container.findViewById(R.id.chat_window_chat_item_health_log_text);
			title = (TextView) container.findViewById(R.id.chat_window_chat_item_health_log_title);
			image = (ImageView) container.findViewById(R.id.chat_window_chat_item_health_log_image);
		}

		@Override
		public void bind(final ChatMessage message) {
			super.bind(message);
			bindSenderName(message, nameView);
			updateSendState(message, loadingIcon, failedIcon);
			bindAvatar(message, headImage);

			bindResend(failedIcon, message);

			container.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showContextMenu(message);
					return true;
				}
			});

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openHealthLog(message);
				}
			});


			// The raw message body is the JSON detail that bindHealthLog parses.
			String logDetail = message.getMessage();

			bindHealthLog(this, logDetail);
		}

	}

}
