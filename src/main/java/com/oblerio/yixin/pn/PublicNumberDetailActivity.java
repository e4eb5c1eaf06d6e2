/*
 * Shows a public number's details and the actions that depend on whether it is followed. onCreate
 * wires the buttons and a follow view, then asks PublicNumberUtils to resolve the number from the
 * intent. A cached or a freshly loaded result goes through bind, which stores the number, writes
 * it back into the intent, fills the image, name and owner, and calls updateButtons. A number
 * counts as followed when it is stored locally: then enter and unfollow show and the follow button
 * hides, otherwise the reverse. Clicks do nothing until a number has been bound.
 */
package com.oblerio.yixin.pn;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.pn.ui.PublicNumberFollowView;
import com.oblerio.yixin.core.publicnumber.PublicNumberManager;

/**
 * 公众号详情: 名称, 头像, 注册人, 历史消息; 未关注时关注, 已关注时进入公众号或取消关注
 */
public class PublicNumberDetailActivity extends SlideAnimActivity implements View.OnClickListener {

    /**
     * Set only by bind; it stays null until a lookup result arrives, and onClick and isFollowed
     * depend on that.
     */
    private PublicNumber publicNumber;
    private PublicNumberFollowView followView;
    private View enterButton;
    private View unfollowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_number_detail);
        new TitleBar(mActivity).setTitle("公众号");
        enterButton = findViewById(R.id.activity_public_number_detail_enter);
        unfollowButton = findViewById(R.id.activity_public_number_detail_unfollow);
        enterButton.setOnClickListener(this);
        unfollowButton.setOnClickListener(this);
        findViewById(R.id.activity_public_number_detail_history).setOnClickListener(this);
        // After any follow attempt, successful or not, the buttons are recomputed from local
        // storage rather than from the success flag.
        followView = new PublicNumberFollowView(mActivity, new PublicNumberFollowView.OnFollowListener() {
            @Override
            public void onFollowResult(boolean success) {
                updateButtons();
            }
        });
        // The cached and the loaded result both go through bind, so if both arrive the later one
        // is what the screen shows.
        PublicNumberUtils.checkPublicNumberByIntent(getIntent(), new PublicNumberUtils.PublicNumberListener() {
            @Override
            public void onCached(PublicNumber number) {
                bind(number);
            }

            @Override
            public void onLoaded(PublicNumber number) {
                bind(number);
            }

            // An error leaves the screen unbound, so clicks stay ignored.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void bind(PublicNumber number) {
        // Skips a null result and a result that arrives while the activity is finishing.
        if (number == null || isFinishing()) {
            return;
        }
        publicNumber = number;
        // PublicNumberFollowView follows the number that the intent carries
        getIntent().putExtra("publicNumber", number);
        if (number.getBasicInfo() != null) {
            ((SimpleDraweeView) findViewById(R.id.activity_public_number_detail_head_image))
                    .setImageURI(number.getBasicInfo().getImageUrl());
            ((TextView) findViewById(R.id.activity_public_number_detail_name))
                    .setText(number.getBasicInfo().getUserName());
        }
        ((TextView) findViewById(R.id.activity_public_number_detail_owner)).setText(number.getOwnerName());
        updateButtons();
    }

    private boolean isFollowed() {
        // Followed means present in the local store, looked up by account id; with no number bound
        // yet it is false.
        return publicNumber != null && BusinessLogic.getPublicNumberFromLocal(publicNumber.getAccountId()) != null;
    }

    private void updateButtons() {
        boolean followed = isFollowed();
        if (followed) {
            followView.hideButton();
        } else {
            followView.showButton();
        }
        enterButton.setVisibility(followed ? View.VISIBLE : View.GONE);
        unfollowButton.setVisibility(followed ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (publicNumber == null) {
            return;
        }
        final String accountId = publicNumber.getAccountId();
        // History is keyed by the session id built from the account id and passed as "channelId".
        if (v.getId() == R.id.activity_public_number_detail_history) {
            Intent intent = new Intent(mActivity, PublicNumberHistoryRecordActivity.class);
            intent.putExtra("channelId", ChatMessageUtils.buildPublicNumberSessionId(mActivity, accountId));
            startActivity(intent);
        } else if (v.getId() == R.id.activity_public_number_detail_enter) {
            // 从聊天窗口打开时, 返回即回到聊天窗口
            if (!getIntent().getBooleanExtra("is_from_chat_window", false)) {
                // Otherwise the number's own UI is opened.
                ActivityUtils.startPublicNumberUI(mActivity, accountId, true);
            }
            // Finishes in both cases, so the detail screen is not left on the back stack under the
            // opened UI or the chat window.
            finish();
        } else if (v.getId() == R.id.activity_public_number_detail_unfollow) {
            // On success the caller gets RESULT_OK with the account id under "pn_accountId" and
            // the screen closes. On failure a toast shows the message and the screen stays open.
            PublicNumberManager.unfollowPublicNumber(mActivity, accountId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    Intent data = new Intent();
                    data.putExtra("pn_accountId", accountId);
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onFail(int code, String msg) {
                    // Concatenating with "" turns a null message into the text "null" instead of
                    // passing null on.
                    ToastUtils.showBottom(mActivity, "" + msg);
                }
            });
        }
    }
}
