/*
 * Reads ECG report XML, converts it to JSON with org.json's XML class, and fills ECGData or
 * SimpleECGData objects, using WaveSampleParser to turn each lead's sample text into a numeric
 * array. Each report parse calls parseAiResult, which collects the classification, result codes
 * and warning levels; the levels come from loadWarnLevels and parseWarnLevels, which search the
 * diagresult_advice.xml asset. mergeSegmentFiles sorts the segment files of one record by the
 * timestamp that parseFileNameInfo reads from each file name. It then joins their waveforms and AI
 * results into one file placed beside the folder. The remaining helpers map levels and pay status
 * to colors, rewrite the AI-finished flag in a saved file, and pick ECG devices from the bonded
 * Bluetooth devices.
 */
package com.oblerio.yixin.iot.ecgmac.parse;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.idcard.IdCardValidator;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.IoUtils;
import com.oblerio.yixin.core.YixinApplication;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.EcgDataAIResult;
import com.oblerio.yixin.core.model.EcgDataWarnLevel;
import com.oblerio.yixin.core.model.EcgPayResult;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.iot.ecgmac.model.ECGChannelData;
import com.oblerio.yixin.iot.ecgmac.model.ECGChannelData2g;
import com.oblerio.yixin.iot.ecgmac.model.ECGData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * 解析心电报告xml，转换为ecg对象
 */
public class EcgReportParser {

    /**
     * Public, non-final keys of the map that parseFileNameInfo returns. The record name entry is
     * always put; the timestamp entry, a long, is put only when the date text parses; the ID card
     * entry is put only when the validator accepts it.
     */
    public static String RECORD_NAME_KEY = "";
    public static String TIMESTAMP_KEY = "timestamp";
    public static String ID_CARD_NUMBER_KEY = "idCardNumber";

    /** 设备名称 */
    private static final String[] DEVICE_NAMES = { "", "", "" };

