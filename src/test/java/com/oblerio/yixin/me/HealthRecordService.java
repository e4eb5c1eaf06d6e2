/*
 * Serves the health-record endpoints of StandInBackend from an in-memory list of JSON nodes, each
 * a folder (nodeType 1) or a file (nodeType 2). The constructor registers one handler per path;
 * each handler reads the request's data and goes through add to create nodes or node to find one
 * by id, so tests can seed records with add and inspect nodes after the screens act. Deleting only
 * sets logicDeleteFlag, and listing skips flagged nodes.
 */
package com.oblerio.yixin.me;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.StandInBackend;

/**
 * The stand-in backend's file system for health records: folders and files of each account, the
 * files' uses, and the requests that list, create, upload, describe and delete them.
 */
final class HealthRecordService {

    /**
     * A copy-on-write list lets handlers iterate while another thread adds, without a
     * ConcurrentModificationException.
     */
    final List<JSONObject> nodes = new CopyOnWriteArrayList<JSONObject>();
    private int nextNodeId = 501;

    HealthRecordService(StandInBackend backend) {
        backend.route("/im/authorize/filesystem/allFileUsings", request -> JSONObject.parseObject(
                "{\"dataList\":[{\"key\":\"1\",\"value\":\"检查报告\"},{\"key\":\"2\",\"value\":\"病历\"}]}"));
        backend.route("/im/authorize/filesystem/queryByParent", request -> {
            JSONObject data = request.data();
            // Without targetAccountId the caller's own account is listed; without parentId the top
            // level, parent 0.
            String owner = data.containsKey("targetAccountId") ? data.getString("targetAccountId") : request.accountId;
            int parentId = data.containsKey("parentId") ? data.getIntValue("parentId") : 0;
            JSONArray children = new JSONArray();
            for (JSONObject node : nodes) {
                if (node.getString("owerId").equals(owner) && node.getIntValue("parentId") == parentId
                        && node.getIntValue("logicDeleteFlag") == 0) {
                    children.add(node);
                }
            }
            return children;
        });
        backend.route("/im/authorize/filesystem/createDir", request -> {
            JSONObject data = request.data();
            return add(request.accountId, data.getIntValue("parentId"), 1, data.getString("fileName"), null);
        });
        backend.route("/im/authorize/filesystem/createMultipleFiles", request -> {
            JSONObject data = request.data();
            JSONArray created = new JSONArray();
            for (StandInBackend.UploadedFile file : request.files.values()) {
                JSONObject node = add(request.accountId, data.getIntValue("parentDirId"), 2, file.name, data.getString("nodeUsing"));
                node.put("fileSize", file.bytes.length);
                created.add(node);
            }
            JSONObject result = new JSONObject();
            result.put("dataList", created);
            return result;
        });
        backend.route("/im/authorize/filesystem/modify", request -> {
            JSONObject data = request.data();
            node(data.getIntValue("nodeId")).put("description", data.getString("description"));
            return new JSONObject();
        });
        backend.route("/im/authorize/filesystem/logicDelete", request -> {
            node(request.data().getIntValue("nodeId")).put("logicDeleteFlag", 1);
            return new JSONObject();
        });
    }

    /**
     * Synchronized so two concurrent adds never share an id. createTime adds the already
     * incremented counter to the clock, so nodes added within the same millisecond still get
     * strictly rising times: the first node gets id 501 and a time of now + 502.
     */
    synchronized JSONObject add(String owner, int parentId, int nodeType, String name, String nodeUsing) {
        JSONObject node = new JSONObject();
        node.put("nodeId", nextNodeId++);
        node.put("owerId", owner);
        node.put("parentId", parentId);
        node.put("nodeType", nodeType);
        node.put("nodeName", name);
        node.put("createTime", System.currentTimeMillis() + nextNodeId);
        if (nodeType == 2) {
            // "report.pdf" gives "pdf"; a name with no dot keeps the whole name, since lastIndexOf
            // returns -1 and the substring starts at 0.
            node.put("suffix", name.substring(name.lastIndexOf('.') + 1));
            node.put("url", "/files/" + name);
            // A missing use is stored as 0; a non-numeric one makes parseInt throw.
            node.put("nodeUsing", nodeUsing == null ? 0 : Integer.parseInt(nodeUsing));
        }
        nodes.add(node);
        return node;
    }

    /**
     * Returns the first node with that id as stored, so a caller's put changes the record itself;
     * an unknown id throws Failure code 1, which the modify and delete handlers pass on.
     */
    JSONObject node(int nodeId) throws StandInBackend.Failure {
        for (JSONObject node : nodes) {
            if (node.getIntValue("nodeId") == nodeId) {
                return node;
            }
        }
        throw new StandInBackend.Failure(1, "文件不存在");
    }
}
