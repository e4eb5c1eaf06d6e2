/*
 * Shows a preview popup above a face cell in the chat face grid. showFaces fills a ViewPager with
 * one page per image URL: GIFs are decoded from Fresco's disk cache, and other images load through
 * a SimpleDraweeView. showAt then measures the filled content view, picks a left- or
 * right-pointing background from the cell's column, and places the popup just above the anchor.
 * Call showFaces before showAt so that the measured size reflects the pages.
 */
package com.oblerio.yixin.core.chat.face;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FacePopup {
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private ImageView background;

    public FacePopup(Context ct) {
        context = ct;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_chat_face_gif_popup, null);
        background = (ImageView) contentView.findViewById(R.id.chat_face_gif_bg);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The popup is focusable, and the transparent background plus the outside-touchable flag
        // let a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        popupWindow.setOutsideTouchable(true);
    }

    public void showFaces(int position, List<String> gifsUrl) {
        List<View> list = new ArrayList<View>();
        for (String url : gifsUrl) {
            try {
                View viewi = LayoutInflater.from(context).inflate(R.layout.view_chat_face_popup_item, null);
                if (url.toLowerCase().endsWith(".gif")) {
                    // If any GIF is not yet in the Fresco cache, the method returns before the
                    // pager is touched, so the previous pages stay shown.
                    if (!FrescoImageLoader.isCached(url)) {
                        return;
                    }
                    String cachedFile = FrescoImageLoader.getCachedFile(url).getAbsolutePath();
                    GifDrawable gifFromSource = new GifDrawable(cachedFile);

                    GifImageView popupGif = (GifImageView) viewi.findViewById(R.id.popup_gif);
                    popupGif.setVisibility(View.VISIBLE);
                    popupGif.setBackgroundDrawable(gifFromSource); // 利用开源框架实现gif
                } else {
                    SimpleDraweeView popupImage = (SimpleDraweeView) viewi
                            .findViewById(R.id.popup_image);
                    popupImage.setVisibility(View.VISIBLE);
                    popupImage.setImageURI(Uri.parse(url)); // 异步加载显示
                }
                list.add(viewi);
            } catch (IOException e) {
                // A GIF file that fails to decode is skipped, so later pages shift down and
                // position may then point at a different image.
                e.printStackTrace();
            }
        }

        // 显示ViewPager
        ViewPager viewPager = (ViewPager) contentView
                .findViewById(R.id.chat_face_gif_viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(list));
        viewPager.setCurrentItem(position);
    }

    public void showAt(View anchor, int pos) {
        int[] txtPos = new int[2];
        anchor.getLocationOnScreen(txtPos);
        int showHeight = popupWindow.getHeight();
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Grid width is the screen width minus a 4dp margin on each side. Example: a 1080px screen
        // at 3x density gives 1080 - 24 = 1056, so each of the four columns is 264px.
        int itemW = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 4.0F) * 2;
        // Column of the cell in a four-column grid. Columns 0 and 1 keep the anchor's x and use
        // the left-pointing background; columns 2 and 3 use the right one.
        int posX = pos % 4;
        int left;
        if (posX == 0 || posX == 1) {
            left = 1;
        } else {
            left = 0;
        }

        if (left == 1) {
            background.setImageResource(R.drawable.bg_chat_face_popup_left);
        } else {
            background.setImageResource(R.drawable.bg_chat_face_popup_right);
        }

        // itemW / 4 is one cell width, so columns 2 and 3 move the popup's right edge to the cell's
        // right edge. Example: cell x 540, cell width 264, popup width 400 gives 540 + 264 - 400 =
        // 404.
        if (posX == 2 || posX == 3) {
            txtPos[0] = txtPos[0] + itemW / 4 - contentView.getMeasuredWidth();
        }

        // 显示在预览图标的上方
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, txtPos[0], txtPos[1] - contentView.getMeasuredHeight() + DensityUtils.dp2px(context, 4.0F));
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

}
