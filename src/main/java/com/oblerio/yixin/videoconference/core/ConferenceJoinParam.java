/*
 * Holds what joinClassroom needs: the room number, which is also the IM group id, plus an optional
 * whiteboard callback and its init parameters.
 */
package com.oblerio.yixin.videoconference.core;

import com.tencent.teduboard.TEduBoardController;

/**
 * 进入会议房间的参数：房间号、白板回调及白板初始化参数。
 */
public class ConferenceJoinParam {

    public int roomId;

    public TEduBoardController.TEduBoardCallback boardCallback;

    public TEduBoardController.TEduBoardInitParam boardInitParam;
}
