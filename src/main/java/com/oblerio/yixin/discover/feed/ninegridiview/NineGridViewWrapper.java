/*
 * Draws an image cell that can lay a dimming mask with a "+N" label and a corner badge over its
 * image, and darkens the image while it is pressed. Each setter stores its value, copies text size
 * or color into the shared TextPaint, and calls invalidate so that onDraw repaints with the new
 * state. onDraw lets the superclass draw the image first, then draws the mask and label when
 * moreNum is positive, then the badge when isGif is set. The touch handler adds a color filter on
 * press and removes it on release or cancel.
 */
package com.oblerio.yixin.discover.feed.ninegridiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;

/**
 * A wrapper of View, you can override it
 */
public class NineGridViewWrapper extends SimpleDraweeView {
    /**
     * Shown as "+N"; zero or a negative value suppresses both the mask and the label.
     */
    private int moreNum = 0;
    /**
     * ARGB with alpha 0x88, so the mask is half-transparent black over the image.
     */
    private int maskColor = 0x88000000;
    /**
     * Starts as 35 sp, which the constructor converts to pixels; values later passed to
     * setTextSize go straight to the paint and are taken as pixels.
     */
    private float textSize = 35;
    private int textColor = 0xFFFFFFFF;
    private String moreText = "";
    private boolean isGif = false;
    private TextPaint textPaint;

    public NineGridViewWrapper(Context context) {
        this(context, null);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize
                , getContext().getResources().getDisplayMetrics());
        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(moreNum>0){
            //draw mask
            canvas.drawColor(maskColor);
            //draw text
            float y = getHeight() / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText(moreText, getWidth() / 2, y, textPaint);
        }
        if(isGif){
            // The badge bitmap is pulled from the resource on every draw and placed 12 px in from
            // the bottom-right corner.
            Bitmap bmp = BitmapUtils.extractBitmap(getContext().getResources().getDrawable(R.drawable.ic_gif_image_flag));
            canvas.drawBitmap(bmp, getWidth()-bmp.getWidth()-12, getHeight()-bmp.getHeight()-12, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Drawable drawable = getDrawable();
                if(drawable!=null){
                    // Multiplying by gray darkens every pixel as press feedback; the filter stays
                    // until ACTION_UP or ACTION_CANCEL clears it.
                    drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Drawable drawable2 = getDrawable();
                if(drawable2!=null){
                    drawable2.clearColorFilter();
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                break;
        }
        // Every event still reaches the superclass, and its return value decides whether the event
        // is consumed.
        return super.onTouchEvent(event);
    }
    /**
     * Called when the view is detached from a window.  At this point it
     * no longer has a surface for drawing.
     *
     * @see #onAttachedToWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the current drawable once the view leaves its window.
        setImageDrawable(null);
    }

    public int getMoreNum() {
        return moreNum;
    }

    public void setMoreNum(int moreNum) {
        this.moreNum = moreNum;
        // The label is built here and onDraw only reads it; for example, setMoreNum(5) stores
        // "+5".
        this.moreText = "+" + moreNum;
        invalidate();
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setIsGif(boolean gif) {
        isGif = gif;
        invalidate();
    }
}
