/*
 * Converts YUV 4:2:0 semi-planar camera frames to RGB one pixel at a time in integer fixed-point
 * arithmetic, keeping only the red channel, and averages it to a value from 0 to 255.
 */
package com.oblerio.yixin.healthlog.heartrate;

public abstract class YuvConverter {

    /**
     * A luma plane of width×height bytes is followed by interleaved V,U pairs. Each pair covers
     * two columns of two rows: row j reads chroma row j>>1.
     */
    private static int sumRed(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null) return 0;

        final int frameSize = width * height;
        int sum = 0;
        for (int j = 0, yp = 0; j < height; j++) {
            int uvp = frameSize + (j >> 1) * width, u = 0, v = 0;
            for (int i = 0; i < width; i++, yp++) {
                int y = (0xff & yuv420sp[yp]) - 16;
                if (y < 0) y = 0;
                if ((i & 1) == 0) {
                    v = (0xff & yuv420sp[uvp++]) - 128;
                    u = (0xff & yuv420sp[uvp++]) - 128;
                }
                // Fixed point with 10 fractional bits. Example: y = 219, v = 0 gives
                // r = 1192*219 = 261048, and 261048 >> 10 = 254.
                int y1192 = 1192 * y;
                int r = (y1192 + 1634 * v);
                int g = (y1192 - 833 * v - 400 * u);
                int b = (y1192 + 2066 * u);
                // Clamping to 0 to 262143, which is 2^18 − 1, keeps r>>10 within 0 to 255.
                r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
                g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
                b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);
                // Only the red byte survives the final shift and mask.
                sum += ((((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff))) >> 16 & 0xff;
            }
        }
        return sum;
    }

    public static int averageRed(byte[] yuv420sp, int width, int height) {
        if (yuv420sp == null) return 0;

        // Integer division, so the result is truncated.
        return sumRed(yuv420sp, width, height) / (width * height);
    }
}
