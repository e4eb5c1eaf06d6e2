/*
 * Shows a public number's logo and a current-state line in the state area of the screen. The
 * constructor finds the views, loads the logo by URL into a Fresco SimpleDraweeView and fetches
 * the state from the server. refreshState later rereads the state name stored in CoreDataPref, the
 * same store that PublicNumberAppMenu reads to reselect a menu.
 */
package com.oblerio.yixin.core.pn.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.task.BitmapLoader;
import com.oblerio.yixin.common.task.ImageRequest2;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.pn.model.HealthClubMyState;

import java.util.Timer;

public class PublicNumberStateView implements BitmapLoader.LoadListener {
    private Activity activity;
    private PublicNumber pn;
    private TextView stateTextView;
    private TextView descTextView;
    private View rootView;
    private SimpleDraweeView logoView;
    private Timer timer;

    public PublicNumberStateView(Activity activity, PublicNumber pn) {
        this.activity = activity;
        this.pn = pn;
        // findViews must come first, because both loaders write into its views.
        findViews();
        loadLogo();
        loadHealthClubState();
    }

    private void findViews() {
        rootView = activity.findViewById(R.id.activity_public_number_content_pattern_state_root);
        logoView = (SimpleDraweeView) rootView.findViewById(R.id.activity_public_number_content_pattern_state_logo);

        stateTextView = (TextView) rootView.findViewById(R.id.activity_public_number_content_pattern_state_state);
        descTextView = (TextView) rootView.findViewById(R.id.activity_public_number_content_pattern_state_desc);
    }

    private void loadLogo() {
        // With a null pn, the logo, the state label and the fetch are all skipped.
        if (pn == null) return;

        String accountId = pn.getBasicInfo().getAccountId();
        String logo = pn.getBasicInfo().getImageUrl();
        // With no account id or logo URL, the view keeps whatever image the layout gives it.
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(logo)) {
            return;
        }
        logoView.setImageURI(logo);
    }

    //刷新公众号状态信息
    public void refreshState() {
        // pn must be non-null here, unlike in the loaders; an empty stored name shows the
        // not-chosen text.
        final String state = CoreDataPref.getInstance(activity).getHealthClubStateName(SessionStore.getAccountId(activity), pn.getBasicInfo().getAccountId());
        stateTextView.setText("当前状态:" + (TextUtils.isEmpty(state) ? "未选择" : state));
    }

    //取消定时器
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    //获取健身俱乐部状态
    private void loadHealthClubState() {
        if (pn == null) return;

        BusinessLogic.fetchHealthClubMyState(pn.getBasicInfo().getAccountId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                showState((HealthClubMyState) result);
            }

            public void showState(HealthClubMyState state) {
                // A null result or an empty name shows the same not-chosen text as refreshState.
                if (state == null || TextUtils.isEmpty(state.getName())) {
                    stateTextView.setText("当前状态:未选择");
                } else {
                    stateTextView.setText("当前状态:" + state.getName());
                }
            }

            @Override
            public void onFail(int ret, String msg) {
                // On failure only a toast appears; the label keeps its previous text.
                ToastUtils.showBottom(activity, msg);
            }
        });
    }

    @Override
    public void onLoaded(ImageRequest2 request) {

    }

    @Override
    public void onFailed(ImageRequest2 request) {

    }
}
