/*
 * Builds the live center's tab pages after asking the server which live types the user may create.
 * onCreate shows a loading dialog and calls loadMeetingFlags. On success the two create
 * permissions are stored in fields and the record permission in NoEncryptCorePref, then initTabs
 * builds the fragments. With either create permission there are three tabs (hall, my lives,
 * followed); with neither, the my-lives tab is left out. On failure the page still shows all three
 * tabs, with both permissions left false.
 */
package com.oblerio.yixin.live;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.FragmentActivityBase;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.component.NoScrollViewPager;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.discover.feed.BaseFragmentAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 直播中心页面
 */
public class LiveCenterActivity extends FragmentActivityBase {
    private TabLayout tabLayout;
    private LoadingDialog loadingDialog;
    private List<Fragment> fragments;

    /**
     * Both stay false until the flags load, and they stay false if loading fails; they are passed
     * to the hall and my-live fragments.
     */
    private boolean commonFlag;//是否允许创建普通直播
    private boolean meetingFlag;//是否允许创建线上会议直播
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_center);

        loadingDialog = LoadingDialog.create(this);
        loadingDialog.setCancelable(true);

        loadPermissions();
    }

    /**
     * 加载权限
     */
    private void loadPermissions() {
        loadingDialog.show();
        BusinessLogic.loadMeetingFlags(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
               // The cast requires the success data to be a map of Boolean values.
               onFlagsLoaded((Map<String, Boolean>) data);
            }

            public void onFlagsLoaded(Map<String, Boolean> data) {
                loadingDialog.dismiss();
                // Each of the three keys must be present with a non-null value, since each one is
                // unboxed into a boolean.
                commonFlag = data.get("commonFlag");
                meetingFlag = data.get("meetingFlag");
                boolean canSave = data.get("recordFlag");
                // recordFlag is not kept in this activity; it is only written to
                // NoEncryptCorePref.
                NoEncryptCorePref.getInstance(LiveCenterActivity.this).setCanSaveLive(canSave);

                // For example, commonFlag false with meetingFlag true still gives three tabs; only
                // both false drops 我的直播.
                if (!commonFlag && !meetingFlag) {
                    initTabs(false);
                } else {
                    initTabs(true); //初始化页面Tab
                }
            }

            @Override
            public void onFail(int code, String errString) {
                loadingDialog.dismiss();
                ToastUtils.showBottom(LiveCenterActivity.this, TextUtils.isEmpty(errString) ? "获取直播权限失败，请稍后再试" : errString);
                // Both flags are still false here, so the fragments receive false for both while
                // the three-tab layout is shown.
                initTabs(true);//默认显示all
            }
        });
    }

    /**
     * 初始化Tab View
     */
    private void initTabs(boolean flag) {
        String[] titles;
        fragments = new ArrayList<>();

        tabLayout = findViewById(R.id.activity_live_center_tab_layout);
        NoScrollViewPager viewPager = findViewById(R.id.activity_live_center_view_pager);
        viewPager.setNoScroll(true);
        if(flag) {//创建线上直播入口显示
            titles = new String[]{"直播大厅", "我的直播", "我的关注"};
            //直播大厅
            LiveHallFragment hallFragment = LiveHallFragment.newInstance(titles[0],commonFlag,meetingFlag);
            fragments.add(hallFragment);
            //我的直播
            MyLiveFragment myLiveFragment = MyLiveFragment.newInstance(titles[1],commonFlag,meetingFlag);
            fragments.add(myLiveFragment);
            //tab3 我的关注
            MyFollowedLiveFragment myFollowedLiveFragment = MyFollowedLiveFragment.newInstance(titles[2]);
            fragments.add(myFollowedLiveFragment);
        }else {
            titles = new String[]{"直播大厅", "我的关注"};
            //直播大厅
            LiveHallFragment hallFragment = LiveHallFragment.newInstance(titles[0],commonFlag,meetingFlag);
            fragments.add(hallFragment);
            //tab2 我的关注
            MyFollowedLiveFragment myFollowedLiveFragment = MyFollowedLiveFragment.newInstance(titles[1]);
            fragments.add(myFollowedLiveFragment);
        }
        //设置adapter
        viewPager.setAdapter(new BaseFragmentAdapter(getSupportFragmentManager(),fragments, titles));
        //设置初始页面
        viewPager.setCurrentItem(0);
        //设置tab关联viewpage
        tabLayout.setupWithViewPager(viewPager);
        //设置tab样式
        for (int i = 0;i < tabLayout.getTabCount();i++){
            // setupWithViewPager creates one tab per adapter page, so tab i matches titles[i];
            // each default tab view is then replaced by an icon-and-title view.
            tabLayout.getTabAt(i).setCustomView(createTabView(i,titles[i]));
        }
    }
    /**
     * 创建 tab item view
     * @param position tab item index
     * @param title tab item title
     */
    private View createTabView(int position,String title){
        View view = LayoutInflater.from(this).inflate(R.layout.view_live_tablayout_item_view, null);
        // Icons are chosen by tab position from a typed array, and a missing entry yields -1 as
        // the resource id; the array is recycled once read, so it is fetched again for every tab.
        TypedArray imgResIds = getResources().obtainTypedArray(R.array.activity_live_center_tab_selector);
        ImageView iconImg = view.findViewById(R.id.view_live_tablayout_item_view_img);
        TextView titleText = view.findViewById(R.id.view_live_tablayout_item_view_title);
        iconImg.setImageResource(imgResIds.getResourceId(position, -1));
        titleText.setText(title);
        imgResIds.recycle();
        return view;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
