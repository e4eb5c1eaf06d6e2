/*
 * Turns samples taken at inRate into samples at outRate by linear interpolation.
 */
package com.oblerio.yixin.iot.ecgmac.model;

/**
 * 心电采样率转换: 按线性插值把 inRate 的采样换成 outRate 的采样
 */
public class EcgResampler {
    private final int inRate;
    private final int outRate;

    public EcgResampler(int inRate, int outRate) {
        this.inRate = inRate;
        this.outRate = outRate;
    }

    /**
     * 把 in 的前 inLength 个采样转换后写入 out, 最多 outCapacity 个, 返回写入的个数
     */
    public int resample(int[] in, int inLength, int[] out, int outCapacity) {
        if (inLength <= 0) {
            return 0;
        }
        // The output count is inLength*outRate/inRate, capped by outCapacity; for example, 1000
        // samples going from 500 to 250 give 500. The long product avoids int overflow.
        int size = (int) Math.min(outCapacity, (long) inLength * outRate / inRate);
        for (int i = 0; i < size; i++) {
            double pos = (double) i * inRate / outRate;
            int k = (int) pos;
            double frac = pos - k;
            // Past the last input sample, the value is held flat.
            int next = k + 1 < inLength ? in[k + 1] : in[k];
            out[i] = (int) Math.round(in[k] + (next - in[k]) * frac);
        }
        return size;
    }
}
