/*
 * Holds the app's server endpoint URLs as public static string constants, each built by appending
 * a fixed path to one of the base-URL getters of Protocal.DYNAMIC (Yuge, M, IM, Lc or Zz). Java
 * computes each value once, when the class is initialized, so later changes in what those getters
 * return are not reflected in these strings. Constants that contain %s are templates for
 * String.format, which fills the placeholders in order. The other constants contain no
 * placeholders.
 */
package com.oblerio.yixin.core;

import com.oblerio.yixin.common.URLConfig;

/**
 * API endpoint URLs.
 */
public class ApiEndpoints extends URLConfig {

    // --- Tags ---
    public static final String effTagsUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl() + "/news/queryEffTags.do";
    /**
     * Three %s placeholders, all path segments before the .do suffix; String.format fills them
     * left to right, so arguments a, b, c give /news/queryForYugeMedical/a/b/c.do.
     */
    public static final String queryForYugeMedicalUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/news/queryForYugeMedical/%s/%s/%s.do";

    // --- News ---
    public static final String hasNewNewsUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl() + "/news/hasNewNews.do";
    /**
     * The first two arguments become path segments and the third becomes the key query parameter;
     * String.format inserts it as given, without any URL encoding.
     */
    public static final String newsByKeywordUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/news/queryNewsByKeyword/%s/%s.do?key=%s";
    /**
     * One placeholder for the news id; this path ends in .htm rather than the .do suffix used by
     * the other news paths.
     */
    public static final String newsByIdUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/news/getNewsById/%s.htm";

    // --- Pages ---
    public static final String recordListDoctorUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/authorize/dist/view/recordListDoctor.html";
    public static final String relativesAccountUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/authorize/dist/view/relativesAccount.html";
    public static final String articleListUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/article/queryArticleListForYugeApp.htm";
    /**
     * Ends with ? so that query parameters can be appended directly after the path without adding
     * a separator.
     */
    public static final String signedAgreementUrl =
            Protocal.DYNAMIC.getHttpsIMBaseUrl()
                    + "/static/page/signed/singed_agreement.html?";
    /**
     * Also ends with ?, ready for a query string to follow.
     */
    public static final String accountCashDetailUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/authorize/dist/view/accountCashDetail.html?";
    /**
     * This and the next two pages are static HTML on the M base, with no placeholders and no query
     * string.
     */
    public static final String privacyPolicyUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/privacy_policy.html";
    public static final String thirdPartyUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/third-party.html";
    public static final String userPolicyUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/user_policy.html";
    public static final String literatureSearchUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/Iiterature/search.htm";
    /**
     * One %s for the magazine identifier, placed in the path before .htm.
     */
    public static final String magazineDetailUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/magazineDetail/%s.htm";
    /**
     * Same static page folder on the IM base as signedAgreementUrl, but without the trailing ?.
     */
    public static final String signedAgreementIntroUrl =
            Protocal.DYNAMIC.getHttpsIMBaseUrl()
                    + "/static/page/signed/singed_agreement_intro.html";
    public static final String helpDlistUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/help/dlist.html";
    public static final String helpListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/help/list.html";

    // --- Article ---
    public static final String articleDetailUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/article/d/%s.htm?tag=%s";

    // --- Task / Integral ---
    public static final String uploadTaskTraceUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/taskIntegral/uploadTaskTrace";
    /**
     * These task paths on the M base take no placeholders and have no .do suffix, unlike most
     * Yuge-based paths above.
     */
    public static final String queryTaskListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/taskIntegral/queryTaskList";
    /**
     * Shares the M base with the task paths but sits under the productOrder prefix rather than
     * taskIntegral.
     */
    public static final String integralDetailPageListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/productOrder/getIntegralDetailPageList";
    public static final String signHistoryListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/taskIntegral/querySignHistoryList";
    public static final String taskConfigInitializeUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/taskIntegral/queryTaskConfigInitialize";
    public static final String checkSignQualificationUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/taskIntegral/checkSignQualification";

