/*
 * Gives subclasses building blocks for a personal center screen: a title bar whose settings text
 * opens a doctor or user settings page, a header, and item views made by a shared
 * PersonalInfoSettingItemFunction. The init methods store their results in protected fields and
 * must run in order. initFunctionItems has to run before the three item methods, and initTitleBar
 * before refreshTitleBarState, or they dereference null.
 */
package com.oblerio.yixin.me;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.baseactivity.ActivityBase;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.clinic.patients.FriendInfoDetailItemView;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.me.PersonalInfoSettingItemFunction.PersonalInfoSettingItemType;
import com.oblerio.yixin.setting.SettingDocActivity;
import com.oblerio.yixin.setting.SettingUserActivity;

/**
 * 个人中心基类：标题栏（设置入口）、顶部个人信息模块、功能条目
 */
public abstract class BasePersonalCenterActivity extends ActivityBase {

    protected TitleBar titleBar;
    protected PersonalCenterHeader header;
    protected PersonalInfoSettingItemFunction itemFunction;
    protected FriendInfoDetailItemView missionCenterItem;
    protected FriendInfoDetailItemView scoreMallItem;
    protected FriendInfoDetailItemView msgCenterItem;

    protected void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("我的");
        titleBar.alignTitleLeft();
        titleBar.setRightText("设置");
        titleBar.setButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Doctors get their own settings page.
                Class<?> page = AccountType.isDoctor() ? SettingDocActivity.class : SettingUserActivity.class;
                // The account type is read at tap time, not when the bar is built.
                startActivity(new Intent(mActivity, page));
            }
        });
    }

    protected void initHeader() {
        header = new PersonalCenterHeader(this);
    }

    /**
     * The settings entry shows only while an account is signed in.
     */
    protected void refreshTitleBarState() {
        // TextUtils.isEmpty treats a null id and an empty id alike, so both hide the entry.
        titleBar.setRightTextVisibility(TextUtils.isEmpty(SessionStore.getAccountId(this)) ? View.GONE : View.VISIBLE);
    }

    protected void initFunctionItems() {
        // Built with the current account id and the USER type ordinal, whatever the signed-in
        // account type is.
        itemFunction = new PersonalInfoSettingItemFunction(this, SessionStore.getAccountId(this), AccountType.USER.ordinal());
    }

    protected void initMissionCenterItem() {
        // Each item method asks the shared itemFunction for a view of one item type, so
        // itemFunction must already exist.
        missionCenterItem = itemFunction.createItemView(PersonalInfoSettingItemType.MISSIONCENTER);
    }

    protected void initScoreMallItem() {
        scoreMallItem = itemFunction.createItemView(PersonalInfoSettingItemType.SCOREMALL);
    }

    protected void initMsgCenterItem() {
        msgCenterItem = itemFunction.createItemView(PersonalInfoSettingItemType.MSGCENTER);
    }
}
