package com.tencent.teduboard.imsdk;

import java.util.List;

/**
 * Stand-in for the whiteboard SDK's bridge to the IM SDK, written over the stand-in IM in
 * com.tencent.imsdk.
 */
public class MessageCallback {

    protected String userData;

    public MessageCallback() {
    }

    public MessageCallback(String userData) {
        this.userData = userData;
    }

    public void onMessage(List<Object> messages) {
    }

    public void onDownloadSucceeded() {
    }

    public void onDownloadFailed(int code, String desc) {
    }
}
