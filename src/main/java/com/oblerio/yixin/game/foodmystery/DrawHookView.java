/*
 * Animates a tick-shaped trail of star bitmaps that grows by one star per frame and then reports
 * completion. startDrawHookAnimation sets isStart and requests a draw. Each onDraw paints every
 * star collected so far, asks getSmallStarBySeqNo2 for the next star by the list's current size,
 * appends it and schedules another draw 25 ms later. Once the list holds mStarCount stars, onDraw
 * paints them a last time, clears the state through resetValueData and calls the listener. Each
 * star is a shrunken copy of the one bitmap decoded at construction, placed from a fixed table
 * scaled by half the view width.
 */
package com.oblerio.yixin.game.foodmystery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * __________________________________________________
 * <p/>
 * Description: 画钩子
 * __________________________________________________
 */
public class DrawHookView extends View {

    /**
     * Checked first in onDraw; while false nothing is drawn and no next frame is scheduled, so the
     * loop runs only between startDrawHookAnimation and resetValueData.
     */
    private boolean isStart = false;
    /**
     * Decoded once through initView by every constructor; every star's bitmap is a scaled copy
     * made from it.
     */
    private Bitmap mStartBitmap;

    private int line1_x = 0;
    private int line1_y = 0;
    private int line2_x = 0;
    private int line2_y = 0;

    /**
     * Stars added so far, in sequence order; its size is both the number already drawn and the
     * sequence number of the next star.
     */
    private List<SmallStar> stars = new ArrayList<SmallStar>();

    /**
     * Run length and also the denominator of the shrink ratio, so changing it alters every star's
     * size; values above 9 would ask getSmallStarBySeqNo2 for sequence numbers it has no case for.
     */
    private int mStarCount = 9;
    /**
     * Called from onDraw on the UI thread after the last star of a run; may stay null.
     */
    private HookAnimationListener mListener = null;

