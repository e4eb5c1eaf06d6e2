/*
 * Draws one ECG trace over a square grid. Offset, scale, multiplierMode and ratio must be set
 * first, because setLinePoint and setLinePoint2g convert each sample to a y pixel as it is added.
 * onDraw rebuilds the grid bitmap at the current size and joins the stored points, spaced by
 * density × 0.5 (0.3 in 2g mode) × ratio. Samples equal to 32767 are kept as markers and drawn as
 * short red vertical lines. setTextureWidth sizes the view so a whole sample array fits at that
 * spacing.
 */
package com.oblerio.yixin.iot.ecgmac.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class LineReadView extends View {

    private List<Point> pList = new ArrayList<>();
    Paint linePaint = new Paint();
    /**
     * A sample equal to Short.MAX_VALUE marks a position rather than a value.
     */
    private int mInvalidValue = 32767;
    Paint markerPaint = new Paint();
    Paint gridLabelPaint = new Paint();
    private Context context;
    private boolean style;
    private float offset;
    private float scale;
    private float multiplierMode;
    /**
     * Scales the spacing and line width; lineWidth reads it only in the two-argument constructor,
     * where it is still 1.
     */
    private float ratio = 1;
    private boolean is2g = false;
    /**
     * Border inset and x origin for the trace; stays 0 when the one-argument constructor is used.
     */
    private int lineWidth;

    public LineReadView(Context context) {
        super(context);
        this.context = context;
    }

    public LineReadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        lineWidth = (int)(DensityUtils.dp2px(context, 2) * ratio);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean getWWK2G() {
        return is2g;
    }

    public void setWWK2G(boolean is2g) {
        this.is2g = is2g;
    }

    /**
     * Width is density × 0.5 × srcSize plus lineWidth (0.3 in 2g mode), capped at textureMaxSize
     * unless that is 0. Example: density 2, srcSize 1000 and lineWidth 4 ask for 1004 px, and a
     * cap of 800 gives 800.
     */
    public void setTextureWidth(int srcSize, int textureMaxSize) {
        int requestSize = (int) (DensityUtils.getDensity(context) * 0.5f * srcSize) + lineWidth;
        if (getWWK2G()) {
            requestSize = (int) (DensityUtils.getDensity(context) * 0.3f * srcSize) + lineWidth;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        if (textureMaxSize == 0) {
            params.width = requestSize;
        } else {
            params.width = Math.min(requestSize, textureMaxSize);
        }
        Logger.logDebug("LineReadView", "texture max size = " + textureMaxSize + ", request size = " + requestSize);
        setLayoutParams(params);
    }

    /**
     * The ratio parameter only scales the height from common_size_80 and leaves the ratio field
     * unchanged.
     */
    public void setHeight(float ratio) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        params.height = (int) (ratio * getResources().getDimensionPixelOffset(R.dimen.common_size_80));
        setLayoutParams(params);
    }

    /**
     * Uses the layout height when layout parameters exist, otherwise the measured height, and
     * centres the trace on half of it.
     */
    private float convertToY(int ecgData) {
        float measuredHeight = getMeasuredHeight();
        if (getLayoutParams() != null)
            measuredHeight = getLayoutParams().height;
        float displayValue = 0;
        if (is2g) {
            if (getLayoutParams() != null)
                measuredHeight = getLayoutParams().height;
            Logger.logDebug("LineReadView", "height = " + DensityUtils.getScreenHeight(context) + ", width = " + DensityUtils.getScreenWidth(context) +
                    "density = " + DensityUtils.getDensity(context) + "densityDpi = " + DensityUtils.getDensityDpi(context));

            // Example in 2g mode: density 3 gives finalMultiplier 2, and a sample of 1000 in mode
            // 1 gives -1000 / 420 = -2, so y is 4 px above centre. Modes other than 1, 2 and 4
            // leave the trace on the centre line.
            float finalMultiplier = 2 * DensityUtils.getDensity(context) / 3;
            Logger.logDebug("LineReadView", "finalMultiplier = " + finalMultiplier);
            // integer division: the sample is scaled in whole steps
            if (multiplierMode == 1) {
                displayValue = -ecgData / 420 * finalMultiplier * ratio;
            }
            if (multiplierMode == 2) {
                displayValue = -ecgData / 210 * finalMultiplier * ratio;
            }
            if (multiplierMode == 4) {
                displayValue = -ecgData / 105 * finalMultiplier * ratio;
            }
            return (measuredHeight / 2) + displayValue;
        } else {
            // Equals height/2 minus height × (sample − offset) × multiplierMode / (scale × 100).
            // Example: height 200, offset 0, sample 500, mode 1 and scale 10 give y = 0, the top
            // edge.
            return (measuredHeight - ((measuredHeight * (ecgData - offset)) * multiplierMode / scale / 100)) - measuredHeight / 2;
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setMultiplierMode(int multiplierMode) {
        this.multiplierMode = multiplierMode;
    }

    public void clearPoints() {
        pList.clear();
        invalidate();
    }

    public Bitmap drawGridBitmap(float minSpacing, int vx, int vy) {

        Bitmap bitmap = Bitmap.createBitmap(vx, vy, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        if (true == isStyle())
            paint.setColor(0xFFFFFFFF);
        else
            paint.setColor(0xFF1E2331);
        canvas.drawRect(0, 0, vx, vy, paint);
        // smooth lines
        paint.setAntiAlias(true);

        Paint borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(lineWidth);
        borderPaint.setColor(0xFF303749);
        RectF rectF = new RectF(lineWidth, lineWidth, vx - lineWidth, vy - lineWidth);
        canvas.drawRoundRect(rectF, lineWidth * 2.5f, lineWidth * 2.5f, borderPaint);

        float offsetDistance = minSpacing / 5;
        // vertical lines
        int maxLinesX = (int) ((vx - lineWidth * 2) / offsetDistance);
        for (int i = 1; i < maxLinesX; i++) {
            canvas.drawLine(i * offsetDistance + lineWidth, lineWidth,
                    i * offsetDistance + lineWidth, vy - lineWidth,
                    styleGridPaint(paint, i));
        }
        // horizontal lines
        int maxLinesY = (int) ((vy - lineWidth * 2) / offsetDistance);
        for (int i = 1; i < maxLinesY; i++) {
            canvas.drawLine(lineWidth, i * offsetDistance + lineWidth, vx - lineWidth,
                    i * offsetDistance + lineWidth,
                    styleGridPaint(paint, i));
        }

        return bitmap;
    }

    /**
     * Restyles the shared paint for each line: multiples of 5 get translucent white and the rest
     * get the border colour.
     */
    private Paint styleGridPaint(Paint paint, int index) {
        paint.setStrokeWidth(DensityUtils.dp2px(context, 0.5f));
        if (index % 5 == 0) {
            paint.setColor(0x44FFFFFF);
        } else {
            paint.setColor(0xFF303749);
        }
        return paint;
    }

    public boolean isStyle() {
        return style;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        gridLabelPaint.setColor(Color.YELLOW);
        gridLabelPaint.setStrokeJoin(Paint.Join.ROUND);
        gridLabelPaint.setStrokeCap(Paint.Cap.ROUND);
        gridLabelPaint.setStrokeWidth(DensityUtils.dp2px(context, 1.5f));
        markerPaint.setColor(Color.RED);
        int vxc = getMeasuredWidth();
        int vyc = getMeasuredHeight();
        // Cells are 15 dp × ratio / 5 wide, with a heavier line every 15 dp × ratio.
        canvas.drawBitmap(drawGridBitmap(DensityUtils.dp2px(context, 15) * ratio, vxc, vyc), 0, 0, gridLabelPaint);
        //Draw by linear
        if (true == isStyle())
            linePaint.setColor(0xFF01A312);
        else
            linePaint.setColor(Color.GREEN);
        linePaint.setAntiAlias(true);
        if (pList != null && !pList.isEmpty()) {
            Point p0 = pList.get(0);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            for (int i = 1; i < pList.size(); i++) {
                Point p1 = pList.get(i);
                // A marker draws a 40 px red tick at the marker's x and the previous point's
                // height. p0 is then set to the entry just before the marker, so after a single
                // marker the next segment joins the points on either side.
                if (p1.y == mInvalidValue) {
                    float markerX = lineWidth + p1.x * (DensityUtils.getDensity(context) * (getWWK2G() ? 0.3f : 0.5f) * ratio);
                    canvas.drawLine(markerX, p0.y - 20, markerX, p0.y + 20, markerPaint);
                    p0 = pList.get(i - 1);
                } else {
                    float windowRatio;
                    if (getWWK2G())
                        windowRatio = 0.3f;
                    else
                        windowRatio = 0.5f;

                    canvas.drawLine(lineWidth + p0.x * (DensityUtils.getDensity(context) * windowRatio * ratio),
                            p0.y, lineWidth + p1.x * (DensityUtils.getDensity(context) * windowRatio * ratio),
                            p1.y, linePaint);
                    p0 = p1;
                }
            }
        }
    }

    /**
     * Appends points whose x is the index within this array and whose y is converted immediately;
     * points are only ever appended, so clearPoints must run before a new trace.
     */
    public void setLinePoint(short[] ecgData) {
        if (ecgData == null) return;
        for (int i = 0; i < ecgData.length; i++) {
            if (ecgData[i] == mInvalidValue) {
                pList.add(new Point(i, mInvalidValue));
            } else {
                pList.add(new Point(i, (int) convertToY(ecgData[i])));
            }
        }
        invalidate();
    }

    /**
     * Same as setLinePoint, for int samples.
     */
    public void setLinePoint2g(int[] ecgData) {
        if (ecgData == null) return;
        for (int i = 0; i < ecgData.length; i++) {
            if (ecgData[i] == mInvalidValue) {
                pList.add(new Point(i, mInvalidValue));
            } else {
                pList.add(new Point(i, (int) convertToY(ecgData[i])));
            }
        }
        invalidate();
    }

    public void setStyle(boolean style) {
        this.style = style;
    }
}
