/*
 * Shows the usage instructions for offline signing records, opened from the record screen's help
 * icon. It inflates a fixed layout and sets up a title bar with a title and a visible left area,
 * with no other state or logic.
 */
package com.oblerio.yixin.clinic.patients;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;

/**
 * 离线签约记录使用说明
 */
public class OffLineSignedRecordHelpActivity extends SlideAnimActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_offline_signed_record_help);

        initTitleBar();
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("使用说明");
        titleBar.setLeftLayoutVisibility(android.view.View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
