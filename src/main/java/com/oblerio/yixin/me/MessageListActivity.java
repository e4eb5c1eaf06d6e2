/*
 * Uses the same message list layout as FeedMsgActivity and builds a left-aligned title bar for
 * article messages.
 */
package com.oblerio.yixin.me;

import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;

/**
 * 文章消息列表（extras: articleType 文章消息类型, commentType 评论消息类型）
 */
public class MessageListActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("文章消息");
        titleBar.alignTitleLeft();
    }
}
