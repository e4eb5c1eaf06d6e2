/*
 * Fills a full-screen popup, shown when a live broadcast ends, with the broadcast duration and
 * save-replay choices. showLiveEnd formats the duration and decides which of the save and
 * don't-save buttons are visible from the live type and a stored preference. Clicks on those two
 * buttons are passed to a ReplayChoiceListener as 1 or 2, so a listener must be set through
 * setOnClickListener before either button can be pressed. The short-duration views are looked up
 * and their finish button routed to onClick, but onClick handles only the two replay buttons.
 */
package com.oblerio.yixin.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

public class LiveEndPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;

    private Activity activity;

    private TextView durationView;

    private View saveReplayContainer;

    private TextView saveReplayButton;

    private TextView notSaveReplayButton;

    private View shortDurationContainer;

    private TextView shortDurationTips;

    private TextView shortDurationFinishButton;

    /**
     * Sets up the window and binds all views at construction; nothing is shown until showLiveEnd
     * is called and the caller displays the popup.
     */
    public LiveEndPopup(Activity context) {
        super(context);
        activity = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.view_popup_window_live_end, null);
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // Touchable plus outside-touchable with a background set below lets the popup receive taps
        // and be closed by a tap outside it.
        this.setTouchable(true);
        this.setOutsideTouchable(true);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        initViews();
    }

    private void initViews() {
        durationView = (TextView) contentView.findViewById(R.id.live_end_live_duration);
        saveReplayContainer = contentView.findViewById(R.id.live_end_live_save_replay);
        saveReplayButton = (TextView) contentView.findViewById(R.id.tv_live_end_live_save_replay);
        notSaveReplayButton = (TextView) contentView.findViewById(R.id.tv_live_end_not_save_replay);
        shortDurationContainer = contentView.findViewById(R.id.live_end_live_duration_short);
        shortDurationTips = (TextView) contentView.findViewById(R.id.tv_live_end_live_duration_short_tips);
        shortDurationFinishButton = (TextView) contentView.findViewById(R.id.tv_live_end_live_duration_short_finish);

        saveReplayButton.setOnClickListener(this);
        notSaveReplayButton.setOnClickListener(this);
        shortDurationFinishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_live_end_live_save_replay) {
            // Choice 1 means keep the replay; the listener is called without a null check.
            listener.onChoice(1);
        } else if (id == R.id.tv_live_end_not_save_replay) {
            // Choice 2 means do not keep the replay.
            listener.onChoice(2);
        }
    }

    /**
     * Which buttons appear follows the live type: a normal live shows both only when the
     * preference allows saving, otherwise only don't-save; a conference live shows only save; any
     * other type shows only don't-save.
     */
    public void showLiveEnd(long duration, LiveType liveType) {
        String durationStr = DateUtils.formatDuration(duration);
        durationView.setText(durationStr);

        // 用户设置：是否可保存回放
        boolean replayEnable = NoEncryptCorePref.getInstance(activity).isCanSaveLive();

        // The replay container is always made visible here, and the short-duration container is
        // not changed by this method.
        saveReplayContainer.setVisibility(View.VISIBLE);
        if (liveType == LiveType.NORMAL_LIVE) {
            if (replayEnable) {
                saveReplayButton.setVisibility(View.VISIBLE);
                notSaveReplayButton.setVisibility(View.VISIBLE);
            } else {
                //用户不能保存
                saveReplayButton.setVisibility(View.GONE);
                notSaveReplayButton.setVisibility(View.VISIBLE);
            }
        } else if (liveType == LiveType.CONFERENCE_LIVE) {
            saveReplayButton.setVisibility(View.VISIBLE);
            notSaveReplayButton.setVisibility(View.GONE);
        } else {
            //应该不会到这分支
            saveReplayButton.setVisibility(View.GONE);
            notSaveReplayButton.setVisibility(View.VISIBLE);
        }
    }


    private ReplayChoiceListener listener;

    public interface ReplayChoiceListener {
        void onChoice(int choice);

    }

    /**
     * Replaces any earlier listener; there is one listener for both replay buttons.
     */
    public void setOnClickListener(ReplayChoiceListener l) {
        listener = l;
    }
}
