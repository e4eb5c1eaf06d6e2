/*
 * Reads an XML report from disk, converts it to JSON with org.json XML, and copies selected
 * sections under the MAGICMED root into a plain Map. Version and MeasureStartTime become single
 * entries. HeartRate, MeasureInfo and ChiefComplaint become string-to-string maps, and RhythmEvent
 * becomes a list of RhyBlockBean built by parseRhythmEvent. Missing sections are left out of the
 * map, a missing root gives an empty map, and any read or parse exception gives null.
 */
package com.oblerio.yixin.iot.magitor.util;

import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.iot.magitor.bean.RhyBlockBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 *  解析 .xml 文件
 */
public class MagicMedXmlParser {

    private static String TAG = "XMLParser";

    /**
     * 报告 xml 解析成 Map；文件名不含 .xml 后缀，解析失败时返回 null。
     */
    public static Map parseReportFile(String fileName) {
        try {
            Map mXmlContainer = new HashMap();
            InputStream is = null;
            File file;

            // The suffix is appended here, so callers pass the path without .xml.
            file = new File(fileName + ".xml");

            is = new FileInputStream(file);

            // XML.toJSONObject turns each element into a key, converts numeric or boolean text
            // into numbers or booleans, and merges repeated sibling elements into a JSONArray.
            JSONObject json = XML.toJSONObject(IoUtils.readStreamToString(is));
            JSONObject xmlObj = json.optJSONObject("MAGICMED");
            if (xmlObj != null) {
                // Whenever the root exists, UserTrig is put in as an empty list; nothing here adds
                // to it.
                mXmlContainer.put("UserTrig", new ArrayList<String>());

                if (xmlObj.has("XMLInfo")) {
                    JSONObject info = xmlObj.optJSONObject("XMLInfo");
                    if (info != null && info.has("Version")) {
                        // String.valueOf keeps the entry a String even when the converter produced
                        // a number, so version text 2 is stored as "2" and not as an Integer.
                        mXmlContainer.put("Version", String.valueOf(info.get("Version")));
                    }
                }

                if (xmlObj.has("DataInfo")) {
                    JSONObject dataInfo = xmlObj.optJSONObject("DataInfo");
                    if (dataInfo != null && dataInfo.has("MeasureStartTime")) {
                        // Unlike Version, the start time is stored as whatever object the
                        // converter produced, so it may be a String or a number.
                        mXmlContainer.put("MeasureStartTime", dataInfo.opt("MeasureStartTime"));
                    }
                }

                if (xmlObj.has("HeartRate")) {
                    JSONObject heart = xmlObj.optJSONObject("HeartRate");
                    if (heart != null) {
                        Map<String, String> heartMap = new HashMap<String, String>();
                        Iterator<String> it = heart.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            // Child values are turned into strings, so a nested element appears as
                            // its JSON text rather than as a map.
                            heartMap.put(key, String.valueOf(heart.opt(key)));
                        }
                        mXmlContainer.put("HeartRate", heartMap);
                    }
                }
                if (xmlObj.has("MeasureInfo")) {
                    JSONObject heart = xmlObj.optJSONObject("MeasureInfo");
                    if (heart != null) {
                        Map<String, String> MeasureInfoMap = new HashMap<String, String>();
                        Iterator<String> it = heart.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            MeasureInfoMap.put(key, String.valueOf(heart.opt(key)));
                        }
                        mXmlContainer.put("MeasureInfo", MeasureInfoMap);
                    }
                }

                if (xmlObj.has("RhythmEvent")) {
                    JSONObject rhythmEvent = xmlObj.optJSONObject("RhythmEvent");
                    if (rhythmEvent != null) {
                        List<RhyBlockBean> list = new ArrayList<RhyBlockBean>();
                        Iterator<String> it = rhythmEvent.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            Object obj = rhythmEvent.opt(key);
                            // A single child element arrives as a JSONObject, while two or more
                            // with the same tag arrive as a JSONArray, so both shapes are handled;
                            // two sibling elements with one tag yield two beans, in array order.
                            if (obj instanceof JSONArray) {
                                JSONArray array = (JSONArray) obj;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject arrayObject = array.optJSONObject(i);
                                    if (arrayObject != null) {
                                        list.add(parseRhythmEvent(arrayObject));
                                    }
                                }
                            } else if (obj instanceof JSONObject) {
                                JSONObject arrayObject = (JSONObject) obj;
                                if (arrayObject != null) {
                                    list.add(parseRhythmEvent(arrayObject));
                                }
                            }
                        }
                        // The list is stored even when empty, for example when RhythmEvent has no
                        // object children.
                        mXmlContainer.put("RhythmEvent", list);
                    }
                }

                if (xmlObj.has("ChiefComplaint")) {
                    JSONObject chiefComplaint = xmlObj.optJSONObject("ChiefComplaint");
                    if (chiefComplaint != null) {
                        Map<String, String> ChiefComplaintMap = new HashMap<String, String>();
                        Iterator<String> it = chiefComplaint.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            ChiefComplaintMap.put(key, String.valueOf(chiefComplaint.opt(key)));
                        }
                        mXmlContainer.put("ChiefComplaint", ChiefComplaintMap);
                    }
                }
            }
            return mXmlContainer;
        } catch (Exception e) {
            // 读取或解析失败时返回 null
        }
        return null;
    }

    private static RhyBlockBean parseRhythmEvent(JSONObject object) {
        RhyBlockBean block = new RhyBlockBean();
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();

            if (key.equals("Type")) {
                // optString returns the value as text, so a numeric type is stored in its string
                // form.
                block.setType(object.optString(key));
            }

            // Any key that contains EVENT, case-sensitive, adds one Event; when its value is not a
            // single object, for example a JSONArray from repeated tags, an Event with no time or
            // duration is still added.
            if (key.contains("EVENT")) {
                RhyBlockBean.Event eventBean = new RhyBlockBean.Event();
                JSONObject eventObject = object.optJSONObject(key);
                if (eventObject != null) {
                    Iterator<String> keys = eventObject.keys();
                    while (keys.hasNext()) {
                        String obKey = keys.next();

                        if (obKey.equals("Time")) {
                            // Time and Duration are read as text, and any other keys inside the
                            // event are ignored.
                            eventBean.setTime(eventObject.optString(obKey));
                        }
                        if (obKey.equals("Duration")) {
                            eventBean.setDuration(eventObject.optString(obKey));
                        }
                    }
                }
                block.addEVENT(eventBean);
            }
        }
        return block;
    }
}
