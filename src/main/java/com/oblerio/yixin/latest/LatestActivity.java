/*
 * Hosts a two-tab screen: initContent sets the layout and then titles the bar, while
 * createTabInfos hands the base class the tab list. Each entry pairs a key, a title, a fragment
 * class and its position.
 */
package com.oblerio.yixin.latest;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.latest.fragment.DoctorDocumentsFragment;
import com.oblerio.yixin.latest.fragment.YugeNewsFragment;

import java.util.ArrayList;

/**
 * 咨询
 */
public class LatestActivity extends AbsSubTabFragmentActivity {
    /**
     * Keys and titles are read by the same index, so entry i of each array must describe the same
     * tab.
     */
    private String[] tabKeys = {"news", "doctor_document"};
    private String[] tabTitles = {"青禾资讯", "医学文坛"};

    @Override
    public void onActionArrived(int action, String data) {

    }

    @Override
    public void initContent() {
        setContentView(R.layout.activity_latest);
        setupTabs();
    }

    @Override
    public ArrayList<TabInfo> createTabInfos() {
        int index = 0;
        // Positions are assigned in order, so news is tab 0 and the doctor documents tab is tab 1.
        ArrayList<TabInfo> list = new ArrayList<>();
        list.add(new TabInfo(tabKeys[index], tabTitles[index], YugeNewsFragment.class, index));

        index++;
        list.add(new TabInfo(tabKeys[index], tabTitles[index], DoctorDocumentsFragment.class, index));

        return list;
    }

    private void setupTabs() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle("咨询");
    }
}
