/*
 * Collects a feedback message and a contact entry, checks them, and submits them through a
 * FeedbackRequest. onCreate fills the five contact-type labels, caps the input lengths and wires
 * the type picker and the submit button. submitFeedback runs checkContent, then checkContact, then
 * shows a loading dialog and calls sendFeedback. sendFeedback turns the request's result code into
 * onSuccess or onFail on the caller's callback. Success closes the screen, while failure keeps it
 * open with the entered text.
 */
package com.oblerio.yixin.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.CommonUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.component.ListDataAdapter;
import com.oblerio.yixin.core.request.FeedbackRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackActivity extends ActivityBase {

	private EditText contentEdit;

	/**
	 * 联系方式编辑框
	 */
	private EditText contactEdit;

	/**
	 * 选择的联系方式
	 */
	private TextView contactTypeText;

	private LinearLayout contactTypeLayout;

	private ContactTypeAdapter contactTypeAdapter;

	private TextView commitText;

	private LoadingDialog loadingDialog;

	private Context activityContext;

	/**
	 * The order matters because checkContact compares by index: 0 is phone, 1 is email, 2 is QQ
	 * and 4 is landline. Index 3 has no format check.
	 */
	private List<String> contactTypes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activityContext = this;
		setContentView(R.layout.activity_feedback);
		initTitleBar();

		contactTypes.add("手机");
		contactTypes.add("邮箱");
		contactTypes.add("QQ");
		contactTypes.add("微信");
		contactTypes.add("固话");

		contactTypeText = (TextView) findViewById(R.id.tv_contact_type);
		contactTypeLayout = (LinearLayout) findViewById(R.id.ll_chose_contact_type);
		commitText = (TextView) findViewById(R.id.tv_commit);
		loadingDialog = LoadingDialog.create(activityContext);

		contactEdit = (EditText) findViewById(R.id.et_contact);
		// These input limits, 40 and 240, match the length limits used in checkContact and
		// checkContent.
		contactEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });

		contentEdit = (EditText) findViewById(R.id.content);
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(240) });

		contactTypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is rebuilt each time the picker opens, so its highlight follows the
				// label currently shown in contactTypeText.
				contactTypeAdapter = new ContactTypeAdapter(FeedbackActivity.this, contactTypes);

				CustomAlertDialog.showListDialog(FeedbackActivity.this, R.string.chose_contact, contactTypeAdapter,
						R.string.cancel, new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								contactTypeText.setText(contactTypes.get(position));
								CustomAlertDialog.dismissAll();
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}, true);
			}
		});

		commitText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	private void initTitleBar() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setTitle("问题反馈");
		titleBar.alignTitleLeft();
	}

	/**
	 * Both inputs are trimmed before checking. Content is checked before contact, so at most one
	 * error toast appears per tap. The type sent is whatever label contactTypeText currently
	 * shows.
	 */
	public void submitFeedback() {

		String content = contentEdit.getText().toString().trim();
		String contact = contactEdit.getText().toString().trim();

		if (!checkContent(content)) {
			return;
		}
		if (!checkContact(contact)) {
			return;
		}
		loadingDialog.show();
		sendFeedback(content, contactTypeText.getText().toString(), contact,
				new ResultCallback() {

					@Override
					public void onSuccess(Object t) {
						
						@SuppressWarnings("unused")
						JSONObject jsonObject = (JSONObject)t;
						
						loadingDialog.dismiss();
						ToastUtils.showBottom(activityContext, "感谢您的反馈");
						FeedbackActivity.this.finish();
					}

					@Override
					public void onFail(int statusCode, String message) {
						loadingDialog.dismiss();
						ToastUtils.showBottom(activityContext, "反馈失败，请稍候再试");
					}
				});

	}
	
	/**
	 * Adapts the network-level callback to the common ResultCallback. Any non-zero code is passed
	 * to onFail with its message. With a null callback the result is dropped.
	 */
	public void sendFeedback (String content , String typeText , String contact , final ResultCallback callback){
		
		FeedbackRequest request = new FeedbackRequest(activityContext , new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {

			@Override
			public void onResult(int code, String message, JSONObject result) {
				
				// 0 means the request succeeded
				if(code == 0){
					if(callback != null){
						callback.onSuccess(result);
					}
				}else{
					if(callback != null){
						callback.onFail(code, message);
					}
				}
			}
			
		});
		
		// The arguments go in this order: content, contact type label, contact.
		request.execute(content, typeText, contact);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Trimmed content that is empty, for example "   ", triggers the too-short message. Content
	 * longer than 240 characters is rejected with the limit put into the message.
	 */
	private boolean checkContent(String content) {
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showBottomResource(activityContext,
					R.string.feedback_content_too_short);
			return false;
		} else if (content.length() > 240) {
			ToastUtils.showBottom(
					activityContext,
					getString(R.string.feedback_content_too_long,
							240));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Validation is keyed on the displayed type label. Phone, QQ, email and landline each use
	 * their own format check. The 40-character length check is reached only when the label is
	 * index 3 or matches no entry. For example, an empty contact is rejected first, whatever the
	 * type.
	 */
	private boolean checkContact(String contact) {
		if (TextUtils.isEmpty(contact)) {
			ToastUtils
					.showBottomResource(this, R.string.feedback_contact_empty);
			return false;
		} else if (contactTypeText.getText().toString()
				.equals(contactTypes.get(0))) {
			if (!CommonUtils.isValidPhoneNumber(contact)) {
				ToastUtils.showBottom(this, "手机号输入错误");
				return false;
			}
		} else if (contactTypeText.getText().toString()
				.equals(contactTypes.get(2))) {
			if (!CommonUtils.isValidNumericId(contact)) {
				ToastUtils.showBottom(this, "QQ号输入错误");
				return false;
			}
		} else if (contactTypeText.getText().toString()
				.equals(contactTypes.get(1))) {
			if (!CommonUtils.isValidEmail(contact)) {
				ToastUtils.showBottom(this, "邮箱输入错误");
				return false;
			}
		} else if (contactTypeText.getText().toString()
				.equals(contactTypes.get(4))) {
			if (!CommonUtils.isValidDashedNumber(contact)) {
				ToastUtils.showBottom(this, "请正确填写电话号码,正确格式:区号-xxxxxxxx");
				return false;
			}
		} else if (contact.length() > 40) {
			ToastUtils
					.showBottom(
							activityContext,
							getString(R.string.feedback_contact_too_long,
									40));
			return false;
		}
		return true;
	}

	private class ContactTypeAdapter extends ListDataAdapter<String> {

		public ContactTypeAdapter(Context context, List<String> listData) {
			super(context, listData);
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = mInflater;
			final View contentView = inflater.inflate(
					R.layout.list_item_dialogcontent_single_choice, null);
			final TextView titleView = (TextView) contentView
					.findViewById(R.id.tv_single_item);

			titleView.setText(getItem(position));

			// The row whose label equals the current selection gets the selected-gray background,
			// which marks the active choice.
			if (getItem(position).equals(contactTypeText.getText().toString())) {
				contentView.setBackgroundColor(activityContext.getResources()
						.getColor(R.color.bg_common_list_item_selected_gray));
			}
			return contentView;
		}
	}
}
