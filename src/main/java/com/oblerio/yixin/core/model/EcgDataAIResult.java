/*
 * Collects AI results for an ECG record as JSON text in three string fields that ORMLite persists:
 * a warn-level map, a classification and a result. It also keeps an unpersisted level and a
 * finished flag. Setters taking a Map replace a field wholesale, the add methods merge new keys
 * into what is stored, and the format and toJSON methods read the stored text back out. Every JSON
 * step catches its own exceptions, so bad input never throws to the caller but can leave a field
 * unchanged or a result partly built.
 */
package com.oblerio.yixin.core.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EcgDataAIResult implements Serializable {
    protected static final long serialVersionUID = 136824341332556680L;

    @DatabaseField
    private boolean isAiDiagnoseFinished;
    @DatabaseField
    private String warnLevelMap;
    /**
     * Has no DatabaseField annotation, so ORMLite does not store it and it reads back as 0 after
     * loading.
     */
    private int level;
    @DatabaseField
    private String classfy;
    @DatabaseField
    private String result;

    public String getWarnLevelMap() {
        return warnLevelMap;
    }

    public void setWarnLevelMap(String warnLevelMap) {
        this.warnLevelMap = warnLevelMap;
    }

    public boolean isAiDiagnoseFinished() {
        return isAiDiagnoseFinished;
    }
    public void setAiDiagnoseFinished(boolean aiDiagnoseFinished) {
        isAiDiagnoseFinished = aiDiagnoseFinished;
    }

    /**
     * Does nothing for a null or empty map. Each value is stored as its toJSONString text, so
     * nested levels become string values, not objects. A failure, including a null value, leaves
     * warnLevelMap as it was, because the field is assigned only after the loop.
     */
    public void setWarnLevelMap(Map<String, EcgDataWarnLevel> data) {
        if(data != null && data.isEmpty() == false) {
            try {
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, EcgDataWarnLevel> entry : data.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue().toJSONString());
                }
                warnLevelMap = obj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }




    public String getClassfy() {
        return classfy;
    }
    public String getResult() {
        return result;
    }

    /**
     * Returns early on null or empty data. Unlike the warn-level setter, an exception inside the
     * loop is ignored and the partly filled object is still written, replacing the previous
     * classfy.
     */
    public void setClassfy(Map<String, String> data) {
        JSONObject obj = new JSONObject();

        if(data == null || data.isEmpty() == true){
            return;
        }

        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }
        }catch (Exception e){

        }
        classfy = obj.toString();

    }

    /**
     * Merges the keys of json into the stored classfy, and new values win on a clash: stored {A:x}
     * plus {A:y,B:z} gives {A:y,B:z}. A null json leaves the field alone. Malformed stored text or
     * json is caught and also leaves the field unchanged.
     */
    public void addClassfy(String json){

        try {
            JSONObject obj;

            if(classfy != null) {
                obj = new JSONObject(classfy);
            }else{
                obj = new JSONObject();
            }


            if(json != null){
                JSONObject jsonObj = new JSONObject(json);

                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    obj.put(key,jsonObj.get(key));
                }

                classfy = obj.toString();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Performs the same merge as addClassfy, applied to warnLevelMap.
     */
    public void addLevelMap(String json){

        try {
            JSONObject obj;

            if(warnLevelMap != null) {
                obj = new JSONObject(warnLevelMap);
            }else{
                obj = new JSONObject();
            }


            if(json != null){
                JSONObject jsonObj = new JSONObject(json);

                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    obj.put(key,jsonObj.get(key));
                }

                warnLevelMap = obj.toString();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Performs the same merge as addClassfy, applied to result.
     */
    public void addResult(String json){

        try {
            JSONObject obj;

            if(result != null) {
                obj = new JSONObject(result);
            }else{
                obj = new JSONObject();
            }


            if(json != null){
                JSONObject jsonObj = new JSONObject(json);

                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()){
                    String key = keys.next();
                    obj.put(key,jsonObj.get(key));
                }

                result = obj.toString();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same replace-on-non-empty rule as setClassfy, including writing a partly filled
     * object after an ignored exception.
     */
    public void setResult(Map<String, String> data) {
        JSONObject obj = new JSONObject();
        if(data == null || data.isEmpty() == true){
            return;
        }

        try {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                obj.put(entry.getKey(), entry.getValue());
            }

        }catch (Exception e){

        }
        result = obj.toString();
    }

    public String getFormatDescResult(){

        return getFormatString(classfy);

    }

    public String getFormatEcgResult() {

        return getFormatString(result);
    }

    /**
     * Returns an empty string for null. Otherwise it returns every value followed by one space,
     * with keys dropped: {A:x,B:y} yields "x y " in the object's key order. Unparseable text is
     * caught and yields an empty string.
     */
    public String getFormatString(String value) {

        if (value == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            JSONObject resultObj = new JSONObject(value);


            Iterator<String> keys = resultObj.keys();
            while (keys.hasNext()) {
                 String key = keys.next();
                 Object obj = resultObj.get(key);
                 sb.append(obj);
                 sb.append(" ");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Builds an export object with the keys Classfly and Result. Classfly holds one Code/Content
     * pair that is reused across the loop, so with several classfy entries only the last key
     * iterated survives. Result gets one Code/Content object per key. On a parse failure, the
     * partly built object is returned.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            JSONObject classObj = new JSONObject();
            if (getClassfy() != null) {

                JSONObject resultObj = new JSONObject(getClassfy());


                Iterator<String> keys = resultObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object val =  resultObj.get(key);
                    classObj.put("Code",key);
                    classObj.put("Content", val);
                }

            }
            obj.put("Classfly",classObj);


            JSONArray Result = new JSONArray();
            if(getResult() != null){
                JSONObject resultObj = new JSONObject(getResult());

                Iterator<String> resKeys = resultObj.keys();
                while (resKeys.hasNext()) {
                    JSONObject ecgObj = new JSONObject();
                    String key = resKeys.next();
                    Object val =  resultObj.get(key);
                    ecgObj.put("Code",key);
                    ecgObj.put("Content", val);
                    Result.put(ecgObj);
                }

            }
            obj.put("Result",Result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;

    }

}
