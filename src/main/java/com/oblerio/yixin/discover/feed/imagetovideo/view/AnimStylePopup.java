/*
 * Shows a bottom popup for choosing one transition effect among none, random, fade, stack and
 * flip, and passes the choice to an AnimSelectListener when the done button is tapped. The
 * constructor inflates the content and builds the PopupWindow once, so every show reuses the same
 * checkboxes and their checked state. Each checkbox carries its filter as its tag, and
 * getSelectedEffect reads the tag of the first checked box. Every dismissal releases the shared
 * AudioPlayer.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.chat.media.AudioPlayer;
import com.oblerio.yixin.core.ffmpeg.filter.FadeFilter;
import com.oblerio.yixin.core.ffmpeg.filter.FilterBase;
import com.oblerio.yixin.core.ffmpeg.filter.FlipFilter;
import com.oblerio.yixin.core.ffmpeg.filter.RandomFilter;
import com.oblerio.yixin.core.ffmpeg.filter.StackFilter;

import java.util.ArrayList;
import java.util.List;

public class AnimStylePopup {
    protected View contentView;
    private AnimSelectListener listener;
    private PopupWindow popupWindow;
    protected Activity activity;
    private LayoutInflater inflater;
    /**
     * Kept in the same order as the filters array in setupCheckBoxes, since index i pairs a box
     * with filter i.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();


    public void setListener(AnimSelectListener listener) {
        this.listener = listener;
    }

    public AnimStylePopup(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        initView();
    }

    public interface AnimSelectListener {
        void onEffectSelected(FilterBase effectToSelect);
    }

    private void setupCheckBoxes() {
        checkBoxes.clear();
        CheckBox noCheckBox = (CheckBox) findView(R.id.anim_no_checkbox);
        CheckBox randomCheckBox = (CheckBox) findView(R.id.anim_random_checkbox);
        CheckBox fadeCheckBox = (CheckBox) findView(R.id.anim_fade_checkbox);
        CheckBox stackCheckBox = (CheckBox) findView(R.id.anim_stack_checkbox);
        CheckBox flipCheckBox = (CheckBox) findView(R.id.anim_flip_checkbox);
        checkBoxes.add(noCheckBox);
        checkBoxes.add(randomCheckBox);
        checkBoxes.add(fadeCheckBox);
        checkBoxes.add(stackCheckBox);
        checkBoxes.add(flipCheckBox);

        // The filter objects are created once per setup, so choosing the same option again yields
        // the same instance, which ImageToVideoStepSettings.setEffect treats as no change. The
        // null for the first box means no effect.
        FilterBase[] filters = {
                null,
                new RandomFilter(),
                new FadeFilter(),
                new StackFilter(),
                new FlipFilter()
        };
        for (int i = 0; i < checkBoxes.size(); i++) {
            final CheckBox checkBox = checkBoxes.get(i);
            checkBox.setTag(filters[i]);
            // behave like a radio group: only the clicked box stays checked
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on a checked CheckBox toggles it off before this listener runs, so
                    // it is checked again here and one box always stays selected.
                    checkBox.setChecked(true);
                    for(CheckBox checkBox1 : checkBoxes) {
                        if(checkBox1 != checkBox) {
                            checkBox1.setChecked(false);
                        }
                    }
                }
            });
        }
        // Defaults to no effect, so getSelectedEffect returns null until another box is clicked.
        noCheckBox.setChecked(true);
    }

    private View findView(int id) {
        return contentView.findViewById(id);
    }

    private void initView() {
        contentView = inflater.inflate(R.layout.view_image_to_video_anim_popup, null, false);

        ImageView closeButton = (ImageView) findView(R.id.image_to_video_anim_popup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageView doneButton = (ImageView) findView(R.id.image_to_video_anim_popup_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the close button, this reports the selection; dismissing does not reset
                // the checkboxes, so the same choice is still shown next time.
                dismiss();
                if(listener != null) {
                    listener.onEffectSelected(getSelectedEffect());
                }
            }
        });

        setupCheckBoxes();

        // Passing true makes the window focusable; the height is fixed at 140dp and the width
        // matches the parent.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 140), true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AudioPlayer.getInstance().release();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // With focusable on and outside touches off, as set above, every touch is forwarded to the
        // content view by hand and then consumed, so PopupWindow's own touch handling never
        // receives it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!popupWindow.isOutsideTouchable()) {
                    View contentView = popupWindow.getContentView();
                    if(contentView!=null)  {
                        contentView.dispatchTouchEvent(motionEvent);
                    }
                }
                if (popupWindow.isFocusable() && !popupWindow.isOutsideTouchable()) {
                    return true;
                }
                return false;
            }
        });
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        View decorView = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // An alpha of 96 out of 255 gives a translucent black behind the popup's content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // PopupWindow keeps the window within the screen by default, so a y offset of the full
        // screen height pins it to the bottom edge.
        popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, DensityUtils.getScreenHeight(activity));
    }

    /**
     * Returns null both for the no-effect box and when no box is checked.
     */
    public FilterBase getSelectedEffect() {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                return (FilterBase) checkBox.getTag();
            }
        }
        return null;
    }
}
