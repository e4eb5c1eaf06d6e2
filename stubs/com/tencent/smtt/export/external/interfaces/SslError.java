/* Stand-in for the Tencent X5 (TBS) browser SDK, which no registry serves: hands on to Android's own WebView. */
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();
}
