/*
 * Draws a tinted overlay with a transparent card-shaped window and blue L-shaped corner marks on
 * its own surface, which sits above the camera preview. surfaceCreated sizes the window from the
 * view size and cardAspectRatio. It then starts a thread whose run draws the overlay once via
 * drawBorder. surfaceDestroyed interrupts and drops that thread. IDCardScanActivity reads the same
 * cardAspectRatio when opening the camera.
 */
package com.oblerio.yixin.core.idcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.R;
import com.oblerio.yixin.core.YixinApplication;

public class PreviewBorderView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Width divided by height of the card window; static and public so the camera setup can use
     * the same ratio.
     */
    public static float cardAspectRatio = 1.585f; // 身份证的长宽比例

    private SurfaceHolder surfaceHolder;
    private Canvas canvas;

    /**
     * Converted from dp once, when the class loads, through the application instance, so that
     * instance has to exist before this view class is first used.
     */
    private static final int cornerLength = DensityUtils.dp2px(YixinApplication.instance, 12.0f);
    private static final int cornerThickness = DensityUtils.dp2px(YixinApplication.instance, 2.0f);

    private Thread thread;

    private Paint borderPaint;
    private Paint maskPaint;

    private int screenWidth;
    private int screenHeight;

    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;


    public PreviewBorderView(Context context) {
        this(context, null);
    }

    public PreviewBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @Override
    public void run() {
        drawBorder();
    }

    private void init() {
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // A transparent pixel format plus placing this surface on top lets the cleared window show
        // the camera preview underneath.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        // 镂空取景框的画笔
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.WHITE);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 去除相交
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 边角线条
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(getContext().getResources().getColor(R.color.common_yuge_blue));

        setKeepScreenOn(true);
    }

    /**
     * Fills the surface with the background colour, clears the frame rectangle, then draws two
     * bars per corner just outside the frame. With frameLeft 100, frameTop 50, thickness 4 and
     * length 24, the top-left corner is a horizontal bar x 96–120, y 46–50 and a vertical bar x
     * 96–100, y 46–70.
     */
    private void drawBorder() {
        try {
            canvas = surfaceHolder.lockCanvas();
            canvas.drawColor(getContext().getResources().getColor(R.color.id_card_scan_backround));
            Logger.logDebug("PreviewBorderView", "mScreenWidth:" + this.screenWidth + " mScreenHeight:" + screenHeight);

            // 抠出取景框
            canvas.drawRect(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight, maskPaint);

            int left = frameLeft - cornerThickness;
            int right = frameLeft + frameWidth + cornerThickness;
            // 上左边角线条
            canvas.drawRect(left, frameTop - cornerThickness, left + cornerLength, frameTop, borderPaint);
            canvas.drawRect(left, frameTop - cornerThickness,
                    left + cornerThickness, frameTop - cornerThickness + cornerLength, borderPaint);
            // 上右边角线条
            canvas.drawRect(right - cornerLength, frameTop - cornerThickness,
                    right, frameTop, borderPaint);
            canvas.drawRect(right - cornerThickness, frameTop - cornerThickness,
                    right, frameTop - cornerThickness + cornerLength, borderPaint);
            // 下左边角线条
            canvas.drawRect(left, frameTop + frameHeight, left + cornerLength, frameTop + frameHeight + cornerThickness, borderPaint);
            canvas.drawRect(left, frameTop + frameHeight + cornerThickness - cornerLength,
                    left + cornerThickness, frameTop + frameHeight + cornerThickness, borderPaint);
            // 下右边角线条
            canvas.drawRect(right - cornerLength, frameTop + frameHeight,
                    right, frameTop + frameHeight + cornerThickness, borderPaint);
            canvas.drawRect(right - cornerThickness, frameTop + frameHeight + cornerThickness - cornerLength,
                    right, frameTop + frameHeight + cornerThickness, borderPaint);

            borderPaint.setAntiAlias(true);
            borderPaint.setDither(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The canvas is posted only if it was locked, so a failed lock does not trigger an
            // unlock.
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Fits the widest card-ratio frame inside the view with room for the corner thickness. For a
     * 1000×500 view with thickness 4, width 992 would need 625.9 px of height, so height becomes
     * 492 and width becomes (int)(492×1.585) = 779. That gives left 110 and top 4. For 1000×800
     * the width fits, and the height becomes 625 − 8 = 617.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        frameWidth = screenWidth - cornerThickness * 2;
        if ((frameWidth / cardAspectRatio) > screenHeight) {
            frameHeight = screenHeight - cornerThickness * 2;
            frameWidth = (int) (frameHeight * cardAspectRatio);
        } else {
            frameHeight = (int) (frameWidth / cardAspectRatio) - cornerThickness * 2;
        }
        frameLeft = (screenWidth - frameWidth) / 2;
        frameTop = (int) ((screenHeight - frameHeight) / 2f);

        thread = new Thread(this);
        thread.start();
    }

    /**
     * Size changes do not recompute the frame or redraw; the frame stays as computed in
     * surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the reference lets the next surfaceCreated start a fresh drawing thread.
        try {
            thread.interrupt();
            thread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
