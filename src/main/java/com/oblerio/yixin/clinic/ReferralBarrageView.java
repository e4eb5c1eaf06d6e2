/*
 * Cycles short referral messages through a ViewSwitcher, one every intervalMs. A java.util.Timer
 * takes the head of the barrages list on its own thread and hands it to BarrageHandler, which
 * shows it on the thread that built this object. When the list is empty, the handler stops the
 * timer and hides the root view. For text wider than the available width, showBarrage schedules a
 * SelectTextRunnable to mark the text selected after the slide-in. setBarrages starts the cycle:
 * it replaces the list and restarts the timer.
 */
package com.oblerio.yixin.clinic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.model.Barrage;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReferralBarrageView {

    private static int MSG_SHOW = 1;
    private static int MSG_CLEAR = 2;

    private ViewSwitcher switcher;

    private View rootView;
    private Activity activity;
    private List<Barrage> barrages = new ArrayList<>();
    private Timer timer = new Timer();
    private BarrageHandler handler = new BarrageHandler();
    /**
     * Period between messages in milliseconds; showBarrage also uses it to time the selection
     * delay.
     */
    int intervalMs = 12000;

    /**
     * Created in a field initializer, so it binds to the constructing thread and timer ticks reach
     * the views there, not on the timer thread.
     */
    private class BarrageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW) {
                showBarrage(((Barrage)msg.obj));
            }else if (msg.what == MSG_CLEAR){
                stopBarrages();
                rootView.setVisibility(View.GONE);
            }
        }
    }

    public ReferralBarrageView(Activity activity) {
        this.activity = activity;

        rootView = activity.findViewById(R.id.clinic_referral_info_root_view);
        switcher = (ViewSwitcher) rootView.findViewById(R.id.view_switcher_clinic_referral_info);
        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                LayoutInflater inflater = LayoutInflater.from(activity);
                return inflater.inflate(R.layout.view_popupwindow_clinic_referral_item_info, null);
            }
        });
    }

    public void setBarrages(List<Barrage> barrages) {
        this.barrages = barrages;
        // Stopping first ensures only one timer is ticking after the list changes.
        stopBarrages();
        scheduleBarrages();
    }

    public boolean isBarrageEmpty() {
        return barrages.isEmpty();
    }

    private void showBarrage(Barrage barrage) {
        // The hidden next view is filled before showNext, so it slides in already showing the new
        // text.
        TextView text = ((TextView) switcher.getNextView().findViewById(R.id.clinic_referral_info_content));
        if (barrage.getType().equals("")) {
            text.setTextColor(0xff2C68FF);
        } else {
            text.setTextColor(0xff00C7D9);
        }
        text.setText(barrage.getInfo());
        float textWidth = text.getPaint().measureText(text.getText().toString());
        float textLetterWidth = textWidth / text.getText().length();
        // The available width is the screen width minus 28dp on each side; text wider than this
        // counts as overflowing.
        int screenWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 28) * 2;
        boolean needSelect = screenWidth < textWidth;

        switcher.clearAnimation();
        // Drops a selection still pending from the previous message, so it cannot fire after that
        // text has moved on.
        if (selectRunnable != null) {
            handler.removeCallbacks(selectRunnable);
        }
        text.setSelected(false);

        Animation inAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_menu_popup_slide_up);
        switcher.setInAnimation(inAnim);
        if (needSelect) {
            // Delay in seconds is the overflow divided by twice the average letter width, but at
            // least 3. Example: text 900px, width 600px, letter 30px gives 300/60 = 5, so the
            // runnable is posted max(500, 12000 - 300 - 5000) = 6700ms after the slide-in ends.
            float delay = Math.max((textWidth - screenWidth)/ (textLetterWidth * 2), 3);
            selectRunnable = new SelectTextRunnable(text);
            final boolean finalNeedSelect = needSelect;
            final float finalDelay = delay;
            inAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    text.setSelected(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (finalNeedSelect){
                        int deltaTime = Math.max(500, intervalMs - 300 - (int)(finalDelay * 1000));
                        handler.postDelayed(selectRunnable, deltaTime);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        Animation outAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_menu_exit_to_top);
        switcher.setOutAnimation(outAnim);
        switcher.showNext();
    }

    private class SelectTextRunnable implements Runnable{

        private TextView textView;
        public SelectTextRunnable(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void run() {
            if (textView != null) {
                textView.setSelected(true);
            }
        }
    };
    private SelectTextRunnable selectRunnable;
    private void scheduleBarrages() {
        // stopBarrages nulls the timer, and a cancelled Timer cannot take new tasks, so a fresh
        // one is created here.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread: first after 100ms, then every intervalMs. An empty
                // list sends the clear message instead of a show.
                if (barrages.isEmpty()) {
                    Message msg = handler.obtainMessage(MSG_CLEAR);
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage(MSG_SHOW);
                    Barrage barrage = barrages.get(0);
                    // A null head is neither sent nor removed, so that tick shows nothing.
                    if (barrage == null) {
                        return;
                    }
                    msg.obj = barrage;
                    handler.sendMessage(msg);
                    // The head is removed after its message is sent, so each entry is shown once.
                    barrages.remove(0);
                }
            }
        }, 100, intervalMs);
    }

    public void stopBarrages() {
        if (timer!= null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }
}
