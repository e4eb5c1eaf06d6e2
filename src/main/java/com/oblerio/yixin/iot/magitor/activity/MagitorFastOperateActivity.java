/*
 * Shows the quick-start guide: three images loaded through DrawableFactory and two text lines
 * built with Html.fromHtml, each with a small inline icon. Each line gets its own ImageGetter,
 * which turns the img tag into a drawable and sizes it in dp through DensityUtils.
 */
package com.oblerio.yixin.iot.magitor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.baseactivity.SlideAnimActivity;
import com.oblerio.yixin.common.component.TitleBar;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.iot.magitor.util.DrawableFactory;

public class MagitorFastOperateActivity extends SlideAnimActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magitor_fast_operate);

        initTitleBar();
        loadGuideImages();
    }

    private void loadGuideImages() {
        ImageView imageView1 = findViewById(R.id.magitor_fast_op_image1);
        imageView1.setImageBitmap(DrawableFactory.loadImage("fast_img1.png"));

        ImageView imageView2 = findViewById(R.id.magitor_fast_op_image2);
        imageView2.setImageBitmap(DrawableFactory.loadImage("fast_img2.png"));

        ImageView imageView3 = findViewById(R.id.magitor_fast_op_image3);
        imageView3.setImageBitmap(DrawableFactory.loadImage("fast_img3.png"));

        TextView textView1 = findViewById(R.id.tv_text1);
        textView1.setText(Html.fromHtml("<font>注：</font><img src='fast_img5'/><font>凸起为佩戴标记</font>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Only the source 'fast_img5' is resolved, and any other src gets null.
                        Drawable drawable = null;
                        if(source.equals("fast_img5")) {
                            Bitmap bitmap = DrawableFactory.loadImage("fast_img5.png");
                            drawable = BitmapUtils.bitmapToDrawable(bitmap);
                            // Bounds must be set, because a drawable without them has zero size
                            // inside the text. Here 10×8 dp is converted to pixels for the screen
                            // density.
                            drawable.setBounds(0,0, DensityUtils.dp2px(mActivity, 10.0F), DensityUtils.dp2px(mActivity, 8.0F));
                        }
                        return drawable;
                    }
                }, null));

        TextView textView2 = findViewById(R.id.magitor_tv_text2);
        // The img src matches the first line's, but this getter maps it to fast_img4.png at 10×10
        // dp, so each getter decides which file a tag name stands for.
        textView2.setText(Html.fromHtml("<font>手机蓝牙开启，进入“心电监\n测”页面点击“</font><img src='fast_img5'/><font>icon”，监\n测开始后，绿色指示灯变为\n以约5秒间隔慢速闪烁</font>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        if(source.equals("fast_img5")) {
                            Bitmap bitmap = DrawableFactory.loadImage("fast_img4.png");
                            drawable = BitmapUtils.bitmapToDrawable(bitmap);
                            drawable.setBounds(0, 0, DensityUtils.dp2px(mActivity, 10.0F), DensityUtils.dp2px(mActivity, 10.0F));
                        }
                        return drawable;
                    }
                }, null));
    }

    private void initTitleBar() {
        // Only the title text is set, and the TitleBar is not kept.
        TitleBar titleBar = new TitleBar(mActivity);
        titleBar.setTitle("快速上手");

    }
}
