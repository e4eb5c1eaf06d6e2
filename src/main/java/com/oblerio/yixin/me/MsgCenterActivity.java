/*
 * Labels two setting rows from the layout, gives both a right arrow, and links them: the feed row
 * opens the feed message screen and the article row opens the message list.
 */
package com.oblerio.yixin.me;

import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.component.SettingItem;

/**
 * 消息中心：动态消息、文章消息入口
 */
public class MsgCenterActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("消息中心");
        titleBar.alignTitleLeft();

        SettingItem feedItem = (SettingItem) findViewById(R.id.msg_center_feed_item);
        feedItem.setLeftText("动态消息");
        feedItem.setRightArrow(true);
        feedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoFeedMsgActivity(mActivity);
            }
        });
        SettingItem articleItem = (SettingItem) findViewById(R.id.msg_center_article_item);
        articleItem.setLeftText("文章消息");
        articleItem.setRightArrow(true);
        articleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed strings article and comment to the message list starter.
                ActivityUtils.startMsgListActivity(mActivity, "article", "comment");
            }
        });
    }
}
