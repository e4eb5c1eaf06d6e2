/*
 * Uses the message list layout shared with MessageListActivity and builds a left-aligned title bar
 * for feed messages.
 */
package com.oblerio.yixin.me;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

/**
 * 动态消息列表
 */
public class FeedMsgActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("动态消息");
        titleBar.alignTitleLeft();
    }
}