    public DrawHookView(Context context) {
        super(context);
        initView();
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mStartBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_food_mystery_hook_star_small);
    }

    /**
     * One frame of the animation. With mStarCount 9 a run takes ten frames about 25 ms apart:
     * frames one to nine each draw the existing stars and add one more, and the tenth draws all
     * nine and ends the run.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStart) return;

        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.common_white));// 颜色
        paint.setAntiAlias(true);// 抗锯齿

        // 画图
        int width = getWidth();
        // Integer division, so an odd width loses half a pixel; all star coordinates are multiples
        // of this value.
        int width_half = width / 2;

        if (stars != null && !stars.isEmpty()) {
            for (SmallStar item : stars) {
                // Every star is drawn a quarter of width_half above its table position, with its
                // top-left corner at that point; for a 400 px wide view the shift is 50 px, so
                // star 0 at (0, 300) is drawn at (0, 250).
                canvas.drawBitmap(item.bitmap,
                        item.startX, item.startY - width_half / 4f, paint);
            }
        }

        // Checked after drawing so the final frame still shows all stars before they are cleared;
        // no further redraw is scheduled from here.
        if (stars.size() >= mStarCount) {
            resetValueData();
            if (mListener != null) {
                mListener.onAnimationEnd();
            }
            return;
        }

        // The list size is the next sequence number, so stars are created in order 0, 1, 2 and so
        // on without gaps, and each first appears on the following frame.
        SmallStar star = getSmallStarBySeqNo2(stars.size());
        stars.add(star);

        // Queues the next onDraw about 25 ms later; this is what keeps the loop going.
        postInvalidateDelayed(25);
    }

    /**
     * Returns the view to idle so a later startDrawHookAnimation begins again from star 0.
     */
    private void resetValueData() {
        isStart = false;
        line1_x = 0;
        line1_y = 0;
        line2_x = 0;
        line2_y = 0;
        stars.clear();
    }

    /**
     * Uses postInvalidate, so it can be called from any thread. It does not clear stars, so
     * calling it mid-run continues from the current count.
     */
    public void startDrawHookAnimation() {
        isStart = true;
        postInvalidate();
    }

    public void setAnimationListener(HookAnimationListener listener) {
        mListener = listener;
    }

    /**
     * Builds the star for one sequence number: position from a table in units of width_half, size
     * from ratio. x advances a quarter of width_half per step from 0 to 2 * width_half, while y
     * goes down from 1.5 to 2.0 over steps 0 to 2 and then back up to 1.0 at step 8, giving a
     * short down stroke and a long up stroke. Numbers outside 0 to 8 match no case and return a
     * star with a null bitmap at (0, 0).
     */
    private SmallStar getSmallStarBySeqNo2(int seqNo) {
        int width = getWidth();
        int width_half = width / 2;

        // Shrinks linearly: seqNo 0 gives 9/9 = 1.0, seqNo 4 gives 5/9 ≈ 0.56, seqNo 8 gives 1/9 ≈
        // 0.11. The + 0f forces float division; without it every ratio after the first would be 0.
        float ratio = (mStarCount - seqNo) / (mStarCount + 0f);

        SmallStar star = new SmallStar();
        switch (seqNo) {
            case 0:
                float[] start_pos_0 = new float[2];
                start_pos_0[0] = width_half * 0f;
                start_pos_0[1] = width_half * 1.5f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_0[0];
                star.startY = start_pos_0[1];
                break;

            case 1:
                float[] start_pos_1 = new float[2];
                start_pos_1[0] = width_half * 0.25f;
                start_pos_1[1] = width_half * 1.75f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_1[0];
                star.startY = start_pos_1[1];
                break;

            case 2:
                float[] start_pos_2 = new float[2];
                start_pos_2[0] = width_half * 0.5f;
                // Lowest point of the stroke; with width 400 this star sits at (100, 400) before
                // the shift in onDraw.
                start_pos_2[1] = width_half * 2.00f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_2[0];
                star.startY = start_pos_2[1];
                break;

            case 3:
                float[] start_pos_3 = new float[2];
                start_pos_3[0] = width_half * 0.75f;
                start_pos_3[1] = width_half * 1.83f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_3[0];
                star.startY = start_pos_3[1];
                break;

            case 4:
                float[] start_pos_4 = new float[2];
                start_pos_4[0] = width_half * 1.00f;
                start_pos_4[1] = width_half * 1.67f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_4[0];
                star.startY = start_pos_4[1];
                break;

            case 5:
                float[] start_pos_5 = new float[2];
                start_pos_5[0] = width_half * 1.25f;
                start_pos_5[1] = width_half * 1.50f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_5[0];
                star.startY = start_pos_5[1];
                break;

            case 6:
                float[] start_pos_6 = new float[2];
                start_pos_6[0] = width_half * 1.50f;
                start_pos_6[1] = width_half * 1.33f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_6[0];
                star.startY = start_pos_6[1];
                break;

            case 7:
                float[] start_pos_7 = new float[2];
                start_pos_7[0] = width_half * 1.75f;
                start_pos_7[1] = width_half * 1.17f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_7[0];
                star.startY = start_pos_7[1];
                break;

            case 8:
                float[] start_pos_8 = new float[2];
                start_pos_8[0] = width_half * 2.00f;
                start_pos_8[1] = width_half * 1.00f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_8[0];
                star.startY = start_pos_8[1];
                break;
        }

        return star;
    }

    /**
     * Alternate table with the same scaling and ratio but a different curve: y goes from 1.5 to
     * 2.0 at seqNo 4 and back to 1.0 at seqNo 8, plus a case for seqNo 9 at three width_half
     * across and y 0. onDraw calls only getSmallStarBySeqNo2.
     */
    private SmallStar getSmallStarBySeqNo(int seqNo) {
        int width = getWidth();
        int width_half = width / 2;

        float ratio = (mStarCount - seqNo) / (mStarCount + 0f);

        SmallStar star = new SmallStar();
        switch (seqNo) {
            case 0:
                float[] start_pos_0 = new float[2];
                start_pos_0[0] = width_half * 0f;
                start_pos_0[1] = width_half * 1.5f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_0[0];
                star.startY = start_pos_0[1];
                break;

            case 1:
                float[] start_pos_1 = new float[2];
                start_pos_1[0] = width_half * 0.25f;
                start_pos_1[1] = width_half * 1.63f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_1[0];
                star.startY = start_pos_1[1];
                break;

            case 2:
                float[] start_pos_2 = new float[2];
                start_pos_2[0] = width_half * 0.5f;
                start_pos_2[1] = width_half * 1.75f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_2[0];
                star.startY = start_pos_2[1];
                break;

            case 3:
                float[] start_pos_3 = new float[2];
                start_pos_3[0] = width_half * 0.75f;
                start_pos_3[1] = width_half * 1.87f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_3[0];
                star.startY = start_pos_3[1];
                break;

            case 4:
                float[] start_pos_4 = new float[2];
                start_pos_4[0] = width_half * 1.00f;
                start_pos_4[1] = width_half * 2.00f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_4[0];
                star.startY = start_pos_4[1];
                break;

            case 5:
                float[] start_pos_5 = new float[2];
                start_pos_5[0] = width_half * 1.25f;
                start_pos_5[1] = width_half * 1.75f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_5[0];
                star.startY = start_pos_5[1];
                break;

            case 6:
                float[] start_pos_6 = new float[2];
                start_pos_6[0] = width_half * 1.50f;
                start_pos_6[1] = width_half * 1.50f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_6[0];
                star.startY = start_pos_6[1];
                break;

            case 7:
                float[] start_pos_7 = new float[2];
                start_pos_7[0] = width_half * 1.75f;
                start_pos_7[1] = width_half * 1.25f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_7[0];
                star.startY = start_pos_7[1];
                break;

            case 8:
                float[] start_pos_8 = new float[2];
                start_pos_8[0] = width_half * 2.00f;
                start_pos_8[1] = width_half * 1.00f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_8[0];
                star.startY = start_pos_8[1];
                break;

            case 9:
                float[] start_pos_9 = new float[2];
                start_pos_9[0] = width_half * 3.00f;
                start_pos_9[1] = width_half * 0.00f;

                star.bitmap = BitmapUtils.scaleBitmapByRatio(
                        mStartBitmap, ratio, true);
                star.startX = start_pos_9[0];
                star.startY = start_pos_9[1];
                break;
        }

        return star;
    }

    /**
     * One star of the trail: its scaled bitmap and its table position in pixels, before the
     * vertical shift applied in onDraw.
     */
    private class SmallStar {

        Bitmap bitmap;
        float startX = 0;
        float startY = 0;
    }

    /**
     * Called once per completed run, after resetValueData, so a listener can start a new run from
     * inside it.
     */
    public interface HookAnimationListener {
        void onAnimationEnd();
    }
}
