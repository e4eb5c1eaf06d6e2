/*
 * Downsamples a stream of integer samples from sourceRate to a lower targetRate by reducing each
 * input window to one output taken from the window's minimum or maximum. setTargetRate must be
 * called before pushSample so that the table of window lengths exists. pushSample fills the
 * current window, emits once it is full and advances a phase index that cycles through the table.
 * processAll feeds an array through the same state, so a partly filled window carries over between
 * calls.
 */
package com.oblerio.yixin.iot.wwk_2g;

import java.util.ArrayList;
import java.util.List;

/**
 * 波形抽取器：在源采样率与目标采样率之间按窗口最小值/最大值进行降采样。
 */
public class WaveDecimator {

    private int sourceRate;
    private int targetRate;
    private int[] stepTable;
    private int[] windowValues;
    private int[] outputBuffer;
    private int phaseIndex;
    private int windowCount;
    private int outputCount;
    private int windowSize;
    private int lastOutput;

    /** 设置目标采样率 */
    public void setTargetRate(int rate) {
        targetRate = rate;
        buildStepTable();
    }

    /** 构造函数，指定源采样率 */
    public WaveDecimator(int sourceRate) {
        this.sourceRate = sourceRate;
        stepTable    = new int[1500];
        windowValues = new int[1500];
        outputBuffer = new int[1500];
        phaseIndex   = 0;
        windowCount  = 0;
        outputCount  = 0;
        windowSize   = -1;
        lastOutput   = 0;
    }

    /** 构建降采样步长查找表 */
    private void buildStepTable() {
        // Window lengths are filled only when targetRate is below sourceRate. Entry i is
        // floor(S(i+1)/T) - floor(Si/T), so the first T entries sum to S. For S=500 and T=200 this
        // gives 2,3,2,3,..., and every 500 inputs make 200 outputs. The loop also writes index T,
        // so T must stay below 1500.
        if (targetRate - sourceRate < 0) {
            for (int i = 0; i < targetRate + 1; i++) {
                stepTable[i] = (sourceRate * (i + 1)) / targetRate
                               - (sourceRate * i) / targetRate;
            }
        }
    }

    /**
     * 处理单个采样点。
     *
     * @param input 输入采样点
     * @return 本次输出的采样点（0个或1个）
     */
    public int[] pushSample(int input) {
        // 源与目标率相同：直接透传
        if (sourceRate == targetRate) {
            return new int[]{input};
        }

        loadWindowSize();

        // 填入窗口
        if (windowCount < windowSize) {
            windowValues[windowCount++] = input;
        }

        // 窗口填满：找最小值和最大值
        if (windowCount >= windowSize) {
            emitMinMax();
            resetWindow();
        }

        return drainOutput();
    }

    /**
     * 处理整个数组，依次调用pushSample逐点处理。
     * @param nums 输入采样点
     * @return 降采样后的采样点
     */
    public List<Integer> processAll(int[] nums) {
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < nums.length; i++) {
            int[] v = pushSample(nums[i]);
            for (int j = 0; j < v.length; j++) {
                out.add(v[j]);
            }
        }
        return out;
    }

    private void loadWindowSize() {
        if (windowSize == -1) {
            windowSize = stepTable[phaseIndex];
        }
    }

    private void emitMinMax() {
        int minVal = Integer.MAX_VALUE;
        int maxVal = Integer.MIN_VALUE;
        int minIdx = 0;
        int maxIdx = 0;

        // 找最大最小值及其位置
        for (int i = 0; i < windowSize; i++) {
            if (maxVal < windowValues[i]) {
                maxVal = windowValues[i];
                maxIdx = i;
            }
            if (minVal > windowValues[i]) {
                minVal = windowValues[i];
                minIdx = i;
            }
        }

        // 根据上次保留值与本窗口极值的关系决定本次输出值和新的保留值
        int previous = lastOutput;
        // The value kept from the last window is compared with this window. If it lies outside
        // [min,max], it is output and the extreme farther from it is kept. Otherwise the extreme
        // that came first is output and the other is kept. Example: kept 5 and window {7,9} output
        // 5 and keep 9.
        if (previous < minVal) {
            lastOutput = maxVal;
            outputBuffer[outputCount++] = previous;
        } else if (previous > maxVal) {
            lastOutput = minVal;
            outputBuffer[outputCount++] = previous;
        } else if (minIdx < maxIdx) {
            lastOutput = maxVal;
            outputBuffer[outputCount++] = minVal;
        } else {
            lastOutput = minVal;
            outputBuffer[outputCount++] = maxVal;
        }
    }

    private void resetWindow() {
        windowCount = 0;
        windowSize = -1;
        phaseIndex++;
        // The phase wraps at targetRate, so the windows cycle through table entries 0..T-1.
        if (phaseIndex >= targetRate) {
            phaseIndex = 0;
        }
    }

    private int[] drainOutput() {
        int[] out = new int[outputCount];
        for (int i = 0; i < outputCount; i++) {
            out[i] = outputBuffer[i];
        }
        outputCount = 0;
        return out;
    }
}
