/*
 * Registers meeting routes on the given StandInBackend and keeps the meetings in a sorted
 * concurrent map keyed by room number, which tests also read and fill directly. Create assigns the
 * next room number and stores the request's name and password with the caller's account. The list
 * route pages over the map in key order. The password check, join and delete routes look rooms up
 * by roomNum. find turns a missing room into a code-1 failure.
 */
package com.oblerio.yixin.videoconference;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import backend.StandInBackend;

/**
 * The stand-in backend's meeting services that the conference screens call: create, list, whether
 * a room needs a password, join with the password, and delete. Meetings are kept by room number.
 */
final class MeetingService {

    /**
     * Ordered by the string form of the room number. Rooms made here all have six digits, so their
     * string order matches their numeric order, while rooms that tests insert may sort
     * differently.
     */
    final Map<String, JSONObject> meetings = new ConcurrentSkipListMap<String, JSONObject>();
    /**
     * The next room number to hand out, so the first meeting created gets "100001".
     */
    private int nextRoom = 100001;

    MeetingService(StandInBackend backend) {
        backend.route("/appNetMeeting/create", request -> {
            JSONObject meeting = new JSONObject();
            // Takes the number and increments it under this object's lock, so two concurrent
            // creates never share a room number.
            synchronized (this) {
                meeting.put("roomNum", String.valueOf(nextRoom++));
            }
            meeting.put("roomName", request.data().getString("roomName"));
            meeting.put("password", request.data().getString("password"));
            meeting.put("accountId", request.accountId);
            meetings.put(meeting.getString("roomNum"), meeting);
            return meeting;
        });
        backend.route("/appNetMeeting/getNetMeetingList", request -> {
            int page = request.data().getIntValue("page");
            int size = request.data().getIntValue("pageSize");
            JSONArray list = new JSONArray();
            // Pages start at 1. With page 2 and pageSize 10, ten meetings are skipped and up to
            // ten are returned. The long cast keeps the product from overflowing int.
            meetings.values().stream().skip((long) (page - 1) * size).limit(size).forEach(list::add);
            JSONObject result = new JSONObject();
            result.put("list", list);
            return result;
        });
        backend.route("/appNetMeeting/checkIsNeedPassWord", request -> {
            JSONObject result = new JSONObject();
            String password = find(request.data().getString("roomNum")).getString("password");
            // true only for a non-null, non-empty password.
            result.put("result", password != null && !password.isEmpty());
            return result;
        });
        backend.route("/appNetMeeting/joinRoom", request -> {
            JSONObject meeting = find(request.data().getString("roomNum"));
            String password = meeting.getString("password");
            // A room without a password admits any request. A room with one rejects a missing or
            // different password.
            if (password != null && !password.isEmpty() && !password.equals(request.data().getString("password"))) {
                throw new StandInBackend.Failure(1, "会议密码错误");
            }
            return meeting;
        });
        backend.route("/appNetMeeting/delRoom", request -> {
            // Removing an unknown room still returns an empty success.
            meetings.remove(request.data().getString("roomNum"));
            return new JSONObject();
        });
    }

    private JSONObject find(String roomNum) throws StandInBackend.Failure {
        // A null key is handled here because ConcurrentSkipListMap.get throws on null.
        JSONObject meeting = roomNum == null ? null : meetings.get(roomNum);
        if (meeting == null) {
            throw new StandInBackend.Failure(1, "会议不存在");
        }
        return meeting;
    }
}
