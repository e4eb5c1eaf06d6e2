/*
 * Tab fragment used at position 0 of LatestActivity. Its lifecycle hooks are empty, and
 * onFragmentKeyDown returns false, leaving every key event unhandled here.
 */
package com.oblerio.yixin.latest.fragment;

import android.view.KeyEvent;

import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;

public class YugeNewsFragment extends AbsSubTabFragmentActivity.AbsTabFragment {


    @Override
    public void onHostStart() {

    }

    @Override
    public void onHostStop() {

    }

    @Override
    public void onTabShown() {

    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
