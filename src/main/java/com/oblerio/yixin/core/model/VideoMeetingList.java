/*
 * Wraps a list of VideoMeeting entries. The list is null until set and is returned as stored.
 */
package com.oblerio.yixin.core.model;

import java.util.List;
import java.io.Serializable;

public class VideoMeetingList implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<VideoMeeting> list;

    public List<VideoMeeting> getList() {
        return list;
    }

    public void setList(List<VideoMeeting> list) {
        this.list = list;
    }
}
