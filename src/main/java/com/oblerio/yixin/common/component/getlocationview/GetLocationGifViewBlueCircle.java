/*
 * Draws a ring around the view's center whose radius grows 3 dp every 100 ms while running,
 * restarting from half the icon bitmap's width. Each onDraw while running posts one delayed step
 * that grows the radius and invalidates, causing the next onDraw. start() begins this loop, and
 * stop() ends it by clearing the flag, so the next draw posts nothing.
 */
package com.oblerio.yixin.common.component.getlocationview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.common.utils.DensityUtils;

public class GetLocationGifViewBlueCircle extends View {

    private Bitmap centerBitmap;
    /**
     * Size in pixels; its third and half set the color bands and the reset point.
     */
    private float viewSize;
    private int radius;
    private Paint paint;
    private boolean running = false;
    private int interval = 100;

    private Context context;

    public GetLocationGifViewBlueCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public GetLocationGifViewBlueCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GetLocationGifViewBlueCircle(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        viewSize = getResources().getDimension(R.dimen.get_location_gif_view_width_height);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_get_location);
        radius = centerBitmap.getWidth() / 2;
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.common_yuge_blue));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundColor(Color.TRANSPARENT);

        if (running) {
            // With viewSize 300 px: a radius up to 100 draws blue at radius + 46 px, 100 to below
            // 150 draws gray at the radius, and 150 or more draws nothing.
            if (radius <= viewSize / 3){
                paint.setColor(getResources().getColor(R.color.common_yuge_blue));
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + 46, paint);
            } else {
                if (radius > viewSize / 3 && radius < viewSize / 2) {
                    paint.setColor(getResources().getColor(R.color.common_gray));
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
                }
            }
            Runnable runnable = new Runnable() {
                public void run() {
                    // Wraps back to half the bitmap width before the step is added.
                    if (radius >= viewSize / 2){
                        radius = centerBitmap.getWidth() / 2;
                    }
                    radius = radius + DensityUtils.dp2px(context, 3.0F);
                    //刷新View
                    invalidate();
                }
            };
            postDelayed(runnable, interval);
        }
    }

    //启动定时刷新View
    public void start() {
        running = true;
        // postInvalidate may be called off the UI thread. The resulting onDraw starts the step
        // loop.
        postInvalidate();
    }

    //停止定时刷新View
    public void stop() {
        running = false;
    }
}
