/*
 * Video view that fills whatever size the parent's measure spec gives instead of keeping the
 * video's aspect ratio; with an unspecified spec getDefaultSize(0, spec) gives zero.
 */
package com.oblerio.yixin.discover.feed.recordvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullVideoView extends VideoView {

    public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //按父布局给出的MeasureSpec测量，使视频铺满控件而不保持原始比例
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec)
        );

    }

}
