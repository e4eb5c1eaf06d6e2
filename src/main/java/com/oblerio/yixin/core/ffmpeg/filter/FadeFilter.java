/*
 * Holds the settings for an optional fade-in and an optional fade-out and renders the enabled ones
 * as ffmpeg fade filter text. Callers turn each fade on and set its start and length in seconds,
 * then call toString. The result has zero, one or two fade filters, in-then-out order.
 * totalDuration is only stored and returned for callers and is not used when building the text.
 */
package com.oblerio.yixin.core.ffmpeg.filter;

import java.util.Locale;

/**
 * Description: 渐入渐出滤镜
 */
public class FadeFilter extends FilterBase {

    private boolean fadeInEnabled;
    private boolean fadeOutEnabled;


    public float getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * Kept for callers through getTotalDuration and setTotalDuration; it does not appear in the
     * output of toString.
     */
    private float totalDuration;
    private float fadeInStart;
    private float fadeInDuration;
    private float fadeOutStart;
    private float fadeOutDuration;

    public void setFadeInEnabled(boolean enabled) {
        this.fadeInEnabled = enabled;
    }

    // 渐入起始时间
    public void setFadeInStart(float fadeInStart) {
        this.fadeInStart = fadeInStart;
    }

    // 渐入持续时间
    public void setFadeInDuration(float fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public void setFadeOutEnabled(boolean enabled) {
        this.fadeOutEnabled = enabled;
    }

    // 渐出起始时间
    public void setFadeOutStart(float fadeOutStart) {
        this.fadeOutStart = fadeOutStart;
    }

    public float getFadeOutDuration() {
        return fadeOutDuration;
    }

    // 渐出持续时间
    public void setFadeOutDuration(float fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        if (fadeInEnabled) {
            // Locale.US keeps a dot as the decimal mark whatever the device locale is, and %f
            // prints six decimals, so start 0 and duration 1.5 become
            // "fade=t=in:st=0.000000:d=1.500000".
            stringBuilder.append(String.format(Locale.US, "fade=t=in:st=%f:d=%f", fadeInStart, fadeInDuration));
        }
        // A comma chains the two fades in filter-graph syntax; with neither fade enabled the
        // method returns an empty string.
        if (fadeInEnabled && fadeOutEnabled) {
            stringBuilder.append(",");
        }
        if (fadeOutEnabled) {
            stringBuilder.append(String.format(Locale.US, "fade=t=out:st=%f:d=%f", fadeOutStart, fadeOutDuration));
        }
        return stringBuilder.toString();
    }

    @Override
    public String getFilterName() {
        return "fade";
    }
}
