/*
 * Converts between a JSON text holding two arrays of code/name objects, under the keys "classfy"
 * and "result", and the two string maps of a CodeMap. EcgConclusion.buildConclusion fills a
 * CodeMap and turns it into text with toJsonString, and parseCodeMap reads such text back into
 * maps.
 */
package com.oblerio.yixin.iot.wwk_2g;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeMapJson {


    /**
     * 解析原始报告解读，分离开分类结果与结论
     */
    public static CodeMap parseCodeMap(String jsonStr) throws Exception {
        JSONObject jo = null;
        // Any failure to build the object is replaced by a plain Exception with a fixed message,
        // so the original cause is lost. A later getString failure on an item missing "code" or
        // "name" propagates unwrapped.
        try {
            jo = new JSONObject(jsonStr);
        } catch (Exception e) {
            throw new Exception("Not Json Format" );
        }
        CodeMap cm = new CodeMap();
        if(jo.has("classfy")){
            JSONArray classfys = jo.getJSONArray("classfy");
            for(int i=0; i< classfys.length(); i++){
                JSONObject item = classfys.getJSONObject(i);
                // A repeated code overwrites the earlier name, so the last entry wins. An absent
                // key leaves its map empty.
                cm.getClassify().put(item.getString("code"), item.getString("name"));
            }
        }
        if(jo.has("result")){
            JSONArray results = jo.getJSONArray("result");
            for(int i=0; i< results.length(); i++){
                JSONObject item = results.getJSONObject(i);
                cm.getResult().put(item.getString("code"), item.getString("name"));
            }
        }
        return cm;
    }

    /**
     * The getters return the live HashMaps themselves, so callers fill a CodeMap by putting
     * entries into them directly.
     */
    public static class CodeMap{
        private Map<String, String> classifyMap = new HashMap<>();
        private Map<String, String> resultMap = new HashMap<>();

        public Map<String, String> getClassify(){
            return this.classifyMap;
        }

        public Map<String, String> getResult(){
            return this.resultMap;
        }
    }


    public static String toJsonString(CodeMap cm) {
        JSONObject jo = null;
        try {
            jo = new JSONObject();
            // An empty map writes no key at all, and parseCodeMap then yields an empty map for it
            // again. Entries come out in HashMap iteration order, not in insertion order.
            if (!cm.getClassify().isEmpty()) {
                JSONArray jtables = new JSONArray();
                jo.put( "classfy", jtables);
                Map<String, String> map = cm.getClassify();
                for (String key : map.keySet()) {
                    JSONObject jtable = new JSONObject();
                    jtables.put(jtable);
                    String value = map.get(key);

                    jtable.put("code", key);
                    jtable.put("name", value);
                }
            }
            if (!cm.getResult().isEmpty()) {
                JSONArray jtables = new JSONArray();
                jo.put( "result", jtables);
                Map<String, String> map = cm.getResult();
                for (String key : map.keySet()) {
                    JSONObject jtable = new JSONObject();
                    jtables.put(jtable);
                    String value = map.get(key);

                    jtable.put("code", key);
                    jtable.put("name", value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
