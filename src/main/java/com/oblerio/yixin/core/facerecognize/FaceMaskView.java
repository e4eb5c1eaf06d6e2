/*
 * Draws a face-scan overlay: a square window cleared to transparency, with corner brackets in the
 * common_yuge_blue color just outside it and the ic_face_recognize_head drawable scaled to fit
 * inside. The window comes from setMaskArea and is used on the next draw. Both constructors call
 * initPaints, which prepares the paints and the head bitmap.
 */
package com.oblerio.yixin.core.facerecognize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.R;

public class FaceMaskView extends View
{
    private Paint maskPaint;
    private Paint clearPaint;
    private Rect maskArea;
    private Bitmap headBitmap;

    public FaceMaskView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }

    public FaceMaskView(Context context)
    {
        super(context);
        initPaints();
    }

    public void initPaints()
    {
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(getContext().getResources().getColor(R.color.common_yuge_blue));
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With SRC_IN the result alpha is the source alpha times the destination alpha, and a
        // transparent source makes that zero, so drawing with this paint clears the covered
        // pixels.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setStyle(Paint.Style.FILL);

        Drawable headDrawable = getContext().getResources().getDrawable(R.drawable.ic_face_recognize_head);
        headBitmap = BitmapUtils.extractBitmap(headDrawable);
    }

    public void setMaskArea(Rect area)
    {
        // Only stores the rect and does not redraw. onDraw later reshapes this same rect object
        // into a square.
        this.maskArea = area;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);

        if (maskArea != null)
        {
            int lineWidth = DensityUtils.dp2px(getContext(), 2.0F);
            int arcLength = DensityUtils.dp2px(getContext(), 12.0F);
            int bottomHeight = getContext().getResources().getDimensionPixelSize(R.dimen.face_recognize_bottom_bar);
            // The usable height is the view height above the bottom bar, and it caps the square's
            // side.
            int actualHeight = getHeight() - bottomHeight;

            int width = maskArea.width();
            // The side is the smaller of the area's width and the usable height. An 800px-wide
            // area in a 1200px view with a 500px bar gives a 700x700 square anchored at the area's
            // top-left corner.
            width = (maskArea.width() > actualHeight) ? actualHeight : width;
            maskArea.set(maskArea.left, maskArea.top, maskArea.left + width, maskArea.top + width);
            canvas.drawRect(maskArea, clearPaint);

            // Each corner is two bars, lineWidth thick and reaching arcLength along the edges,
            // placed just outside the square so they meet at the outer corner. This pair forms the
            // top-left bracket, and the three pairs below do the same for the other corners.
            canvas.drawRect(maskArea.left - lineWidth,
                    maskArea.top - lineWidth,
                    maskArea.left,
                    maskArea.top + arcLength,
                    maskPaint);
            canvas.drawRect(maskArea.left - lineWidth,
                    maskArea.top - lineWidth,
                    maskArea.left + arcLength,
                    maskArea.top,
                    maskPaint);

            canvas.drawRect(maskArea.right - arcLength,
                    maskArea.top - lineWidth,
                    maskArea.right,
                    maskArea.top,
                    maskPaint);
            canvas.drawRect(maskArea.right,
                    maskArea.top - lineWidth,
                    maskArea.right + lineWidth,
                    maskArea.top + arcLength,
                    maskPaint);

            canvas.drawRect(maskArea.left - lineWidth,
                    maskArea.bottom - arcLength,
                    maskArea.left,
                    maskArea.bottom,
                    maskPaint);
            canvas.drawRect(maskArea.left - lineWidth,
                    maskArea.bottom,
                    maskArea.left + arcLength,
                    maskArea.bottom + lineWidth,
                    maskPaint);

            canvas.drawRect(maskArea.right,
                    maskArea.bottom - arcLength,
                    maskArea.right + lineWidth,
                    maskArea.bottom,
                    maskPaint);

            canvas.drawRect(maskArea.right - arcLength,
                    maskArea.bottom,
                    maskArea.right + lineWidth,
                    maskArea.bottom + lineWidth,
                    maskPaint);

            // draw the head in the center
            int margin = DensityUtils.dp2px(getContext(), 4.0F);
            // The head fills the square's height minus a margin above and below and keeps the
            // bitmap's ratio. With a 700px square, a 12px margin and a 200x250 bitmap it becomes
            // 676px high and 676*200/250 = 540px wide, centred horizontally.
            int headHeight = maskArea.height() - margin * 2;
            int headWidth = headHeight * headBitmap.getWidth() / headBitmap.getHeight();

            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(headBitmap, headWidth, headHeight, true);
            canvas.drawBitmap(scaledBitmap,
                    maskArea.centerX() - scaledBitmap.getWidth() / 2,
                    maskArea.top + margin,
                    new Paint());
            // The scaled copy replaces headBitmap, so the next draw scales from this result
            // instead of from the bitmap taken from the drawable.
            headBitmap = scaledBitmap;
        }
    }
}
