/*
 * Builds a centered vertical column with a white message line above a white retry text. Tapping
 * retry calls the registered listener, and nothing happens while none is set.
 */
package com.oblerio.yixin.live.videoplayer.tipsview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 错误提示：错误信息和重试按钮
 */
public class ErrorView extends LinearLayout {

    private TextView messageView;
    private OnRetryClickListener retryClickListener = null;

    public ErrorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        addView(messageView);
        TextView retry = new TextView(context);
        retry.setText("重试");
        retry.setTextColor(0xFFFFFFFF);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryClickListener != null) {
                    retryClickListener.onRetryClick();
                }
            }
        });
        addView(retry);
    }

    public void showError(int errorCode, int errorEvent, String errorMsg) {
        // Shows the message followed by the code in parentheses, e.g. message "timeout" with code
        // 4004 reads "timeout(4004)"; a null message prints as the text null.
        messageView.setText(errorMsg + "(" + errorCode + ")");
    }

    public void setErrorMessage(String errorMessage) {
        // Replaces the whole text, with no code appended.
        messageView.setText(errorMessage);
    }

    public void setOnRetryClickListener(OnRetryClickListener l) {
        this.retryClickListener = l;
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }
}
