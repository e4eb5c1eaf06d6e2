/*
 * Serializable holder for one kind of rhythm event and its occurrences, each occurrence stored as
 * time and duration strings.
 */
package com.oblerio.yixin.iot.magitor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报告中的一类心律事件: 类型及其各次事件(开始时间与持续时长)
 */
public class RhyBlockBean implements Serializable {
    private String type = "";
    /**
     * Starts as an empty list and is never null; getEventList returns this live list, so callers
     * that add to it change this object.
     */
    private ArrayList<Event> eventList = new ArrayList<Event>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Event> getEventList() {
        return eventList;
    }

    /**
     * Appends without checking for duplicates and keeps insertion order.
     */
    public void addEVENT(Event event) {
        eventList.add(event);
    }

    /**
     * 一次事件, Time 与 Duration 均为数字文本
     */
    public static class Event implements Serializable {
        private String time = "";
        private String duration = "";

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }
}
