/*
 * Renders multi-line text into a bitmap and shows it as a movable, pinch-resizable overlay with a
 * border and a close icon while in edit mode. setText draws the text through renderText and sizes
 * drawableRect, the on-screen bounds in view coordinates. onDraw paints the bitmap into that rect
 * and rebuilds closeRect at its top-left corner. Every touch goes to a GestureDetector, which
 * turns single taps into close, inside or outside callbacks, and to a TouchGestureDetector, which
 * drives onDrag and onScale. Leaving edit mode hides the border and icon and stops dragging,
 * scaling and close taps.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.component.photoview.TouchGestureDetector;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraggableImageView extends AppCompatImageView implements TouchGestureDetector.OnGestureListener {

    private Context context;
    private Bitmap closeIcon;
    /**
     * A width of 0 means setText has not yet placed the text.
     */
    private Rect drawableRect;
    /**
     * Null until the first onDraw with a drawable, then rebuilt on every draw from drawableRect.
     */
    private Rect closeRect;
    private Paint bitmapPaint;
    private Paint borderPaint;
    private BoundChangeListener boundChangedListener;
    private TouchGestureDetector touchHelper;
    private GestureDetector gestureDetector;
    /**
     * Natural size of the last rendered text bitmap; onScale keeps the width between minScale and
     * maxScale times bitmapWidth.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    private Drawable drawable;
    /**
     * Width over height of the text bitmap; onScale uses it to derive the height from the new
     * width.
     */
    private float aspectRatio = 0.0f;
    private float minScale = 0.5f;
    private float maxScale = 4.0f;
    private Rect parentRect;
    private boolean editMode = true;
    /**
     * The last text given to setText, kept so the next call can compare line counts.
     */
    private String text = "";

    public DraggableImageView(Context context) {
        this(context, null);
    }

    public DraggableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        drawableRect = new Rect();
        bitmapPaint = new Paint();
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.yuge_blue));
        borderPaint.setStrokeWidth(DensityUtils.dp2px(this.context, 1));

        Drawable closeDrawable = context.getResources().getDrawable(R.drawable.ic_common_close2);
        closeIcon = BitmapUtils.extractBitmap(closeDrawable);
        int closeIconSize = DensityUtils.dp2px(this.context, 20);
        closeIcon = BitmapUtils.scaleBitmap(closeIcon, closeIconSize, closeIconSize, true);

        touchHelper = TouchGestureDetector.newInstance(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Logger.logDebug("DraggableImageView", "onSingleTapUp, event action = " + e.getAction() + ", x = " + e.getX() + ", y = " + e.getY());
                // The close icon is tested first, so a tap where it overlaps the text counts as
                // close. Outside edit mode, a tap on the icon area falls through to the
                // inside/outside test.
                if (closeRect != null && closeRect.contains((int)e.getX(), (int)e.getY()) && editMode) {
                    if (boundChangedListener != null) {
                        boundChangedListener.onCloseClicked();
                    }
                } else {
                    Logger.logDebug("DraggableImageView", "onSingleTapUp, mDrawableRect = " + drawableRect);
                    if (drawableRect != null) {
                        if (drawableRect.contains((int)e.getX(), (int)e.getY())) {
                            if (boundChangedListener != null) {
                                boundChangedListener.onInsideTouched(e);
                            }
                        } else {
                            if (boundChangedListener != null) {
                                boundChangedListener.onOutsideTouched(e);
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    public void setParentRect(Rect parentRect) {
        this.parentRect = parentRect;
    }

    /**
     * drag event
     */
    @Override
    public void onDrag(float dx, float dy) {
        if(!editMode) return;
        // Drags reported during a pinch are dropped, so moving the fingers while scaling only
        // resizes.
        if (touchHelper.isScaling()) {
            return;
        }
        Logger.logDebug("DraggableImageView", "onDrag, dx = " + dx + ", dy = " + dy);
        // keep the close icon inside the view
        if (closeRect.left + dx < 0) {
            // For example, with closeRect.left at 5 and dx at -12, dx becomes -5 and the icon
            // lands at x 0. The text can still pass the right and bottom edges, since only the
            // icon is clamped.
            dx = -closeRect.left;
        }
        if (closeRect.right + dx > getWidth()) {
            dx = getWidth() - closeRect.right;
        }
        if (closeRect.top + dy < 0) {
            dy = -closeRect.top;
        }
        if (closeRect.bottom + dy > getHeight()) {
            dy = getHeight() - closeRect.bottom;
        }

        // Offsets are truncated to whole pixels, so sub-pixel moves from the detector are lost.
        drawableRect.offset((int)dx, (int)dy);
        invalidate();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {

    }

    @Override
    public void onScale(float scaleFactor, float focusx, float focusY) {
        if(!editMode) return;
        Logger.logDebug("DraggableImageView", "onScale, scaleFactor = " + scaleFactor + ", focusx = " + focusx + ", focusY = " + focusY);
        // The new rect keeps the current center and ignores the focus point.
        int centerX = drawableRect.centerX();
        int centerY = drawableRect.centerY();
        int newWidth = (int)(drawableRect.width() * scaleFactor);
        // For example, with bitmapWidth 200, a current width of 300 and a factor of 3, the new
        // width of 900 is capped to 800; with aspectRatio 2 the height becomes 400, centered on
        // the old center.
        if (newWidth < bitmapWidth * minScale) {
            newWidth = (int)(bitmapWidth * minScale);
        }
        if (newWidth > bitmapWidth * maxScale) {
            newWidth = (int)(bitmapWidth * maxScale);
        }
        int newHeight = (int)(newWidth / aspectRatio);
        drawableRect.set(centerX - newWidth / 2, centerY - newHeight / 2, centerX + newWidth / 2, centerY + newHeight / 2);

        invalidate();
    }

    public void setOnBoundChangedListener(BoundChangeListener listener) {
        this.boundChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw paints any drawable set on the ImageView itself; the text bitmap is drawn
        // separately below.
        super.onDraw(canvas);
        Logger.logDebug("DraggableImageView", "canvas width = " + canvas.getWidth() + ", height = " +canvas.getHeight());
        if (drawable != null) {
            // A zero intrinsic size returns before closeRect is updated, leaving the previous icon
            // bounds in place.
            if(drawable.getIntrinsicHeight() == 0 || drawable.getIntrinsicWidth() == 0) {
                return;
            }
            drawable.setBounds(drawableRect);
            drawable.draw(canvas);
            // close icon is centered on the top-left corner of the text
            int closeRectTop = drawableRect.top - closeIcon.getHeight() / 2;
            int closeRectLeft = drawableRect.left - closeIcon.getWidth() / 2;
            // closeRect is computed even outside edit mode, so containsPoint still includes the
            // hidden icon area.
            closeRect = new Rect(closeRectLeft, closeRectTop, closeRectLeft + closeIcon.getWidth(), closeRectTop + closeIcon.getHeight());
            if(editMode) {
                canvas.drawRect(drawableRect, borderPaint);
                canvas.drawBitmap(closeIcon, closeRectLeft, closeRectTop, bitmapPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logDebug("DraggableImageView", "onTouchEvent, mCloseRect = " + closeRect + ", x = " + event.getX() + ", y = " + event.getY());
        // touchHelper is called in its own statement, so both detectors see every event even when
        // the tap detector handles it.
        boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
        if (touchHelper != null && touchHelper.onTouchEvent(event)) {
            handled = true;
        }
        return handled;
    }

    public boolean containsPoint(int x, int y) {
        // True for points on the text or on the close icon area, which reaches half an icon beyond
        // the text's top-left corner.
        return drawableRect.contains(x, y) || (closeRect != null && closeRect.contains(x, y));
    }

    public int getInitLeft() {
        if (parentRect != null) {
            // Centers the text horizontally in parentRect; this depends on bitmapWidth, which
            // setText sets before calling here.
            return parentRect.centerX() - bitmapWidth / 2;
        }
        return 0;
    }

    public int getInitTop() {
        return DensityUtils.dp2px(context, 60);
    }

    private void setTextImageBitmap(Bitmap bitmap) {
        drawable = BitmapUtils.bitmapToDrawable(bitmap);
        invalidate();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public Rect getTextDrawableRect() {
        return drawableRect;
    }

    public Rect getParentRect() {
        return parentRect;
    }

    public Bitmap renderText(String name, int textColor, int backgroundColor) {
        // String.split drops trailing empty strings, so one empty line is added back for a
        // trailing newline; "a\n\n" therefore yields two lines, "a" and an empty one.
        List<String> lines = new ArrayList<>(Arrays.asList(name.split("\n")));
        if(name.endsWith("\n")) {
            lines.add("");
        }
        Logger.logDebug("DraggableImageView", "textColor = " + textColor + ", background color = " + backgroundColor);
        float textSize = DensityUtils.dp2px(getContext(), 16);
        int textLeftPadding = DensityUtils.dp2px(getContext(), 6);
        int textTopPadding = DensityUtils.dp2px(getContext(), 6);
        String longestLine = "";
        // Width comes from the widest measured line below.
        for (String it : lines) {
            if (it.length() > longestLine.length()) {
                longestLine = it;
            }
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        int lineHeightPadding = DensityUtils.dp2px(getContext(), 4);
        textPaint.setTextSize(textSize);
        int left = textLeftPadding;
        float textWidth = textPaint.measureText(longestLine);
        for (String it : lines) {
            textWidth = Math.max(textWidth, textPaint.measureText(it));
        }
        // right is the text's right edge, so the bitmap width, left + right, equals the measured
        // width plus padding on both sides.
        int right = (int) textWidth + textLeftPadding;

        int len = lines.size() - 1;
        // The height is two paddings, one text size per line and one gap between each pair of
        // lines; at density 1, two lines give 12 + 32 + 4 = 48 pixels.
        Bitmap result = Bitmap.createBitmap(left + right, (int) (textTopPadding * 2 + textSize * lines.size() + len * lineHeightPadding), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        int top = textTopPadding;
        int bottom = textTopPadding + (int) textSize;
        for (int index = 0; index < lines.size(); index++) {
            String item = lines.get(index);
            // Each line gets a slot one text size tall, and the next slot starts one gap below it.
            Rect rect = new Rect(left, top, right, bottom);
            top = (int) (rect.bottom + lineHeightPadding);
            bottom = (int) (top + textSize);
            drawTextLine(canvas, item, rect.left, rect.centerY(), textPaint);
        }
        canvas.save();
        canvas.restore();
        return result;
    }

    private boolean isLineCountChanged(String newText) {
        // Counts lines the same way renderText does, so a trailing newline adds one; the initial
        // empty text counts as one line.
        int originalLineCount = text.split("\n").length;
        int newLineCount = newText.split("\n").length;
        if(text.endsWith("\n")) {
            originalLineCount++;
        }
        if(newText.endsWith("\n")) {
            newLineCount++;
        }
        return originalLineCount != newLineCount;
    }

    public void setText(String text, int textColor, int backgroundColor) {
        boolean lineCountChanged = isLineCountChanged(text);
        this.text = text;
        Bitmap newBitmap = renderText(text, textColor, backgroundColor);
        bitmapWidth = newBitmap.getWidth();
        bitmapHeight = newBitmap.getHeight();
        aspectRatio = (float) bitmapWidth / bitmapHeight;
        // A zero width means nothing is placed yet, so the text starts at its natural size at the
        // initial position.
        if(drawableRect.width() == 0) {
            drawableRect.set(getInitLeft(), getInitTop(), getInitLeft() + bitmapWidth, getInitTop() + bitmapHeight);
            setTextImageBitmap(newBitmap);
        } else {
            if(lineCountChanged) {
                // A change in line count resets the text to its natural size at the same top-left,
                // dropping any pinch zoom.
                drawableRect.set(drawableRect.left, drawableRect.top, drawableRect.left + bitmapWidth, drawableRect.top + bitmapHeight);
            } else {
                // With the same line count, the current zoom is kept: the height ratio scales both
                // sides. For example, a 96 px tall rect and a new 112x48 bitmap give ratio 2 and a
                // 224x96 rect.
                float ratio = drawableRect.height() / (float)newBitmap.getHeight();
                drawableRect.set(drawableRect.left, drawableRect.top, drawableRect.left + (int)(newBitmap.getWidth() * ratio),
                        drawableRect.top + (int)(newBitmap.getHeight() * ratio));
            }
            setTextImageBitmap(newBitmap);
        }
    }

    private void drawTextLine(Canvas canvas, String text, int leftPadding, int centerY, Paint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The baseline is placed so the glyph box from font top to bottom is centered on centerY,
        // since top is negative and bottom is positive.
        canvas.drawText(text, leftPadding, (int) (centerY - fontMetrics.top / 2.0F - fontMetrics.bottom / 2.0F), textPaint);
    }

    public interface BoundChangeListener {
        void onOutsideTouched(MotionEvent event);

        void onCloseClicked();

        void onInsideTouched(MotionEvent event);
    }
}
