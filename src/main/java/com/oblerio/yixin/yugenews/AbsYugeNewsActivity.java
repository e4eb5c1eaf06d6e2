/*
 * Runs a periodic refresh hook for the activities that extend it: onCreate starts a Timer that
 * first fires after 60 s and then every 180 s. Each tick posts message 100 to a Handler built on
 * the thread that created the activity, and that Handler calls onRefreshTimer, which does nothing
 * here and is meant to be overridden. onDestroy cancels and drops the timer. The tagPopup field is
 * shared with subclasses, which create and show it; dismissPopup only closes it.
 */
package com.oblerio.yixin.yugenews;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;

import java.util.Timer;
import java.util.TimerTask;

public class AbsYugeNewsActivity extends SlideAnimActivity {
    private Timer refreshTimer = new Timer();
    private final int messageWhat = 100;
    protected NewsPopupWindow tagPopup;

    /**
     * Handler built with no Looper argument binds to the thread that creates the activity, so
     * onRefreshTimer runs there rather than on the Timer's own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored; only the value the timer task sends triggers a
            // refresh.
            if(msg.what == messageWhat){
                onRefreshTimer();
            }
        }
    };


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startRefreshTimer();
    }

    /**
     * 启动间隔3分钟的刷新定时器
     */
    private void startRefreshTimer() {
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(messageWhat);
            }
        }, 60 * 1000, 180 * 1000);
    }

    //停止刷新定时器
    private void stopRefreshTimer() {
        if(refreshTimer != null){
            refreshTimer.cancel();
            refreshTimer.purge();
            // Nulling the field makes a second stop a no-op through the null check above.
            refreshTimer = null;
        }
    }

    //定时器任务，具体的刷新方法由子类覆写
    protected void onRefreshTimer(){

    }

    protected void dismissPopup() {
        if(tagPopup != null && tagPopup.isShowing()){
            tagPopup.dismiss();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
    }
}
