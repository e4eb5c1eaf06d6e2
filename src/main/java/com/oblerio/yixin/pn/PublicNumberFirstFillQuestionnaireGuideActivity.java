/*
 * Shows a one-button guide before the first questionnaire. Tapping start opens the URL from the
 * "questionnaireUrl" extra in CustomWebViewActivity, with an empty custom title and an
 * always-visible title bar, then closes the guide.
 */
package com.oblerio.yixin.pn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

/**
 * 第一次填写问卷的引导页, 点击开始填写后打开问卷网页
 */
public class PublicNumberFirstFillQuestionnaireGuideActivity extends SlideAnimActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_number_first_fill_questionnaire_guide);
        new TitleBar(this).setTitle("填写问卷");
        findViewById(R.id.activity_public_number_questionnaire_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as PublicNumberMeActivity uses to open the questionnaire page.
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_custom_title", "");
                intent.putExtra("webview_url", getIntent().getStringExtra("questionnaireUrl"));
                intent.putExtra("webview_is_show_titlebar_always", true);
                startActivity(intent);
                // Finishing after the start removes the guide from the back stack, so leaving the
                // questionnaire does not return to it.
                finish();
            }
        });
    }
}
