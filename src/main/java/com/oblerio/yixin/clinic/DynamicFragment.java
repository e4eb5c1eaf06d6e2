/*
 * Shows a tab page for a doctor's posts with an empty view that stays visible and a publish link
 * that only shows a toast; no content is loaded.
 */
package com.oblerio.yixin.clinic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.AbsSubTabFragmentActivity;
import com.oblerio.yixin.common.utils.ToastUtils;

public class DynamicFragment extends AbsSubTabFragmentActivity.AbsTabFragment {

    private TextView publishText = null;
    private LinearLayout emptyView = null;

    private boolean selected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_my_dynamic, container, false);

        emptyView = (LinearLayout) fragmentView.findViewById(R.id.iv_no_result);

        // Made visible each time the view is created; nothing in this class hides it again.
        emptyView.setVisibility(View.VISIBLE);

        publishText = (TextView) fragmentView.findViewById(R.id.tv_publish_dynamic);

        publishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a toast is shown; no publish screen is opened.
                ToastUtils.showBottom(getActivity(), "发布新的动态");
            }
        });

        return fragmentView;
    }

    @Override
    public void onHostStart() {

    }

    @Override
    public void onHostStop() {

        selected = true;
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
