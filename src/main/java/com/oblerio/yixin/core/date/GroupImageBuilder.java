/*
 * Composes up to nine bitmaps into one square, width-by-width RGB_565 bitmap. createGroupImage
 * paints a white background and caps the count at nine. It then picks a fixed layout for that
 * count: one full image, two overlapping images, two-column grids for three or four, a large tile
 * with smaller ones for five or six, or a three-column grid with a centred last row for seven to
 * nine. Each picture is requested from BitmapUtils.scaleBitmap at its tile size and drawn at
 * offsets derived from width and density-based gaps, and no state is kept between calls.
 */
package com.oblerio.yixin.core.date;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;

import java.util.List;

/**
 *
 * 最多九张图片拼成一张方形图
 */
public class GroupImageBuilder {

    /**
     * Returns null for a null or empty list; otherwise the result is always width by width and
     * only the first nine entries are read. The worked numbers below assume width 300, a 2dp gap
     * of 6 px and a 1dp gap of 3 px.
     */
    public static Bitmap createGroupImage(Context ctx, List<Bitmap> bitmaps, int width) {
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        // padding is zero, so dummyWidth equals width and every "+ padding" term adds nothing; a
        // non-zero value would shrink dummyWidth by twice padding and shift every tile by padding.
        final int padding = 0;
        final int dummyWidth = width - padding * 2;

        final int gap = DensityUtils.dp2px(ctx, 2);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // RGB_565 has no alpha channel, so tiles land on an opaque surface and the white fill
        // below sets the colour of gaps and uncovered areas.
        Bitmap newbit = Bitmap.createBitmap(width, width, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(newbit);
        Rect canvasRect = new Rect(0, 0, width, width);
        //填充白色背景
        cv.drawRect(canvasRect, paint);

        int groupSize = 0;
        // More than nine images are not an error; the extras are ignored.
        if (bitmaps.size() > 9) {
            groupSize = 9;
        } else {
            groupSize = bitmaps.size();
        }
        // A single image is requested at the full square size and drawn at the origin.
        if (groupSize == 1) {
            int startxy = 0 + padding;
            Bitmap deal = BitmapUtils.scaleBitmap(bitmaps.get(0), dummyWidth, dummyWidth, true);
            cv.drawBitmap(deal, startxy, startxy, paint);
        } else if (groupSize == 2) {
            // Each of the two images gets (dummyWidth + 10dp) / 2, more than half the square, so
            // they overlap in the centre. The first is anchored at the bottom-right and the
            // second, drawn later, lies on top at the top-left. With 10dp = 30 px, rowWidth = 165
            // and the first starts at 135,135.
            int rowWidth = (dummyWidth + DensityUtils.dp2px(ctx, 10)) / 2;
            Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(0), rowWidth, rowWidth, true);
            cv.drawBitmap(deal0, dummyWidth - rowWidth  + padding, dummyWidth - rowWidth + padding, paint);
            Bitmap deal1 = BitmapUtils.scaleBitmap(bitmaps.get(1), rowWidth, rowWidth, true);
            cv.drawBitmap(deal1, 0 + padding, 0 + padding, paint);
        } else if (groupSize == 3) {
            // Three images use two 147 px columns ((300 - 6) / 2). secondHeight = 153 is the step
            // to both the second column and the second row, and the third image is centred
            // horizontally at x = (300 - 147) / 2 = 76.
            final int imgWidth = (dummyWidth - gap) / 2;
            final int secondHeight = imgWidth + gap;
            Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(0), imgWidth, imgWidth, true);
            Bitmap deal1 = BitmapUtils.scaleBitmap(bitmaps.get(1), imgWidth, imgWidth, true);
            Bitmap deal2 = BitmapUtils.scaleBitmap(bitmaps.get(2), imgWidth, imgWidth, true);
            cv.drawBitmap(deal0, 0 + padding, 0 + padding, paint);
            cv.drawBitmap(deal1, secondHeight + padding, 0 + padding, paint);
            cv.drawBitmap(deal2, (dummyWidth - imgWidth) / 2  + padding, secondHeight + padding, paint);
        } else if (groupSize == 4) {
            // Four images form a 2x2 grid in which index = row * 2 + col fills left to right, then
            // top to bottom. Each tile starts at col or row times 153 (147 + 6).
            int imgWidth = (dummyWidth - gap) / 2;
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 2; col++) {
                    int index = row * 2 + col;
                    Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(index), imgWidth, imgWidth, true);
                    int start = imgWidth + gap;
                    cv.drawBitmap(deal0, 0 + col * start  + padding, 0 + row * start  + padding, paint);
                }
            }
        } else if (groupSize == 5) {
            // With imgGap 3, imgWidth = (300 - 6) / 3 = 98 and lineWidth = 2 * 98 + 6 = 202. The
            // first image is a 202 px square at the top-left, and the next two stack in the right
            // column at x = 205, y = 0 and y = 101.
            final int imgGap = DensityUtils.dp2px(ctx, 1);
            final int totalGap = imgGap * 2;
            final int imgWidth = (dummyWidth - totalGap) / 3;
            final int lineWidth = imgWidth * 2 + totalGap;
            Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(0), lineWidth, lineWidth, true);
            cv.drawBitmap(deal0, 0 + padding, 0 + padding, paint);
            Bitmap deal1 = BitmapUtils.scaleBitmap(bitmaps.get(1), imgWidth, imgWidth, true);
            cv.drawBitmap(deal1, lineWidth + imgGap + padding, 0 + padding, paint);
            // This tile's height is imgWidth plus half of imgGap in integer division (1 px here),
            // unlike its neighbours.
            Bitmap deal2 = BitmapUtils.scaleBitmap(bitmaps.get(2), imgWidth, imgWidth + imgGap / 2, true);
            cv.drawBitmap(deal2, lineWidth + imgGap + padding, imgWidth + imgGap  + padding, paint);
            // The last two of five are centred as a pair below the large tile: offsetLeft = (300 -
            // 196 - 3) / 2 = 50, so they land at x = 50 and x = 151, y = 205.
            int offsetLeft = (dummyWidth - imgWidth * 2 - imgGap) / 2;
            Bitmap deal3 = BitmapUtils.scaleBitmap(bitmaps.get(3), imgWidth, imgWidth, true);
            cv.drawBitmap(deal3, offsetLeft + padding, lineWidth + imgGap  + padding, paint);
            Bitmap deal4 = BitmapUtils.scaleBitmap(bitmaps.get(4), imgWidth, imgWidth, true);
            cv.drawBitmap(deal4, offsetLeft + imgWidth + imgGap + padding, lineWidth + imgGap  + padding, paint);
        } else if (groupSize == 6) {
            // Six images reuse the five-image geometry for the top part, then fill a bottom row of
            // three tiles at y = lineWidth + imgGap = 205.
            final int imgGap = DensityUtils.dp2px(ctx, 1);
            final int totalGap = imgGap * 2;
            final int imgWidth = (dummyWidth - totalGap) / 3;
            final int lineWidth = imgWidth * 2 + totalGap;

            Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(0), lineWidth, lineWidth, true);
            cv.drawBitmap(deal0, 0 + padding, 0 + padding, paint);
            Bitmap deal1 = BitmapUtils.scaleBitmap(bitmaps.get(1), imgWidth, imgWidth, true);
            cv.drawBitmap(deal1, lineWidth + imgGap  + padding, 0 + padding, paint);
            Bitmap deal2 = BitmapUtils.scaleBitmap(bitmaps.get(2), imgWidth, imgWidth + imgGap / 2, true);
            cv.drawBitmap(deal2, lineWidth + imgGap  + padding, imgWidth + imgGap  + padding, paint);
            Bitmap deal3 = BitmapUtils.scaleBitmap(bitmaps.get(3), imgWidth, imgWidth, true);
            cv.drawBitmap(deal3, 0 + padding, lineWidth + imgGap  + padding, paint);
            // The middle bottom tile is widened to lineWidth - imgWidth - imgGap (202 - 98 - 3 =
            // 101), so it spans x = 101 to 202, up to the right column's gap.
            Bitmap deal4 = BitmapUtils.scaleBitmap(bitmaps.get(4), lineWidth - imgWidth - imgGap, imgWidth, true);
            cv.drawBitmap(deal4, imgWidth + imgGap  + padding, lineWidth + imgGap  + padding, paint);
            Bitmap deal5 = BitmapUtils.scaleBitmap(bitmaps.get(5), imgWidth, imgWidth, true);
            cv.drawBitmap(deal5, lineWidth + imgGap  + padding, lineWidth + imgGap + padding, paint);
        }else if (groupSize == 7) {
            final int imgGap = DensityUtils.dp2px(ctx, 1);
            // Seven to nine images use a three-column grid; imgWidth is truncated from a float
            // division, (300 - 6.0) / 3 = 98.
            final int imgWidth = (int) ((dummyWidth - imgGap * 2.0f) / 3);
            // roundX is the leftover width split over the two gaps, computed in integer arithmetic
            // before widening to float: (300 - 294) / 2 = 3. Tiles therefore step by 101 px, not
            // by imgGap.
            float roundX = (dummyWidth - imgWidth*3)/2;
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 3; col++) {
                    int index = row * 3 + col;
                    Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(index), imgWidth, imgWidth, true);
                    float top = roundX + imgWidth;
                    cv.drawBitmap(deal0, 0 + col * top  + padding, 0 + row * top  + padding, paint);
                }
            }
            // The seventh image is centred alone on the third row at x = (300 - 98) / 2 = 101, y =
            // 2 * 3 + 2 * 98 = 202.
            int leftEdge = (dummyWidth-imgWidth)/2;
            float top =roundX * 2 + imgWidth * 2;
            Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(6), imgWidth, imgWidth, true);
            cv.drawBitmap(deal0, leftEdge + padding, top + padding, paint);
        }else if (groupSize ==8){
            final int imgGap = DensityUtils.dp2px(ctx, 1);
            final int imgWidth = (int) ((dummyWidth - imgGap * 2.0f) / 3);
            float roundX = (dummyWidth - imgWidth*3)/2;
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < 3; col++) {
                    int index = row * 3 + col;
                    Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(index), imgWidth, imgWidth, true);
                    float top = roundX + imgWidth;
                    cv.drawBitmap(deal0, 0 + col * top  + padding, 0 + row * top  + padding, paint);
                }
            }
            // The last two of eight are centred as a pair: (300 - 196 - 3) / 2.0 = 50.5, so they
            // land at x = 50.5 and 151.5, y = 202; drawBitmap takes the float offsets directly.
            float leftEdge2 = (dummyWidth-imgWidth*2-roundX)/2.0f;
            float top2 =roundX * 2 + imgWidth * 2;
            for (int row = 0; row < 2; row++) {
                int index = row + 6;
                Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(index), imgWidth, imgWidth, true);
                float top = roundX + imgWidth;
                cv.drawBitmap(deal0, leftEdge2 + row * top  + padding, top2 + padding, paint);
            }
        }else if (groupSize ==9){
            final int imgGap = DensityUtils.dp2px(ctx, 1);
            final int imgWidth = (int) ((dummyWidth - imgGap * 2.0f) / 3);
            float roundX = (dummyWidth - imgWidth*3)/2;
            // Nine images fill the whole 3x3 grid in row-major order.
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    int index = row * 3 + col;
                    Bitmap deal0 = BitmapUtils.scaleBitmap(bitmaps.get(index), imgWidth, imgWidth, true);
                    float top = roundX + imgWidth;
                    cv.drawBitmap(deal0, 0 + col * top + padding, 0 + row * top + padding, paint);
                }
            }
        }

        cv.save();
        cv.restore();
        // All tiles were drawn straight into newbit through the canvas, so newbit itself is the
        // composite.
        return newbit;
    }

}
