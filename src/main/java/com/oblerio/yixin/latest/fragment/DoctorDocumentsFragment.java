/*
 * Tab fragment used at position 1 of LatestActivity. All of its host and tab hooks are empty, and
 * onFragmentKeyDown returns false, so it never consumes key presses.
 */
package com.oblerio.yixin.latest.fragment;

import android.view.KeyEvent;

import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;

/**
 * 医学文坛
 */
public class DoctorDocumentsFragment extends AbsSubTabFragmentActivity.AbsTabFragment {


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
