/*
 * A bottom popup with four tappable audio and video controls. Each tap is passed to an
 * AvControlListener as an integer code. The owner calls updateControls with its host flag to
 * choose which controls are visible. It then calls updateHandFreeState, updateMuteState and
 * updateVideoState as each state changes, and those calls redraw the icons and labels. These
 * methods write only to the views that initViews looks up, so they must run after construction.
 * The popup performs no audio or video action itself; it only reports taps and redraws.
 */
package com.oblerio.yixin.videoconference.remoteconsultation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblerio.yixin.R;

public class AvControlPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Activity activity;
    private AvControlListener listener;
    /**
     * Set once by initViews from the inflated layout. Every update method writes to these, so none
     * of them may be called before the constructor finishes.
     */
    private TextView handFreeText, muteText, videoText, cameraSwitchText;

    public AvControlPopup(Activity activity, AvControlListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root params are not applied. The popup's size
        // comes from the setters below instead.
        contentView = inflater.inflate(R.layout.view_remote_consultation_av_control_popup, null);
        initViews();
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Width follows the content, and height is fixed by a dimension resource.
        setHeight(activity.getResources().getDimensionPixelSize(R.dimen.common_size_200));
        // Not focusable, so the activity underneath keeps key input while the popup is open.
        setFocusable(false);
        setAnimationStyle(R.style.CustomWebViewBottomMenuPopupAnimation);

        // A transparent background drawable together with setOutsideTouchable lets a touch outside
        // the popup dismiss it. On older platform versions PopupWindow needs a background set for
        // this to work.
        ColorDrawable dw = new ColorDrawable(0);
        setOutsideTouchable(true);
        setBackgroundDrawable(dw);
    }

    private void initViews() {
        handFreeText = contentView.findViewById(R.id.tv_hand_free_state);
        muteText = contentView.findViewById(R.id.tv_mute_state);
        videoText = contentView.findViewById(R.id.tv_video_state);
        cameraSwitchText = contentView.findViewById(R.id.tv_camera_switch);

        handFreeText.setOnClickListener(this);
        muteText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        cameraSwitchText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener, taps are dropped silently.
        if (listener == null) {
            return;
        }
        // 0: hands-free, 1: mute, 2: video, 3: camera switch
        if (id == R.id.tv_hand_free_state) {
            listener.onControlSelected(0);
        } else if (id == R.id.tv_mute_state) {
            listener.onControlSelected(1);
        } else if (id == R.id.tv_video_state) {
            listener.onControlSelected(2);
        } else if (id == R.id.tv_camera_switch) {
            listener.onControlSelected(3);
        }
    }

    /**
     * In host mode only the hands-free control shows. The other three become INVISIBLE, so they
     * keep their space in the layout. In guest mode all four show, and hands-free, mute and video
     * are reset to the same icons and labels their state methods show for true. The camera switch
     * keeps its layout label.
     */
    public void updateControls(boolean isHost) {
        if (isHost) {
            handFreeText.setVisibility(View.VISIBLE);
            muteText.setVisibility(View.INVISIBLE);
            videoText.setVisibility(View.INVISIBLE);
            cameraSwitchText.setVisibility(View.INVISIBLE);
        } else {
            handFreeText.setVisibility(View.VISIBLE);
            muteText.setVisibility(View.VISIBLE);
            videoText.setVisibility(View.VISIBLE);
            cameraSwitchText.setVisibility(View.VISIBLE);
            Drawable drawableLeft = activity.getResources().getDrawable(R.drawable.ic_video_conference_handfree_off);
            // setCompoundDrawables draws nothing for a drawable without bounds. So each icon is
            // first sized to its minimum width and height, and the update methods repeat this step
            // for every icon.
            drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight()));
            handFreeText.setCompoundDrawables(drawableLeft, null, null, null);
            handFreeText.setText("开启听筒");

            drawableLeft = activity.getResources().getDrawable(R.drawable.ic_video_conference_mute_off);
            drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight()));
            muteText.setCompoundDrawables(drawableLeft, null, null, null);
            muteText.setText("静音");

            drawableLeft = activity.getResources().getDrawable(R.drawable.ic_video_conference_video_on);
            drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight()));
            videoText.setCompoundDrawables(drawableLeft, null, null, null);
            videoText.setText("停止视频");
        }
    }

    /**
     * Both icons are loaded on every call, but only the chosen one is sized and shown. True shows
     * the handfree_off icon with its label, and false shows the handfree_on icon with another
     * label. Labels are literal text, not string resources.
     */
    public void updateHandFreeState(boolean handFree) {
        Drawable drawableLeft = activity.getResources()
                .getDrawable(R.drawable.ic_video_conference_handfree_on);
        Drawable drawableRight = activity.getResources()
                .getDrawable(R.drawable.ic_video_conference_handfree_off);
        if (handFree) {
            drawableRight.setBounds(new Rect(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight()));
            handFreeText.setCompoundDrawables(drawableRight, null, null, null);
            handFreeText.setText("开启听筒");
        } else {
            drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight()));
            handFreeText.setCompoundDrawables(drawableLeft, null, null, null);
            handFreeText.setText("开启免提");
        }
    }

    /**
     * Same pattern as hands-free: true shows the mute_off icon and false shows the mute_on icon,
     * each with its own label.
     */
    public void updateMuteState(boolean mute) {
        Drawable drawableLeft = activity.getResources()
                .getDrawable(R.drawable.ic_video_conference_mute_on);
        Drawable drawableRight = activity.getResources()
                .getDrawable(R.drawable.ic_video_conference_mute_off);
        if (mute) {
            drawableRight.setBounds(new Rect(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight()));
            muteText.setCompoundDrawables(drawableRight, null, null, null);
            muteText.setText("静音");
        } else {
            drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight()));
            muteText.setCompoundDrawables(drawableLeft, null, null, null);
            muteText.setText("解除静音");
        }
    }

    /**
     * Besides swapping the icon and label, this drives the camera switch. The switch is visible
     * only while video is on and becomes INVISIBLE while it is off, overriding what updateControls
     * set.
     */
    public void updateVideoState(boolean video) {
        Drawable drawableLeft = activity.getResources()
                .getDrawable(R.drawable.ic_video_conference_video_on);
        Drawable drawableRight = activity.getResources()
                .getDrawable(R.drawable.ic_video_conference_video_off);
        if (video) {
            drawableLeft.setBounds(new Rect(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight()));
            videoText.setCompoundDrawables(drawableLeft, null, null, null);
            videoText.setText("停止视频");
            cameraSwitchText.setVisibility(View.VISIBLE);
        } else {
            drawableRight.setBounds(new Rect(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight()));
            videoText.setCompoundDrawables(drawableRight, null, null, null);
            videoText.setText("开启视频");
            cameraSwitchText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Codes run from 0 to 3 in the order given in onClick; no other value is ever sent.
     */
    public interface AvControlListener {
        void onControlSelected(int control);
    }
}
