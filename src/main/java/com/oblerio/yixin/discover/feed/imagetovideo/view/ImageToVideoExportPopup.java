/*
 * Shows a full-screen, focusable popup over the activity while an image-to-video export runs, with
 * an animated GIF from a raw resource and an optional background bitmap. The constructor inflates
 * the layout and builds the PopupWindow once, so setBackgroundBitmap, show and dismiss can be
 * called at any time after construction. show attaches the window first and then starts the GIF,
 * and the back control in the layout dismisses it.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.oblerio.yixin.R;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class ImageToVideoExportPopup {
    private PopupWindow popupWindow;
    protected Activity activity;
    protected View rootView;
    private LayoutInflater inflater;
    /**
     * Target for the GIF drawable, looked up once in init and reused on every show.
     */
    private GifImageView gifView;

    public ImageToVideoExportPopup(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        init();
    }

    private View findView(final int resourceId) {
        return rootView.findViewById(resourceId);
    }

    private void init() {
        // Inflated with a null root, so sizing comes from the PopupWindow below, which fills the
        // screen in both directions.
        rootView = inflater.inflate(R.layout.view_image_to_video_exporting, null, false);
        gifView = (GifImageView) rootView.findViewById(R.id.id_image_to_video_exporting_iv);
        findView(R.id.id_image_to_video_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The third argument makes the window focusable, so it receives key events such as back
        // while shown.
        popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
    }

    /**
     * Decodes a new GifDrawable on each call, so every show restarts the animation from the first
     * frame; if loading throws, the popup still shows without animation.
     */
    private void startGifAnimation() {
        try {
            GifDrawable gifFromResource = new GifDrawable(activity.getResources(), R.raw.gif_image_to_video_export);
            // Plays at most 100 loops instead of forever; the listener added below receives
            // completion callbacks but takes no action.
            gifFromResource.setLoopCount(100);
            gifFromResource.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    // 动画执行完毕
                }
            });
            gifView.setBackgroundDrawable(gifFromResource);
        } catch (Exception e) {

        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void show() {
        final View parent = activity.getWindow().getDecorView();
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Dims behind the content with black at alpha 96 of 255.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(96, 0, 0, 0)));
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        // Runs after showAtLocation, so the animation starts once the window is attached.
        startGifAnimation();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        ImageView backgroundView = (ImageView) findView(R.id.id_image_to_video_exporting_bg);
        backgroundView.setImageBitmap(bitmap);
    }

    /**
     * Also returns false when the window is not yet built.
     */
    public boolean isShowing() {
        return (popupWindow != null && popupWindow.isShowing());
    }
}
