/*
 * Builds one ffmpeg audio filter chain. The chain cuts the seconds from startTime to endTime out
 * of input stream index, scales the volume, and delays the start by delay milliseconds. It ends in
 * the labelled pad from getLabel so later filters can refer to it.
 */
package com.oblerio.yixin.core.ffmpeg.filter;

/**
 * Description: 修剪音频
 */
public class AudioTrimFilter extends FilterBase {

    private int index;              // 输入流索引
    private float startTime;        // 起始位置（秒）
    private float endTime;          // 结束位置（秒）
    private long delay;             // 音频起始位置（毫秒）
    private float volume = 1.0f;    // 音量

    public AudioTrimFilter(int index, float startTime, float endTime, long delay) {
        this.startTime = startTime;
        this.index = index;
        this.endTime = endTime;
        this.delay = delay;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    @Override
    public String getFilterName() {
        return "atrim";
    }


    // 音频输出流标签
    public String getLabel() {
        return "[aud" + index + "]";
    }

    @Override
    public String toString() {
        // For index 1, start 2.0, end 5.0, volume 1.0 and delay 500, this yields
        // "[1]atrim=2.0:5.0,volume=1.0,adelay=500|500[aud1]". The delay is written twice,
        // separated by "|", so ffmpeg applies it to each of two channels.
        return String.format("%satrim=%s:%s,volume=%s,adelay=%s|%s%s",
                "[" + index + "]",
                startTime,
                endTime,
                volume,
                delay,
                delay,
                getLabel());
    }
}
