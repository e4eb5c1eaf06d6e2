/*
 * Binds a form of phone-number, verification-code and password fields and handles its send-code
 * button. Views come from the given parent view if there is one, otherwise from the activity. A
 * tap checks that the phone field is not empty and asks LoginClient to send a code. Once the
 * request succeeds, the button is disabled for a one-second-step countdown from 60 and then
 * enabled again.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.login.LoginClient;

import org.json.JSONObject;

public class SendSmsCodeView
{
	/***
	 * 当前对象的父view
	 */
	private View rootView;
	private EditText phoneInput;

	private EditText verifyCodeInput;//验证码输入框

	private EditText passwordInput;

	private TextView sendButton;

	private Activity activity;

	private Handler handler;

	/**
	 * Seconds left on the resend countdown; it is set to 60 when a countdown starts and again when
	 * it ends.
	 */
	int countdown;

	private LoginClient smsService;

	public SendSmsCodeView(Activity activity)
	{
		this(activity,null);
	}

	public SendSmsCodeView(Activity activity,View parent){

		this.activity=activity;
		this.rootView=parent;
		smsService = new LoginClient(activity);
		bindViews();
	}

	private View findViewCompat(int id){

		// With a parent view the lookup is limited to that view's subtree; otherwise the whole
		// activity is searched.
		if(this.rootView!=null)
			return this.rootView.findViewById(id);

		return this.activity.findViewById(id);
	}
	private void bindViews()
	{
		phoneInput=(EditText)findViewCompat(R.id.et_phonenum);
		verifyCodeInput=(EditText)findViewCompat(R.id.et_verifycode);
		passwordInput=(EditText)findViewCompat(R.id.et_password);
		sendButton=(TextView)findViewCompat(R.id.tv_send_verifycode);
		sendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(validatePhone())
				{
					sendSmsCode(phoneInput.getText().toString());
					// The "sending" toast appears right away, before the request returns.
					ToastUtils.showBottomResource(activity, (R.string.fragment_find_password_by_phone_sending_sms));
				}
			}
		});
		phoneInput.requestFocus();
	}

	private void sendSmsCode(String phone)
	{
		smsService.sendVerifyCode(phone, new ResultCallback()
		{
			@Override
			public void onSuccess(Object data)
			{
				JSONObject response=(JSONObject)data;
				onSendSuccess(response);
			}

			public void onSendSuccess(final JSONObject response)
			{
				startCountdown();
			}

			@Override
			public void onFail(int errCode, String errMsg)
			{
				// A failure only shows the returned message; the button stays enabled.
				showToast(errMsg);
			}
		});
	}

	protected void startCountdown()
	{
		ToastUtils.showBottomResource(activity,R.string.fragment_find_password_by_phone_send_sms_success);
		sendButton.setEnabled(false);
		// The Handler binds to the looper of the thread that calls this method, and every tick
		// runs on that thread.
		handler = new Handler();
		countdown =60;
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The first run, at delay 0, shows 60, then 59 one second later, down to 1 at
					// about 59 seconds. The run at about 60 seconds finds 0, resets the counter
					// and enables the button again.
					if (countdown > 0)

					{
						sendButton.setTextColor(activity.getResources().getColor(R.color.chose_role_text_notchose));
						sendButton.setText(activity.getString(R.string.fragment_find_password_by_phone_resend_verification) + "(" +
								countdown+ ")");
						countdown--;
						handler.postDelayed(this, 1000);
					}
					else
					{

						countdown = 60;
						sendButton.setEnabled(true);
						sendButton.setTextColor(activity.getResources().getColor(R.color.common_yuge_blue));
						sendButton.setText(

								R.string.fragment_find_password_by_phone_send_verification
						);

					}

				} catch (Exception e)
				{
					// An exception during a tick is logged instead of being thrown.
					Logger.logErrorWithThrowable("SendSmsCodeView",e.getMessage(),e);
				}

			}
		};
		handler.postDelayed(runnable, 0);
	}

	private void showToast(String msg)
	{
		ToastUtils.showBottom(activity, msg);
	}

	public boolean validatePhone()
	{
		// Only emptiness is checked; any non-empty text is accepted as a phone number.
		if(TextUtils.isEmpty(phoneInput.getText().toString()))
		{
			ToastUtils.showBottom(activity,"请输入手机号码");
			return false;
		}

		return true;
	}

	public boolean validateVerifyCode()
	{
		// Returns false and shows a toast when the code field is empty, otherwise true.
		if (TextUtils.isEmpty(verifyCodeInput.getText().toString()))
		{
			ToastUtils.showBottomResource(activity,R.string.fragment_find_password_by_phone_verify_code_is_empty);
			return false;
		}
		return true;
	}

	public EditText getVerifyCodeInput()
	{
		return verifyCodeInput;
	}


}
