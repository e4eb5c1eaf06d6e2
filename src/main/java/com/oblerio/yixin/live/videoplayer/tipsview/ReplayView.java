/*
 * A white replay text that calls the registered replay listener when tapped; until a listener is
 * set, taps are ignored.
 */
package com.oblerio.yixin.live.videoplayer.tipsview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 重播按钮
 */
public class ReplayView extends TextView {

    /**
     * Null until setOnReplayClickListener is called; the click handler checks it on every tap, so
     * the listener can be set or swapped after construction.
     */
    private OnReplayClickListener replayClickListener = null;

    public ReplayView(Context context) {
        super(context);
        setText("重播");
        setTextColor(0xFFFFFFFF);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replayClickListener != null) {
                    replayClickListener.onReplayClick();
                }
            }
        });
    }

    public void setOnReplayClickListener(OnReplayClickListener l) {
        this.replayClickListener = l;
    }

    public interface OnReplayClickListener {
        void onReplayClick();
    }
}
