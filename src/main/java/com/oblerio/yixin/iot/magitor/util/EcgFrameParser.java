/*
 * Decodes fixed 57-byte ECG frames into one reused ECGBlock and passes it to the listener after
 * each successful parse. Bytes 0-1 hold the sequence number, bytes 2-5 hold battery and three
 * accelerations, bytes 6-7 hold the first sample, and bytes 8-56 each hold a signed delta.
 */
package com.oblerio.yixin.iot.magitor.util;

import com.oblerio.yixin.iot.magitor.bean.ECGBlock;
import com.oblerio.yixin.iot.magitor.callback.BlockListener;

import java.io.UnsupportedEncodingException;

/**
 * 心电帧解析器：从 57 字节的帧中解析出序列号、电量、三轴加速度以及 50 个心电采样值。
 *
 * 首个采样为小端 16 位有符号值，其余采样为相对前一采样的有符号差分，逐点累加得到：
 *
 *     ECG_N = ECG_{N-1} + delta_N
 */
public class EcgFrameParser {

    private byte[] rawFrame;
    /**
     * 累加后的 50 个心电采样值。
     */
    private int[] ecgData = new int[50];

    private ECGBlock block = new ECGBlock();

    private BlockListener listener;
    /**
     * 帧序列 ID 由 rawFrame[0]|rawFrame[1]<<8 解析得到。
     */
    private int seqId;
    private int[] vitals = new int[4];

    public EcgFrameParser(BlockListener listener) {
        this.listener = listener;
    }

    public static String toUtf8(String text) {
        try {
            return new String(text.getBytes("utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void parseFrame(byte[] frame) {
        rawFrame = frame;
        // Null or wrong-length input returns without notifying the listener, although rawFrame
        // already holds it.
        if (frame == null || frame.length != 57) {
            return;
        }
        // The 0xff00 mask drops the sign bits that byte promotion spreads upward, so bytes 0x34
        // and 0x12 give 0x1234.
        seqId = (rawFrame[0] & 0xff) | ((rawFrame[1] << 8) & 0xff00);
        block.setSeqID(seqId);
        for (int i = 2; i <= 5; i++) {
            vitals[i - 2] = rawFrame[i] & 0xff;
        }
        block.setBatlevel(vitals[0]);
        block.setAccx(vitals[1]);
        block.setAccy(vitals[2]);
        block.setAccz(vitals[3]);

        // 首个采样：第 6、7 字节组成的小端 16 位有符号值
        ecgData[0] = (short) (((rawFrame[7] & 255) << 8) | ((rawFrame[6]) & 0xFF));
        // 其余采样：每个字节是相对前一采样的有符号差分
        for (int i = 8; i <= 56; i++) {
            // Each byte is signed, so 0xFE adds -2; a first sample of 100 followed by deltas 3 and
            // 0xFE gives 100, 103, 101.
            ecgData[i - 7] = ecgData[i - 8] + rawFrame[i];
        }
        block.setECG(ecgData);
        listener.onBlock(block);
    }
}
