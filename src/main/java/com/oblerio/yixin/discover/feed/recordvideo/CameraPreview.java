package com.oblerio.yixin.discover.feed.recordvideo;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Preview surface for the given camera. The constructor sets the camera parameters, and the
 * preview starts once the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback{
    private static String tag = "CameraPreview";
    private SurfaceHolder holder;
    private Camera camera;
    public CameraPreview(Context context, Camera camera, boolean isHorizontalMirror) {
        super(context);
        this.camera = camera;
        // Width and height come from one supported preview size in getOptimalPreviewSize, and the
        // same pair is also used as picture size when the camera supports it.
        int[] optimalSize = getOptimalPreviewSize(context);
        // get Camera parameters
        Camera.Parameters params = this.camera.getParameters();
        // set preview size, and picture size when supported
        params.setPreviewSize(optimalSize[0], optimalSize[1]);
        for (Camera.Size pictureSize : params.getSupportedPictureSizes()) {
            if (pictureSize.width == optimalSize[0] && pictureSize.height == optimalSize[1]) {
                params.setPictureSize(optimalSize[0], optimalSize[1]);
                break;
            }
        }
        List<String> focusModes = params.getSupportedFocusModes();
        // Focus preference is continuous video, then continuous picture, then auto. If none is
        // supported, the camera keeps its current focus mode.
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
        {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        params.setRecordingHint(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {//api_15
            if (params.isVideoStabilizationSupported()) {
                params.setVideoStabilization(true);
            }
        }
        // A rejected parameter set is only logged, so the preview runs with the camera's previous
        // parameters.
        try {
            this.camera.setParameters(params);
        }catch (Exception e){
            e.printStackTrace();
        }
        // get SurfaceHolder and add callback
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    /**
     * setPreviewDisplay needs a created surface, which is why preview starts here and not in the
     * constructor.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.logDebug(tag, "surfaceCreated");
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Logger.logDebug(tag, "Error setting camera preview: " + e.getMessage());
        }
    }
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.logDebug(tag, "surfaceDestroyed");
    }
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Logger.logDebug(tag, "surfaceChanged");
        if (this.holder.getSurface() == null){
            // preview surface does not exist
            return;
        }
        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // tried to stop a non-existent preview
        }
        // start preview with new settings
        try {
            camera.setPreviewDisplay(this.holder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.logDebug(tag, "Error starting camera preview: " + e.getMessage());
        }
    }
    /**
     * Takes the supported size whose width is closest to the screen width, and returns both its
     * width and its height, so the pair is always a supported entry. Example: screen 1080x1920
     * with sizes {1920x1080, 1280x720} gives width offsets 840 and 200, so the result is 1280x720.
     */
    public int[] getOptimalPreviewSize(Context context){
        int[] optimalPreviewSize = new int[2];
        int screenHeight = DensityUtils.getScreenHeight(context);
        int screenWidth = DensityUtils.getScreenWidth(context);
        // At least one supported size is needed, because index 0 is read without a check.
        List<Camera.Size> cameraSizes = camera.getParameters().getSupportedPreviewSizes();
        //我们需要的就是高度和宽度最接近我们当前屏幕的分辨率尺寸
        int[] widthsOffset = new int[cameraSizes.size()];
        int[] heightsOffset = new int[cameraSizes.size()];
        for (int i = 0; i < cameraSizes.size(); i++) {
            int picHeight = cameraSizes.get(i).height;
            widthsOffset[i] = Math.abs(cameraSizes.get(i).width - screenWidth);
            heightsOffset[i] = Math.abs(picHeight - screenHeight);
        }
        //寻找widthsOffsets的最小值
        int minWidth = widthsOffset[0];
        int widthIndex = 0;
        for (int i = 0; i < widthsOffset.length; i++) {
            // With <= a later equal offset wins. The height loop uses <, so there the first equal
            // offset wins.
            if (widthsOffset[i] <= minWidth) {
                minWidth = widthsOffset[i];
                widthIndex = i;
            }
        }
        //寻找heightsOffsets的最小值
        int minHeight = heightsOffset[0];
        int heightIndex = 0;
        for (int i = 0; i < heightsOffset.length; i++) {
            if (heightsOffset[i] < minHeight) {
                minHeight = heightsOffset[i];
                heightIndex = i;
            }
        }
        optimalPreviewSize[0] = cameraSizes.get(widthIndex).width;
        optimalPreviewSize[1] = cameraSizes.get(widthIndex).height;
        Logger.logDebug(tag, "getOptimalPreviewSize()" + "w =" + optimalPreviewSize[0] + ",h =" + optimalPreviewSize[1]);
        return optimalPreviewSize;
    }
}
