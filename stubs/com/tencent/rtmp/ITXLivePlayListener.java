package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Stand-in for Tencent's live player listener (the player itself is a cloud service that is not
 * rebuilt here).
 */
public interface ITXLivePlayListener {

    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
