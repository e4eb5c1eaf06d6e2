/*
 * Stands in for the health log server in tests. The constructor routes the save, update and delete
 * paths and three query paths of a StandInBackend to handlers that work on one in-memory list.
 * Saves and seeded entries both go through add, which gives each log a row key unique within this
 * instance. Updates and deletes find logs by that key, and every query filters the list through
 * select. Tests read logs directly to check what the app sent.
 */
package com.oblerio.yixin.healthlog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

/**
 * The health log service of the test backend: keeps the logs that the app saves, updates and
 * deletes, and answers the month, range and latest queries from them.
 */
public class HealthLogService {

    /**
     * Kept in insertion order: index 0 is the first log saved or seeded on this instance.
     */
    public final List<JSONObject> logs = new ArrayList<>();
    /**
     * Row keys run r1, r2, ... within one instance, so two instances can hand out the same key.
     */
    private int nextRowKey = 1;

    public HealthLogService(StandInBackend backend) {
        backend.route("/im/authorize/health/saveHealthLog", request -> {
            JSONObject data = request.data();
            add(data.getString("metricsId"), data.getString("inspectDate"), data.getJSONObject("metricsAttributeMap"));
            return new JSONObject();
        });
        backend.route("/im/authorize/health/updateHealthLog", request -> {
            JSONObject data = request.data();
            for (JSONObject log : logs) {
                // Every log with this row key gets the new attribute map. An unknown key changes
                // nothing and still gets an empty object as the answer.
                if (log.getString("rowKey").equals(data.getString("rowKey"))) {
                    log.put("metricsAttributeMap", data.getJSONObject("metricsAttributeMap"));
                }
            }
            return new JSONObject();
        });
        backend.route("/im/authorize/health/deleteHealthLog", request -> {
            String rowKey = request.data().getString("rowKey");
            logs.removeIf(log -> log.getString("rowKey").equals(rowKey));
            return new JSONObject();
        });
        backend.route("/im/authorize/health/queryLogByMetricsIdAndMonth", request -> {
            JSONObject data = request.data();
            return select(data.getString("metricsId"), data.getString("month"), null);
        });
        backend.route("/im/authorize/health/queryLogByMetricsId", request -> {
            JSONObject data = request.data();
            return select(data.getString("metricsId"), data.getString("startDate"), data.getString("endDate"));
        });
        backend.route("/im/authorize/health/queryLatestLogByMetricsIdList", request -> {
            JSONObject latest = new JSONObject();
            for (Object id : request.data().getJSONArray("metricsIdList")) {
                // An empty prefix matches every date, so this walks all logs of the id. A log
                // replaces the kept one only if its inspectDate sorts strictly later as a string,
                // so on a tie the first one stays. An id with no logs gets no entry.
                for (Object log : select(String.valueOf(id), "", null)) {
                    JSONObject shown = latest.getJSONObject(String.valueOf(id));
                    if (shown == null || shown.getString("inspectDate").compareTo(((JSONObject) log).getString("inspectDate")) < 0) {
                        latest.put(String.valueOf(id), log);
                    }
                }
            }
            return latest;
        });
    }

    public JSONObject add(String metricsId, String inspectDate, JSONObject attributes) {
        JSONObject log = new JSONObject();
        log.put("rowKey", "r" + nextRowKey++);
        log.put("metricsId", metricsId);
        log.put("inspectDate", inspectDate);
        log.put("metricsAttributeMap", attributes);
        logs.add(log);
        return log;
    }

    /** Logs of one metric whose date starts with from (no end given), or lies from..end. */
    private JSONArray select(String metricsId, String from, String end) {
        JSONArray found = new JSONArray();
        for (JSONObject log : logs) {
            String date = log.getString("inspectDate");
            // With no end, from is a prefix: a yyyy-MM month matches every day in it. With an end,
            // only the first ten characters (yyyy-MM-dd) are compared, inclusive at both ends.
            // Each date and both bounds then need at least ten characters, or substring throws.
            boolean inRange = end == null ? date.startsWith(from)
                    : date.substring(0, 10).compareTo(from.substring(0, 10)) >= 0 && date.substring(0, 10).compareTo(end.substring(0, 10)) <= 0;
            if (log.getString("metricsId").equals(metricsId) && inRange) {
                found.add(log);
            }
        }
        return found;
    }
}
