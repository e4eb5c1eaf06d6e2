/*
 * Wires the follow button of a public-number screen. A tap reads the PublicNumber from the
 * launching Intent, shows a loading dialog and asks PublicNumberManager to follow that account.
 * Success sends a local broadcast and tells the OnFollowListener, while failure shows the server
 * message as a toast. hideButton and showButton toggle the whole button area.
 */
package com.oblerio.yixin.core.pn.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.publicnumber.PublicNumberManager;

public class PublicNumberFollowView implements View.OnClickListener {
    private View buttonRoot;
    private Button followButton;
    private Activity activity;
    private OnFollowListener listener;
    private LoadingDialog loadingDialog;

    public PublicNumberFollowView(Activity activity, OnFollowListener listener) {
        this.activity = activity;
        this.listener = listener;

        loadingDialog = LoadingDialog.create(activity);
        buttonRoot = activity.findViewById(R.id.activity_public_number_pattern_follow_btn_root);
        followButton = (Button) activity.findViewById(R.id.activity_public_number_pattern_follow_btn);
        followButton.setOnClickListener(this);
    }

    public void hideButton() {
        if (buttonRoot != null) {
            buttonRoot.setVisibility(View.GONE);
        }
    }

    public void showButton() {
        if (buttonRoot != null) {
            buttonRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        followPublicNumber();
    }

    public void followPublicNumber() {
        final PublicNumber pn = (PublicNumber) activity.getIntent().getSerializableExtra("publicNumber");
        // Without a PublicNumber extra the tap does nothing and no dialog appears.
        if (pn == null) return;

        loadingDialog.show();
        String accountId = pn.getAccountId();
        PublicNumberManager.followPublicNumber(activity, accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                loadingDialog.dismiss();
                // Sent through LocalBroadcastManager, so only receivers in this app process get
                // it.
                Intent intent = new Intent("com.oblerio.yixin.add_new_chat_room");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                if (listener != null) {
                    // The listener is only ever called with true; failures do not reach it.
                    listener.onFollowResult(true);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                loadingDialog.dismiss();
                // Concatenating with an empty string turns a null message into the text null.
                ToastUtils.showBottom(activity, "" + msg);
            }
        });
    }

    public interface OnFollowListener {
        void onFollowResult(boolean success);
    }
}
