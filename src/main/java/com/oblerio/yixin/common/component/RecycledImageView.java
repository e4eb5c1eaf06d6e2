/*
 * Skips drawing when the view's drawable is a BitmapDrawable whose bitmap has already been
 * recycled, so freed pixels never reach the canvas. Any other drawable, including a BitmapDrawable
 * with a null bitmap, is drawn by ImageView as usual.
 */
package com.oblerio.yixin.common.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片已被回收时不再绘制的 ImageView，避免绘制已回收的 Bitmap 崩溃
 */
public class RecycledImageView extends ImageView {

    public RecycledImageView(Context context) {
        super(context);
    }

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Returning before super.onDraw leaves the view blank for this frame instead of
            // drawing a released bitmap.
            if (bitmap != null && bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