    /** 解析成标准ecg数据对象 */
    public static ECGData parseEcgData(InputStream is) {
        // The whole stream is read into one string and converted to JSON before any field is read.
        // Any exception is printed and makes the method return null.
        try {
            String ecgXmlString = IoUtils.readStreamToString(is);
            JSONObject ecgJson = XML.toJSONObject(ecgXmlString);
            ECGData ecgData = new ECGData();
            JSONObject obj = ecgJson.optJSONObject("");
            ecgData.setFhp(obj.optString(""));
            ecgData.setFlp(obj.optString(""));
            ecgData.setFnotch(obj.optString("FNotch"));
            // 波形数据，只有一段时是对象而不是数组
            JSONArray segList = obj.optJSONArray("segmentList");
            // org.json's XML converter gives an object for an element that appears once and an
            // array for one that repeats. Wrapping the lone object lets one loop handle both
            // shapes.
            if (segList == null) {
                JSONObject singleSegment = obj.optJSONObject("segmentList");
                if (singleSegment != null) {
                    segList = new JSONArray();
                    segList.put(singleSegment);
                }
            }
            List<ECGChannelData> channelDataList = new ArrayList<>();
            if (segList != null) {
                for (int i = 0; i < segList.length(); i++) {
                    JSONObject seg = segList.optJSONObject(i);
                    // Each segment becomes one ECGChannelData with twelve lead arrays parsed as
                    // shorts. A lead text with any character other than digits, '-' or spaces
                    // yields null for that lead only.
                    ECGChannelData channelData = new ECGChannelData();
                    channelData.setvI(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setvII(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setvIII(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setaVr(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setaVl(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setaVf(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setV1(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setV2(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setV3(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setV4(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setV5(WaveSampleParser.parseShortSamples(seg.optString("")));
                    channelData.setV6(WaveSampleParser.parseShortSamples(seg.optString("")));

                    channelDataList.add(channelData);
                }

                // The channel list is set only when segmentList exists, so a report with no
                // segments keeps ECGData's default list.
                ecgData.setChannelDataList(channelDataList);
            }

            JSONObject par = obj.optJSONObject("Parameter");
            // optInt returns 0 and optDouble returns NaN when a key is absent, so missing
            // measurements appear as those values rather than failing the parse.
            ecgData.setHeartRate(par.optInt("HeartRate"));
            ecgData.setPr(par.optInt("PRInterval"));
            ecgData.setQrs(par.optInt("QRSDuration"));
            ecgData.setQtc(par.optInt(""));
            ecgData.setQt(par.optInt(""));
            ecgData.setPaxis(par.optInt("PAxis"));
            ecgData.setQrsaxis(par.optInt(""));
            ecgData.setTaxis(par.optInt("TAxis"));
            ecgData.setRv5sv1(par.optDouble(""));
            ecgData.setRv5(par.optDouble(""));
            ecgData.setSv1(par.optDouble(""));

            String doctorComment = obj.optString("WaveQuality");
            // Stored only when the text is non-empty, so an absent WaveQuality element leaves the
            // default doctor comment unchanged.
            if (!TextUtils.isEmpty(doctorComment)) {
                ecgData.setDoctorComment(doctorComment);
            }

            // forceMerge false picks the name field used for a single, unmerged file.
            EcgDataAIResult aiResult = parseAiResult(obj, false);
            ecgData.setAiDiagnosisResult(aiResult);

            return ecgData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed here on success and on failure alike, so callers must not read
            // it again afterwards.
            IoUtils.closeQuietly(is);
        }
        return null;
    }

    /**
     * 解析成2g格式的12通道ecg数据对象，只取第一段波形
     */
    public static ECGData parseEcgData2g(InputStream is) {
        // Follows the same steps as parseEcgData. The differences are that samples are parsed as
        // ints, not shorts, and only one segment is kept.
        try {
            String ecgXmlString = IoUtils.readStreamToString(is);
            JSONObject ecgJson = XML.toJSONObject(ecgXmlString);
            ECGData ecgData = new ECGData();
            JSONObject obj = ecgJson.optJSONObject("");
            ecgData.setFhp(obj.optString(""));
            ecgData.setFlp(obj.optString(""));
            ecgData.setFnotch(obj.optString("FNotch"));
            // 波形数据，只有一段时是对象而不是数组
            JSONArray segList = obj.optJSONArray("segmentList");
            if (segList == null) {
                JSONObject singleSegment = obj.optJSONObject("segmentList");
                if (singleSegment != null) {
                    segList = new JSONArray();
                    segList.put(singleSegment);
                }
            }

            // Only segment 0 is used and any later segments are ignored. An empty or missing list
            // leaves the 2g channel data unset.
            if (segList != null && segList.length() > 0) {
                JSONObject seg = segList.optJSONObject(0);
                ECGChannelData2g channelData = new ECGChannelData2g();
                // Int parsing keeps values outside the short range exactly, where
                // parseShortSamples would truncate them.
                channelData.setvI(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setvII(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setvIII(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setaVr(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setaVl(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setaVf(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setV1(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setV2(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setV3(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setV4(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setV5(WaveSampleParser.parseIntSamples(seg.optString("")));
                channelData.setV6(WaveSampleParser.parseIntSamples(seg.optString("")));

                ecgData.setChannelData2g(channelData);
            }

            JSONObject par = obj.optJSONObject("Parameter");
            ecgData.setHeartRate(par.optInt("HeartRate"));
            ecgData.setPr(par.optInt("PRInterval"));
            ecgData.setQrs(par.optInt("QRSDuration"));
            ecgData.setQtc(par.optInt(""));
            ecgData.setQt(par.optInt(""));
            ecgData.setPaxis(par.optInt("PAxis"));
            ecgData.setQrsaxis(par.optInt(""));
            ecgData.setTaxis(par.optInt("TAxis"));
            ecgData.setRv5sv1(par.optDouble(""));
            ecgData.setRv5(par.optDouble(""));
            ecgData.setSv1(par.optDouble(""));

            String doctorComment = obj.optString("WaveQuality");
            if (!TextUtils.isEmpty(doctorComment)) {
                ecgData.setDoctorComment(doctorComment);
            }

            EcgDataAIResult aiResult = parseAiResult(obj, false);
            ecgData.setAiDiagnosisResult(aiResult);

            return ecgData;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(is);
        }
        return null;
    }

    /** 解析成简化的数据对象 免得频繁解析波形画图 */
    public static SimpleECGData parseSimpleEcg(File file) {
        // Reads only heart rate, AI result, duration, version and path, so list screens avoid
        // decoding the waveforms.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            String xml = IoUtils.readStreamToString(fis);
            JSONObject ecgJson = XML.toJSONObject(xml);
            JSONObject obj = ecgJson.optJSONObject("");
            SimpleECGData data = new SimpleECGData();
            JSONObject par = obj.optJSONObject("Parameter");
            data.setHeartRate(par.optInt("HeartRate"));
            EcgDataAIResult aiResult = parseAiResult(obj, false);
            data.setEcgDataAIResult(aiResult);
            // getInt throws when RecordSecond is absent, and the catch turns that into a null
            // result, unlike the optInt reads above.
            data.setDurationSecond(obj.optJSONObject("Patient").getInt("RecordSecond"));
            data.setVersion(obj.optInt("Version"));
            data.setLocalPath(file.getAbsolutePath());

            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The file stream is closed in finally whether parsing succeeded or not.
            IoUtils.closeQuietly(fis);
        }

        return null;
    }

    /**
     * 解析AI诊断结果
     *
     * @param forceMerge 合并多个分段时为 true，决定读取名称所用的字段
     */
    private static EcgDataAIResult parseAiResult(JSONObject obj, boolean forceMerge) {
        // A new result object is always returned. When the Result part throws, the classification
        // stays set but the result and warning maps may be left unset.
        EcgDataAIResult aiResult = new EcgDataAIResult();
        JSONObject analysisResult = obj.optJSONObject("AnalysisResult");
        aiResult.setAiDiagnoseFinished(obj.optBoolean("AIDiagnoseFinished"));
        String nameKey;
        if (forceMerge) {
            nameKey = "";
        } else {
            nameKey = "";
        }

        HashMap<String, String> classfyMap = new HashMap<>();
        // The classification map holds exactly one pair, the Classfly Code mapped to the name read
        // with nameKey.
        classfyMap.put(analysisResult.optJSONObject("Classfly").optString("Code"),
            analysisResult.optJSONObject("Classfly").optString(nameKey));
        aiResult.setClassfy(classfyMap);

        try {

            Map<String, String> resultMap;
            Map<String, EcgDataWarnLevel> warnLevelMap;

            Object result = analysisResult.opt("Result");
            Integer version = obj.optInt("Version");

            // A version 3 file may hold a single Result object. Every other case reads Result as
            // an array, and if it is not one, the result and warning maps are not set at all.
            if (version == 3 && result != null && result instanceof JSONObject) {
                warnLevelMap = new HashMap<>();
                resultMap = new HashMap<>();
                JSONObject res = (JSONObject) result;
                resultMap.put(res.optString("Code"), res.optString(nameKey));

                // Each level returned for this name is stored under its own name in warnLevelMap.
                // aiResult's level is raised whenever a key exceeds it; for example, with levels 1
                // and 3 and a current level of 0, the result ends at 3.
                Map<Integer, EcgDataWarnLevel> diagnoseAdviceMap =
                    loadWarnLevels(YixinApplication.instance, res.optString(nameKey));
                if (diagnoseAdviceMap != null) {
                    for (int lvl : diagnoseAdviceMap.keySet()) {
                        warnLevelMap.put(diagnoseAdviceMap.get(lvl).getName(), diagnoseAdviceMap.get(lvl));
                        if (lvl > aiResult.getLevel()) {
                            aiResult.setLevel(lvl);
                        }
                    }
                }

                aiResult.setResult(resultMap);
                aiResult.setWarnLevelMap(warnLevelMap);

            } else {
                JSONArray array = analysisResult.optJSONArray("Result");
                if (array != null) {
                    warnLevelMap = new HashMap<>();
                    resultMap = new HashMap<>();
                    // Every array entry adds its Code and name to resultMap. Warning levels from
                    // all entries go into one shared map, and the top level is kept across the
                    // whole array.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject res = array.getJSONObject(i);
                        resultMap.put(res.optString("Code"), res.optString(nameKey));

                        Map<Integer, EcgDataWarnLevel> diagnoseAdviceMap =
                            loadWarnLevels(YixinApplication.instance, res.optString(nameKey));
                        if (diagnoseAdviceMap != null) {
                            for (int lvl : diagnoseAdviceMap.keySet()) {
                                warnLevelMap.put(diagnoseAdviceMap.get(lvl).getName(), diagnoseAdviceMap.get(lvl));
                                if (lvl > aiResult.getLevel()) {
                                    aiResult.setLevel(lvl);
                                }
                            }
                        }
                    }

                    aiResult.setResult(resultMap);
                    aiResult.setWarnLevelMap(warnLevelMap);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return aiResult;
    }

    /**
     * Combines the segment XML files of one record folder into a single file in the folder's
     * parent, named after the folder, and returns its absolute path. Any exception is printed and
     * null is returned.
     */
    public static String mergeSegmentFiles(String recordFolderPath) {

        File recordFolder = new File(recordFolderPath);
        File[] files = recordFolder.listFiles();

        try {
            List<File> fileList = Arrays.asList(files);
            // Arrays.asList is backed by the listFiles array, so sorting it orders the files from
            // earliest to latest by the timestamp in each file name.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return (int)((Long) EcgReportParser.parseFileNameInfo(o1.getName()).get(TIMESTAMP_KEY)
                        - (Long) EcgReportParser.parseFileNameInfo(o2.getName()).get(TIMESTAMP_KEY));
                }
            });

            // The earliest file provides the skeleton JSON that is rewritten and saved, and also
            // the AI result that all parts are merged into.
            InputStream fis = new FileInputStream(fileList.get(0));
            String xml = IoUtils.readStreamToString(fis);
            JSONObject ecgJson = XML.toJSONObject(xml);

            JSONArray segList = new JSONArray();
            EcgDataAIResult aiResult = parseAiResult(ecgJson.optJSONObject(""), true);

            // The loop starts at index 0, so the first file is also read again as a part, both for
            // waveforms and for its AI result.
            for (int i = 0; i < fileList.size(); i++) {
                InputStream partFis = new FileInputStream(fileList.get(i));
                String partXml = IoUtils.readStreamToString(partFis);
                JSONObject partJson = XML.toJSONObject(partXml);

                /** 首个文件没有分段列表时，从各文件拼接12导联数据 */
                if (!ecgJson.optJSONObject("").has("segmentList")) {
                    JSONObject series = new JSONObject();
                    for (int k = 0; k < 12; k++) {
                        ecgJson.optJSONObject("").remove("" + k);
                        series.put("" + k, partJson.optJSONObject("").optString("" + k));
                    }
                    segList.put(series);
                }

                /** 将多段数据聚合在一起 */
                EcgDataAIResult partAiResult = parseAiResult(partJson.optJSONObject(""), true);
                /** 处理诊断结果，合并，包括大等级 */
                if (partAiResult != null) {
                    aiResult.addClassfy(partAiResult.getClassfy());
                    aiResult.addResult(partAiResult.getResult());
                    aiResult.addLevelMap(partAiResult.getWarnLevelMap());
                    if (partAiResult.getLevel() > aiResult.getLevel()) {
                        aiResult.setLevel(partAiResult.getLevel());
                    }
                }
            }

            // The collected series are attached only when the skeleton had no list of its own. If
            // it had one, the skeleton's own list is written unchanged.
            if (!ecgJson.optJSONObject("").has("segmentList")) {
                ecgJson.optJSONObject("").put("segmentList", segList);
            }

            // 如果是v1，要将秒数替换
            if (ecgJson.optJSONObject("").optInt("Version") == 1) {
                // Each version 1 segment counts as ten seconds, so six files give RecordSecond 60.
                int durationInSecond = fileList.size() * 10;
                ecgJson.optJSONObject("").optJSONObject("Patient").put("RecordSecond", durationInSecond);
            }

            String newXml;

            // 按优先级只保留一个分类
            String classfy = aiResult.getClassfy();
            // getClassfy returns a JSON string, which fastjson parses here to read the values. The
            // first branch whose value is present wins, and if none match, the merged
            // classification becomes an empty map.
            Collection<String> values = ((Map)JSON.parse(classfy)).values();
            Map<String, String> classfyMap = new HashMap<>();
            if (values.contains("")) {
                classfyMap.put(findKeyByValue(aiResult.getClassfy(), ""),
                    "");
            } else if (values.contains("")) {
                classfyMap.put(findKeyByValue(aiResult.getClassfy(), ""),
                    "");
            } else if (values.contains("")) {
                classfyMap.put(findKeyByValue(aiResult.getClassfy(), ""),
                    "");
            }
            aiResult.setClassfy(classfyMap);

            // The AnalysisResult element is removed first, then replaced with the merged result's
            // JSON.
            ecgJson.optJSONObject("").remove("AnalysisResult");
            ecgJson.optJSONObject("").put("AnalysisResult", aiResult.toJSON());

            // Converting back to XML turns the segmentList array into repeated elements, the same
            // shape the parsers above unwrap.
            newXml = XML.toString(ecgJson);

            // The merged file takes the folder name plus the first file's extension; a folder
            // named rec01 holding .xml files gives rec01.xml in the parent folder.
            String firstFileName = fileList.get(0).getName();
            String suffix = FileUtils.getExtension(firstFileName);
            String recordFileName = recordFolder.getName() + "." + suffix;
            File mergedEcgFile = new File(recordFolder.getParent(), recordFileName);
            OutputStream out = new FileOutputStream(mergedEcgFile);
            IoUtils.writeString(newXml, out);
            // FileUtils.deleteFile receives the folder only after the merged file has been
            // written.
            FileUtils.deleteFile(recordFolder);

            return mergedEcgFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first key whose string value equals value. It returns null when json is null,
     * cannot be parsed, or has no matching value.
     */
    private static String findKeyByValue(String json, String value) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<?> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String)iterator.next();
                    String v = jsonObject.optString(key);
                    if (v != null && v.equals(value)) {
                        return key;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解析文件名里面的信息（身份证号、时间戳、记录名）
     */
    public static Map<String, Object> parseFileNameInfo(String fileName) {
        // Any directory part and the last extension are stripped before splitting on underscores,
        // so "id_time_name.xml" gives id, time and name.
        String name = new File(fileName).getName();
        name = FileUtils.removeExtension(name);
        String[] tokens = name.split("_");
        String idCardNumber = "";
        String timestamp = "";
        String recordName = "";
        if (tokens != null) {
            // With three or more tokens only the first three are used and the rest are ignored.
            // Two tokens give no record name, and a single token leaves all three strings empty.
            if (tokens.length >= 3) {
                // 身份证号_时间_记录名
                idCardNumber = tokens[0];
                timestamp = tokens[1];
                recordName = tokens[2];
                // Strips a second .xml suffix that survived the first removeExtension call.
                if (recordName != null && recordName.endsWith(".xml")) {
                    recordName = FileUtils.removeExtension(recordName);
                }
            } else if (tokens.length == 2) {
                idCardNumber = tokens[0];
                timestamp = tokens[1];
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put(RECORD_NAME_KEY, recordName);

        try {
            // An unparseable or empty timestamp throws here, and the timestamp key is then left
            // out of the map.
            long recordTime = DateUtils.parseCompactDateTimeMillis(timestamp);
            map.put(TIMESTAMP_KEY, recordTime);
        } catch (Exception e) {
            // 时间无法解析时不放入时间戳
        }

        // The ID card number is added only when IdCardValidator accepts it, so callers must handle
        // the key being absent.
        if (new IdCardValidator().isValid(idCardNumber)) {
            map.put(ID_CARD_NUMBER_KEY, idCardNumber);
        }

        return map;
    }

    /**
     * Level 2 maps to yellow and level 3 to red. Every other level, including 0, 1 and values
     * above 3, maps to dark green.
     */
    public static int getLevelColor(Context context, int level) {
        if (level == 2) { // 黄色
            return context.getResources().getColor(R.color.ecg_yellow);
        } else if (level == 3) {
            return context.getResources().getColor(R.color.ecg_red);
        } else {
            return context.getResources().getColor(R.color.ecg_dark_green);
        }
    }

    /**
     * A null result maps to dark green and statuses 5 and 6 to yellow. Status 4 depends on the
     * diagnosis text, and every other status is dark green.
     */
    public static int getPayResultColor(Context context, EcgPayResult ecgPayResult) {

        if (ecgPayResult == null) {
            return context.getResources().getColor(R.color.ecg_dark_green);
        } else if (ecgPayResult.getStatus() == 5
            || ecgPayResult.getStatus() == 6) {
            return context.getResources().getColor(R.color.ecg_yellow);
        } else if (ecgPayResult.getStatus() == 4) {
            String diagnoseResult = ecgPayResult.getDiagnoseResult();
            if (!TextUtils.isEmpty(diagnoseResult)) {
                // Under status 4, one specific diagnosis text stays green, any other non-empty
                // text is yellow, and an empty text falls through to green.
                if (diagnoseResult.equals("")) {
                    return context.getResources().getColor(R.color.ecg_dark_green);
                }
                return context.getResources().getColor(R.color.ecg_yellow);
            }

            return context.getResources().getColor(R.color.ecg_dark_green);
        } else {
            return context.getResources().getColor(R.color.ecg_dark_green);
        }

    }

    /** 加载各条结论的诊断建议信息 */
    public static Map<Integer, EcgDataWarnLevel> loadWarnLevels(Context context, String diagnoseResult) {
        // diagnoseResult must not be null, because contains is called before the try block. The
        // name is normalised by a replacement before the asset lookup, and null is returned when
        // opening or parsing the asset fails.
        Map<Integer, EcgDataWarnLevel> warnMap = null;
        String targetName = diagnoseResult;
        if (diagnoseResult.contains("")) {
            targetName = diagnoseResult.replace("", "");
        }
        try {
            warnMap = parseWarnLevels(targetName, context.getAssets().open("diagresult_advice.xml"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return warnMap;
    }

    /**
     * The diagnosis text holds space-separated names. An empty string returns null before the
     * stream is read, and any exception also gives null.
     */
    public static Map<Integer, EcgDataWarnLevel> parseWarnLevels(String diagnoseResult, InputStream is) {
        try {
            String[] names = diagnoseResult.split(" ");
            if (names == null || diagnoseResult.length() == 0) {
                return null;
            }
            JSONObject catalogJson = XML.toJSONObject(IoUtils.readStreamToString(is));
            // The catalog's root is expected to be a book array, each entry holding a bookauthor
            // object with a name.
            JSONArray jsonArray = catalogJson.optJSONArray("book");
            Map<Integer, EcgDataWarnLevel> warnMap = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i).getJSONObject("bookauthor");
                // 存在名称的才解析
                if (Arrays.asList(names).contains(obj.optString("name"))) {
                    // Matching entries are mapped onto EcgDataWarnLevel by fastjson.
                    EcgDataWarnLevel ecgDataWarnLevel = JSON.parseObject((obj.toString()), EcgDataWarnLevel.class);
                    if (ecgDataWarnLevel.getLevel().equals("")) {
                        ecgDataWarnLevel.setSuggest("");
                    }
                    // The map is keyed by the numeric level, so when two names share a level only
                    // the one later in the catalog is kept. For example, names "A B", both at
                    // level 2, leave one entry under key 2.
                    warnMap.put(ecgDataWarnLevel.getLevelInt(), ecgDataWarnLevel);
                }
            }
            return warnMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 设置AI诊断结束的标志 */
    public static void markAiDiagnoseFinished(String xmlPath, boolean isAiDiagnoseFinished) {
        // Rewrites the file in place with the AIDiagnoseFinished flag on the root element. Every
        // exception is caught with nothing returned, so callers cannot tell whether the write
        // happened.
        try {
            InputStream fis = new FileInputStream(xmlPath);
            String xml = IoUtils.readStreamToString(fis);
            JSONObject ecgJson = XML.toJSONObject(xml);
            ecgJson.optJSONObject("").put("AIDiagnoseFinished", isAiDiagnoseFinished);
            OutputStream out = new FileOutputStream(xmlPath);
            IoUtils.writeString(XML.toString(ecgJson), out);
        } catch (Exception e) {

        }
    }

    /**
     * 按名称和地址前缀判断是否是ecg蓝牙设备
     * @param btDevice 设备
     * @return 是否是ecg蓝牙设备
     */
    public static boolean isEcgDevice(BluetoothDevice btDevice) {
        boolean isFound = false;
        for (String nm : DEVICE_NAMES) {
            // TextUtils.isEmpty also covers a null name, so a device without a name never matches.
            if (!TextUtils.isEmpty(btDevice.getName()) && btDevice.getName().equals(nm)) {
                isFound = true;
                break;
            }
        }

        // The name match alone is not enough; the address must also start with one of two
        // prefixes.
        return isFound
            && (btDevice.getAddress().startsWith("") || btDevice.getAddress().startsWith(""));
    }

    /**
     * 过滤出已经配对的心电设备
     * @param readName 为 true 时只按名称判断
     */
    public static List<BluetoothDevice> listEcgDevices(boolean readName) {

        // An empty list is returned when there is no Bluetooth adapter or nothing is bonded.
        // readName picks the name-only check instead of the name-and-address check.
        List<BluetoothDevice> ecgDevices = new ArrayList<>();

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (readName) {
                        if (isEcgDeviceByName(device)) {
                            ecgDevices.add(device);
                        }
                    } else {
                        if (isEcgDevice(device)) {
                            ecgDevices.add(device);
                        }
                    }
                }
            }
        }

        return ecgDevices;
    }

    /** 只按名称判断是否是ecg蓝牙设备 */
    public static boolean isEcgDeviceByName(BluetoothDevice btDevice) {
        // Checks the name against its own local list, separate from DEVICE_NAMES, and applies no
        // address test.
        boolean isFound = false;
        String[] devices = new String[] { "", "" };
        for (String nm : devices) {
            if (!TextUtils.isEmpty(btDevice.getName()) && btDevice.getName().equals(nm)) {
                isFound = true;
                break;
            }
        }
        return isFound;
    }
}
