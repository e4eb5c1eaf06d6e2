/*
 * Builds the app-style home page of a public number. The page has a title bar, a banner, an app
 * menu and a follow view, each built against this activity. The PublicNumber comes from the
 * "publicNumber" intent extra. A menu tap is sent to CustomWebViewActivity with the account id
 * added, and the title bar's detail icon forwards this page's own intent to
 * PublicNumberDetailActivity. The follow button is hidden when there is no number or the number is
 * already stored locally. onDestroy releases the menu's image loader and the banner.
 */
package com.oblerio.yixin.pn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.pn.menu.MenuActionCallback;
import com.oblerio.yixin.core.pn.menu.model.PublicNumberMenu;
import com.oblerio.yixin.core.pn.ui.PublicNumberAppMenu;
import com.oblerio.yixin.core.pn.ui.PublicNumberBannerView;
import com.oblerio.yixin.core.pn.ui.PublicNumberFollowView;

/**
 * 应用方式(功能为主导)的公众号主页: 横幅, 应用菜单, 未关注时的关注按钮
 */
public class PublicNumberAppPatternActivity extends SlideAnimActivity {

    private PublicNumberAppMenu appMenu;
    private PublicNumberBannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_number_app_pattern);
        // Declared final so the menu callback below can capture it.
        final PublicNumber publicNumber = (PublicNumber) getIntent().getSerializableExtra("publicNumber");
        initTitleBar(publicNumber);
        bannerView = new PublicNumberBannerView(mActivity);
        appMenu = new PublicNumberAppMenu(mActivity);
        // The Intent handed to onAction carries the tapped PublicNumberMenu under "menu". The
        // callback retargets that same intent to CustomWebViewActivity, adds the account id and
        // then lets the menu run its own action with it.
        appMenu.setMenuItemListener(new MenuActionCallback() {
            @Override
            public void onAction(Intent data) {
                data.setClass(mActivity, CustomWebViewActivity.class);
                data.putExtra("serviceAccountId", publicNumber.getAccountId());
                ((PublicNumberMenu) data.getSerializableExtra("menu")).excuteMenuAction(mActivity, data);
            }
        });
        final PublicNumberFollowView followView = new PublicNumberFollowView(mActivity, null);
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
                // Reuses getIntent(), so the detail screen receives every extra this page got,
                // including "publicNumber".
                Intent intent = getIntent();
                intent.setClass(mActivity, PublicNumberDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both objects are always created in onCreate, so they are released here without a null
        // check.
        appMenu.releaseImageLoader();
        bannerView.release();
    }
}