    // --- WeChat Share ---
    public static final String wxShareUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/commWeixin/wxShare.do";

    // --- My Likes ---
    public static final String saveMyLikeUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/myNews/saveMyLike.do";
    public static final String myLikeListUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/myNews/getMyLikeList.do";
    public static final String deleteMyLikeListUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/myNews/deleteMyLikeList.do";

    // --- Doctor Article ---
    public static final String createArticleUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/doctorArticle/createAndPublishArticleByMoblie.do";

    // --- Log ---
    public static final String logSaveUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/log/save";

    // --- Face Person ---
    public static final String isExistPersonBaseInfoUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/facePerson/IsExistPersonBaseInfo";
    /**
     * The facePerson paths share one prefix and differ only in their last segment; the casing of
     * that segment differs between them, as in createPerson and VerifyFace.
     */
    public static final String createPersonUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/facePerson/createPerson";
    public static final String verifyFaceUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/facePerson/VerifyFace";
    public static final String deletePersonFromGroupUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/facePerson/DeletePersonFromGroup";

    // --- Identity Recognition ---
    public static final String identityRecognitionUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/baidu/identityRecognition4Client";
    /**
     * Listed under the identity heading, yet built on the Yuge base under the doctorArticle
     * prefix, like createArticleUrl, and without a .do suffix.
     */
    public static final String deleteDoctorArticleUrl =
            Protocal.DYNAMIC.getHttpsYugeBaseUrl()
                    + "/doctorArticle/deleteDoctorArticleById4Moblie";

    // --- App Information ---
    public static final String appInformationRelatedUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/appInformationRelated/%s/%s";

    // --- Volunteer Recruitment / Projects ---
    public static final String recruiterPartInProjectUrl =
            Protocal.DYNAMIC.getHttpsLcBaseUrl()
                    + "/app/volunteer/recruiterPartInProject";
    /**
     * The two unauthorized/h5 paths share the Lc base with recruiterPartInProjectUrl but sit under
     * a different prefix.
     */
    public static final String diseaseTagsUrl =
            Protocal.DYNAMIC.getHttpsLcBaseUrl()
                    + "/unauthorized/h5/getDiseaseTags";
    public static final String projectInfos4H5Url =
            Protocal.DYNAMIC.getHttpsLcBaseUrl()
                    + "/unauthorized/h5/projectInfos4H5";

    // --- Live Streaming ---
    public static final String liveStreamItemListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/covid19/getLiveStreamItemList";
    /**
     * The live stream paths all share the M base and one prefix, differing only in the final
     * segment.
     */
    public static final String liveStreamInfoListNewUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/covid19/getLiveStreamInfoListNew";
    public static final String liveStreamTitleListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/covid19/getLiveStreamTitleList";
    public static final String liveStreamDoctorsUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/covid19/getLiveStreamDoctors";

    // --- System Config ---
    public static final String defaultConfigUrl =
            Protocal.DYNAMIC.getHttpsIMBaseUrl()
                    + "/im/common/queryDefaultConfig";

    // --- Landing Page Flow ---
    public static final String landingpageFlowInfoUrl =
            Protocal.DYNAMIC.getHttpsZzBaseUrl()
                    + "/landingpageFlowInfo/getConfLandingpageFlowInfoListForApp";

    // --- Special Topics ---
    public static final String specialTopicsUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/covid19/specialTopics";

    // --- ICD Code Search ---
    public static final String icdCodeListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/appointReferral/getIcdCodeListLikeNameForApp";
    /**
     * Sibling of icdCodeListUrl under the same appointReferral prefix on the M base.
     */
    public static final String serviceIcdListUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/hs/appointReferral/getServiceIcdListForApp";

    // --- Report Analysis Auth ---
    public static final String hasAuthUrl =
            Protocal.DYNAMIC.getHttpsMBaseUrl()
                    + "/reportSheetAnalysis/hasAuth";
}
