/*
 * Shows the heart-knowledge screen by setting the title and filling one ImageView with
 * hearteducation.png loaded through DrawableFactory.
 */
package com.oblerio.yixin.iot.magitor.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.iot.magitor.util.DrawableFactory;

public class MagitorAboutHeartActivity extends SlideAnimActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because showEducationImage looks up its ImageView with
        // findViewById.
        setContentView(R.layout.activity_about_heart);

        initTitleBar();
        showEducationImage();
    }

    private void showEducationImage() {
        ImageView education = findViewById(R.id.magitor_about_heart_education);
        education.setImageBitmap(DrawableFactory.loadImage("hearteducation.png"));
    }

    private void initTitleBar() {
        // The TitleBar is only used here to set the title text and is not kept.
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("心脏知识");
    }
}
