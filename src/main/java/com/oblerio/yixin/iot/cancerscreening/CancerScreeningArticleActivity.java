/*
 * Shows one screening article. The title and HTML body arrive as the title and htmlText extras,
 * and the body is rendered as styled text through Html.fromHtml.
 */
package com.oblerio.yixin.iot.cancerscreening;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

public class CancerScreeningArticleActivity extends SlideAnimActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancer_screening_article);

        initTitleBar();
        initArticleContent();
    }

    private void initArticleContent() {
        TextView contentTV = (TextView) findViewById(R.id.screening_article_content);
        TextView titleTV = (TextView) findViewById(R.id.screening_article_title);

        String content = getIntent().getStringExtra("htmlText");
        String title = getIntent().getStringExtra("title");

        // An empty or missing extra leaves the matching TextView untouched instead of blanking it.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }

        if (!TextUtils.isEmpty(content)) {
            contentTV.setText(Html.fromHtml(content));
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.alignTitleLeft();
        titleBar.setTitle("文章详情");
    }
}
