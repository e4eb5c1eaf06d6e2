/*
 * A SurfaceView that sizes itself to the camera preview's aspect ratio. setCameraSize stores the
 * size and requests a new layout, and onMeasure then replaces the default measurement. Until a
 * size is set, the view measures like a plain SurfaceView.
 */
package com.oblerio.yixin.core.tongue;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

public class CameraView extends SurfaceView {

    Point cameraSize;//保存相机的宽和高

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context) {
        super(context);
    }

    public void setCameraSize(Point size) {
        cameraSize = size;
        requestLayout();//请求重新布局
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.logDebug("onMeasure", "onMeasure, width = " + getMeasuredWidth() + ", height = " + getMeasuredHeight());
        if (cameraSize != null) {
            int width = getMeasuredWidth();
            int height = width * cameraSize.y / cameraSize.x;//按相机宽高比换算出视图高度
            int marginTop = DensityUtils.dp2px(getContext(), 76.0F);//上下各保留的像素值
            int leftHeight = DensityUtils.getScreenHeight(getContext()) - height;
            // Example: with width 1080 and camera size 1080x1920, height is 1920. On a 2160-pixel
            // screen where 76 dp is 228 px, the 240 px left over is below 456, so height becomes
            // 1704 and width becomes 1704*1080/1920=958.
            if (leftHeight < 2 * marginTop) {
                height = DensityUtils.getScreenHeight(getContext()) - 2 * marginTop;
                width = height * cameraSize.x / cameraSize.y;

            }
            setMeasuredDimension(width, height);
        }
    }
}
