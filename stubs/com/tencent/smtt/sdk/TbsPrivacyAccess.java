/* Stand-in for the Tencent X5 (TBS) browser SDK, which no registry serves: hands on to Android's own WebView. */
package com.tencent.smtt.sdk;

public enum TbsPrivacyAccess {
    AppList;

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
