/*
 * Holds one image-to-video step's name, source path, transition effect, enabled state and
 * duration, and records whether any of them changed since the last resetChanges. Each setter
 * raises its own flag. resetChanges clears all the flags together with the skipped mark, and
 * isUnchanged is true only when no flag and no skip is set.
 */
package com.oblerio.yixin.discover.feed.imagetovideo.settings;

import android.text.TextUtils;

import com.oblerio.yixin.core.ffmpeg.filter.FilterBase;

public class ImageToVideoStepSettings {

    private String name;
    private String path;
    private FilterBase effect;
    private boolean enabled;
    /**
     * Set directly without change tracking, yet it still counts against isUnchanged until
     * resetChanges.
     */
    private boolean skipped;
    private float duration = 3.0f;
    private boolean durationChanged;
    private boolean enabledChanged;
    private boolean pathChanged;
    private boolean nameChanged;
    private boolean effectChanged;

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Each flag compares with the value just before this call and stays set until reset.
        // Setting "b" twice after a reset leaves nameChanged true, and changing then restoring a
        // value leaves it true.
        this.nameChanged |= !TextUtils.equals(name, this.name);
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.pathChanged |= !TextUtils.equals(path, this.path);
        this.path = path;
    }

    public FilterBase getEffect() {
        return effect;
    }

    public void setEffect(FilterBase effect) {
        // Compared by reference, so a new instance of the same filter type counts as a change,
        // while setting the same object again does not.
        this.effectChanged |= effect != this.effect;
        this.effect = effect;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabledChanged |= enabled != this.enabled;
        this.enabled = enabled;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        // Uses an exact float comparison: setting 3.0f on a fresh object leaves the flag false,
        // while 3.01f sets it.
        this.durationChanged |= duration != this.duration;
        this.duration = duration;
    }


    public boolean isPathChanged() {
        return pathChanged;
    }

    public void resetChanges() {
        this.durationChanged = false;
        this.enabledChanged = false;
        this.pathChanged = false;
        this.nameChanged = false;
        this.effectChanged = false;
        this.skipped = false;
    }

    public boolean isUnchanged() {
        return !durationChanged
                && !enabledChanged
                && !effectChanged
                && !pathChanged
                && !skipped
                && !nameChanged;
    }
}
