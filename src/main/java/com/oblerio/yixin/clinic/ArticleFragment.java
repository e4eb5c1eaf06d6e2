/*
 * Shows a tab page for articles that only displays its empty-state view; it loads no content, and
 * its host and tab lifecycle callbacks do nothing.
 */
package com.oblerio.yixin.clinic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;

public class ArticleFragment extends AbsSubTabFragmentActivity.AbsTabFragment {

    private LinearLayout emptyView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_article, container, false);

        emptyView = (LinearLayout) fragmentView.findViewById(R.id.iv_no_result);

        // The empty view is made visible each time the view is created, whatever the data.
        emptyView.setVisibility(View.VISIBLE);

        return fragmentView;
    }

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

        // Returning false leaves the key event to the host activity.
        return false;
    }
}
