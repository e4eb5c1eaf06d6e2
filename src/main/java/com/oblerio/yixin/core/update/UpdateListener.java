/*
 * Receives only whether a check found a newer app version.
 */
package com.oblerio.yixin.core.update;

public interface UpdateListener {
    void onUpdateChecked(boolean hasUpdate);
}
