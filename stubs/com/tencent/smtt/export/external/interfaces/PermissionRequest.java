/* Stand-in for the Tencent X5 (TBS) browser SDK, which no registry serves: hands on to Android's own WebView. */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface PermissionRequest {
    Uri getOrigin();

    String[] getResources();

    void grant(String[] resources);

    void deny();
}
