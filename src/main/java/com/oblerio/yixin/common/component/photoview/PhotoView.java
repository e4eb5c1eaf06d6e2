package com.oblerio.yixin.common.component.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A zoomable ImageView. See {@link PhotoViewAttacher} for most of the details on how the zooming
 * is accomplished
 */
public class PhotoView extends ImageView {

    /**
     * All zoom state lives in the attacher; most methods here only forward to it.
     */
    private final PhotoViewAttacher attacher;

    /**
     * The ImageView constructor can call setScaleType (from the XML attribute) before attacher is
     * assigned. The value is held here until the attacher exists.
     */
    private ScaleType pendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        }catch (Exception e) {
            // drawing failures are ignored
        }
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Calls super directly, bypassing the override, so the view itself always draws in MATRIX
        // mode.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);

        // Replays a scale type captured during the super constructor. It goes to the attacher, and
        // the view stays MATRIX.
        if (null != pendingScaleType) {
            setScaleType(pendingScaleType);
            pendingScaleType = null;
        }
    }

    /**
     * Returns the current scale value
     *
     * @return float - current scale value
     */
    public float getScale() {
        return attacher.getScale();
    }

    /**
     * Returns the current ScaleType that is used to scale the bitmap to the required dimensions
     */
    public ScaleType getScaleType() {
        // Reports the attacher's scale type, not the view's MATRIX.
        return attacher.getScaleType();
    }

    public void setAllowParentInterceptOnEdge(boolean allowParentIntercept) {
        attacher.setAllowParentInterceptOnEdge(allowParentIntercept);
    }

    /**
     * Allows you to enable/disable the zoom functionality on the ImageView
     *
     * @param zoomable Whether the zoom functionality is enabled.
     */
    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    /**
     * Gets the Display Rectangle of the currently displayed Drawable.
     *
     * @return - RectF of Displayed Drawable
     */
    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    /**
     * @return The current minimum scale level.
     */
    public float getMinScale() {
        return attacher.getMinScale();
    }

    /**
     * @return The current middle scale level.
     */
    public float getMidScale() {
        return attacher.getMidScale();
    }

    /**
     * @return The current maximum scale level.
     */
    public float getMaxScale() {
        return attacher.getMaxScale();
    }

    /**
     * Sets the minimum scale level.
     *
     * @param minScale - Minimum Scale Level.
     */
    public void setMinScale(float minScale) {
        attacher.setMinScale(minScale);
    }

    /**
     * Sets the middle scale level.
     *
     * @param midScale - Middle Scale level.
     */
    public void setMidScale(float midScale) {
        attacher.setMidScale(midScale);
    }

    /**
     * Sets the maximum scale level.
     *
     * @param maxScale - Maximum scale level.
     */
    public void setMaxScale(float maxScale) {
        attacher.setMaxScale(maxScale);
    }

    /**
     * Replaces View's setter: the listener is handed to the attacher instead of being set on the
     * view.
     */
    public void setOnLongClickListener(View.OnLongClickListener l) {
        attacher.setOnLongClickListener(l);
    }

    /**
     * Register a callback to be invoked when the display matrix changes.
     *
     * @param listener - Listener to be registered.
     */
    public void setOnMatrixChangeListener(
            PhotoViewAttacher.OnMatrixChangeListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    /**
     * Register a callback to be invoked when the Photo is tapped.
     *
     * @param listener - Listener to be registered.
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    /**
     * Register a callback to be invoked when the View is tapped.
     *
     * @param listener - Listener to be registered.
     */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The super constructor may set an image from XML before attacher is assigned. Afterwards
        // every new image makes the attacher update.
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (null != attacher) {
            attacher.update();
        }
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (null != attacher) {
            attacher.setScaleType(scaleType);
        } else {
            pendingScaleType = scaleType;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The attacher is cleaned up before the view finishes detaching.
        attacher.cleanup();
        super.onDetachedFromWindow();
    }

}
