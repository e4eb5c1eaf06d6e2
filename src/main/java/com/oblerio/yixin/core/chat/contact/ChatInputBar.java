/*
 * Drives the chat bottom bar, which has a text field, a face button and a send button. The face
 * button switches between the soft keyboard and a face panel, and the send button appears only
 * when the text has non-blank content. inputMode records which of keyboard or panel is active; the
 * click handler, showFacePanel and hideFacePanel switch it. The face panel feeds picked faces and
 * delete taps back into the text field at the cursor. Send passes the text to the registered
 * listener and then clears the field.
 */
package com.oblerio.yixin.core.chat.contact;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.chat.face.FaceItem;
import com.oblerio.yixin.core.date.SmileyHelper;

public class ChatInputBar implements View.OnClickListener
{
	public static interface MessageSendListener
	{
		public void onSend(String text);
	}


	private EditText messageInput;
	private ImageView addFaceButton;
	private FacePanel2 facePanel;
	private Button sendButton;
	private View rootView;
	private Activity activity;
	// 2: face panel shown, 3: keyboard input
	private int inputMode = 3;
	private MessageSendListener messageSendListener;

	public ChatInputBar(Activity activity)
	{
		this.activity = activity;
		setupViews();
	}

	private View findView(int id)
	{
		return activity.findViewById(id);
	}

	private void setupViews()
	{
		rootView = findView(R.id.activity_chat_window_bottom_bar_basic_root);
		messageInput = (EditText) findView(
		        R.id.activity_chat_window_bottom_bar_message);
		messageInput.setOnClickListener(this);
		messageInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			        int count)
			{
				// The text is trimmed, so a field of only spaces keeps the button hidden, and
				// clearing the field after a send hides it again.
				if (TextUtils.isEmpty(s.toString().trim()))
				{
					sendButton.setVisibility(View.GONE);
				}
				else
				{
					sendButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			        int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		addFaceButton = (ImageView) findView(
		        R.id.activity_chat_window_bottom_bar_add_face);
		addFaceButton.setOnClickListener(this);
		sendButton = (Button) findView(
		        R.id.activity_chat_window_bottom_bar_send);
		sendButton.setOnClickListener(this);

		facePanel = new FacePanel2(activity);
		facePanel.setOnFaceListener(new FacePanel2.FaceListener()
		{
			@Override
			public void onFaceSelected(FaceItem faceItem)
			{
				if (!TextUtils.isEmpty(faceItem.getLabel()))
				{
					final SpannableString spannableString = SmileyHelper
					        .createSpannableImage(activity, faceItem.getName(),
					                faceItem.getLabel());
					final int startSelection = messageInput
					        .getSelectionStart();
					// getSelectionStart returns -1 when the field has no selection, and the face
					// is then dropped.
					if (startSelection != -1)
					{
						messageInput.getEditableText()
						        .insert(startSelection, spannableString);
					}
				}
			}

			@Override
			public void onDelete()
			{
				int selectStart = messageInput.getSelectionStart();
				String message = messageInput.getText().toString();
				if (selectStart > 0)
				{
					// a face label "[...]" before the cursor is deleted as a whole
					if ("]".equals(message.substring(selectStart - 1, selectStart)))
					{
						// For "hi[smile]" with the cursor at 9, lastIndexOf("[", 8) is 2 and
						// "[smile]" is removed, leaving "hi". With no "[" before it, only the "]"
						// is deleted.
						int temp = message.lastIndexOf("[", selectStart - 1);
						messageInput.getText().delete(
						        temp >= 0 ? temp : selectStart - 1, selectStart);
					}
					else
					{
						messageInput.getText().delete(selectStart - 1,
						        selectStart);
					}
				}
			}
		});
		facePanel.hide();
	}

	private void showFacePanel()
	{
		facePanel.show();
		messageInput.requestFocus();
		addFaceButton
		        .setBackgroundResource(R.drawable.ic_chat_window_add_face_pressed);
		// Mode 2 makes the next face-button tap take the branch that hides the panel and restores
		// the keyboard.
		inputMode = 2;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.activity_chat_window_bottom_bar_add_face)
		{
			if (inputMode == 2)
			{
				facePanel.hide();
				addFaceButton.setBackgroundResource(
				        R.drawable.ic_chat_window_add_face_normal);
				// Focusability is restored before requestFocus so the field can take focus and the
				// keyboard.
				messageInput.setFocusable(true);
				messageInput.setFocusableInTouchMode(true);
				messageInput.requestFocus();
				CommonUtils.showKeyboard(messageInput);
				inputMode = 3;
			}
			else if (inputMode == 3)
			{
				CommonUtils.hideKeyboard((View) messageInput);
				// The panel is shown 360 ms after the keyboard is hidden, and not at all if the
				// activity is finishing by then.
				messageInput.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						if (activity.isFinishing())
						{
							return;
						}
						showFacePanel();
					}
				}, 360);
			}
		}
		else if (id == R.id.activity_chat_window_bottom_bar_message)
		{
			facePanel.hide();
			if (!CommonUtils.isKeyboardActive(messageInput))
			{
				CommonUtils.showKeyboard(messageInput);
			}
			inputMode = 3;
		}
		else if (id == R.id.activity_chat_window_bottom_bar_send)
		{
			if (messageSendListener != null)
			{
				// The untrimmed text is passed on, and the field is cleared whether or not a
				// listener is set.
				messageSendListener.onSend(messageInput.getText().toString());
			}
			messageInput.setText("");
		}
	}

	public EditText getMessageInput()
	{
		return messageInput;
	}

	public void setInputMode(int inputMode)
	{
		this.inputMode = inputMode;
	}

	/**
	 * Returns true only when the panel was visible, and only then is the mode set back to keyboard
	 * input.
	 */
	public boolean hideFacePanel()
	{
		boolean hidden = facePanel.hide();
		if (hidden)
		{
			setInputMode(3);
		}
		return hidden;
	}

	public void hideBar()
	{
		if (rootView != null)
		{
			rootView.setVisibility(View.GONE);
		}
	}

	public void setOnMessageSendListener(
	        MessageSendListener messageSendListener)
	{
		this.messageSendListener = messageSendListener;
	}

	public void showBar()
	{
		if (rootView != null)
		{
			rootView.setVisibility(View.VISIBLE);
		}
	}

}
