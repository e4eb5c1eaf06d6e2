/*
 * A settings screen listing four kinds of collected personal information: user profile, contacts,
 * usage and device. onCreate sets the title bar, then initView binds the four rows. Each row gets
 * a label and an arrow, and opens the same gather screen through ActivityUtils with a different
 * AppPrivacyType.AppPrivacyGroup value.
 */
package com.oblerio.yixin.setting.informationgather;

import android.os.Bundle;
import android.view.View;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.core.component.SettingItem;
import com.oblerio.yixin.core.model.AppPrivacyType;

public class IndividualInfoGatherActivity extends SlideAnimActivity {

    private SettingItem mSettingItemUserInfo ;
    private SettingItem mSettingItemPhoneBook ;
    private SettingItem mSettingItemUserOperation ;
    private SettingItem mSettingItemDeviceInfo ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_individual_info_gather);
        setTitleBar() ;
        initView() ;
    }

    /**
     * Each row gets the same three steps (label, arrow, click handler); the rows differ only in
     * their text and the privacy group they pass on.
     */
    private void initView(){
        mSettingItemUserInfo = (SettingItem) findViewById(R.id.setting_item_user_info);
        mSettingItemPhoneBook = (SettingItem) findViewById(R.id.setting_item_phone_book);
        mSettingItemUserOperation = (SettingItem) findViewById(R.id.setting_item_user_operation);
        mSettingItemDeviceInfo = (SettingItem) findViewById(R.id.setting_item_device_info);

        mSettingItemUserInfo.setLeftText("用户资料信息");
        mSettingItemPhoneBook.setLeftText("联系人信息");
        mSettingItemUserOperation.setLeftText("用户使用信息");
        mSettingItemDeviceInfo.setLeftText("设备信息");

        mSettingItemUserInfo.setRightArrow(true);
        mSettingItemPhoneBook.setRightArrow(true);
        mSettingItemUserOperation.setRightArrow(true);
        mSettingItemDeviceInfo.setRightArrow(true);

        // mActivity comes from the base activity and is used as the launching context for every
        // row.
        mSettingItemUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoUserInfoGatherActivity(mActivity,AppPrivacyType.AppPrivacyGroup.USER_BASIC_INFO);
            }
        });

        mSettingItemPhoneBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoUserInfoGatherActivity(mActivity,AppPrivacyType.AppPrivacyGroup.CONTACT_INFO);
            }
        });

        mSettingItemUserOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoUserInfoGatherActivity(mActivity,AppPrivacyType.AppPrivacyGroup.USER_USE_INFO);
            }
        });

        mSettingItemDeviceInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.gotoUserInfoGatherActivity(mActivity,AppPrivacyType.AppPrivacyGroup.DEVICE_INFO);
            }
        });
    }

    /**
     * No reference to the TitleBar is kept; building it with this activity and setting the title
     * and left alignment is all the setup needed.
     */
    private void setTitleBar(){
        TitleBar titleBar = new TitleBar(IndividualInfoGatherActivity.this) ;
        titleBar.setTitle("个人信息收集清单") ;
        titleBar.alignTitleLeft();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
