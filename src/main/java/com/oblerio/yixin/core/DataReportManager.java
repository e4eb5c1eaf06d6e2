/*
 * Records user-behaviour events as DataReport rows and privacy-data events as
 * AppPrivacyDataCollectHis rows through BusinessLogic, and later uploads both sets. The report
 * methods build an entry with a type code and the formatted current time, then save it locally.
 * The upload methods read all stored rows and send each non-empty set; on success they delete that
 * set and store the current time in NoEncryptCorePref. uploadReportsIfDue does this only when more
 * than 24 hours have passed since that stored time, while uploadAllReports does it at once.
 */
package com.oblerio.yixin.core;

import android.text.TextUtils;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AppPrivacyDataCollectHis;
import com.oblerio.yixin.core.model.AppPrivacyType;
import com.oblerio.yixin.core.model.DataReport;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.WelcomeConfig;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 用户行为和隐私数据收集汇总。
 */
public class DataReportManager {
    private static DataReportManager instance;

    /**
     * Created lazily on the first call; every caller then shares this instance, which holds no
     * state of its own.
     */
    public static DataReportManager getInstance() {
        if(instance == null) {
            instance = new DataReportManager();
        }
        return instance;
    }

    public void reportLandingPageShortCut(LandingPageShortCut shortCut) {
        if(shortCut == null) {
            return;
        }
        DataReport dr = new DataReport();
        // Type 1 is used for shortcut reports; concatenating with an empty string turns the id
        // into text.
        dr.setId(shortCut.getId() + "");
        dr.setType("1");
        dr.setName(shortCut.getName());
        dr.setUrl(shortCut.getUrl());
        dr.setDatetime(DateUtils.formatDateTime(System.currentTimeMillis()));
        BusinessLogic.saveDataReport(dr);
    }

    public void clearLocalReports() {
        BusinessLogic.clearDataReports();
    }

