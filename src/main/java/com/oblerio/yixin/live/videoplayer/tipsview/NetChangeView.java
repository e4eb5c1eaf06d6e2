/*
 * Shows a centered column with a mobile-data warning and two white tap targets, continue and
 * settings. Each target is forwarded to one method of the registered listener, and with no
 * listener set, taps do nothing.
 */
package com.oblerio.yixin.live.videoplayer.tipsview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网络变化提示：移动网络下继续播放，或去设置网络
 */
public class NetChangeView extends LinearLayout {

    private OnNetChangeClickListener netChangeClickListener = null;

    public NetChangeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView message = new TextView(context);
        message.setText("当前为非WiFi网络，继续播放将消耗流量");
        message.setTextColor(0xFFFFFFFF);
        addView(message);
        TextView play = new TextView(context);
        play.setText("继续播放");
        play.setTextColor(0xFFFFFFFF);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netChangeClickListener != null) {
                    // The continue-playing text goes to onNetChangeClick.
                    netChangeClickListener.onNetChangeClick();
                }
            }
        });
        addView(play);
        TextView settings = new TextView(context);
        settings.setText("设置网络");
        settings.setTextColor(0xFFFFFFFF);
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (netChangeClickListener != null) {
                    // The network-settings text goes to onNetChangeSettingsClick.
                    netChangeClickListener.onNetChangeSettingsClick();
                }
            }
        });
        addView(settings);
    }

    public void setOnNetChangeClickListener(OnNetChangeClickListener l) {
        this.netChangeClickListener = l;
    }

    /**
     * Implementers get exactly one of these calls per tap, chosen by which text was tapped.
     */
    public interface OnNetChangeClickListener {
        void onNetChangeClick();

        void onNetChangeSettingsClick();
    }
}
