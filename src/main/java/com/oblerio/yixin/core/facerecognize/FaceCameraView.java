/*
 * A camera-preview SurfaceView that, once given the preview size, keeps its measured width and
 * sets its height from the preview's aspect ratio; without a size it measures like a plain
 * SurfaceView.
 */
package com.oblerio.yixin.core.facerecognize;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.Logger;

public class FaceCameraView extends SurfaceView
{
    Point cameraSize;

    public FaceCameraView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FaceCameraView(Context context)
    {
        super(context);
    }

    public void setCameraSize(Point size)
    {
        this.cameraSize = size;
        // Forces a new measure pass so onMeasure applies the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.logDebug("onMeasure", "onMeasure, width = " + getMeasuredWidth() + ", height = " + getMeasuredHeight());
        if (cameraSize != null)
        {
            // keep the camera preview's aspect ratio at full width
            int finalWidth = getMeasuredWidth();
            // Multiplying before dividing keeps integer precision: a 640x480 preview at width 1080
            // gives 480*1080/640 = 810.
            int finalHeight = cameraSize.y * finalWidth / cameraSize.x;
            setMeasuredDimension(finalWidth, finalHeight);
        }
    }
}
