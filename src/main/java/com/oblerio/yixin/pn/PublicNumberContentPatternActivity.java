/*
 * Builds the article-stream home of a public number: a title bar, a content view of recent
 * articles and, only for health-club numbers, a state view and a "me" button. The number arrives
 * in the "publicNumber" extra. The content view's callbacks open the chat window, the
 * more-articles list or a web page for one article. The first two forward this page's own intent
 * so its extras travel on. stateView exists only for health-club numbers, so onResume refreshes it
 * and onDestroy cancels its timer only when it was created.
 */
package com.oblerio.yixin.pn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.chat.ChatWindowActivity;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;
import com.oblerio.yixin.core.pn.ui.PublicNumberContentView;
import com.oblerio.yixin.core.pn.ui.PublicNumberFollowView;
import com.oblerio.yixin.core.pn.ui.PublicNumberStateView;

/**
 * 文章流方式(资讯文章)的公众号主页: 最新文章, 健康俱乐部的状态和"我的"入口, 未关注时的关注按钮
 */
public class PublicNumberContentPatternActivity extends SlideAnimActivity {

    /**
     * Stays null unless the number's business type is HEALTH_CLUB, and the lifecycle methods check
     * for that.
     */
    private PublicNumberStateView stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_number_content_pattern);
        final PublicNumber publicNumber = (PublicNumber) getIntent().getSerializableExtra("publicNumber");
        initTitleBar(publicNumber);
        // The instance is not stored in a field; everything after construction reaches this page
        // through the listener below.
        new PublicNumberContentView(mActivity, true, new PublicNumberContentView.PublicNumberListener() {
            @Override
            public void onMsgRootClick() {
                // Forwards the incoming intent, so the chat window gets the same extras as this
                // page.
                Intent intent = getIntent();
                intent.setClass(mActivity, ChatWindowActivity.class);
                startActivity(intent);
            }

            @Override
            public void onMoreClick() {
                Intent intent = getIntent();
                intent.setClass(mActivity, PublicNumberMoreContentActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemSelected(ChatMessage msg) {
                // An article opens from its message: the title comes from getMessageTitle and the
                // URL from getMessage. The web view is asked to keep its title bar visible.
                Intent intent = new Intent(mActivity, CustomWebViewActivity.class);
                intent.putExtra("webview_custom_title", msg.getMessageTitle());
                intent.putExtra("webview_url", msg.getMessage());
                intent.putExtra("webview_is_show_titlebar_always", true);
                startActivity(intent);
            }
        });
        View stateRoot = findViewById(R.id.activity_public_number_content_pattern_state_root);
        View meButton = findViewById(R.id.activity_public_number_content_pattern_me);
        // A missing number or any other business type takes the else branch, which hides both the
        // state area and the me button and leaves stateView null.
        if (publicNumber != null && publicNumber.getBusType() == PublicNumberBusinessType.HEALTH_CLUB.getValue()) {
            stateView = new PublicNumberStateView(mActivity, publicNumber);
            meButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The me screen gets only the number, not the rest of this page's extras.
                    Intent intent = new Intent(mActivity, PublicNumberMeActivity.class);
                    intent.putExtra("publicNumber", publicNumber);
                    startActivity(intent);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden state area takes no space in the layout.
            stateRoot.setVisibility(View.GONE);
            meButton.setVisibility(View.GONE);
        }
        PublicNumberFollowView followView = new PublicNumberFollowView(mActivity, null);
        // 已关注(本地已存)的公众号不再显示关注按钮
        if (publicNumber == null || BusinessLogic.getPublicNumberFromLocal(publicNumber.getAccountId()) != null) {
            followView.hideButton();
        }
    }

    private void initTitleBar(PublicNumber publicNumber) {
        TitleBar titleBar = new TitleBar(this);
        if (publicNumber != null && publicNumber.getBasicInfo() != null) {
            titleBar.setTitle(publicNumber.getBasicInfo().getUserName());
        }
        titleBar.setRightIconVisible(true);
        titleBar.setRightIcon(getResources().getDrawable(R.drawable.ic_public_number_pattern_title_bar_detail));
        titleBar.setImageButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.setClass(mActivity, PublicNumberDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // onResume also runs on first show, so the state is refreshed at start and again each time
        // the page returns to the front.
        super.onResume();
        if (stateView != null) {
            stateView.refreshState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateView != null) {
            // Cancels the state view's timer so it does not keep running after the page is
            // destroyed.
            stateView.cancelTimer();
        }
    }
}
