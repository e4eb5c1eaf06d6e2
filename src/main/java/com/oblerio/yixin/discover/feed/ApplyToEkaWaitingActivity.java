/*
 * Shows the waiting screen after an application is sent. It inflates the layout and sets up a
 * title bar. It then styles one sentence of the message as a bold, colored link that opens the
 * current account's personal feed, and wires a finish button that closes the activity.
 */
package com.oblerio.yixin.discover.feed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

public class ApplyToEkaWaitingActivity extends SlideAnimActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_to_eka_waiting);
		showSuccessDialog();
		setupSuccessText();
	}

	private void setupSuccessText() {
		TextView successText = findViewById(R.id.tv_apply_to_eka_success_text);
		String longText = "成为医咖视频的申请已发送到云帆的后台，请耐心等待云帆工作人员的审核\n你可以在个人中心-我发布的医咖视频/普通动态中查看本视频";
		SpannableString spanString = new SpannableString(longText);
		// The color, bold and click spans all start at the fixed character index 38 and run for
		// the length of the quoted menu path. Any change to the message text must keep that path
		// starting at index 38 of longText.
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yuge_blue)), 38, 38 + "个人中心-我发布的医咖视频/普通动态".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 38, 38 + "个人中心-我发布的医咖视频/普通动态".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan myFeedSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				ActivityUtils.startPersonalFeedActivity(mActivity, SessionStore.getAccountId(mActivity));
			}
		};
		spanString.setSpan(myFeedSpan, 38, 38 + "个人中心-我发布的医咖视频/普通动态".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		successText.setText(spanString);
		// Without LinkMovementMethod the TextView would draw the span but never pass taps to the
		// ClickableSpan.
		successText.setMovementMethod(LinkMovementMethod.getInstance());

		TextView finishButton = findViewById(R.id.tv_apply_to_eka_success_finish);
		finishButton.setOnClickListener(v -> mActivity.finish());
	}

	private void showSuccessDialog() {
		TitleBar mTitle = new TitleBar(mActivity);
		mTitle.setTitle("申请成功");
		mTitle.alignTitleLeft();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