    /**
     * 判断上传本地的收集数据，如果不到时间则不上传。
     */
    public void uploadReportsIfDue() {
        long lastUploadTime =
            NoEncryptCorePref.getInstance(YixinApplication.instance).getUploadDataReport();
        // 86400000 ms is 24 hours. For example, with a stored time T, a current time of T +
        // 90000000 passes the check, while T + 3600000 does not.
        if(System.currentTimeMillis() - lastUploadTime > 86400000L) {
            List<DataReport> reportData = BusinessLogic.getDataReports();
            // Each list is sent by its own upload call. The stored time changes only on a success,
            // so after a failure, or when both lists are empty, the next call checks again. A
            // success of either list alone resets the 24-hour window for both.
            if(reportData != null && !reportData.isEmpty()) {
                BusinessLogic.uploadDataReports(reportData, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUploadSuccess((JSONObject)data);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {}

                    public void handleUploadSuccess(JSONObject data) {
                        // 上传成功, 删除本地的收集数据
                        clearLocalReports();
                        NoEncryptCorePref.getInstance(YixinApplication.instance)
                            .setUploadDataReport(System.currentTimeMillis());
                    }
                });
            }

            List<AppPrivacyDataCollectHis> datas =
                BusinessLogic.getAllAppPrivacyDataCollectHis();
            if(datas != null && !datas.isEmpty()) {
                BusinessLogic.uploadAppPrivacyDataCollectHis(datas, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        handleUploadSuccess((JSONObject)data);
                    }

                    @Override
                    public void onFail(int errCode, String msg) {}

                    public void handleUploadSuccess(JSONObject data) {
                        BusinessLogic.deleteAllAppPrivacyDataCollectHis();
                        NoEncryptCorePref.getInstance(YixinApplication.instance)
                            .setUploadDataReport(System.currentTimeMillis());
                    }
                });
            }
        }
    }

    /**
     * 立即上传本地的收集数据，不过问是否到时间
     */
    public void uploadAllReports() {
        // Same two uploads and the same success handling as uploadReportsIfDue, but with no time
        // check.
        List<DataReport> reportData = BusinessLogic.getDataReports();
        if(reportData != null && !reportData.isEmpty()) {
            BusinessLogic.uploadDataReports(reportData, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleUploadSuccess((JSONObject)data);
                }

                @Override
                public void onFail(int errCode, String msg) {}

                public void handleUploadSuccess(JSONObject data) {
                    // 上传成功, 删除本地的收集数据
                    clearLocalReports();
                    NoEncryptCorePref.getInstance(YixinApplication.instance)
                        .setUploadDataReport(System.currentTimeMillis());
                }
            });
        }
        List<AppPrivacyDataCollectHis> datas =
            BusinessLogic.getAllAppPrivacyDataCollectHis();
        Logger.logDebug("DataReportManager", "getAllAppPrivacyDataCollectHisFromLocal, size= "
                        + (datas == null ? "0" : datas.size()));
        if(datas != null && !datas.isEmpty()) {
            BusinessLogic.uploadAppPrivacyDataCollectHis(datas, new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleUploadSuccess((JSONObject)data);
                }

                @Override
                public void onFail(int errCode, String msg) {}

                public void handleUploadSuccess(JSONObject data) {
                    BusinessLogic.deleteAllAppPrivacyDataCollectHis();
                    NoEncryptCorePref.getInstance(YixinApplication.instance)
                        .setUploadDataReport(System.currentTimeMillis());
                }
            });
        }
    }

    public void reportWelcomeConfig(WelcomeConfig welcomeConfig) {
        if(welcomeConfig == null) {
            return;
        }
        // Welcome config reports and free ext data both use type 2; the details go into ext01 as
        // JSON text.
        DataReport dr = new DataReport();
        dr.setType("2");
        dr.setDatetime(DateUtils.formatDateTime(System.currentTimeMillis()));
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("timeKey", welcomeConfig.getTimeKey());
            dataJson.put("scopeType", welcomeConfig.getScopeType());
            dataJson.put("scopeId", welcomeConfig.getScopeId());
            dataJson.put("pageUsing", welcomeConfig.getPageUsing());
            dr.setExt01(dataJson.toString());
            // Saving sits inside the try, so if building the JSON throws, the report is dropped
            // without notice.
            BusinessLogic.saveDataReport(dr);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other report methods, this one does not check extData before saving it.
     */
    public void reportExtData(String extData) {
        DataReport dr = new DataReport();
        dr.setType("2");
        dr.setDatetime(DateUtils.formatDateTime(System.currentTimeMillis()));
        dr.setExt01(extData);
        BusinessLogic.saveDataReport(dr);
    }

    public void reportArticleClick(String articleId) {
        // Null or empty ids are ignored; clicks are saved as type 3, with the id wrapped in JSON.
        if(TextUtils.isEmpty(articleId)) {
            return;
        }
        DataReport dr = new DataReport();
        dr.setType("3");
        dr.setDatetime(DateUtils.formatDateTime(System.currentTimeMillis()));
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("articleId", articleId);
            dr.setExt01(dataJson.toString());
            BusinessLogic.saveDataReport(dr);
        } catch (Exception e) {
        }
    }

    public void reportPrivacyCollect(AppPrivacyType privacyType, String content) {
        if(privacyType == null) {
            return;
        }
        // Stamped with the current millisecond time and the type's id; content is stored without
        // any check.
        AppPrivacyDataCollectHis his =
            new AppPrivacyDataCollectHis(System.currentTimeMillis(), privacyType.getId(), content);
        BusinessLogic.saveAppPrivacyDataCollectHis(his);
        Logger.logDebug("DataReportManager", "addSingleAppPrivacyCollectHis, "
                        + privacyType.getId() + ", content=" + content);
    }

    public void reportPrivacyCollectBatch(AppPrivacyType[] privacyTypes,
                                          String[] contents) {
        // Nothing is saved if either array is null, if privacyTypes is empty or if the lengths
        // differ; otherwise all entries are saved together in one call.
        if(privacyTypes == null || contents == null || privacyTypes.length == 0) {
            return;
        }
        if(privacyTypes.length != contents.length) {
            return;
        }
        List<AppPrivacyDataCollectHis> privacyCollects = new ArrayList<>();
        Random rand = new Random();
        for(int i = 0; i < privacyTypes.length; i++) {
            // Each entry's time is the current time plus a random 0 to 9999 ms, so entries made in
            // the same millisecond usually differ. For example, a current time of 1000 with
            // offsets 42 and 7310 gives 1042 and 8310. Two offsets can still match, and a time may
            // lie up to 9999 ms in the future.
            int adder = rand.nextInt(10000);
            AppPrivacyDataCollectHis his =
                new AppPrivacyDataCollectHis(System.currentTimeMillis() + adder, privacyTypes[i].getId(), contents[i]);
            privacyCollects.add(his);
        }
        BusinessLogic.saveAppPrivacyDataCollectHisList(privacyCollects);
        // Logs the two array lengths, which are equal at this point.
        Logger.logDebug("DataReportManager", "addAppPrivacyCollectHisBatchly, "
                        + privacyTypes.length + ", content=" + contents.length);
    }
}
