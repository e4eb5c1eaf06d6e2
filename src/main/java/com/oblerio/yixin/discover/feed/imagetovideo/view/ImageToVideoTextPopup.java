/*
 * Lets the user edit a caption and pick a text colour and a background colour from two rows of
 * round swatches, in a popup resting at the bottom of the screen alongside the soft keyboard. Each
 * text edit or swatch click builds a fresh TextConfig from the current views and hands it to the
 * listener through onConfigChanged, and the close and done buttons report to the listener and then
 * dismiss. Selection state lives in each swatch's tag as a Boolean, while each row's tag holds its
 * colour array so a child index maps to a colour. Touches outside the content area are shifted to
 * screen coordinates and forwarded to the activity, which must be an ImageToVideoActivity.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.discover.feed.imagetovideo.ImageToVideoActivity;

public class ImageToVideoTextPopup {
    private PopupWindow popupWindow;
    protected Activity activity;
    protected View contentView;
    private LayoutInflater inflater;
    private EditText captionEditText;
    /**
     * Starting values passed to the constructor, or null; they preselect swatches and fill the
     * text, and nullness decides whether close reports onCancel or onClose. Edits never update
     * this object; changes go out as new TextConfig instances.
     */
    private TextConfig config;
    private TextPopupListener listener;

    /**
     * The index of each colour equals the index of its swatch in the foreground row, which the
     * click handler and getSelectedForegroundColor rely on.
     */
    int[] foregroundColors = {0xffffffff, 0xff000000, 0xfff65856, 0xfff19c45, 0xfff8c136, 0xff49c265, 0xff3987e1};
    // The leading 0 stands for "no background color"
    int[] backgroundColors = {0x00000000, 0xffffffff, 0xff000000, 0xfff65856, 0xfff19c45, 0xfff8c136, 0xff49c265, 0xff3987e1};

    private LinearLayout foregroundContainer;
    private LinearLayout backgroundContainer;

    public ImageToVideoTextPopup(Activity activity, TextConfig config) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.config = config; // can be null
        Logger.logDebug("ImageToVideoTextPopupWindow", "config = " + config);
        setupViews();
    }

    private View findView(final int resourceId) {
        return contentView.findViewById(resourceId);
    }

    public TextConfig getConfig() {
        return config;
    }

    public void setListener(TextPopupListener listener) {
        this.listener = listener;
    }


    private boolean isConfigEmpty() {
        return (config == null);
    }

    private void setupViews() {
        contentView = inflater.inflate(R.layout.view_image_to_video_text_popup, null, false);

        ImageView close = (ImageView) findView(R.id.image_to_video_text_popup_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null starting config reports onCancel and a non-null one reports onClose; both
                // paths then dismiss.
                if (isConfigEmpty()) {
                    // Cancel
                    if (listener != null) {
                        listener.onCancel();
                    }
                } else {
                    // Close
                    if (listener != null) {
                        listener.onClose();
                    }
                }
                dismiss();
            }
        });

        ImageView done = (ImageView) findView(R.id.image_to_video_text_popup_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }
                dismiss();
            }
        });

        captionEditText = (EditText) findView(R.id.image_to_video_caption_edit_text);
        captionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character change. The setText below runs during construction,
                // before setListener can be called, so it triggers no callback.
                notifyConfigChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if (config != null) {
            captionEditText.setText(config.texts);
        }

        initContainers();

        // Full width and 160 dp tall, converted to pixels for the current screen density.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 160),
                true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Together with the resize mode, lets the caption field receive the soft keyboard while
        // the popup is shown.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Returns true for every event, so the popup's own touch handling never runs; each event
        // goes either to the content view or to the activity.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logDebug("ImageToVideoTextPopupWindow", "mPopupWindow on touch, action = " + event.getAction() + ", x = " + event.getX() + ", y = " + event.getY() + ", pointer count = " + event.getPointerCount());
                // This local shadows the contentView field but refers to the same inflated view.
                final View contentView = popupWindow.getContentView();
                // Get location of contentView
                int location[] = new int[2];
                contentView.getLocationOnScreen(location);
                Logger.logDebug("ImageToVideoTextPopupWindow", "mPopupWindow on touch, location x = " + location[0] + ", y = " + location[1]);
                // Check location of the touch event
                Rect r = new Rect(location[0], location[1], DensityUtils.getScreenWidth(activity), DensityUtils.getScreenHeight(activity));
                Logger.logDebug("ImageToVideoTextPopupWindow", "mPopupWindow on touch, rect = " + r);
                // Adds the content's screen position to the touch point; a touch at (40, 20) with
                // content at (0, 1500) becomes (40, 1520), inside the rect. Inside touches are
                // dispatched with their original, unshifted coordinates.
                float[] eventXY = offsetCoordinates(location, event.getX(), event.getY());
                if (r.contains((int) eventXY[0], (int) eventXY[1])) {
                    contentView.dispatchTouchEvent(event);
                } else {
                    // Outside touches are moved to screen coordinates before the activity handles
                    // them; the boolean result of dispatchTouch changes nothing, and the event is
                    // consumed either way.
                    event.setLocation(eventXY[0], eventXY[1]);
                    ImageToVideoActivity imageToVideoActivity = (ImageToVideoActivity) activity;
                    if (imageToVideoActivity.dispatchTouch(event)) {
                        // Allow the outside to handle
                    }
                }
                return true;
            }
        });
    }

    private float[] offsetCoordinates(int[] offset, float x, float y) {
        return new float[]{offset[0] + x, offset[1] + y};
    }


    private void initContainers() {
        foregroundContainer = (LinearLayout) findView(R.id.image_to_video_text_foreground_container);
        backgroundContainer = (LinearLayout) findView(R.id.image_to_video_text_background_container);
        populateForegroundColors();
        populateBackgroundColors();
    }

    private void populateForegroundColors() {
        // The row stores its colour array as a tag so a swatch click can map child index to colour
        // without knowing which row it is in.
        foregroundContainer.setTag(foregroundColors); // anchor for generating config
        for (int i = 0; i < foregroundColors.length; i++) {
            int color = foregroundColors[i];
            boolean selected = false;
            // With no config the first swatch is preselected. With a config, selection needs an
            // exact ARGB match, so a colour missing from the array leaves no swatch selected.
            if (i == 0) {
                selected = true;
            }

            if (config != null) {
                selected = config.textColor == color;
            }

            ImageView colorDot = createSwatch(color, selected);
            foregroundContainer.addView(colorDot);
        }
    }

    private void populateBackgroundColors() {
        backgroundContainer.setTag(backgroundColors); // anchor for generating config
        for (int i = 0; i < backgroundColors.length; i++) {
            int color = backgroundColors[i];
            boolean selected = false;
            if (i == 0) {
                selected = true;
            }

            // A config background of 0 selects the leading transparent entry.
            if (config != null) {
                selected = config.backgroundColor == color;
            }

            ImageView colorDot = createSwatch(color, selected);
            backgroundContainer.addView(colorDot);
        }
    }

    private Drawable createSwatchDrawable(int color, boolean selected) {
        Drawable d;
        // A fully transparent colour gets one of two icon drawables instead of a filled circle.
        if (color == 0) {
            // Special handling for No color
            if (selected) {
                d = activity.getResources().getDrawable(R.drawable.ic_image_to_video_color_text_no_selected);
            } else {
                d = activity.getResources().getDrawable(R.drawable.ic_image_to_video_color_text_no_normal);
            }
        } else {
            // circle
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(color);

            if (selected) {
                // Only a selected circle gets a 1 dp outline; an unselected circle has no stroke.
                drawable.setStroke(DensityUtils.dp2px(activity, 1), activity.getResources().getColor(R.color.yuge_blue));
            }

            d = drawable;

        }
        return d;
    }

    private ImageView createSwatch(int color, boolean selected) {
        // An 18 dp swatch with 6 dp on each side takes 30 dp of the row's width.
        int size = DensityUtils.dp2px(activity, 18);
        int margin = DensityUtils.dp2px(activity, 6);
        ImageView dot = new ImageView(activity);
        updateSwatch(dot, selected, color);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        dot.setLayoutParams(layoutParams);
        dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the Boolean that updateSwatch stored; clicking an already selected swatch
                // neither redraws nor notifies.
                boolean selected = ((Boolean) v.getTag()).booleanValue();
                if (selected) {
                    return; // already selected
                }

                // Redraws every swatch in the clicked row with only the clicked one selected,
                // taking each colour from the row's tag array at the same index, so the row must
                // hold only swatches in array order.
                for (int i = 0; i < ((LinearLayout) v.getParent()).getChildCount(); i++) {
                    ImageView dot = (ImageView) ((LinearLayout) v.getParent()).getChildAt(i);
                    int color = ((int[]) ((LinearLayout) v.getParent()).getTag())[i];
                    updateSwatch(dot, (v == dot), color);
                }

                notifyConfigChanged();
            }
        });

        return dot;
    }

    private void updateSwatch(ImageView dot, boolean selected, int color) {
        dot.setTag(Boolean.valueOf(selected));
        dot.setImageDrawable(createSwatchDrawable(color, selected));
    }

    /**
     * Returns the colour of the first selected swatch, or white when none is selected, which
     * happens when a config colour was not in the list.
     */
    private int getSelectedForegroundColor() {
        for (int i = 0; i < foregroundContainer.getChildCount(); i++) {
            ImageView dot = (ImageView) foregroundContainer.getChildAt(i);
            boolean selected = ((Boolean) dot.getTag()).booleanValue();
            if (selected) {
                return foregroundColors[i];
            }
        }
        return Color.WHITE;
    }

    private int getSelectedBackgroundColor() {
        for (int i = 0; i < backgroundContainer.getChildCount(); i++) {
            ImageView dot = (ImageView) backgroundContainer.getChildAt(i);
            boolean selected = ((Boolean) dot.getTag()).booleanValue();
            if (selected) {
                return backgroundColors[i];
            }
        }
        // The fallback is white too, not the transparent entry at index 0.
        return Color.WHITE; // default is full opacity
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        final View parent = activity.getWindow().getDecorView();

        popupWindow.setAnimationStyle(R.style.PopupAnimation);


        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        // Requests a top edge at the screen's bottom; PopupWindow clips to the screen by default,
        // so the popup ends up flush with the bottom edge.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, DensityUtils.getScreenHeight(activity));
    }

    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }

    /**
     * Does nothing without a listener; otherwise reads all three values from the views and sends a
     * newly built object each time, so the listener may keep it.
     */
    private void notifyConfigChanged() {
        if (listener != null) {
            TextConfig tcm = new TextConfig();
            tcm.textColor = getSelectedForegroundColor();
            tcm.backgroundColor = getSelectedBackgroundColor();
            tcm.texts = captionEditText.getText().toString();
            listener.onConfigChanged(tcm);
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing popup; notifyConfigChanged
     * creates them, and outside code needs popup.new TextConfig().
     */
    public class TextConfig {
        public int textColor;
        public int backgroundColor;
        public String texts;

        @Override
        public String toString() {
            return "TextConfigModel{" +
                    "textColor=" + textColor +
                    ", backgroundColor=" + backgroundColor +
                    ", texts='" + texts + '\'' +
                    '}';
        }
    }


    public interface TextPopupListener {
        void onDone();

        void onClose();

        void onCancel();

        void onConfigChanged(TextConfig tcm);
    }
}
