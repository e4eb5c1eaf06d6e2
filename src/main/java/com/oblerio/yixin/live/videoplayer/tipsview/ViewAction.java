/*
 * Declares only the HideType enum, with the values Normal and End.
 */
package com.oblerio.yixin.live.videoplayer.tipsview;

/**
 * 各View 的操作interface
 */
public interface ViewAction {

   enum HideType {
        Normal,    //普通
        End
    }
}
