/*
 * Lists all articles of a public account in a PublicNumberContentView that loads 20 items per page
 * with loading enabled. Tapping the message area forwards this activity's own intent to the chat
 * window. Tapping an item opens the message text as a URL in the web view, with the message title.
 * The content view is released in onDestroy.
 */
package com.oblerio.yixin.pn;

import android.content.Intent;
import android.os.Bundle;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.pn.ui.PublicNumberContentView;

/**
 * 显示所有公众号内容页面
 */
public class PublicNumberMoreContentActivity extends SlideAnimActivity {
    
	/** 内容 */
	private PublicNumberContentView contentView;
	
	/** 公众号会话Id */
	private String channelId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_number_more_content);
		
		if (getIntent() != null) {
			// 公众号chanId
			channelId = getIntent().getStringExtra("channelId");
		}
		
		initTitleBar();
		
		initContent();
	}
	
	private void initContent() {
		contentView = new PublicNumberContentView(mActivity, false, new PublicNumberContentView.PublicNumberListener() {
            
            @Override
            public void onMsgRootClick() {
            	// The incoming intent is reused, so its extras, such as channelId, reach
            	// ChatWindowActivity unchanged; setClass only changes its target.
            	Intent intent = getIntent();
            	intent.setClass(mActivity, ChatWindowActivity.class);
            	mActivity.startActivity(intent);
            }
            
            @Override
            public void onMoreClick() {}
            
            @Override
            public void onItemSelected(ChatMessage msg) {
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_custom_title", msg.getMessageTitle());
                // The message body is used as the page URL.
                intent.putExtra("webview_url", msg.getMessage());
                intent.putExtra("webview_is_show_titlebar_always", true);
                mActivity.startActivity(intent);
            }
        });
		
		// These settings are applied after the view is constructed, with 20 items per page.
		contentView.setPageSize(20);
		contentView.setLoadEnabled(true);
	}
	
	private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("全部资讯");
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// contentView is null only if onCreate did not reach initContent.
		if (contentView != null)
			contentView.destroy();

	}
    
}
