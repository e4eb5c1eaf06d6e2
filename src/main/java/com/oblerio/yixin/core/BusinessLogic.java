/*
 * Serves as the app's single static entry to its local database and its server calls. Local access
 * goes through db(), which opens the ORMLite helper on first use, and through the read and write
 * wrappers, which log SQLExceptions and hand back a fallback such as null, an empty list or false
 * instead of throwing. Server calls build a request object and pass it a callback from adapt,
 * whose converter turns the returned JSON into models and often saves them locally before the
 * caller's ResultCallback sees them. init stores the application context that every request and
 * preference lookup uses.
 */
package com.oblerio.yixin.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.sqlcipher.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.oblerio.yixin.common.SessionStore;
import com.oblerio.yixin.common.callback.ResponseCallback;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.network.ImTokenTask;
import com.oblerio.yixin.common.okhttp.OkHttpClientWrapper;
import com.oblerio.yixin.common.okhttp.builder.RequestBuilder;
import com.oblerio.yixin.common.okhttp.helper.CommonHeaders;
import com.oblerio.yixin.common.pay.WXPayPre;
import com.oblerio.yixin.common.utils.FileUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.chat.FriendInfoParser;
import com.oblerio.yixin.core.chat.message.ChatMessageType;
import com.oblerio.yixin.core.chat.message.factory.ChatMessageCodec;
import com.oblerio.yixin.core.chat.room.factory.ChatRoomParser;
import com.oblerio.yixin.core.date.DateUtils;
import com.oblerio.yixin.core.model.AcceptedPlanAlertItem;
import com.oblerio.yixin.core.model.AcceptedPlanInfo;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.AddFriendRequest;
import com.oblerio.yixin.core.model.AppPrivacyDataCollectHis;
import com.oblerio.yixin.core.model.AppUpdateInfo;
import com.oblerio.yixin.core.model.ApplyDocHisInfo;
import com.oblerio.yixin.core.model.ArticleMyLike;
import com.oblerio.yixin.core.model.BaseHealthLog;
import com.oblerio.yixin.core.model.BloodPressure;
import com.oblerio.yixin.core.model.CancerScreeningResult;
import com.oblerio.yixin.core.model.CarePlanConfirmDate;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.ClassRoomInfo;
import com.oblerio.yixin.core.model.ClinicalTrialInfo;
import com.oblerio.yixin.core.model.CountryCode;
import com.oblerio.yixin.core.model.DataReport;
import com.oblerio.yixin.core.model.DepartmentCatalog;
import com.oblerio.yixin.core.model.DepartmentDetailInfo;
import com.oblerio.yixin.core.model.DiseaseTag;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.DocArticleTagList;
import com.oblerio.yixin.core.model.DocDetailInfo;
import com.oblerio.yixin.core.model.DocResumeInfo;
import com.oblerio.yixin.core.model.DoctorArticle;
import com.oblerio.yixin.core.model.EcgFile;
import com.oblerio.yixin.core.model.EcgPayResult;
import com.oblerio.yixin.core.model.FaceToFaceRecord;
import com.oblerio.yixin.core.model.FamilyMemb;
import com.oblerio.yixin.core.model.FamousDocMagazine;
import com.oblerio.yixin.core.model.FeedComment;
import com.oblerio.yixin.core.model.FeedDetailInfo;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.model.File;
import com.oblerio.yixin.core.model.FileNodeUsing;
import com.oblerio.yixin.core.model.FilterHospitalMembSign;
import com.oblerio.yixin.core.model.FollowPerson;
import com.oblerio.yixin.core.model.FriendInfo;
import com.oblerio.yixin.core.model.GamePlayerInfo;
import com.oblerio.yixin.core.model.GameRanking;
import com.oblerio.yixin.core.model.Glycemia;
import com.oblerio.yixin.core.model.Grade;
import com.oblerio.yixin.core.model.HealthFeedModel;
import com.oblerio.yixin.core.model.HealthLogType;
import com.oblerio.yixin.core.model.HealthStatus;
import com.oblerio.yixin.core.model.Height;
import com.oblerio.yixin.core.model.HosNumberInfo;
import com.oblerio.yixin.core.model.HospitalDetailInfo;
import com.oblerio.yixin.core.model.HospitalMembRoleType;
import com.oblerio.yixin.core.model.HospitalMembSign;
import com.oblerio.yixin.core.model.HybridBusAttr;
import com.oblerio.yixin.core.model.HybridBusInfo;
import com.oblerio.yixin.core.model.HybridBusMenu;
import com.oblerio.yixin.core.model.ICDModel;
import com.oblerio.yixin.core.model.JsonStringBean;
import com.oblerio.yixin.core.model.LandingPageShortCut;
import com.oblerio.yixin.core.model.LandingPageShortCutGroup;
import com.oblerio.yixin.core.model.LandingPageShortCutType;
import com.oblerio.yixin.core.model.LiveRoomInfo;
import com.oblerio.yixin.core.model.LiveStreamInfo;
import com.oblerio.yixin.core.model.LiveStreamItemList;
import com.oblerio.yixin.core.model.MainBodyDraftData;
import com.oblerio.yixin.core.model.MissionData;
import com.oblerio.yixin.core.model.MissionDataType;
import com.oblerio.yixin.core.model.MissionScoreRecord;
import com.oblerio.yixin.core.model.MyLive;
import com.oblerio.yixin.core.model.Notification;
import com.oblerio.yixin.core.model.OfflineSigned;
import com.oblerio.yixin.core.model.OfflineSignedInfo;
import com.oblerio.yixin.core.model.OfflineSignedInfoStatus;
import com.oblerio.yixin.core.model.OnlineClinic;
import com.oblerio.yixin.core.model.OtherHealthLog;
import com.oblerio.yixin.core.model.OximeterHealthLog;
import com.oblerio.yixin.core.model.PatientInfo;
import com.oblerio.yixin.core.model.PatientSign;
import com.oblerio.yixin.core.model.PaySuccess;
import com.oblerio.yixin.core.model.PaymentPlatForm;
import com.oblerio.yixin.core.model.PaymentType;
import com.oblerio.yixin.core.model.PhonebookRelation;
import com.oblerio.yixin.core.model.ProvinceForDocResume;
import com.oblerio.yixin.core.model.PublicNumber;
import com.oblerio.yixin.core.model.RTAVBaseModel;
import com.oblerio.yixin.core.model.RTAVEventModel;
import com.oblerio.yixin.core.model.RTAVEventType;
import com.oblerio.yixin.core.model.RawUserInfo;
import com.oblerio.yixin.core.model.RecommendNews;
import com.oblerio.yixin.core.model.RecommendTopics;
import com.oblerio.yixin.core.model.RecoveryPlan;
import com.oblerio.yixin.core.model.RecoveryPlanItem;
import com.oblerio.yixin.core.model.RegionModel;
import com.oblerio.yixin.core.model.SearchDocArticleResult;
import com.oblerio.yixin.core.model.SearchHistory;
import com.oblerio.yixin.core.model.SearchYugeNewsResult;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SignedGroup;
import com.oblerio.yixin.core.model.SignedPatientTag;
import com.oblerio.yixin.core.model.SignedServicePkg;
import com.oblerio.yixin.core.model.SimpleECGData;
import com.oblerio.yixin.core.model.Step;
import com.oblerio.yixin.core.model.StepData;
import com.oblerio.yixin.core.model.SystemConfig;
import com.oblerio.yixin.core.model.SystemConfigEnum;
import com.oblerio.yixin.core.model.Temperature;
import com.oblerio.yixin.core.model.TraceSign;
import com.oblerio.yixin.core.model.TransferInfo;
import com.oblerio.yixin.core.model.UniversityInfo;
import com.oblerio.yixin.core.model.UserBasicHealthInfo;
import com.oblerio.yixin.core.model.UserDetailInfo;
import com.oblerio.yixin.core.model.UserInfo;
import com.oblerio.yixin.core.model.UserInfoForFollowShip;
import com.oblerio.yixin.core.model.VideoMeeting;
import com.oblerio.yixin.core.model.VideoMeetingList;
import com.oblerio.yixin.core.model.Weight;
import com.oblerio.yixin.core.model.WelcomeConfig;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.core.model.YugeNewsTag;
import com.oblerio.yixin.core.persistence.CacheStore;
import com.oblerio.yixin.core.persistence.CoreDataPref;
import com.oblerio.yixin.core.persistence.DatabaseHelper;
import com.oblerio.yixin.core.persistence.NoEncryptCorePref;
import com.oblerio.yixin.core.persistence.SyncCheckpointStore;
import com.oblerio.yixin.core.pn.model.HealthClubLabel;
import com.oblerio.yixin.core.pn.model.HealthClubMyState;
import com.oblerio.yixin.core.pn.model.HealthClubQuestionnaire;
import com.oblerio.yixin.core.pn.model.PublicNumberBusinessType;
import com.oblerio.yixin.core.pn.model.PublicNumberUsingType;
import com.oblerio.yixin.core.request.AcceptHospitalMemberSignedRequest;
import com.oblerio.yixin.core.request.AcceptPlanRequest;
import com.oblerio.yixin.core.request.AccountDetailListRequest;
import com.oblerio.yixin.core.request.AccountQueryRequest;
import com.oblerio.yixin.core.request.AccountTypeListRequest;
import com.oblerio.yixin.core.request.AddHomeMembersRequest;
import com.oblerio.yixin.core.request.AddToBlacklist;
import com.oblerio.yixin.core.request.AddressRequest;
import com.oblerio.yixin.core.request.AlipayPrepayRequest;
import com.oblerio.yixin.core.request.AlipayQrCodeRequest;
import com.oblerio.yixin.core.request.AllFileUsings;
import com.oblerio.yixin.core.request.AllRolePendingSessionsQuery;
import com.oblerio.yixin.core.request.ApiRequest;
import com.oblerio.yixin.core.request.ApplyResAuthorizeRequest;
import com.oblerio.yixin.core.request.ArticleCommentRequest;
import com.oblerio.yixin.core.request.ArticleDetailQuery;
import com.oblerio.yixin.core.request.ArticleListQuery;
import com.oblerio.yixin.core.request.ArticlePagingRequest;
import com.oblerio.yixin.core.request.ArticleTagsRequest;
import com.oblerio.yixin.core.request.ArticleTipRequest;
import com.oblerio.yixin.core.request.CallApiForMenu;
import com.oblerio.yixin.core.request.CancerTasksQuery;
import com.oblerio.yixin.core.request.CareHelperChatRequest;
import com.oblerio.yixin.core.request.ChangeHomeHouseholderRequest;
import com.oblerio.yixin.core.request.ChangeServiceStateRequest;
import com.oblerio.yixin.core.request.CheckGroupMemberRequest;
import com.oblerio.yixin.core.request.CheckLiveStreamAuthRequest;
import com.oblerio.yixin.core.request.CheckMeetingPasswordRequest;
import com.oblerio.yixin.core.request.CheckMultiResAuthorizeForMeRequest;
import com.oblerio.yixin.core.request.CheckMyFollowRequest;
import com.oblerio.yixin.core.request.CheckPasswordRequest;
import com.oblerio.yixin.core.request.CheckPaymentRequest;
import com.oblerio.yixin.core.request.CheckRelByMobileRequest;
import com.oblerio.yixin.core.request.CheckResAuthorizeForMeRequest;
import com.oblerio.yixin.core.request.CheckResAuthorizeForTargetRequest;
import com.oblerio.yixin.core.request.CheckinListRequest;
import com.oblerio.yixin.core.request.CheckinRequest;
import com.oblerio.yixin.core.request.CirclesGuideRequest;
import com.oblerio.yixin.core.request.ClassroomInfoRequest;
import com.oblerio.yixin.core.request.ConfirmCheckinRequest;
import com.oblerio.yixin.core.request.ConfirmPlanRequest;
import com.oblerio.yixin.core.request.CreateArticleRequest;
import com.oblerio.yixin.core.request.CreateCirclesGroupChatRequest;
import com.oblerio.yixin.core.request.CreateCommentRequest;
import com.oblerio.yixin.core.request.CreateDirRequest;
import com.oblerio.yixin.core.request.CreateDoctorResumeRequest;
import com.oblerio.yixin.core.request.CreateEcgOrderRequest;
import com.oblerio.yixin.core.request.CreateGamePlayInfoRequest;
import com.oblerio.yixin.core.request.CreateGroupChatRequest;
import com.oblerio.yixin.core.request.CreateHomeRequest;
import com.oblerio.yixin.core.request.CreateIntelligentEcgOrderRequest;
import com.oblerio.yixin.core.request.CreateLiveConsByUser;
import com.oblerio.yixin.core.request.CreateLiveStreamRequest;
import com.oblerio.yixin.core.request.CreateMeetingRoomRequest;
import com.oblerio.yixin.core.request.CreateMultipleFiles;
import com.oblerio.yixin.core.request.CreateRecoveryPlanInstListRequest;
import com.oblerio.yixin.core.request.CreateRecoveryPlanInstRequest;
import com.oblerio.yixin.core.request.CreateRecoveryPlanItemRequest;
import com.oblerio.yixin.core.request.CreateRecoveryPlanRequest;
import com.oblerio.yixin.core.request.CreateSignedPatientRequest;
import com.oblerio.yixin.core.request.DefaultEndpointRequest;
import com.oblerio.yixin.core.request.DefaultPageRequest;
import com.oblerio.yixin.core.request.DeleteAcceptedPlan;
import com.oblerio.yixin.core.request.DeleteHealthLogRequest;
import com.oblerio.yixin.core.request.DeleteLiveStreamRequest;
import com.oblerio.yixin.core.request.DeleteMeetingRoomRequest;
import com.oblerio.yixin.core.request.DeleteRecoveryPlanInstRequest;
import com.oblerio.yixin.core.request.DeleteRecoveryPlanItemRequest;
import com.oblerio.yixin.core.request.DeleteRecoveryPlanRequest;
import com.oblerio.yixin.core.request.DeleteRoomFileRequest;
import com.oblerio.yixin.core.request.DeleteSignedCheckinRecordRequest;
import com.oblerio.yixin.core.request.DepartmentCatalogRequest;
import com.oblerio.yixin.core.request.DestroyRoomRequest;
import com.oblerio.yixin.core.request.DoctorArticleListRequest;
import com.oblerio.yixin.core.request.DoctorCode;
import com.oblerio.yixin.core.request.DoctorCostAmountRequest;
import com.oblerio.yixin.core.request.DoctorPatientRelRequest;
import com.oblerio.yixin.core.request.DoctorPatientRelSearch;
import com.oblerio.yixin.core.request.DoctorResumeRequest;
import com.oblerio.yixin.core.request.DownTraceChatRequest;
import com.oblerio.yixin.core.request.EcgAccessRequest;
import com.oblerio.yixin.core.request.EcgGroupRequest;
import com.oblerio.yixin.core.request.EcgHospitalListRequest;
import com.oblerio.yixin.core.request.EmojiGroupsRequest;
import com.oblerio.yixin.core.request.EmptyDataRequest;
import com.oblerio.yixin.core.request.EndLiveStreamRequest;
import com.oblerio.yixin.core.request.ExistPersonFaceRequest;
import com.oblerio.yixin.core.request.ExtMemberListRequest;
import com.oblerio.yixin.core.request.FetchByIdRequest;
import com.oblerio.yixin.core.request.FileSizeRequest;
import com.oblerio.yixin.core.request.FileSystemByParentRequest;
import com.oblerio.yixin.core.request.FileUploadRequest;
import com.oblerio.yixin.core.request.FilterSignedHomeRequest;
import com.oblerio.yixin.core.request.FollowArticlePagingRequest;
import com.oblerio.yixin.core.request.FollowLiveStreamRequest;
import com.oblerio.yixin.core.request.FollowMeCountRequest;
import com.oblerio.yixin.core.request.FollowMeListRequest;
import com.oblerio.yixin.core.request.FollowOrCancelFollowRequest;
import com.oblerio.yixin.core.request.FollowRequest;
import com.oblerio.yixin.core.request.FollowServiceTagRequest;
import com.oblerio.yixin.core.request.FormattedUrlRequest;
import com.oblerio.yixin.core.request.FormattedUrlRequest3;
import com.oblerio.yixin.core.request.GameRankingQuery;
import com.oblerio.yixin.core.request.GenAccountDetailRequest;
import com.oblerio.yixin.core.request.GetMeetingListRequest;
import com.oblerio.yixin.core.request.GoodsDetailRequest;
import com.oblerio.yixin.core.request.GradeServiceRequest;
import com.oblerio.yixin.core.request.GroupChatInvite;
import com.oblerio.yixin.core.request.GroupRelationshipRequest;
import com.oblerio.yixin.core.request.H5StatisticsReport;
import com.oblerio.yixin.core.request.HFeedRequest;
import com.oblerio.yixin.core.request.HandleFriendRequest;
import com.oblerio.yixin.core.request.HealthBasicInfoRequest;
import com.oblerio.yixin.core.request.HealthSleepTimeRequest;
import com.oblerio.yixin.core.request.HistoryEcgReportListRequest;
import com.oblerio.yixin.core.request.HistoryMessageRequest;
import com.oblerio.yixin.core.request.HomeInfoRequest;
import com.oblerio.yixin.core.request.HosNumberInfoQuery;
import com.oblerio.yixin.core.request.HospitalByNameQuery;
import com.oblerio.yixin.core.request.HospitalByRegionLevelQuery;
import com.oblerio.yixin.core.request.HospitalByRegionQuery;
import com.oblerio.yixin.core.request.HospitalMembExpSignedListRequest;
import com.oblerio.yixin.core.request.HospitalMembRoleTypeRequest;
import com.oblerio.yixin.core.request.HospitalMembSignedListRequest;
import com.oblerio.yixin.core.request.HospitalMembSignedReject;
import com.oblerio.yixin.core.request.HospitalMemberQuery;
import com.oblerio.yixin.core.request.HostConfigQuery;
import com.oblerio.yixin.core.request.HybridBusInfoRequest;
import com.oblerio.yixin.core.request.HybridBusInstConfigRequest;
import com.oblerio.yixin.core.request.HybridBusSessionRequest;
import com.oblerio.yixin.core.request.IcConfigQuery;
import com.oblerio.yixin.core.request.IcdPageRequest;
import com.oblerio.yixin.core.request.IdentityPromptRequest;
import com.oblerio.yixin.core.request.IncreaseShareCountRequest;
import com.oblerio.yixin.core.request.InviteSmsSender;
import com.oblerio.yixin.core.request.JoinLiveStream;
import com.oblerio.yixin.core.request.JoinMeetingRoomRequest;
import com.oblerio.yixin.core.request.JsonPostRequest;
import com.oblerio.yixin.core.request.LandingpageShortcutGroupRequest;
import com.oblerio.yixin.core.request.LatestMetricsLogListRequest;
import com.oblerio.yixin.core.request.LikeOrCancelLikeRequest;
import com.oblerio.yixin.core.request.ListRequest;
import com.oblerio.yixin.core.request.LiveCourseListRequest;
import com.oblerio.yixin.core.request.LiveStreamAnchorsRequest;
import com.oblerio.yixin.core.request.LiveStreamFollowsQuery;
import com.oblerio.yixin.core.request.LiveStreamInfosQuery;
import com.oblerio.yixin.core.request.LiveStreamItemListRequest;
import com.oblerio.yixin.core.request.LiveStreamListRequest;
import com.oblerio.yixin.core.request.LiveStreamRecordRequest;
import com.oblerio.yixin.core.request.LiveTitleListRequest;
import com.oblerio.yixin.core.request.LogGatherFlagRequest;
import com.oblerio.yixin.core.request.LogicDeleteFile;
import com.oblerio.yixin.core.request.LogoutAccount;
import com.oblerio.yixin.core.request.MagazineListRequest;
import com.oblerio.yixin.core.request.MarathonHosListRequest;
import com.oblerio.yixin.core.request.MetricsLogByMonthRequest;
import com.oblerio.yixin.core.request.MetricsLogRequest;
import com.oblerio.yixin.core.request.MobileCountryCode;
import com.oblerio.yixin.core.request.ModifyFileNode;
import com.oblerio.yixin.core.request.ModifyRecoveryPlanInstNameRequest;
import com.oblerio.yixin.core.request.ModifyRecoveryPlanInstRequest;
import com.oblerio.yixin.core.request.ModifyRecoveryPlanItemRequest;
import com.oblerio.yixin.core.request.ModifyRecoveryPlanRequest;
import com.oblerio.yixin.core.request.MyFollowCountRequest;
import com.oblerio.yixin.core.request.MyFollowListRequest;
import com.oblerio.yixin.core.request.NoParamRequest;
import com.oblerio.yixin.core.request.NotRenewSignedRequest;
import com.oblerio.yixin.core.request.OffLineListQuery;
import com.oblerio.yixin.core.request.OrderSignedServicePkgRequest;
import com.oblerio.yixin.core.request.OrderStatusListQuery;
import com.oblerio.yixin.core.request.PagedListRequest;
import com.oblerio.yixin.core.request.PagedSearchRequest;
import com.oblerio.yixin.core.request.PartialRawAccountQuery;
import com.oblerio.yixin.core.request.PatientSignedListQuery;
import com.oblerio.yixin.core.request.PaySuccessRequest;
import com.oblerio.yixin.core.request.PaymentPlatformRequest;
import com.oblerio.yixin.core.request.PendingSessionReject;
import com.oblerio.yixin.core.request.PendingSessionsQuery;
import com.oblerio.yixin.core.request.PermitDownTraceRequest;
import com.oblerio.yixin.core.request.PermitDownTraceToRequest;
import com.oblerio.yixin.core.request.PersonArticlePagingQuery;
import com.oblerio.yixin.core.request.PersonIdRequest;
import com.oblerio.yixin.core.request.PlanAcceptedTodayRequest;
import com.oblerio.yixin.core.request.PrivacyCollectHistoryRequest;
import com.oblerio.yixin.core.request.ProvincesRequest;
import com.oblerio.yixin.core.request.PushUrlRefresh;
import com.oblerio.yixin.core.request.QueryAcceptedPlanAlertsRequest;
import com.oblerio.yixin.core.request.QueryAcceptedPlanByIdRequest;
import com.oblerio.yixin.core.request.QueryAcceptedPlanForListRequest;
import com.oblerio.yixin.core.request.QueryAccountForWalletRequest;
import com.oblerio.yixin.core.request.QueryAccountInfoByMobileRequest;
import com.oblerio.yixin.core.request.QueryAccountRelation;
import com.oblerio.yixin.core.request.QueryAllLiveStreamOnlineRequest;
import com.oblerio.yixin.core.request.QueryAllRecoveryPlanRequest;
import com.oblerio.yixin.core.request.QueryAndroidVersionRequest;
import com.oblerio.yixin.core.request.QueryApplyHospitalmembHisRequest;
import com.oblerio.yixin.core.request.QueryArticleDetailRequest;
import com.oblerio.yixin.core.request.QueryAvailableRegions;
import com.oblerio.yixin.core.request.QueryByIdRequest;
import com.oblerio.yixin.core.request.QueryChildrenRequest;
import com.oblerio.yixin.core.request.QueryCompletedForDoctor;
import com.oblerio.yixin.core.request.QueryCompletedForUser;
import com.oblerio.yixin.core.request.QueryDepartmentsByHospital;
import com.oblerio.yixin.core.request.QueryDoctorByCode;
import com.oblerio.yixin.core.request.QueryFollowPersonListRequest;
import com.oblerio.yixin.core.request.QueryFollowedPersonListRequest;
import com.oblerio.yixin.core.request.QueryHospitalMembersByDepartment;
import com.oblerio.yixin.core.request.QueryHospitalMembersByHospital;
import com.oblerio.yixin.core.request.QueryOnlineStatusRequest;
import com.oblerio.yixin.core.request.QueryPendingForDoctor;
import com.oblerio.yixin.core.request.QueryPendingForUser;
import com.oblerio.yixin.core.request.QueryPlanConfirmsRequest;
import com.oblerio.yixin.core.request.QueryRecommendDoctors;
import com.oblerio.yixin.core.request.QuerySessionInfoRequest;
import com.oblerio.yixin.core.request.QueryStreamVisitCount;
import com.oblerio.yixin.core.request.QueryTagListRequest;
import com.oblerio.yixin.core.request.QueryUserAccountByIdentityRequest;
import com.oblerio.yixin.core.request.RawAccountInfoQuery;
import com.oblerio.yixin.core.request.RecommendAccountQuery;
import com.oblerio.yixin.core.request.RecommendAccountRequest;
import com.oblerio.yixin.core.request.RecommendServiceAccountRequest;
import com.oblerio.yixin.core.request.RecoveryInstQuery;
import com.oblerio.yixin.core.request.RecoveryPlanDetailQuery;
import com.oblerio.yixin.core.request.RedPacketDetailRequest;
import com.oblerio.yixin.core.request.RedPacketRequest;
import com.oblerio.yixin.core.request.RefundEcgOrderRequest;
import com.oblerio.yixin.core.request.RefundLiveCons;
import com.oblerio.yixin.core.request.RegionConfigRequest;
import com.oblerio.yixin.core.request.RemoveArticleFromCircle;
import com.oblerio.yixin.core.request.RemoveCommentRequest;
import com.oblerio.yixin.core.request.RemoveHomeMembers;
import com.oblerio.yixin.core.request.RemoveResAuthorization;
import com.oblerio.yixin.core.request.RemoveSystemTagMember;
import com.oblerio.yixin.core.request.RenameFileNode;
import com.oblerio.yixin.core.request.ResAuthorizeApplyRequest;
import com.oblerio.yixin.core.request.SaveArticleDraftRequest;
import com.oblerio.yixin.core.request.SaveCancerTasksRequest;
import com.oblerio.yixin.core.request.SaveCirclesExtAnswerRequest;
import com.oblerio.yixin.core.request.SaveEcgHealthFileRequest;
import com.oblerio.yixin.core.request.SaveHealthLog;
import com.oblerio.yixin.core.request.SaveOfflineSignedList;
import com.oblerio.yixin.core.request.SavePrivacyCollectHis;
import com.oblerio.yixin.core.request.SearchDoctorArticles;
import com.oblerio.yixin.core.request.SendFriendRequest;
import com.oblerio.yixin.core.request.ServerTimeRequest;
import com.oblerio.yixin.core.request.ServiceAccountByIdsRequest;
import com.oblerio.yixin.core.request.ServiceAccountDetailRequest;
import com.oblerio.yixin.core.request.ServiceAccountMyStateRequest;
import com.oblerio.yixin.core.request.ServiceAccountQuery;
import com.oblerio.yixin.core.request.ServiceAccountQuestionnaireListRequest;
import com.oblerio.yixin.core.request.ServiceAccountStateListRequest;
import com.oblerio.yixin.core.request.ServiceAccountTagListRequest;
import com.oblerio.yixin.core.request.ServiceChatRequest;
import com.oblerio.yixin.core.request.SessionMenu;
import com.oblerio.yixin.core.request.SessionMessageSyncRequest;
import com.oblerio.yixin.core.request.SessionSyncRequest;
import com.oblerio.yixin.core.request.ShareUrlRequest;
import com.oblerio.yixin.core.request.ShowFaceSearchRequest;
import com.oblerio.yixin.core.request.SignedGroupMembersQuery;
import com.oblerio.yixin.core.request.SignedGroupsQuery;
import com.oblerio.yixin.core.request.SignedPersonSearch;
import com.oblerio.yixin.core.request.SignedRecordWithOtherQuery;
import com.oblerio.yixin.core.request.SignedServicePkgsQuery;
import com.oblerio.yixin.core.request.SignedTagsQuery;
import com.oblerio.yixin.core.request.SignedTransferApply;
import com.oblerio.yixin.core.request.SignedTransferReceiverQuery;
import com.oblerio.yixin.core.request.SimpleConfigRequest;
import com.oblerio.yixin.core.request.SingleUserAccountQuery;
import com.oblerio.yixin.core.request.StartLiveStreamRequest;
import com.oblerio.yixin.core.request.SubArticleCommentRequest;
import com.oblerio.yixin.core.request.SyncRequest;
import com.oblerio.yixin.core.request.SystemConfigListQuery;
import com.oblerio.yixin.core.request.SystemConfigListRequest;
import com.oblerio.yixin.core.request.SystemConfigQuery;
import com.oblerio.yixin.core.request.SystemInfoQuery;
import com.oblerio.yixin.core.request.SystemTagMembRequest;
import com.oblerio.yixin.core.request.TopPlayInfoRequest;
import com.oblerio.yixin.core.request.TotalPlayerRequest;
import com.oblerio.yixin.core.request.TransferAcceptorRequest;
import com.oblerio.yixin.core.request.UnfollowLiveStreamRequest;
import com.oblerio.yixin.core.request.UnfollowRequest;
import com.oblerio.yixin.core.request.UnfollowServiceTagRequest;
import com.oblerio.yixin.core.request.UniversitiesRequest;
import com.oblerio.yixin.core.request.UpdateDoctorResumeRequest;
import com.oblerio.yixin.core.request.UpdateHealthInfoRequest;
import com.oblerio.yixin.core.request.UpdateHealthLogRequest;
import com.oblerio.yixin.core.request.UpdateHospitalMembRequest;
import com.oblerio.yixin.core.request.UpdateIconRequest;
import com.oblerio.yixin.core.request.UpdateLiveConsEndTime;
import com.oblerio.yixin.core.request.UpdateLiveStreamRequest;
import com.oblerio.yixin.core.request.UpdateRecordWatchTimeRequest;
import com.oblerio.yixin.core.request.UpdateSignedHomeRequest;
import com.oblerio.yixin.core.request.UpdateSignedHomeTagsRequest;
import com.oblerio.yixin.core.request.UpdateSignedTransferStatusRequest;
import com.oblerio.yixin.core.request.UpdateUserAccountInfoRequest;
import com.oblerio.yixin.core.request.UploadAccountFileRequest;
import com.oblerio.yixin.core.request.UploadAuthorizedFile;
import com.oblerio.yixin.core.request.UploadAuthorizedFileList;
import com.oblerio.yixin.core.request.UploadAuthorizedFileSimple;
import com.oblerio.yixin.core.request.UploadDataReportRequest;
import com.oblerio.yixin.core.request.UploadEcgReport;
import com.oblerio.yixin.core.request.UploadEcgReportFile;
import com.oblerio.yixin.core.request.UploadFileList;
import com.oblerio.yixin.core.request.UploadIcFiles;
import com.oblerio.yixin.core.request.UploadImageRequest;
import com.oblerio.yixin.core.request.UploadMissionEvents;
import com.oblerio.yixin.core.request.UploadStepCount;
import com.oblerio.yixin.core.request.UserPendingSessionsQuery;
import com.oblerio.yixin.core.request.ValidateIdentityRequest;
import com.oblerio.yixin.core.request.ValidateMobileRequest;
import com.oblerio.yixin.core.request.VerifyCodeNeededRequest;
import com.oblerio.yixin.core.request.VerifyFaceRequest;
import com.oblerio.yixin.core.request.WelcomeConfigQuery;
import com.oblerio.yixin.core.request.WelcomeConfigRequest;
import com.oblerio.yixin.core.request.WxPayPrepayRequest;
import com.oblerio.yixin.core.request.WxPayQrCodeRequest;
import com.oblerio.yixin.core.request.YubiPayRequest;
import com.oblerio.yixin.login.api.RegisterByIdentityRequest;
import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 业务逻辑入口：本地数据库的读写，以及向服务器发出的请求。
 * 网络请求在后台完成，结果通过回调返回主线程。
 */
public class BusinessLogic {

    private static final String TAG = "BusinessLogic";

    /**
     * Null until init runs; every request, preference lookup and the database helper below read
     * it.
     */
    private static Context appContext;
    /**
     * Opened lazily by db(), replaced by migrateOldDatabase and cleared by init and setSecureFlag;
     * each of those assignments holds the class lock.
     */
    private static DatabaseHelper databaseHelper;

    public static void init(Context context) {
        // The application context is kept so this static field never holds on to an activity.
        appContext = context.getApplicationContext();
        // 新的应用实例打开它自己的数据库
        synchronized (BusinessLogic.class) {
            // Dropping the helper registered with OpenHelperManager makes the next db() call open
            // a helper for the new context instead of reusing the previous one.
            if (databaseHelper != null) {
                OpenHelperManager.setHelper(null);
                databaseHelper = null;
            }
        }
    }

    /** 当前的数据库，第一次使用时打开 */
    static synchronized DatabaseHelper db() {
        // OpenHelperManager hands back a shared helper; caching it here lets later calls skip the
        // manager until something clears the field.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(appContext, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * 旧版本的未加密数据库迁移到新数据库，只保留当前账号的用户信息
     */
    public static void migrateOldDatabase(Context context) {
        // Only a non-null helper from the upgrader replaces the current database, so db() then
        // returns the migrated one without reopening; a null result leaves both the helper and the
        // preference unchanged.
        DatabaseHelper helper = new EncryptDatabaseUpgrader(context).upgradeToEncryptedDatabase();
        if (helper != null) {
            synchronized (BusinessLogic.class) {
                databaseHelper = helper;
            }
            // Recorded only after a helper came back, so a failed or skipped upgrade leaves the
            // flag as it was.
            NoEncryptCorePref.getInstance(context).setNoEncryptDatabase(false);
        }
    }

    // ---------- 本地数据：用户 ----------

    private static <T> T first(List<T> list) {
        // Null for a null or empty list; the single-row lookups below pick the first row the query
        // returned.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * A local functional type so the lambdas below may throw SQLException, which the
     * java.util.function types do not allow.
     */
    private interface Read<T> {
        T read() throws SQLException;
    }

    private interface Write {
        void write() throws SQLException;
    }

    /** 读本地数据表；出错时记下日志，返回 fallback */
    private static <T> T read(String name, T fallback, Read<T> read) {
        // Only SQLException is caught; runtime exceptions from the lambda, such as a
        // NullPointerException, still reach the caller.
        try {
            return read.read();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, name, e);
            return fallback;
        }
    }

    /** 写本地数据表；出错时记下日志 */
    private static void write(String name, Write write) {
        // Same error rule as read, for work with no result; callers cannot tell whether the write
        // happened.
        try {
            write.write();
        } catch (SQLException e) {
            Logger.logErrorWithThrowable(TAG, name, e);
        }
    }

    /** 按 column 新增或替换 */
    private static <T> void replaceEq(Dao<T, Integer> dao, String column, Object value, T row) throws SQLException {
        // Delete then create instead of update: any number of existing rows with this value, zero,
        // one or several, are replaced by exactly one, and the new row gets a fresh id.
        deleteEq(dao, column, value);
        dao.create(row);
    }

    private interface Lookup<T> {
        T find(String id);
    }

    /** 各 id 在本地的数据；本地没有的 id 不在其中 */
    private static <T> Map<String, T> localMap(String[] ids, Lookup<T> lookup) {
        // Example: ids {"a", "b"} with only "a" stored gives {a → row}; repeated ids collapse into
        // one key, and a null array throws.
        Map<String, T> map = new HashMap<>();
        for (String id : ids) {
            T row = lookup.find(id);
            if (row != null) {
                map.put(id, row);
            }
        }
        return map;
    }

    /** 删掉 column 为 value 的行 */
    private static <T> void deleteEq(Dao<T, Integer> dao, String column, Object value) throws SQLException {
        // The where clause has to be set before delete; a builder with no where clause deletes
        // every row, which the table-clearing calls further down rely on.
        DeleteBuilder<T, Integer> builder = dao.deleteBuilder();
        builder.where().eq(column, value);
        builder.delete();
    }

    public static UserInfo getUserInfo(String accountId) {
        // A null accountId returns null without a query; a database error also returns null, the
        // same as not found.
        return accountId == null ? null : read("getUserInfo", null, () -> first(db().getUserInfoDao().queryForEq("accountId", accountId)));
    }

    public static Map<String, UserInfo> getUserInfoMapFromLocal(String[] accountIds) {
        return localMap(accountIds, BusinessLogic::getUserInfo);
    }

    /** 按 accountId 新增或替换 */
    public static void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null || userInfo.getAccountId() == null) {
            return;
        }
        // Replaces every stored row for this account, so after a save the table holds one row per
        // accountId.
        write("saveUserInfo", () -> replaceEq(db().getUserInfoDao(), "accountId", userInfo.getAccountId(), userInfo));
    }

    public static void saveUserInfos(List<UserInfo> userInfos) {
        if (userInfos != null) {
            for (UserInfo info : userInfos) {
                saveUserInfo(info);
            }
        }
    }

    // ---------- 本地数据：会话 ----------

    public static ChatRoom getChatRoom(String sessionId) {
        // Rows go through typedRooms before the first is picked, so the caller gets the room's
        // subclass when ChatRoomParser can build one.
        return sessionId == null ? null : read("getChatRoom", null, () -> first(typedRooms(db().getChatRoomDao().queryForEq("sessionId", sessionId))));
    }

    /** 在后台读出会话，结果在主线程回调；不存在时 onSuccess(null) */
    public static void getChatRoom(final String sessionId, final ResultCallback callback) {
        // The read runs on its own thread; a missing room arrives as onSuccess(null), not as a
        // failure.
        runInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                return getChatRoom(sessionId);
            }
        }, callback);
    }

    /** 按 sessionId 新增或替换 */
    public static void saveChatRoom(ChatRoom chatRoom) {
        if (chatRoom == null || chatRoom.getSessionId() == null) {
            return;
        }
        write("saveChatRoom", () -> {
            // Reusing the stored row's id makes createOrUpdate update that row; id 0 makes it
            // insert. The id is written onto the caller's object.
            ChatRoom old = getChatRoom(chatRoom.getSessionId());
            chatRoom.setId(old == null ? 0 : old.getId());
            db().getChatRoomDao().createOrUpdate(chatRoom);
        });
    }

    public static void saveChatRooms(List<ChatRoom> chatRooms) {
        if (chatRooms != null) {
            for (ChatRoom room : chatRooms) {
                saveChatRoom(room);
            }
        }
    }

    /** 删除会话及其消息 */
    public static void removeChatRoom(String sessionId) {
        // The messages go in a separate write, so a failure deleting the room still lets the
        // messages be deleted, and the other way round.
        write("removeChatRoom", () -> deleteEq(db().getChatRoomDao(), "sessionId", sessionId));
        deleteSessionMessages(sessionId);
    }

    public static List<ChatRoom> getAllChatRooms() {
        return read("getAllChatRooms", new ArrayList<>(), () -> typedRooms(db().getChatRoomDao().queryForAll()));
    }

    /** 存下的会话读回时换成其类型的子类（ChatRoomParser.copyRoom），copyFields 不复制的存储字段从行中补回；复制不成的仍是 ChatRoom */
    private static List<ChatRoom> typedRooms(List<ChatRoom> rooms) {
        // Updates the list in place and returns the same list. The receivedStatus fold gives
        // reject priority: a row with both flags set reads back as 2, only received as 1, neither
        // as 0.
        for (int i = 0; i < rooms.size(); i++) {
            ChatRoom room = rooms.get(i);
            ChatRoom copy = ChatRoomParser.copyRoom(room);
            if (copy != null) {
                // Keeping the database id lets a later save of the copy find the same row.
                copy.setId(room.getId());
                copy.setUnreadMessageCount(room.getUnreadMessageCount());
                copy.setUnreadMessageCountExceptPnHtml(room.getUnreadMessageCountExceptPnHtml());
                copy.setAtUnreadMessage(room.getAtUnreadMessage());
                copy.setPublicNumberAnotherSessionIdUnreadCount(room.getPublicNumberAnotherSessionIdUnreadCount());
                copy.setPublicNumberAnotherSessionIdUnreadCountExceptPnHtml(room.getPublicNumberAnotherSessionIdUnreadCountExceptPnHtml());
                copy.setReceivedStatus(room.isRejectStatus() ? 2 : room.isReceivedStatus() ? 1 : 0);
                copy.setGroupHeadImageCreated(room.isGroupHeadImageCreated());
                rooms.set(i, copy);
            }
        }
        return rooms;
    }

    public static List<ChatRoom> getChatRoomsByType(ChatRoomType type) {
        List<ChatRoom> rooms = new ArrayList<>();
        for (ChatRoom room : getAllChatRooms()) {
            // Membership is by session id prefix only; a room with a null session id matches no
            // type.
            if (room.getSessionId() != null && room.getSessionId().startsWith(type.getPrefix())) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    public static List<String> getAllSessionIds() {
        List<String> ids = new ArrayList<>();
        for (ChatRoom room : getAllChatRooms()) {
            ids.add(room.getSessionId());
        }
        return ids;
    }

    /** 各类会话的未读消息数之和；没有给出类型时统计所有类型 */
    public static Map<ChatRoomType, Integer> getUnreadCountMap(ChatRoomType[] types) {
        // A null or empty array means all types; each requested type starts at 0 so it appears in
        // the result even without rooms.
        if (types == null || types.length == 0) {
            types = ChatRoomType.values();
        }
        Map<ChatRoomType, Integer> counts = new HashMap<>();
        for (ChatRoomType type : types) {
            counts.put(type, 0);
        }
        for (ChatRoom room : getAllChatRooms()) {
            // Each room counts once, toward the first type in the array whose prefix it starts
            // with; if one prefix begins another, the array order decides which type gets the
            // count.
            for (ChatRoomType type : types) {
                if (room.getSessionId() != null && room.getSessionId().startsWith(type.getPrefix())) {
                    counts.put(type, counts.get(type) + room.getUnreadMessageCount());
                    break;
                }
            }
        }
        return counts;
    }

    public static int getTotalUnreadCount() {
        // Sums over every local room, including rooms whose session id matches no ChatRoomType.
        int total = 0;
        for (ChatRoom room : getAllChatRooms()) {
            total += room.getUnreadMessageCount();
        }
        return total;
    }

    // ---------- 本地数据：消息 ----------

    /** 按 messageId（没有时按 requestId）新增或替换 */
    public static void saveChatMessage(ChatMessage message) {
        if (message == null) {
            return;
        }
        write("saveChatMessage", () -> {
            ChatMessage old = null;
            // Lookup order: the server messageId first, then the client requestId. A message
            // stored while sending, with only a requestId, is therefore updated in place when the
            // server copy carrying a messageId and the same requestId arrives.
            if (!TextUtils.isEmpty(message.getMessageId())) {
                old = first(db().getChatMessageDao().queryForEq("messageId", message.getMessageId()));
            }
            if (old == null && message.getRequestId() != null) {
                old = getMessageByRequestId(message.getRequestId());
            }
            if (old != null) {
                // Without a match the message keeps the id it came with, so createOrUpdate inserts
                // when that id is 0.
                message.setId(old.getId());
            }
            db().getChatMessageDao().createOrUpdate(message);
        });
    }

    /**
     * 会话中按时间倒序跳过 offset 条后的 limit 条消息，按时间正序返回；messageTypes 不为空时只取这些类型，excludedType 不为空时不取该类型
     */
    public static List<ChatMessage> getChatMessages(String sessionId, int offset, int limit, String[] messageTypes, String excludedType) {
        // Example: with 50 messages, offset 10 and limit 20, the query takes newest-first
        // positions 11 to 30, which are the 21st to 40th oldest, and returns them oldest first. A
        // null or empty messageTypes and an empty excludedType add no filter.
        return read("getChatMessages", new ArrayList<>(), () -> {
            QueryBuilder<ChatMessage, Integer> builder = db().getChatMessageDao().queryBuilder();
            Where<ChatMessage, Integer> where = builder.where().eq("sessionId", sessionId);
            if (messageTypes != null && messageTypes.length > 0) {
                where.and().in("messageType", (Object[]) messageTypes);
            }
            if (!TextUtils.isEmpty(excludedType)) {
                where.and().ne("messageType", excludedType);
            }
            builder.orderBy("createTime", false).offset((long) offset).limit((long) limit);
            List<ChatMessage> messages = typed(builder.query());
            // Reversing after the query keeps limit and offset counted from the newest message
            // while the caller receives chronological order.
            Collections.reverse(messages);
            return messages;
        });
    }

    /** 存下的消息读回时换成同步时的同一子类（ChatMessageCodec.createTypedCopy），没有 intent 或子类的仍是 ChatMessage */
    private static List<ChatMessage> typed(List<ChatMessage> messages) {
        // Only rows with an intent are converted; a copy keeps the database id so saving it
        // updates the same row.
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage copy = messages.get(i).getIntent() == null ? null : ChatMessageCodec.createTypedCopy(messages.get(i));
            if (copy != null) {
                copy.setId(messages.get(i).getId());
                messages.set(i, copy);
            }
        }
        return messages;
    }

    public static ChatMessage getMessageByRequestId(String requestId) {
        // A null requestId queries for null; if several rows share the id, the first one returned
        // wins.
        return read("getMessageByRequestId", null, () -> first(typed(db().getChatMessageDao().queryForEq("requestId", requestId))));
    }

    /** 删除并返回被删的消息，没有时返回 null */
    public static ChatMessage deleteMessageByMessageId(String messageId) {
        // Runs through read so the deleted row can be returned. A query or delete error gives
        // null, the same as no such message; the row is returned without typed conversion.
        return read("deleteMessageByMessageId", null, () -> {
            ChatMessage message = first(db().getChatMessageDao().queryForEq("messageId", messageId));
            if (message != null) {
                db().getChatMessageDao().delete(message);
            }
            return message;
        });
    }

    public static ChatMessage getLatestMessage(String sessionId) {
        // Newest message via offset 0 and limit 1 with no type filter; null when the session has
        // none or the query fails.
        return first(getChatMessages(sessionId, 0, 1, null));
    }

    public static void deleteSessionMessages(String sessionId) {
        write("deleteSessionMessages", () -> deleteEq(db().getChatMessageDao(), "sessionId", sessionId));
    }

    // ---------- 本地数据：配置、通知、好友请求 ----------

    /** 服务器下发的配置项（如某功能页的网址），没有时为 null */
    public static String getSystemConfigFromLocal(SystemConfigEnum config) {
        return read("getSystemConfigFromLocal", null, () -> {
            // Looks up the row whose name column equals the enum's name; several rows with one
            // name yield the first returned.
            SystemConfig item = first(db().getSystemConfigDao().queryForEq("name", config.getName()));
            return item == null ? null : item.getValue();
        });
    }

    public static void saveNotification(Notification notification) {
        // Always inserts; saving the same notification twice stores two rows.
        write("saveNotification", () -> db().getNotificationDao().create(notification));
    }

    /** 同一 requestId 只存一次，返回是否是新的请求 */
    public static boolean saveAddFriendRequest(AddFriendRequest request) {
        return read("saveAddFriendRequest", false, () -> {
            // A request without a requestId is always inserted, since there is nothing to compare.
            // Saving one with a requestId twice returns true, then false; a database error also
            // returns false.
            if (request.getRequestId() != null
                    && !db().getAddFriendRequestDao().queryForEq("requestId", request.getRequestId()).isEmpty()) {
                return false;
            }
            db().getAddFriendRequestDao().create(request);
            return true;
        });
    }

    /** 医生的认证通过后，本地的医生信息记为已认证 */
    public static void markSelfAuthenticated() {
        write("markSelfAuthenticated", () -> {
            // Uses the account logged in according to SessionStore and does nothing when no doctor
            // row exists for it.
            DocDetailInfo info = first(db().getDocDetailInfoDao().queryForEq("accountId",
                    SessionStore.getAccountId(appContext)));
            if (info != null) {
                info.setAuthentication(1);
                db().getDocDetailInfoDao().update(info);
            }
        });
    }

    // ---------- 本地数据：任务埋点 ----------

    public static MissionData getMissionDataByType(MissionDataType type) {
        // Returns the first stored row for the type's event id, or null.
        return read("getMissionDataByType", null, () -> first(db().getMissionDataDao().queryForEq("eventId", type.getEventId())));
    }

    public static void saveMissionDataLocally(MissionData data) {
        // createOrUpdate decides by the object's row id, not by event id.
        write("saveMissionDataLocally", () -> db().getMissionDataDao().createOrUpdate(data));
    }

    public static List<MissionData> getTodayMissionData() {
        // Returns every stored row; the query applies no date filter.
        return read("getTodayMissionData", new ArrayList<>(), () -> db().getMissionDataDao().queryForAll());
    }

    public static void deleteMissionDataByType(MissionDataType type) {
        write("deleteMissionDataByType", () -> deleteEq(db().getMissionDataDao(), "eventId", type.getEventId()));
    }

    // ---------- 本地数据：搜索历史 ----------

    /** 该类搜索的历史，最近的在前 */
    public static List<SearchHistory> getSearchHistory(SearchHistory.SearchType type) {
        // Descending id puts the newest first, because addOrUpdateSearchHistory deletes and
        // recreates a repeated keyword, giving it the largest id.
        return read("getSearchHistory", new ArrayList<>(), () -> db().getSearchHistoryDao().queryBuilder().orderBy("id", false).where().eq("type", type).query());
    }

    /** 同类型同关键字的旧记录先删掉，新记录排到最前 */
    public static void addOrUpdateSearchHistory(SearchHistory history) {
        write("addOrUpdateSearchHistory", () -> {
            // Delete-then-create is what moves a repeated keyword to the front; without the delete
            // the same keyword would be listed twice.
            DeleteBuilder<SearchHistory, Integer> builder = db().getSearchHistoryDao().deleteBuilder();
            builder.where().eq("type", history.getType()).and().eq("keyWord", history.getKeyWord());
            builder.delete();
            db().getSearchHistoryDao().create(history);
        });
    }

    public static void deleteSearchHistory(SearchHistory history) {
        // Matches by type and keyword, not by row id, so every copy of that keyword within that
        // type is removed.
        write("deleteSearchHistory", () -> {
            DeleteBuilder<SearchHistory, Integer> builder = db().getSearchHistoryDao().deleteBuilder();
            builder.where().eq("type", history.getType()).and().eq("keyWord", history.getKeyWord());
            builder.delete();
        });
    }

    public static void deleteAllSearchHistory(SearchHistory.SearchType type) {
        write("deleteAllSearchHistory", () -> deleteEq(db().getSearchHistoryDao(), "type", type));
    }

    // ---------- 本地数据：首页快捷图标 ----------

    /** 服务器下发的快捷图标分组（含各组的图标），以 JSON 保存 */
    private static final String KEY_SHORTCUT_GROUPS = "landing_shortcut_groups";

    /** 图标的本地状态（顺序、是否在首页）按 id 存在数据表中 */
    private static Map<Integer, LandingPageShortCut> localShortcuts() {
        // Keyed by icon id. write is used only for its error logging, so a query error returns an
        // empty map.
        Map<Integer, LandingPageShortCut> map = new HashMap<>();
        write("localShortcuts", () -> {
            for (LandingPageShortCut shortCut : db().getLandingPageShortCutDao().queryForAll()) {
                map.put(shortCut.getId(), shortCut);
            }
        });
        return map;
    }

    /** 各分组及其图标，组内按 groupOrder 排列；图标用数据表中的本地状态 */
    public static List<LandingPageShortCutGroup> getLocalShortcutGroups() {
        // Joins two stores: the group layout comes from the JSON in CoreDataPref, the icons from
        // the table. An icon listed in the JSON but absent from the table is dropped; a group
        // listing ids 3, 5 and 9 with only 3 and 9 stored shows those two.
        String json = CoreDataPref.getInstance(appContext).getString(KEY_SHORTCUT_GROUPS, "");
        List<LandingPageShortCutGroup> groups = new ArrayList<>();
        // Nothing synced yet, or cleared by clearLocalShortcuts, gives an empty list without
        // reading the table.
        if (TextUtils.isEmpty(json)) {
            return groups;
        }
        Map<Integer, LandingPageShortCut> local = localShortcuts();
        for (LandingPageShortCutGroup group
                : JSON.parseArray(json, LandingPageShortCutGroup.class)) {
            List<LandingPageShortCut> list = new ArrayList<>();
            if (group.getShortcutList() != null) {
                for (LandingPageShortCut shortCut : group.getShortcutList()) {
                    LandingPageShortCut stored = local.get(shortCut.getId());
                    if (stored != null) {
                        list.add(stored);
                    }
                }
            }
            Collections.sort(list, new Comparator<LandingPageShortCut>() {
                @Override
                public int compare(LandingPageShortCut a, LandingPageShortCut b) {
                    // Ascending groupOrder: orders 2, 0, 1 come out as 0, 1, 2.
                    return a.getGroupOrder() - b.getGroupOrder();
                }
            });
            group.setShortcutList(list);
            groups.add(group);
        }
        return groups;
    }

    /**
     * Rebuilds every group from storage on each call; an unknown groupId gives a new empty list.
     */
    public static List<LandingPageShortCut> getShortcutsByGroupId(int groupId) {
        for (LandingPageShortCutGroup group : getLocalShortcutGroups()) {
            if (group.getGroupId() == groupId) {
                return group.getShortcutList();
            }
        }
        return new ArrayList<>();
    }

    public static List<LandingPageShortCut> getAllLandingPageShortCuts() {
        return new ArrayList<>(localShortcuts().values());
    }

    /**
     * 放在首页的图标，按 mainOrder 排列；withAllEntry 为 true 时末尾加上“全部”入口
     */
    public static List<LandingPageShortCut> getTopLandingPageShortCuts(boolean withAllEntry) {
        List<LandingPageShortCut> top = new ArrayList<>();
        // The home-page status is stored in ext01 as the decimal text of the enum constant's
        // ordinal, so this compares text, not numbers.
        String mainPage = String.valueOf(LandingPageShortCut.Status.MAIN_PAGE.ordinal());
        for (LandingPageShortCut shortCut : localShortcuts().values()) {
            if (mainPage.equals(shortCut.getExt01())) {
                top.add(shortCut);
            }
        }
        Collections.sort(top, new Comparator<LandingPageShortCut>() {
            @Override
            public int compare(LandingPageShortCut a, LandingPageShortCut b) {
                return a.getMainOrder() - b.getMainOrder();
            }
        });
        // The All entry is added only when at least one icon is on the home page. It has no id,
        // takes its url from QUANBUSHORTCUT and is built fresh on every call, not stored.
        if (withAllEntry && !top.isEmpty()) {
            LandingPageShortCut all = new LandingPageShortCut();
            all.setName(appContext.getString(R.string.landing_shortcut_all));
            all.setUrl(LandingPageShortCutType.QUANBUSHORTCUT.getUrl());
            top.add(all);
        }
        return top;
    }

    /** 有该说明（描述）的图标的网址 */
    public static List<String> getShortcutUrlsByDescription(String description) {
        List<String> urls = new ArrayList<>();
        for (LandingPageShortCut shortCut : localShortcuts().values()) {
            // A null description matches nothing, and icons with a null description never match.
            if (description != null && description.equals(shortCut.getDescription())) {
                urls.add(shortCut.getUrl());
            }
        }
        return urls;
    }

    /** 保存用户整理后的图标顺序与首页位置 */
    public static void saveLandingPageShortCuts(List<LandingPageShortCut> shortCuts) {
        write("saveLandingPageShortCuts", () -> {
            // createOrUpdate decides by each icon's id, so stored icons are updated and new ones
            // inserted in one write wrapper; an error stops the loop at that icon.
            for (LandingPageShortCut shortCut : shortCuts) {
                db().getLandingPageShortCutDao().createOrUpdate(shortCut);
            }
        });
    }

    public static void clearLocalShortcuts() {
        // Clears both the table and the group JSON, so getLocalShortcutGroups returns an empty
        // list until the next sync.
        db().recreateLandingPageTables();
        CoreDataPref.getInstance(appContext).putString(KEY_SHORTCUT_GROUPS, "");
    }

    /**
     * 从服务器取快捷图标分组，保存后回调 onSuccess（服务器返回的 JSON）。
     * 已在本地的图标保留用户整理的顺序与位置，新图标用服务器给的
     */
    public static void syncLandingPageShortcuts(final ResultCallback callback) {
        // Merge rule: for an icon id already stored, the user's home-page flag in ext01 and both
        // order values are copied onto the server's copy; the rest, such as name and url, comes
        // from the server. Icons the server no longer lists stay in the table but drop out of the
        // groups, since getLocalShortcutGroups only reads ids listed in the JSON. The request's
        // single argument is the ordinal of the user's account type as text.
        new LandingpageShortcutGroupRequest(appContext, new com.oblerio.yixin.common.network.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // A null data or a data without a groups array is reported as onFail(-1) and
                // nothing is stored.
                JSONObject json = (JSONObject) data;
                JSONArray groups = json == null ? null : json.optJSONArray("groups");
                if (groups == null) {
                    callback.onFail(-1, "no shortcut groups");
                    return;
                }
                Map<Integer, LandingPageShortCut> local = localShortcuts();
                List<LandingPageShortCut> fresh = new ArrayList<>();
                for (LandingPageShortCutGroup group
                        : JSON.parseArray(groups.toString(), LandingPageShortCutGroup.class)) {
                    if (group.getShortcutList() == null) {
                        continue;
                    }
                    for (LandingPageShortCut shortCut : group.getShortcutList()) {
                        // Groups without a shortcut list were skipped above, so every icon here
                        // belongs to a listed group.
                        LandingPageShortCut old = local.get(shortCut.getId());
                        if (old != null) {
                            shortCut.setExt01(old.getExt01());
                            shortCut.setMainOrder(old.getMainOrder());
                            shortCut.setGroupOrder(old.getGroupOrder());
                        }
                        fresh.add(shortCut);
                    }
                }
                saveLandingPageShortCuts(fresh);
                // The groups array is stored as received, and it is this text that
                // getLocalShortcutGroups parses later.
                CoreDataPref.getInstance(appContext).putString(KEY_SHORTCUT_GROUPS, groups.toString());
                callback.onSuccess(json);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).execute(String.valueOf(AccountType.getMyAccountType().ordinal()));
    }

    // ---------- 本地数据：整体 ----------

    /** 升级安装前清空本地数据表 */
    public static void clearLocalTable() {
        db().resetDatabase(false);
    }

    /** 清除用户数据前关闭数据库；之后的读写会重新打开它 */
    public static void setSecureFlag(boolean secure) {
        // Only true does anything: the helper is closed, forgotten and released from
        // OpenHelperManager, so the next db() call opens the database again. false, or no open
        // helper, leaves everything as is.
        synchronized (BusinessLogic.class) {
            if (secure && databaseHelper != null) {
                databaseHelper.close();
                databaseHelper = null;
                OpenHelperManager.releaseHelper();
            }
        }
    }

    // ---------- 网络请求 ----------

    /** 在后台执行，结果在主线程回调 */
    private static void runInBackground(final Callable<Object> work,
                                        final ResultCallback callback) {
        // Each call starts its own plain Thread with no pool, queue or cancellation. Any Exception
        // from the work, checked ones included, becomes onFail(-1, message); a null result is
        // delivered as onSuccess(null).
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final Object result = work.call();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null".
                            callback.onFail(-1, String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 启动页的运营配置：保存到本地，供启动页显示
     */
    public static void fetchWelcomeConfig(final ResultCallback callback) {
        // Only the image and the click action go to the unencrypted preferences; the whole parsed
        // config goes to the callback. The request is executed with the single argument "1".
        new WelcomeConfigQuery(appContext, new com.oblerio.yixin.common.network.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // A null data is reported as onFail(-1) instead of being parsed.
                JSONObject json = (JSONObject) data;
                if (json == null) {
                    callback.onFail(-1, "no welcome config");
                    return;
                }
                WelcomeConfig config = JSON.parseObject(json.toString(),
                        WelcomeConfig.class);
                NoEncryptCorePref pref = NoEncryptCorePref.getInstance(appContext);
                pref.setWelcomeConfigImagePath(config.getResourceImage());
                pref.setWelcomeConfigImageClickAction(config.getClickAction());
                callback.onSuccess(config);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).execute("1");
    }

    /**
     * 网页的分享信息（标题、摘要、图片）
     */
    public static void fetchWebPageInfo(final String url, final ResultCallback callback) {
        // Downloads and parses the page with Jsoup on a background thread. The title comes from
        // the title element, the summary from the first meta description, the image from the first
        // img with a src; missing pieces become "". Network and parse errors reach onFail through
        // runInBackground.
        runInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Document document = Jsoup.connect(url).get();
                SharedContent content = new SharedContent();
                content.setTitle(document.title());
                content.setLinkedUrl(url);
                Element description = document.selectFirst("meta[name=description]");
                content.setDesc(description == null ? "" : description.attr("content"));
                Element image = document.selectFirst("img[src]");
                content.setImageUrl(image == null ? "" : image.absUrl("src"));
                return content;
            }
        }, callback);
    }

    /** 微信支付的预下单参数 */
    public static void requestWxPrepay(String appType, String businessNo, String subject, String totalAmount,
                                       final ResultCallback callback) {
        // The data's text is parsed directly into WXPayPre in onSuccess; a null data is reported
        // as onFail(-1).
        new WxPayPrepayRequest(appContext, new com.oblerio.yixin.common.network.ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    callback.onFail(-1, "no prepay");
                    return;
                }
                callback.onSuccess(JSON.parseObject(data.toString(), WXPayPre.class));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        }).execute(appType, businessNo, subject, totalAmount);
    }

    /**
     * 请求返回 data（JSON 对象）后交给 convert 转换再回调 onSuccess；请求失败原样回调 onFail
     */
    private static <T> com.oblerio.yixin.common.network.ResultCallback<T> adapt(
            final ResultCallback callback, final JsonConverter convert) {
        // The bridge most requests below use: it wraps the request's typed callback, casts data to
        // JSONObject, hands it to the converter, and turns the converter's result into onSuccess
        // or its exception into onFail(-1, message). Server failures pass through with their own
        // code and message.
        return new com.oblerio.yixin.common.network.ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // With a null callback both result and failure are dropped and the converter never
                // runs, so its saving side effects are skipped too; fire-and-forget calls such as
                // notifyLiveStart rely on this.
                if (callback == null) {
                    return;
                }
                try {
                    // A request whose data is not a JSONObject, such as a JSONArray, fails with a
                    // ClassCastException turned into onFail(-1); such requests use adaptList
                    // instead.
                    callback.onSuccess(convert.convert((JSONObject) data));
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        };
    }

    /**
     * Converters may throw; adapt turns any exception into onFail(-1, message).
     */
    private interface JsonConverter {
        Object convert(JSONObject data) throws Exception;
    }

    /** 返回的数据中某个字段的文本 */
    private static JsonConverter field(final String name) {
        return new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // optString gives "" for a missing field, so a missing field succeeds with "" and
                // only a null data gives null: {"orderInfo":"x"} gives "x", {} gives "".
                return data == null ? null : data.optString(name);
            }
        };
    }

    /**
     * Passes the whole data object on, or null when the request delivered none.
     */
    private static final JsonConverter AS_IS = new JsonConverter() {
        @Override
        public Object convert(JSONObject data) {
            return data;
        }
    };

    /** 是否类的请求：返回 data.result（true/false） */
    private static final JsonConverter FLAG = new JsonConverter() {
        @Override
        public Object convert(JSONObject data) {
            // optBoolean gives false for a missing or unconvertible value, so an absent result
            // reads as false rather than as an error.
            return data != null && data.optBoolean("result");
        }
    };

    /** 返回的 data 是一个会话：保存到本地后交给回调 */
    private static final JsonConverter CHAT_ROOM = new JsonConverter() {
        @Override
        public Object convert(JSONObject data) {
            // Saves the room inside the converter, so the local table is already updated when the
            // callback runs.
            return parseServerRoom(data, true);
        }
    };

    /** 服务器给的会话：本地已有时只更新服务器的字段（未读数等本地状态保留）；save 为 true 时保存 */
    private static ChatRoom parseServerRoom(JSONObject json, boolean save) {
        // The local row is looked up before parsing. Only three local values are carried over: the
        // unread count, the unread count without public-number HTML, and the @-unread flag; every
        // other field comes from the parsed server object.
        ChatRoom old = getChatRoom(json.optString("sessionId"));
        ChatRoom room = ChatRoomParser.parse(json);
        if (old != null && room != null) {
            room.setUnreadMessageCount(old.getUnreadMessageCount());
            room.setUnreadMessageCountExceptPnHtml(old.getUnreadMessageCountExceptPnHtml());
            room.setAtUnreadMessage(old.getAtUnreadMessage());
        }
        // saveChatRoom reuses the stored row's id, so an existing room is updated rather than
        // duplicated.
        if (save && room != null) {
            saveChatRoom(room);
        }
        return room;
    }

    /**
     * 同步会话（/im/authorize/sync/session，返回 data.dataList 与新的 sessionSyncCheckpoint），
     * 保存后回调 List&lt;ChatRoom&gt;；type 不为空时只回调该类会话
     */
    private static void syncRooms(final ChatRoomType type, ResultCallback callback) {
        // Every room in dataList is saved, even with a type filter; the filter only narrows what
        // the callback receives. The new checkpoint is written after the loop, so an exception
        // while handling a room leaves the old checkpoint stored and the call ends in onFail.
        new SessionSyncRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                List<ChatRoom> rooms = new ArrayList<>();
                JSONArray list = data.optJSONArray("dataList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    ChatRoom room = parseServerRoom(list.optJSONObject(i), true);
                    if (room != null && (type == null || room.getSessionId().startsWith(type.getPrefix()))) {
                        rooms.add(room);
                    }
                }
                // An empty checkpoint leaves the stored session sync position untouched.
                String checkpoint = data.optString("sessionSyncCheckpoint");
                if (!TextUtils.isEmpty(checkpoint)) {
                    new SyncCheckpointStore(appContext).setCurrentSessionSyncCheckpoint(checkpoint);
                }
                return rooms;
            }
        })).execute();
    }

    /**
     * 同步会话的消息（/im/authorize/sync/messageForMultipleSession，返回 data.syncList，
     * 每项为 sessionId、msgSyncCheckpoint 与 messageList），回调 List&lt;ChatMessage&gt;（byRoom 为 true 时回调
     * 会话 → 消息列表的 Map）；save 为 true 时保存到本地
     */
    private static void syncMessages(String[] sessionIds, final boolean save, final boolean byRoom, ResultCallback callback) {
        // Example: a syncList with session A holding two messages and B holding none gives a flat
        // list of two messages, or with byRoom the map {A → two messages, B → empty list}.
        // Messages the codec cannot parse are skipped. Checkpoints are stored only when save is
        // true, so a read-only fetch never moves the sync position.
        new SessionMessageSyncRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                List<ChatMessage> messages = new ArrayList<>();
                Map<String, List<ChatMessage>> rooms = new HashMap<>();
                Map<String, String> checkpoints = new HashMap<>();
                JSONArray syncList = data.optJSONArray("syncList");
                for (int i = 0; syncList != null && i < syncList.length(); i++) {
                    JSONObject item = syncList.optJSONObject(i);
                    JSONArray list = item.optJSONArray("messageList");
                    List<ChatMessage> roomMessages = new ArrayList<>();
                    // Every session in the response gets an entry, even one whose messageList is
                    // missing.
                    rooms.put(item.optString("sessionId"), roomMessages);
                    for (int j = 0; list != null && j < list.length(); j++) {
                        ChatMessage message =
                                ChatMessageCodec.fromJson(list.optJSONObject(j), null);
                        if (message != null) {
                            if (save) {
                                saveChatMessage(message);
                            }
                            messages.add(message);
                            roomMessages.add(message);
                        }
                    }
                    // A session with an empty checkpoint keeps its stored position.
                    if (save && !TextUtils.isEmpty(item.optString("msgSyncCheckpoint"))) {
                        checkpoints.put(item.optString("sessionId"), item.optString("msgSyncCheckpoint"));
                    }
                }
                // All sessions' checkpoints are stored together after every message has been
                // saved.
                if (!checkpoints.isEmpty()) {
                    new SyncCheckpointStore(appContext).setCurrentMessageSyncCheckpoints(checkpoints);
                }
                return byRoom ? rooms : messages;
            }
        })).execute(sessionIds);
    }

    /** 返回的 data（name 为空时）或其中的对象字段转成 type */
    private static JsonConverter model(final String name, final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // A null name means the whole data object is the model; otherwise the named member
                // is used. A missing member or JSON null gives null instead of an empty object,
                // and onSuccess then receives null.
                Object value = data == null ? null : name == null ? data : data.opt(name);
                return value == null || value == JSONObject.NULL ? null : JSON.parseObject(value.toString(), type);
            }
        };
    }

    /** 返回的 data 为 键 → 对象 时，转成 键 → type 的 Map */
    private static JsonConverter mapOf(final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // The LinkedHashMap keeps the order in which the data's keys are iterated. Keys
                // whose value is not an object, such as a number or an array, are skipped; a null
                // data throws and ends in onFail.
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject item = data.optJSONObject(key);
                    if (item != null) {
                        map.put(key, JSON.parseObject(item.toString(), type));
                    }
                }
                return map;
            }
        };
    }

    /** 返回的 data 为 键 → 数组 时，转成 键 → List&lt;type&gt; 的 Map */
    private static JsonConverter listMapOf(final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                // Each key goes through listOf, so a key whose value is not an array maps to an
                // empty list instead of being skipped: {"a":[{…}], "b":3} gives {a → one item, b →
                // []}.
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, listOf(key, type).convert(data));
                }
                return map;
            }
        };
    }

    /** 返回的 data 本身是数组时：转成 List&lt;type&gt; 回调 */
    private static <T> com.oblerio.yixin.common.network.ResultCallback<T> adaptList(
            final ResultCallback callback, final Class<?> type) {
        // For requests whose data is itself an array, which adapt's JSONObject cast would reject.
        // A null data succeeds with an empty list; the callback is used without a null check.
        return new com.oblerio.yixin.common.network.ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                try {
                    // Parsing goes through toString, so a JSONArray or its JSON text both work; a
                    // parse error becomes onFail(-1).
                    callback.onSuccess(data == null ? new ArrayList<>() : JSON.parseArray(data.toString(), type));
                } catch (Exception e) {
                    callback.onFail(-1, String.valueOf(e.getMessage()));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        };
    }

    /** 各类体征记录的数据类 */
    private static Class<?> healthLogClass(HealthLogType type) {
        // A null type throws a NullPointerException at the switch; every type not listed, STEP and
        // HEALTHSTATUS aside, parses as OtherHealthLog.
        switch (type) {
            case WEIGHT:
                return Weight.class;
            case BLOODPRESSURE:
                return BloodPressure.class;
            case GLYCEMIA:
                return Glycemia.class;
            case TEMPERATURE:
                return Temperature.class;
            case HEIGHT:
                return Height.class;
            case STEP:
                return Step.class;
            case HEALTHSTATUS:
                return HealthStatus.class;
            // The three oximeter measures share one model class.
            case SPO2:
            case PRBMP:
            case PI:
                return OximeterHealthLog.class;
            default:
                return OtherHealthLog.class;
        }
    }

    /** 好友（系统标签成员）列表：data.dataList，整体替换本地的好友表 */
    private static final JsonConverter FRIENDS = new JsonConverter() {
        @Override
        public Object convert(JSONObject data) throws Exception {
            // Replaces the whole friend table with the server list. If an insert throws, adapt
            // reports onFail and the rows inserted before it remain.
            List<FriendInfo> friends = new ArrayList<>();
            JSONArray list = data.optJSONArray("dataList");
            for (int i = 0; list != null && i < list.length(); i++) {
                friends.add(FriendInfoParser.parseFriendInfo(list.optJSONObject(i)));
            }
            // A delete builder without a where clause removes every row.
            db().getFriendInfoDao().deleteBuilder().delete();
            for (FriendInfo friend : friends) {
                db().getFriendInfoDao().create(friend);
            }
            return friends;
        }
    };

    /** 返回的 data 中某个数组字段的各项是会话：解析（不保存）后成 List&lt;ChatRoom&gt; */
    private static List<ChatRoom> rooms(JSONObject data, String name) {
        // Rooms are merged with local counters but not saved, so the local room table stays
        // unchanged; entries the parser rejects are left out.
        List<ChatRoom> rooms = new ArrayList<>();
        JSONArray list = data.optJSONArray(name);
        for (int i = 0; list != null && i < list.length(); i++) {
            ChatRoom room = parseServerRoom(list.optJSONObject(i), false);
            if (room != null) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    /** 用户的详细信息按 accountId 以 JSON 存在本地缓存中（其数据表没有 accountId 列） */
    private static final String KEY_USER_DETAIL = "user_detail_";

    private static void cacheUserDetail(String accountId, UserDetailInfo info) {
        // Key example: account "42" is stored under "user_detail_42", the key
        // getUserDetailInfoFromLocal reads. A null id or info stores nothing.
        if (accountId != null && info != null) {
            CacheStore.getInstance(appContext).putString(KEY_USER_DETAIL + accountId,
                    JSON.toJSONString(info));
        }
    }

    /** 医生的详细信息按 accountId（没有时取 basicInfo 的）新增或替换 */
    private static void saveDocDetailInfo(DocDetailInfo info) {
        // A null info is ignored; otherwise accountId falls back to basicInfo's below.
        if (info == null) {
            return;
        }
        if (info.getAccountId() == null && info.getBasicInfo() != null) {
            info.setAccountId(info.getBasicInfo().getAccountId());
        }
        if (info.getAccountId() == null) {
            return;
        }
        // With neither an own nor a basicInfo accountId the method returned above, so this always
        // replaces by a real account.
        write("saveDocDetailInfo", () -> replaceEq(db().getDocDetailInfoDao(), "accountId", info.getAccountId(), info));
        // basicInfo 不在医生表里：存为该账号的 UserInfo，读本地时再接回
        if (info.getBasicInfo() != null && info.getAccountId().equals(info.getBasicInfo().getAccountId())) {
            saveUserInfo(info.getBasicInfo());
        }
    }

    /** 返回的 data 中某个数组字段转成 List（没有时为空列表） */
    private static JsonConverter listOf(final String name, final Class<?> type) {
        return new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // Null data, or a member that is missing or not an array, gives a new empty list,
                // so callers can iterate without null checks.
                JSONArray array = data == null ? null : data.optJSONArray(name);
                return array == null ? new ArrayList<>() : JSON.parseArray(array.toString(), type);
            }
        };
    }

    /** 没有专门请求类的接口：把 键、值、键、值… 作为 data 发到 path */
    private static void post(String path, ResultCallback callback, JsonConverter convert, Object... keyValues) {
        // Example: post(path, cb, conv, "keyword", "x", "page", 1) sends {keyword: "x", page: 1}
        // in that order. A trailing key without a value is dropped, and a non-String key throws
        // ClassCastException.
        Map<String, Object> fields = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            fields.put((String) keyValues[i], keyValues[i + 1]);
        }
        new JsonPostRequest(appContext, path, fields, adapt(callback, convert)).execute();
    }

    /** 在后台准备好要上传的文件（如压缩图片，prepare 返回路径的 List），再一起上传（/im/authorize/system/uploadFile） */
    private static void uploadPrepared(Callable<Object> prepare, final JsonConverter convert,
                                       final ResultCallback callback) {
        // Preparation runs on a background thread and the upload starts from its callback on the
        // main thread. A preparation failure skips the upload and goes straight to onFail; prepare
        // has to return a List of path strings.
        runInBackground(prepare, new ResultCallback() {
            @Override
            public void onSuccess(Object paths) {
                new UploadFileList(appContext, (List<String>) paths, adapt(callback, convert)).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /** 会话中 createTime 之后属于该房间的音视频通话消息（types 为消息类型），按时间正序 */
    private static List<ChatMessage> rtavMessages(String sessionId, String roomId, long createTime, String[] types) {
        // The query filters by session, type and a start time that is inclusive, sorted oldest
        // first; each message is then kept only when the room id parsed from it by RTAVBaseModel
        // equals roomId. write is used only for error logging, so a query error returns an empty
        // list.
        List<ChatMessage> messages = new ArrayList<>();
        write("rtavMessages", () -> {
            for (ChatMessage message : db().getChatMessageDao().queryBuilder().orderBy("createTime", true).where()
                    .eq("sessionId", sessionId).and().ge("createTime", createTime).and().in("messageType", (Object[]) types).query()) {
                RTAVBaseModel model = RTAVBaseModel.parseBaseModel(message);
                if (model != null && TextUtils.equals(roomId, model.getRoomId())) {
                    messages.add(message);
                }
            }
        });
        return messages;
    }

    /** 返回的 data 为 账号 → 用户详细信息：各自存入本地缓存后回调 Map */
    private static final JsonConverter USER_DETAILS = new JsonConverter() {
        @Override
        public Object convert(JSONObject data) throws Exception {
            // Reuses mapOf, then caches each parsed entry under its key before returning the same
            // map.
            Map<String, UserDetailInfo> details =
                    (Map<String, UserDetailInfo>) mapOf(UserDetailInfo.class).convert(data);
            for (Map.Entry<String, UserDetailInfo> entry : details.entrySet()) {
                cacheUserDetail(entry.getKey(), entry.getValue());
            }
            return details;
        }
    };

    /** 上传类的请求交给 ResponseCallback：data 给 onResponse，失败给 onError */
    private static com.oblerio.yixin.common.network.ResultCallback<JSONObject> respond(
            final ResponseCallback callback) {
        // No converter step: the raw data goes to onResponse and any failure to onError with the
        // request's code.
        return new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onResponse(data);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onError(code, msg);
            }
        };
    }

    /**
     * 用保存的账号和密钥换新的 access token（/im/getToken，返回 data 中的 access_token、expires_in），
     * 保存后回调 data；服务器拒绝时回调其 HTTP 状态码（400、401）
     */
    public static void fetchAccessToken(final ResultCallback callback) {
        // Goes straight to OkHttpClientWrapper instead of a request class, sending the saved
        // account id and secret as parameters to /im/getToken with the common headers.
        OkHttpClientWrapper wrapper = OkHttpClientWrapper.getInstance();
        // The shared wrapper gets the context before executing.
        wrapper.setContext(appContext);
        RequestBuilder builder = OkHttpClientWrapper.newRequestBuilder()
                .url(ApiEndpoints.getBaseUrl() + "/im/getToken")
                .params(ImTokenTask.buildLoginParams(appContext,
                        SessionStore.getAccountId(appContext),
                        SessionStore.getSavedSecret(appContext)))
                .headers(CommonHeaders.getHeaders(appContext));
        wrapper.execute(builder.build(), new com.oblerio.yixin.common.okhttp.callback.ResponseCallback() {
            @Override
            public Object parseResponse(Response response, int retryCount) throws Exception {
                // Runs on the HTTP side and only extracts the data member; validation happens in
                // onSuccess.
                return new JSONObject(response.body().string()).optJSONObject("data");
            }

            @Override
            public void onSuccess(Object data, Object tag, int retryCount) {
                JSONObject json = (JSONObject) data;
                // A null data or an empty access_token is reported as onFail(-1) and nothing is
                // stored.
                String token = json == null ? null : json.optString("access_token");
                if (TextUtils.isEmpty(token)) {
                    callback.onFail(-1, "no access token");
                    return;
                }
                // The token and both timing values are stored through SessionStore before the
                // callback, so code reacting to success already sees the new token.
                SessionStore.setAccountPref(appContext, token);
                SessionStore.saveLastRefreshTime(appContext, json.optLong("expires_in"));
                SessionStore.saveRefreshInterval(appContext, System.currentTimeMillis());
                callback.onSuccess(json);
            }

            @Override
            public void onFailure(Call call, int code, Exception e, Object tag, int retryCount) {
                // code is whatever the wrapper reports; a null exception gives an empty message.
                callback.onFail(code, e == null ? "" : String.valueOf(e.getMessage()));
            }
        });
    }

    /**
     * 按账号查询用户信息（返回 data 为 账号 → 用户信息），保存到本地后回调 List&lt;UserInfo&gt;
     */
    public static void fetchUserInfos(String[] accountIds, final ResultCallback callback) {
        // Every object value in data becomes a UserInfo, whatever its key; other values are
        // skipped. All parsed infos are saved, replacing earlier rows per account, before the
        // callback, which may be null.
        new AccountQueryRequest(appContext, false, new com.oblerio.yixin.common.network.ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                List<UserInfo> infos = new ArrayList<>();
                if (data != null) {
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        JSONObject item = data.optJSONObject(keys.next());
                        if (item != null) {
                            infos.add(JSON.parseObject(item.toString(), UserInfo.class));
                        }
                    }
                }
                saveUserInfos(infos);
                if (callback != null) {
                    callback.onSuccess(infos);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        }).execute(accountIds);
    }

    /** useCache 为 true 时已在本地的账号不再查询 */
    public static void fetchUserInfos(String[] accountIds, boolean useCache, ResultCallback callback) {
        // Example: ids {a, b, c} with a and c stored sends only {b}; on success the callback gets
        // [a, c, b], the cached ones first in input order, then the fetched ones. When every id is
        // stored the callback runs at once on the calling thread and no request is sent.
        if (useCache) {
            List<UserInfo> cached = new ArrayList<>();
            List<String> missing = new ArrayList<>();
            for (String accountId : accountIds) {
                UserInfo info = getUserInfo(accountId);
                if (info != null) {
                    cached.add(info);
                } else {
                    missing.add(accountId);
                }
            }
            if (missing.isEmpty()) {
                callback.onSuccess(cached);
                return;
            }
            // The inner call then sees only the missing ids and this merging callback in place of
            // the caller's.
            accountIds = missing.toArray(new String[0]);
            final ResultCallback inner = callback;
            callback = new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    List<UserInfo> all = new ArrayList<>(cached);
                    all.addAll((List<UserInfo>) result);
                    if (inner != null) {
                        inner.onSuccess(all);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    if (inner != null) {
                        inner.onFail(code, msg);
                    }
                }
            };
        }
        fetchUserInfos(accountIds, callback);
    }

    // ---------- 支付 ----------

    /** 支付宝支付的订单串（data.orderInfo） */
    public static void requestPayUrl(String appType, String businessNo, String subject, String totalAmount,
                                     ResultCallback callback) {
        // Resolves to data.orderInfo as text, "" when the field is missing.
        new AlipayPrepayRequest(appContext, adapt(callback, field("orderInfo")))
                .execute(appType, businessNo, subject, totalAmount);
    }

    /** 扫码支付的二维码内容（data.qrCode） */
    public static void getPaymentQrCode(PaymentType type, String app, String businessNo,
                                        String subject, String totalAmount, ResultCallback callback) {
        // Any type other than WEIXIN goes to the Alipay request.
        if (type == PaymentType.WEIXIN) {
            new WxPayQrCodeRequest(appContext, adapt(callback, field("qrCode")))
                    .execute(app, businessNo, subject, totalAmount);
        } else {
            new AlipayQrCodeRequest(appContext, adapt(callback, field("qrCode")))
                    .execute(app, businessNo, subject, totalAmount);
        }
    }

    /** 商品的价格（data.price） */
    public static void queryPaymentPrice(String app, String businessNo, ResultCallback callback) {
        // Resolves to data.price as text.
        new GoodsDetailRequest(appContext, adapt(callback, field("price"))).execute(app, businessNo);
    }

    /** 该商品可用的支付方式 */
    public static void queryPaymentPlatform(String app, String businessNo, ResultCallback callback) {
        // The whole data is parsed; a null data throws on toString and ends in onFail(-1).
        new PaymentPlatformRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                return JSON.parseObject(data.toString(), PaymentPlatForm.class);
            }
        })).execute(app, businessNo);
    }

    /** 用余币支付，回调服务器返回的 data */
    public static void payByYuCoin(String app, String businessNo, String subject, String totalAmount,
                                   ResultCallback callback) {
        new YubiPayRequest(appContext, adapt(callback, AS_IS)).execute(app, businessNo, subject, totalAmount);
    }

    // ---------- 以下方法尚未接到请求或数据表上 ----------

    private static void notJoined(String name, ResultCallback callback) {
        // Logs and fails at once with code -1, on the calling thread and without any request; a
        // null callback only logs.
        Logger.logError(TAG, name + " is not joined to its request or table yet");
        if (callback != null) {
            callback.onFail(-1, name + " is not available");
        }
    }

    public static void ackAcceptedPlanAlerts(List<AcceptedPlanAlertItem> data, ResultCallback callback) {
        // Sends the alert items through DeleteAcceptedPlan and returns its data unchanged.
        new DeleteAcceptedPlan(appContext, data, adapt(callback, AS_IS)).execute();
    }

    public static void addDoctorPatientRelation(String accountId, String arg, ResultCallback callback) {
        // Delegates to addFriend with the same arguments.
        addFriend(accountId, arg, callback);
    }

    public static void addFriend(String accountId, String arg, ResultCallback callback) {
        // Sends a friend request to one account through SendFriendRequest and returns the data
        // unchanged.
        new SendFriendRequest(appContext, Collections.singletonList(accountId), adapt(callback, AS_IS)).execute();
    }

    public static void addOrUpdatePatientInfoToLocal(PatientInfo patientInfo) {
        // Replaces by accountId; a null info or one without an account is ignored.
        if (patientInfo == null || patientInfo.getAccountId() == null) {
            return;
        }
        write("addOrUpdatePatientInfoToLocal", () -> replaceEq(db().getPatientInfoDao(), "accountId", patientInfo.getAccountId(), patientInfo));
    }

    public static void addOrUpdatePublicNumberToLocal(PublicNumber publicNumber) {
        // createOrUpdate decides by the object's row id.
        write("addOrUpdatePublicNumberToLocal", () -> db().getPublicNumberDao().createOrUpdate(publicNumber));
    }

    public static void addOrUpdatePublicNumbersToLocal(List<PublicNumber> numbers) {
        if (numbers != null) {
            for (PublicNumber number : numbers) {
                addOrUpdatePublicNumberToLocal(number);
            }
        }
    }

    public static void addOrUpdateStepData(StepData stepData) {
        // createOrUpdate decides by the object's row id.
        write("addOrUpdateStepData", () -> db().getStepDataDao().createOrUpdate(stepData));
    }

    public static void addRecoveryPlanItem(String planId, String delayType, String remindInterval, String alertType, String remindDescription, ResultCallback callback) {
        // Sends the template item through CreateRecoveryPlanItemRequest and reads the whole data
        // as one RecoveryPlanItem.
        new CreateRecoveryPlanItemRequest(appContext, adapt(callback, model(null, RecoveryPlanItem.class)))
                .execute(planId, delayType, remindInterval, alertType, remindDescription);
    }

    public static void addRecoveryPlanItem(String sessionId, String planId, String delayType, String count, String alertType, String remarks, ResultCallback callback) {
        // Session form: the same kind of item sent with a session id through
        // CreateRecoveryPlanInstRequest, also read as one RecoveryPlanItem.
        new CreateRecoveryPlanInstRequest(appContext, adapt(callback, model(null, RecoveryPlanItem.class)))
                .execute(sessionId, planId, delayType, count, alertType, remarks);
    }

    public static void checkAccessGranted(ResultCallback callback) {
        // Resolves to a Boolean through FLAG: data.result, false when missing.
        new EcgAccessRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static void checkGroupMember(String channelId, ResultCallback callback) {
        // Resolves to data.result as a Boolean.
        new CheckGroupMemberRequest(appContext, adapt(callback, FLAG)).execute(channelId);
    }

    public static void checkLivePassword(String streamName, String inputText, ResultCallback callback) {
        new CheckPasswordRequest(appContext, adapt(callback, FLAG)).execute(streamName, inputText);
    }

    public static void checkMyFollow(String accountId, ResultCallback callback) {
        new CheckMyFollowRequest(appContext, adapt(callback, FLAG)).execute(accountId);
    }

    public static void checkIsNeeded(ResultCallback callback) {
        new VerifyCodeNeededRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static void checkPlanFlag(String planId, ResultCallback callback) {
        new PlanAcceptedTodayRequest(appContext, adapt(callback, FLAG)).execute(planId);
    }

    public static void checkMeetingNeedsPassword(String roomNum, String lan, ResultCallback callback) {
        new CheckMeetingPasswordRequest(appContext, adapt(callback, FLAG)).execute(roomNum, lan);
    }

    public static void checkSignAccount(Map params, ResultCallback callback) {
        // Sends the params map through ValidateMobileRequest and returns the data unchanged.
        new ValidateMobileRequest(appContext, params, adapt(callback, AS_IS)).execute();
    }

    public static void checkSignAuth(Map params, ResultCallback callback) {
        // Sends the params map through ValidateMobileRequest and returns the data unchanged.
        new ValidateMobileRequest(appContext, params, adapt(callback, AS_IS)).execute();
    }

    public static void clearDataReports() {
        // A delete builder without a where clause removes every row.
        write("clearDataReports", () -> db().getDataReportDao().deleteBuilder().delete());
    }

    public static void copyFileAsync(String thumbnailPath, String thumbnailSave, String videoPath, String videoSave, ResultCallback callback) {
        // Copies the thumbnail, then the video, on a background thread; if the thumbnail copy
        // reports false the video is not copied, and either failure skips the upload. Only the
        // copied thumbnail is then uploaded, from the main thread.
        runInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (!FileUtils.copyFile(thumbnailPath, thumbnailSave)
                        || !FileUtils.copyFile(videoPath, videoSave)) {
                    throw new IOException("copy failed");
                }
                return thumbnailSave;
            }
        }, new ResultCallback() {
            @Override
            public void onSuccess(Object path) {
                new UploadAuthorizedFile(appContext, (String) path, adapt(callback, AS_IS)).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void createDocResume(String universityId, String universityName, String major, String degree, String fromDate, String endDate, String experence, String awards, ResultCallback callback) {
        // Reads the whole data as one DocResumeInfo.
        new CreateDoctorResumeRequest(appContext, adapt(callback, model(null, DocResumeInfo.class)))
                .execute(universityId, universityName, major, degree, fromDate, endDate, experence, awards);
    }

    public static void createRecoveryChatRoom(RecoveryPlan plan, String targetAccountId, String name, String description, String grapherId, String patientMobile, String patientName, List<String> imagePaths, ResultCallback callback) {
        // The new session from the server is saved locally through CHAT_ROOM before the callback
        // receives it.
        new CareHelperChatRequest(appContext, adapt(callback, CHAT_ROOM), imagePaths, plan)
                .execute(targetAccountId, name, description, grapherId, patientMobile, patientName);
    }

    /** 下转诊：患者、主治医生和 ICD-10 诊断随会话一起提交 */
    public static void createRecoveryChatRoomWithExtra(RecoveryPlan plan, String targetAccountId, String name, String description, String patientAccountId, String patientMobile, String patientName, List<String> imagePaths, String mainAccountId, String icd10Codes, ResultCallback callback) {
        // Same save path as createRecoveryChatRoom: the returned session is stored before the
        // callback.
        new DownTraceChatRequest(appContext, adapt(callback, CHAT_ROOM), imagePaths, plan)
                .execute(targetAccountId, name, description, patientAccountId, patientMobile, patientName, mainAccountId, icd10Codes);
    }

    /** 同行会诊：向 targetAccountId 发起的服务会话 */
    public static void createChatRoom(String targetAccountId, String name, String description, List<String> imagePaths, ResultCallback callback) {
        // The returned session is stored through CHAT_ROOM before the callback.
        new ServiceChatRequest(appContext, adapt(callback, CHAT_ROOM), imagePaths)
                .execute(targetAccountId, name, description);
    }

    public static void createRecoveryPlanItem(String itemInstId, String sessionId, String delayType, String delayCount, String alertType, String content, ResultCallback callback) {
        // Sends the item instance id first through ModifyRecoveryPlanInstRequest, the same request
        // modifyRecoveryPlanItem uses.
        new ModifyRecoveryPlanInstRequest(appContext, adapt(callback, model(null, RecoveryPlanItem.class)))
                .execute(itemInstId, sessionId, delayType, delayCount, alertType, content);
    }

    public static void createVideoMeeting(String name, String lan, String password, ResultCallback callback) {
        // Reads the whole data as one VideoMeeting.
        new CreateMeetingRoomRequest(appContext, adapt(callback, model(null, VideoMeeting.class)))
                .execute(name, lan, password);
    }

    public static void deleteAllAppPrivacyDataCollectHis() {
        // Deletes every row; the builder has no where clause.
        write("deleteAllAppPrivacyDataCollectHis", () -> db().getAppPrivacyDataCollectHisDao().deleteBuilder().delete());
    }

    public static void deleteAllOfflineSigned() {
        // Deletes every row; the builder has no where clause.
        write("deleteAllOfflineSigned", () -> db().getOfflineSignedDao().deleteBuilder().delete());
    }

    public static void deleteArticle(String articleId, ResultCallback callback) {
        // Same request and argument as removeArticleFromCircle.
        new RemoveArticleFromCircle(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void deleteAttachment(String roomId, String taskId, ResultCallback callback) {
        // Resolves to data.result as a Boolean.
        new DeleteRoomFileRequest(appContext, roomId, taskId, adapt(callback, FLAG)).execute();
    }

    public static void deleteChatMessage(String requestId) {
        // Deletes by the client requestId, so it also removes messages that never got a server
        // messageId; every row with that requestId goes.
        write("deleteChatMessage", () -> deleteEq(db().getChatMessageDao(), "requestId", requestId));
    }

    public static void deleteDoctorArticle(String id, ResultCallback callback) {
        new FetchByIdRequest(appContext, adapt(callback, AS_IS)).execute(id);
    }

    public static void uploadAuthorizedFile(String filePath, ResultCallback callback) {
        // Uploads one file and returns the data unchanged; the ResponseCallback overload below
        // returns it through respond.
        new UploadAuthorizedFile(appContext, filePath, adapt(callback, AS_IS)).execute();
    }

    public static void deleteFile(String accountId, String nodeId, ResultCallback callback) {
        // Sends nodeId through LogicDeleteFile; the local file table is not changed here.
        new LogicDeleteFile(appContext, adapt(callback, AS_IS)).execute(nodeId);
    }

    public static void deleteFriendInfo(String accountId) {
        // Removes every stored row for the account.
        write("deleteFriendInfo", () -> deleteEq(db().getFriendInfoDao(), "accountId", accountId));
    }

    public static void deleteHealthLog(String rowKey, String accountId, String arg, ResultCallback callback) {
        // Sends the row key, account and extra argument through DeleteHealthLogRequest; local
        // health tables are not changed.
        new DeleteHealthLogRequest(appContext, adapt(callback, AS_IS)).execute(rowKey, accountId, arg);
    }

    public static void deleteOfflineSignedByTime(long createTime) {
        // Removes every offline record whose createTime equals this value.
        write("deleteOfflineSignedByTime", () -> deleteEq(db().getOfflineSignedDao(), "createTime", createTime));
    }

    public static void deletePublicNumberFromLocal(String accountId) {
        write("deletePublicNumberFromLocal", () -> deleteEq(db().getPublicNumberDao(), "accountId", accountId));
    }

    public static void deleteRecoveryPlanItem(String sessionId, String itemInstId, ResultCallback callback) {
        new DeleteRecoveryPlanInstRequest(appContext, adapt(callback, AS_IS)).execute(sessionId, itemInstId);
    }

    public static void deleteSimpleEcgDataByPath(String path) {
        // Removes every stored row with this local path.
        write("deleteSimpleEcgDataByPath", () -> deleteEq(db().getSimpleECGDataDao(), "localPath", path));
    }

    public static void uploadAuthorizedFile(String filepath, ResponseCallback callback) {
        new UploadAuthorizedFile(appContext, filepath, respond(callback)).execute();
    }

    public static void fetchAccountDetail(String imagePath, ResultCallback callback) {
        // Uploads the image through UpdateIconRequest, as uploadImage does.
        new UpdateIconRequest(appContext, imagePath, adapt(callback, AS_IS)).execute();
    }

    public static void fetchAddFriendRequests(ResultCallback callback) {
        // The checkpoint is stored before dataList is parsed, and only when non-empty. The
        // requests are returned, not saved; saveAddFriendRequest is what stores them.
        new SyncRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                String checkpoint = data.optString("currentRequestSyncCheckpoint");
                if (!TextUtils.isEmpty(checkpoint)) {
                    new SyncCheckpointStore(appContext).setAddFriendRequestSyncCheckpoint(checkpoint);
                }
                return listOf("dataList", AddFriendRequest.class).convert(data);
            }
        })).execute();
    }

    public static void fetchAddFriendRequestsByAccounts(List<String> accountIds, String inputText, ResultCallback callback) {
        // Sends the request to every account in the list with inputText as the execute argument,
        // and reads data.dataList as AddFriendRequest items.
        new SendFriendRequest(appContext, accountIds,
                adapt(callback, listOf("dataList", AddFriendRequest.class))).execute(inputText);
    }

    public static void fetchAllItems(ResultCallback callback) {
        new MyFollowCountRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchAllRecoveryPlans(ResultCallback callback) {
        // Reads data.dataList as RecoveryPlan items, empty when missing.
        new QueryAllRecoveryPlanRequest(appContext, adapt(callback, listOf("dataList", RecoveryPlan.class))).execute();
    }

    public static void fetchAmount(String type, ResultCallback callback) {
        // Resolves to data.amount as text.
        new QueryAccountForWalletRequest(appContext, adapt(callback, field("amount"))).execute(type);
    }

    public static void fetchAnchorRooms(String accountName, ResultCallback callback) {
        new LiveStreamAnchorsRequest(appContext, adapt(callback, listOf("dataList", LiveRoomInfo.class))).execute(accountName);
    }

    public static void fetchAppPrivacyDataCollectHisGroups(List<Integer> typeList, int periodDays, ResultCallback callback) {
        // Every key of data becomes one group read as a list; a key whose value is not an array
        // maps to an empty list. The day count is sent as text.
        new PrivacyCollectHistoryRequest(appContext, typeList, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                Map<String, List<AppPrivacyDataCollectHis>> groups = new LinkedHashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    groups.put(key, (List<AppPrivacyDataCollectHis>)
                            listOf(key, AppPrivacyDataCollectHis.class).convert(data));
                }
                return groups;
            }
        })).execute(String.valueOf(periodDays));
    }

    public static void fetchAppUpdate(ResultCallback callback) {
        // A null data gives onSuccess(null) through model, not a failure.
        new QueryAndroidVersionRequest(appContext, adapt(callback, model(null, AppUpdateInfo.class))).execute();
    }

    public static void fetchApplyDocHisInfo(ResultCallback callback) {
        new QueryApplyHospitalmembHisRequest(appContext, adapt(callback, model(null, ApplyDocHisInfo.class))).execute();
    }

    public static void fetchArticleMyLikes(String classId, String currentPage, String pageSize, ResultCallback callback) {
        // Sends through AccountTypeListRequest and reads data.dataList as ArticleMyLike items.
        new AccountTypeListRequest(appContext, adapt(callback, listOf("dataList", ArticleMyLike.class))).execute(classId, currentPage, pageSize);
    }

    public static void fetchAudienceCount(String streamName, ResultCallback callback) {
        // Resolves to data.count as text.
        new QueryStreamVisitCount(appContext, adapt(callback, field("count"))).execute(streamName);
    }

    public static void fetchEcgGroups(ResultCallback callback) {
        new EcgGroupRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchByAccountKey(String accountId, ResultCallback callback) {
        new UnfollowRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchByTypeAndKey(int menuId, String serviceAccountId, ResultCallback callback) {
        new CallApiForMenu(appContext, adapt(callback, AS_IS)).execute(String.valueOf(menuId), serviceAccountId);
    }

    public static void fetchCarePlanConfirmDate(String planSessionId, String itemInstId, String confirmDate, ResultCallback callback) {
        new ConfirmPlanRequest(appContext, adapt(callback, model(null, CarePlanConfirmDate.class)))
                .execute(planSessionId, itemInstId, confirmDate);
    }

    public static void fetchCareSummary(String mobile, ResultCallback callback) {
        new InviteSmsSender(appContext, adapt(callback, AS_IS)).execute(mobile);
    }

    public static void fetchChatMessages(String sessionId, ResultCallback callback) {
        // Syncs one session, saving its messages and advancing its checkpoint, and returns the
        // flat message list.
        syncMessages(new String[]{sessionId}, true, false, callback);
    }

    public static void fetchChatMessages(String channelId, boolean flag, ResultCallback callback) {
        // flag decides whether messages are saved and the checkpoint advanced; the flat list is
        // returned either way.
        syncMessages(new String[]{channelId}, flag, false, callback);
    }

    public static void fetchChatRoom(String sessionId, ResultCallback callback) {
        // Defaults to saving the fetched room.
        fetchChatRoom(sessionId, true, callback);
    }

    public static void fetchChatRoom(String sessionId, boolean flag, ResultCallback callback) {
        // With flag false the server room is merged with local counters and returned but not
        // saved.
        new QuerySessionInfoRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                return parseServerRoom(data, flag);
            }
        })).execute(sessionId);
    }

    public static void fetchChatRoomsByType(ChatRoomType chatRoomType, ResultCallback callback) {
        // A full session sync: every returned room is saved, only rooms of this type are passed
        // on.
        syncRooms(chatRoomType, callback);
    }

    public static void fetchClassRoomInfo(String classroomId, ResultCallback callback) {
        // Reads the whole data as one ClassRoomInfo.
        new ClassroomInfoRequest(appContext, classroomId, adapt(callback, model(null, ClassRoomInfo.class))).execute();
    }

    public static void updateLiveConsEndTime(String channelId, ResultCallback callback) {
        new UpdateLiveConsEndTime(appContext, adapt(callback, AS_IS)).execute(channelId);
    }

    public static void fetchMarathonHospitals(ResultCallback callback) {
        new MarathonHosListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchCostAmount(ResultCallback callback) {
        // Resolves to data.costAmount as text.
        new DoctorCostAmountRequest(appContext, adapt(callback, field("costAmount"))).execute();
    }

    public static void fetchDepartments(String hospitalAccountId, ResultCallback callback) {
        // Reads data.dataList as DepartmentDetailInfo items.
        new QueryDepartmentsByHospital(appContext, adapt(callback, listOf("dataList", DepartmentDetailInfo.class))).execute(hospitalAccountId);
    }

    public static void startLiveStream(String streamName, ResultCallback callback) {
        new StartLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(streamName);
    }

    public static void fetchDiseaseTags(String id, ResultCallback callback) {
        new QueryChildrenRequest(appContext, adapt(callback, listOf("dataList", DiseaseTag.class))).execute(id);
    }

    public static void fetchDocArticleTags(ResultCallback callback) {
        new ArticleTagsRequest(appContext, adapt(callback, model(null, DocArticleTagList.class))).execute();
    }

    public static void fetchDocArticles(String currentPage, String pageSize, String category, String tag, boolean flag, ResultCallback callback) {
        new DoctorArticleListRequest(appContext, adapt(callback, listOf("dataList", DocArticleInfo.class))).execute(currentPage, pageSize, category, tag);
    }

    public static void fetchDocDetail(String code, ResultCallback callback) {
        // Reads the whole data as one DocDetailInfo; unlike fetchDocDetailInfo nothing is saved.
        new QueryDoctorByCode(appContext, adapt(callback, model(null, DocDetailInfo.class))).execute(code);
    }

    public static void fetchDocDetailInfo(String accountId, ResultCallback callback) {
        // Parses the whole data and stores it through saveDocDetailInfo, refreshing the doctor row
        // and, for the same account, its UserInfo. A null data throws on toString and ends in
        // onFail(-1).
        new GenAccountDetailRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                DocDetailInfo info = JSON.parseObject(data.toString(), DocDetailInfo.class);
                saveDocDetailInfo(info);
                return info;
            }
        })).execute(accountId);
    }

    public static void fetchDocDetailInfos(String[] accountIds, ResultCallback callback) {
        // data is keyed by account; each value is saved and the map keeps the data's key order.
        // Entries without an accountId of their own or in basicInfo are returned but not saved.
        new AccountDetailListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                Map<String, DocDetailInfo> infos =
                        (Map<String, DocDetailInfo>) mapOf(DocDetailInfo.class).convert(data);
                for (DocDetailInfo info : infos.values()) {
                    saveDocDetailInfo(info);
                }
                return infos;
            }
        })).execute(accountIds);
    }

    public static void fetchDocDetailInfos(List<String> ids, String sinceId, String lastKey, String keyword, String pageNum, String pageSize, ResultCallback callback) {
        // The id list goes to the request constructor, the paging and search values to execute.
        new LiveCourseListRequest(appContext, ids, adapt(callback, listOf("dataList", DocDetailInfo.class)))
                .execute(sinceId, lastKey, keyword, pageNum, pageSize);
    }

    public static void fetchDocList(ResultCallback callback) {
        new QueryRecommendDoctors(appContext, adapt(callback, listOf("dataList", DocDetailInfo.class))).execute();
    }

    public static void fetchDocsOfHospital(String roleType, String hospitalAccountId, String start, String limit, ResultCallback callback) {
        new QueryHospitalMembersByHospital(appContext, adapt(callback, listOf("dataList", DocDetailInfo.class))).execute(roleType, hospitalAccountId, start, limit);
    }

    public static void fetchEcgFileList(String accountId, List<String> filePaths, String busNumber, boolean flag, int fileVersion, ResultCallback callback) {
        // The file paths and flags go to the request constructor; the reply's dataList is read as
        // EcgFile items.
        new SaveEcgHealthFileRequest(appContext, accountId, filePaths, busNumber, flag, fileVersion,
                adapt(callback, listOf("dataList", EcgFile.class))).execute();
    }

    public static void fetchEcgPayResults(List<String> busNumbers, ResultCallback callback) {
        // Reads data.dataList as EcgPayResult items for the given business numbers.
        new OrderStatusListQuery(appContext, busNumbers, adapt(callback, listOf("dataList", EcgPayResult.class))).execute();
    }

    public static void fetchExpiredSigns(String offset, String limit, String status, ResultCallback callback) {
        new HospitalMembExpSignedListRequest(appContext, adapt(callback, listOf("dataList", HospitalMembSign.class))).execute(offset, limit, status);
    }

    public static void fetchEmojiGroups(ResultCallback callback) {
        new EmojiGroupsRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchFaceToFaceRecords(int count, ResultCallback callback) {
        // The count is sent as text.
        new PagedListRequest(appContext, adapt(callback, listOf("dataList", FaceToFaceRecord.class))).execute(String.valueOf(count));
    }

    public static void fetchFeedList(String articleId, ResultCallback callback) {
        // Sends articleId through IncreaseShareCountRequest, the request reportShare uses, and
        // returns the data unchanged.
        new IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void fetchFeedList(String lastArticleId, String limit, ResultCallback callback) {
        // Reads data.dataList as FeedInfo items from HotArticleScoreRequest.
        new com.oblerio.yixin.core.request.HotArticleScoreRequest(appContext, adapt(callback, listOf("dataList", FeedInfo.class))).execute(lastArticleId, limit);
    }

    public static void fetchFollowLiveRooms(ResultCallback callback) {
        new LiveStreamFollowsQuery(appContext, adapt(callback, listOf("dataList", LiveRoomInfo.class))).execute();
    }

    public static void fetchFollowShips(String pageIndex, String pageSize, ResultCallback callback) {
        // Every key of data maps to a list of UserInfoForFollowShip, in the data's key order.
        new MyFollowListRequest(appContext, adapt(callback, listMapOf(UserInfoForFollowShip.class))).execute(pageIndex, pageSize);
    }

    public static void fetchFollowShipsByKey(String startIndex, String pageSize, ResultCallback callback) {
        new FollowMeListRequest(appContext, adapt(callback, listMapOf(UserInfoForFollowShip.class))).execute(startIndex, pageSize);
    }

    public static void fetchFollowedMePersons(ResultCallback callback) {
        new QueryFollowedPersonListRequest(appContext, adapt(callback, listOf("dataList", FollowPerson.class))).execute();
    }

    public static void fetchFollowers(ResultCallback callback) {
        // Flattens the grouped lists into one list in the data's key order: {a:[u1,u2], b:[u3]}
        // gives [u1, u2, u3].
        new MyFollowListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                List<UserInfo> users = new ArrayList<>();
                for (Object list : ((Map<String, Object>) listMapOf(UserInfo.class).convert(data)).values()) {
                    users.addAll((List<UserInfo>) list);
                }
                return users;
            }
        })).execute();
    }

    public static void fetchFriends(ResultCallback callback) {
        // The returned friends replace the whole local friend table through FRIENDS.
        new SystemTagMembRequest(appContext, adapt(callback, FRIENDS)).execute();
    }

    public static void fetchGamePlayerInfos(String gameId, String gameLevel, int count, int number, ResultCallback callback) {
        // Both numbers are sent as text after the game id and level.
        new TopPlayInfoRequest(appContext, adapt(callback, listOf("dataList", GamePlayerInfo.class)))
                .execute(gameId, gameLevel, String.valueOf(count), String.valueOf(number));
    }

    public static void fetchGatherFlag(ResultCallback callback) {
        new LogGatherFlagRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void gradeService(String channelId, String target, String score, String note, ResultCallback callback) {
        // Reads the whole data as one Grade.
        new GradeServiceRequest(appContext, adapt(callback, model(null, Grade.class))).execute(channelId, target, score, note);
    }

    public static void fetchHealthClubLabels(String serviceAccountId, ResultCallback callback) {
        new ServiceAccountTagListRequest(appContext, adapt(callback, listOf("dataList", HealthClubLabel.class))).execute(serviceAccountId);
    }

    public static void fetchHealthClubMyState(String serviceAccountId, ResultCallback callback) {
        // The stored name is "" when there is no state or it has no name, so a null data also
        // stores "".
        new ServiceAccountMyStateRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                // 状态名按 本人+公众号 存入偏好（我的、我的问卷页先读它）
                HealthClubMyState state = (HealthClubMyState) model(null, HealthClubMyState.class).convert(data);
                CoreDataPref.getInstance(appContext).setHealthClubStateName(SessionStore.getAccountId(appContext), serviceAccountId,
                        state == null || state.getName() == null ? "" : state.getName());
                return state;
            }
        })).execute(serviceAccountId);
    }

    public static void fetchHealthClubMyStates(String serviceAccountId, ResultCallback callback) {
        // Replaces this service account's stored states: its old rows are deleted, then each new
        // state is stamped with the id and inserted; an empty list clears them.
        new ServiceAccountStateListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                List<HealthClubMyState> states = (List<HealthClubMyState>)
                        listOf("dataList", HealthClubMyState.class).convert(data);
                deleteEq(db().getHealthClubMyStateDao(), "publicNumberId", serviceAccountId);
                for (HealthClubMyState state : states) {
                    state.setPublicNumberId(serviceAccountId);
                    db().getHealthClubMyStateDao().create(state);
                }
                return states;
            }
        })).execute(serviceAccountId);
    }

    public static void fetchHealthClubQuestionnaires(String serviceAccountId, ResultCallback callback) {
        new ServiceAccountQuestionnaireListRequest(appContext, adapt(callback, listOf("dataList", HealthClubQuestionnaire.class))).execute(serviceAccountId);
    }

    public static void fetchHealthInfo(String accountId, ResultCallback callback) {
        // The requested accountId is set on the parsed info before it replaces the stored row,
        // which is the row getCachedHealthInfo reads back.
        new HealthBasicInfoRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                UserBasicHealthInfo info = JSON.parseObject(data.toString(), UserBasicHealthInfo.class);
                info.setAccountId(accountId);
                replaceEq(db().getUserBasicHealthInfoDao(), "accountId", accountId, info);
                return info;
            }
        })).execute(accountId);
    }

    public static void fetchHealthLogHistory(String accountId, String metricsId, String beginDate, String endDate, int number, ResultCallback callback) {
        // data is an array, hence adaptList. The element class follows the metrics id: a blood
        // pressure id gives BloodPressure items, an id of an unlisted type OtherHealthLog.
        new MetricsLogRequest(appContext, adaptList(callback, healthLogClass(HealthLogType.getHealthLogTypeById(metricsId))))
                .execute(accountId, metricsId, beginDate, endDate, String.valueOf(number));
    }

    public static void fetchHealthLogs(List<String> requestTypeStrings, String accountId, String sessionId, ResultCallback callback) {
        // Keyed by metrics id: an array value becomes a list, an object one record, other values
        // are skipped. Ids that resolve to the same HealthLogType overwrite each other, the one
        // iterated later winning.
        new LatestMetricsLogListRequest(appContext, requestTypeStrings, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                Map<HealthLogType, Object> logs = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String metricsId = keys.next();
                    HealthLogType type = HealthLogType.getHealthLogTypeById(metricsId);
                    Object value = data.opt(metricsId);
                    if (value instanceof JSONArray) {
                        logs.put(type, JSON.parseArray(value.toString(), healthLogClass(type)));
                    } else if (value instanceof JSONObject) {
                        logs.put(type, JSON.parseObject(value.toString(), healthLogClass(type)));
                    }
                }
                return logs;
            }
        })).execute(accountId, sessionId);
    }

    public static void fetchHealthLogs(String metricsId, String date, int maxLength, String accountId, String sessionId, ResultCallback callback) {
        // data is an array read with the metrics id's model class; maxLength is sent as text.
        new MetricsLogByMonthRequest(appContext, adaptList(callback, healthLogClass(HealthLogType.getHealthLogTypeById(metricsId))))
                .execute(metricsId, date, String.valueOf(maxLength), accountId, sessionId);
    }

    public static void removeSystemTagMember(String accountId, String relation, ResultCallback callback) {
        new RemoveSystemTagMember(appContext, adapt(callback, AS_IS)).execute(accountId, relation);
    }

    public static void fetchHospitalMembSigns(String start, String limit, String status, String strIds, ResultCallback callback) {
        // Sends start, limit, status and the id string, reading data.dataList as HospitalMembSign
        // items.
        new HospitalMembSignedListRequest(appContext, adapt(callback, listOf("dataList", HospitalMembSign.class))).execute(start, limit, status, strIds);
    }

    public static void fetchHospitalMembers(String roleType, String departmentAccountId, String start, String limit, ResultCallback callback) {
        new QueryHospitalMembersByDepartment(appContext, adapt(callback, listOf("dataList", DocDetailInfo.class))).execute(roleType, departmentAccountId, start, limit);
    }

    public static void fetchHospitalMembersByRegion(String regionCode, String departmentId, String searchKey, String loadingStatus, String loadingPageNum, String loadInfoNum, ResultCallback callback) {
        // Arguments are reordered for the request: search key and paging first, region and
        // department last.
        new HospitalMemberQuery(appContext, adapt(callback, listOf("dataList", DocDetailInfo.class)))
                .execute(searchKey, loadingStatus, loadingPageNum, loadInfoNum, regionCode, departmentId);
    }

    public static void fetchHospitalNumberRule(ResultCallback callback) {
        // Fails at once through notJoined; no request is sent.
        notJoined("fetchHospitalNumberRule", callback);
    }

    public static void fetchHospitals(String cityCode, String start, String limit, ResultCallback callback) {
        // Reads data.dataList as HospitalDetailInfo items.
        new HospitalByRegionQuery(appContext, adapt(callback, listOf("dataList", HospitalDetailInfo.class))).execute(cityCode, start, limit);
    }

    public static void fetchHospitalsByName(String hospitalName, String start, String limit, ResultCallback callback) {
        new HospitalByNameQuery(appContext, adapt(callback, listOf("dataList", HospitalDetailInfo.class))).execute(hospitalName, start, limit);
    }

    public static void fetchHospitalsByRegion(String cityCode, String level, String start, String limit, ResultCallback callback) {
        new HospitalByRegionLevelQuery(appContext, adapt(callback, listOf("dataList", HospitalDetailInfo.class))).execute(cityCode, level, start, limit);
    }

    public static void fetchIdFromResponse(String contentType, String code, ResultCallback callback) {
        // Resolves to data.id as text.
        new QueryAccountRelation(appContext, adapt(callback, field("id"))).execute(contentType, code);
    }

    public static void deleteArticleMyLike(String collectId, ResultCallback callback) {
        new QueryByIdRequest(appContext, adapt(callback, AS_IS)).execute(collectId);
    }

    public static void fetchTagList(ResultCallback callback) {
        // Reads data.dataList as plain strings.
        new QueryTagListRequest(appContext, adapt(callback, listOf("dataList", String.class))).execute();
    }

    public static void fetchArticleDetail(String id, ResultCallback callback) {
        new ArticleDetailQuery(appContext, adapt(callback, AS_IS)).execute(id);
    }

    public static void fetchTotalPlayers(String gameId, ResultCallback callback) {
        new TotalPlayerRequest(appContext, adapt(callback, AS_IS)).execute(gameId);
    }

    public static void deleteCheckinRecord(String signedId, String recordId, ResultCallback callback) {
        new DeleteSignedCheckinRecordRequest(appContext, adapt(callback, AS_IS)).execute(signedId, recordId);
    }

    public static void saveCancerTasks(String conferenceId, String userPhone, String password, ResultCallback callback) {
        new SaveCancerTasksRequest(appContext, adapt(callback, AS_IS)).execute(conferenceId, userPhone, password);
    }

    public static void fetchShareUrl(String url, ResultCallback callback) {
        new ShareUrlRequest(appContext, adapt(callback, AS_IS)).execute(url);
    }

    public static void removeArticleFromCircle(String articleId, ResultCallback callback) {
        new RemoveArticleFromCircle(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void fetchArticleList(String key, ResultCallback callback) {
        new ArticleListQuery(appContext, adapt(callback, AS_IS)).execute(key);
    }

    public static void uploadEcgReport(String hRequestName, ResultCallback callback) {
        new UploadEcgReport(appContext, adapt(callback, AS_IS)).execute(hRequestName);
    }

    public static void fetchJsonByNumber(String orderId, ResultCallback callback) {
        new RefundEcgOrderRequest(appContext, adapt(callback, AS_IS)).execute(orderId);
    }

    public static void updateSignedTransferStatus(String transferId, String status, ResultCallback callback) {
        new UpdateSignedTransferStatusRequest(appContext, adapt(callback, AS_IS)).execute(transferId, status);
    }

    public static void unfollowLiveStream(String accountId, ResultCallback callback) {
        new UnfollowLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void followLiveStream(String accountId, ResultCallback callback) {
        new FollowLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchJsonByString(String pendingId, ResultCallback callback) {
        new CreateIntelligentEcgOrderRequest(appContext, adapt(callback, AS_IS)).execute(pendingId);
    }

    public static void createGamePlayInfo(String gameId, String gameLevel, String score, ResultCallback callback) {
        new CreateGamePlayInfoRequest(appContext, adapt(callback, AS_IS)).execute(gameId, gameLevel, score);
    }

    public static void applySignedTransfer(String accountId, ResultCallback callback) {
        new SignedTransferApply(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void deleteLiveStream(String streamName, ResultCallback callback) {
        new DeleteLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(streamName);
    }

    public static void acceptResAuthorizeApply(String accountId, ResultCallback callback) {
        new ResAuthorizeApplyRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void createCirclesGroupChat(String sessionIdSuffix, ResultCallback callback) {
        new CreateCirclesGroupChatRequest(appContext, adapt(callback, AS_IS)).execute(sessionIdSuffix);
    }

    public static void applyResAuthorize(String otherAccountId, ResultCallback callback) {
        new ApplyResAuthorizeRequest(appContext, adapt(callback, AS_IS)).execute(otherAccountId);
    }

    public static void fetchJsonDataForCode(String businessNo, ResultCallback callback) {
        new CheckPaymentRequest(appContext, adapt(callback, AS_IS)).execute(businessNo);
    }

    public static void fetchJsonDataForType(String id, ResultCallback callback) {
        new RefundLiveCons(appContext, adapt(callback, AS_IS)).execute(id);
    }

    public static void logoutAccount(ResultCallback callback) {
        new LogoutAccount(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void rejectPendingSession(String roomSessionId, String reason, ResultCallback callback) {
        new PendingSessionReject(appContext, adapt(callback, AS_IS)).execute(roomSessionId, reason);
    }

    public static void transferAcceptor(String targetId, String patientId, ResultCallback callback) {
        // The request receives the patient first and the target second, the reverse of this
        // method's parameter order.
        new TransferAcceptorRequest(appContext, adapt(callback, AS_IS)).execute(patientId, targetId);
    }

    public static void destroyRoom(String roomId, ResultCallback callback) {
        new DestroyRoomRequest(appContext, roomId, adapt(callback, AS_IS)).execute();
    }

    public static void fetchIcConfig(ResultCallback callback) {
        new IcConfigQuery(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchEcgHospitals(ResultCallback callback) {
        new EcgHospitalListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void removeResAuthorization(String accountId, ResultCallback callback) {
        new RemoveResAuthorization(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchLatestMessages(String[] sessionIds, ResultCallback callback) {
        // Saves the messages, advances each session's checkpoint and returns a session → messages
        // map.
        syncMessages(sessionIds, true, true, callback);
    }

    public static void fetchList(ResultCallback callback) {
        new ServerTimeRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchLiveStreamInfos(List<String> searchGroupIds, String selectedStatusId, String selectedGroupId, String searchKeyword, String pageNum, String pageSize, ResultCallback callback) {
        new LiveTitleListRequest(appContext, searchGroupIds, adapt(callback, listOf("dataList", LiveStreamInfo.class)))
                .execute(selectedStatusId, selectedGroupId, searchKeyword, pageNum, pageSize);
    }

    public static void fetchLiveStreamItems(ResultCallback callback) {
        new LiveStreamItemListRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                // Returns a Pair: first the itemList as LiveStreamItemList, second
                // liveStreamInfoList as LiveStreamInfo; each is an empty list when its member is
                // missing.
                return new Pair<>(listOf("itemList", LiveStreamItemList.class).convert(data),
                        listOf("liveStreamInfoList", LiveStreamInfo.class).convert(data));
            }
        })).execute();
    }

    public static void fetchLiveStreamRooms(String accountId, ResultCallback callback) {
        new LiveStreamListRequest(appContext, adapt(callback, listOf("dataList", LiveRoomInfo.class))).execute(accountId);
    }

    public static void fetchMissionList(ResultCallback callback) {
        new SimpleConfigRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchMyFollowedPersons(ResultCallback callback) {
        new QueryFollowPersonListRequest(appContext, adapt(callback, listOf("dataList", FollowPerson.class))).execute();
    }

    public static void getGameRanking(String gameId, String gameLevel, ResultCallback callback) {
        new GameRankingQuery(appContext, adapt(callback, model(null, GameRanking.class))).execute(gameId, gameLevel);
    }

    public static void fetchMyLives(ResultCallback callback) {
        new LiveStreamInfosQuery(appContext, adapt(callback, listOf("dataList", MyLive.class))).execute();
    }

    public static void fetchNewFlag(ResultCallback callback) {
        // Resolves to data.count as text.
        new PersonIdRequest(appContext, adapt(callback, field("count"))).execute();
    }

    public static void fetchOnlineClinicDetail(String doctorId, ResultCallback callback) {
        new CreateLiveConsByUser(appContext, adapt(callback, model(null, OnlineClinic.class))).execute(doctorId);
    }

    public static void fetchOnlineClinicFilter(ResultCallback callback) {
        new QueryCompletedForDoctor(appContext, adapt(callback, listOf("dataList", OnlineClinic.class))).execute();
    }

    public static void fetchOnlineClinicHot(ResultCallback callback) {
        new QueryCompletedForUser(appContext, adapt(callback, listOf("dataList", OnlineClinic.class))).execute();
    }

    public static void fetchOnlineClinicQuery(ResultCallback callback) {
        new QueryPendingForDoctor(appContext, adapt(callback, listOf("dataList", OnlineClinic.class))).execute();
    }

    public static void fetchOnlineClinicRecommend(ResultCallback callback) {
        new QueryPendingForUser(appContext, adapt(callback, listOf("dataList", OnlineClinic.class))).execute();
    }

    public static void fetchOnlineMembers(String recipientId, ResultCallback callback) {
        new QueryOnlineStatusRequest(appContext, recipientId, adapt(callback, listOf("dataList", UserInfo.class))).execute();
    }

    public static void fetchPaySuccessList(String bizId, List<String> orderIdList, ResultCallback callback) {
        new PaySuccessRequest(appContext, orderIdList, adapt(callback, listOf("dataList", PaySuccess.class))).execute(bizId);
    }

    public static void fetchPersonalFeed(ResultCallback callback) {
        notJoined("fetchPersonalFeed", callback);
    }

    public static void fetchPlanSummary(int id, ResultCallback callback) {
        new DeleteRecoveryPlanRequest(appContext, adapt(callback, AS_IS)).execute(String.valueOf(id));
    }

    public static void fetchPublicNumber(String accountId, boolean addToDatabase, ResultCallback callback) {
        // Saves only when addToDatabase is true; the parsed number goes to the callback either
        // way, and a null data ends in onFail(-1).
        new ServiceAccountDetailRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                PublicNumber number = JSON.parseObject(data.toString(), PublicNumber.class);
                if (addToDatabase) {
                    addOrUpdatePublicNumberToLocal(number);
                }
                return number;
            }
        })).execute(accountId);
    }

    public static void fetchPublicNumbers(PublicNumberBusinessType businessType, String accountName, int startIndex, int number, ResultCallback callback) {
        // Paging values and the business type's value are sent as text, the type last.
        new ServiceAccountQuery(appContext, adapt(callback, listOf("dataList", PublicNumber.class)))
                .execute(accountName, String.valueOf(startIndex), String.valueOf(number), String.valueOf(businessType.getValue()));
    }

    public static void fetchPublicNumbersByIds(String[] ids, ResultCallback callback) {
        // Reads data.dataList as PublicNumber items for the given ids.
        new ServiceAccountByIdsRequest(appContext, adapt(callback, listOf("dataList", PublicNumber.class))).execute(ids);
    }

    public static void fetchRawUserInfo(String phoneNum, String accountType, ResultCallback callback) {
        new QueryAccountInfoByMobileRequest(appContext, adapt(callback, model(null, RawUserInfo.class))).execute(phoneNum, accountType);
    }

    public static void fetchRawUserInfoByAccount(String accountId, ResultCallback callback) {
        new RawAccountInfoQuery(appContext, adapt(callback, model(null, RawUserInfo.class))).execute(accountId);
    }

    public static void fetchRawUserInfoById(String tag, ResultCallback callback) {
        new PartialRawAccountQuery(appContext, adapt(callback, model(null, RawUserInfo.class))).execute(tag);
    }

    public static void fetchRecommendNews(ResultCallback callback) {
        new SystemConfigQuery(appContext, adapt(callback, listOf("dataList", RecommendNews.class))).execute();
    }

    public static void fetchRecommendTopics(ResultCallback callback) {
        new SystemInfoQuery(appContext, adapt(callback, listOf("dataList", RecommendTopics.class))).execute();
    }

    public static void fetchRecordDetail(String accountId, ResultCallback callback) {
        new ApplyResAuthorizeRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchRecordDetail(String accountId, String arg, ResultCallback callback) {
        // Delegates to addFriend with the same arguments.
        addFriend(accountId, arg, callback);
    }

    public static void fetchRecordUrls(String streamName, ResultCallback callback) {
        new LiveStreamRecordRequest(appContext, adapt(callback, listOf("urlList", String.class))).execute(streamName);
    }

    public static void fetchRecoveryPlan(String planId, ResultCallback callback) {
        new RecoveryPlanDetailQuery(appContext, adapt(callback, model(null, RecoveryPlan.class))).execute(planId);
    }

    public static void fetchRecoveryPlanDetail(String sessionId, ResultCallback callback) {
        new RecoveryInstQuery(appContext, adapt(callback, model(null, RecoveryPlan.class))).execute(sessionId);
    }

    public static void fetchRecoveryPlanItem(String metricsId, String date, int maxLength, String accountId, String sessionId, ResultCallback callback) {
        // Delegates to the monthly fetchHealthLogs with the same arguments.
        fetchHealthLogs(metricsId, date, maxLength, accountId, sessionId, callback);
    }

    public static void fetchRecoveryPlanItem(String itemId, String planId, String delayType, String remindInterval, String alertType, String remindDescription, ResultCallback callback) {
        new ModifyRecoveryPlanItemRequest(appContext, adapt(callback, model(null, RecoveryPlanItem.class)))
                .execute(itemId, planId, delayType, remindInterval, alertType, remindDescription);
    }

    public static void fetchRedPacketInfo(String packetId, ResultCallback callback) {
        new RedPacketRequest(appContext, adapt(callback, AS_IS)).execute(packetId);
    }

    public static void fetchRefreshPushUrl(String streamName, ResultCallback callback) {
        new PushUrlRefresh(appContext, adapt(callback, field("pushUrl"))).execute(streamName);
    }

    public static void fetchRegionConfigs(ResultCallback callback) {
        // Every object value in data becomes a RegionModel under its key.
        new RegionConfigRequest(appContext, adapt(callback, mapOf(RegionModel.class))).execute();
    }

    public static void fetchRegions(ResultCallback callback) {
        // Reads regionList as a flat list; fetchRegionsWithParents sends the same request but
        // reads every key of data as a list.
        new QueryAvailableRegions(appContext, adapt(callback, listOf("regionList", RegionModel.class))).execute();
    }

    public static void fetchRegionsWithParents(ResultCallback callback) {
        new QueryAvailableRegions(appContext, adapt(callback, listMapOf(RegionModel.class))).execute();
    }

    public static void fetchResultJson(String streamName, String param, ResultCallback callback) {
        new UpdateRecordWatchTimeRequest(appContext, adapt(callback, AS_IS)).execute(streamName, param);
    }

    public static void fetchScoreRecords(int count, ResultCallback callback) {
        new DefaultPageRequest(appContext, adapt(callback, listOf("dataList", MissionScoreRecord.class))).execute(String.valueOf(count));
    }

    public static void fetchSecondaryJson(String streamName, ResultCallback callback) {
        new EndLiveStreamRequest(appContext, adapt(callback, AS_IS)).execute(streamName);
    }

    public static void fetchSettings(ResultCallback callback) {
        new FollowMeCountRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchSettingsJson(ResultCallback callback) {
        new HistoryEcgReportListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchSignStatus(ResultCallback callback) {
        new NoParamRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchSignedGroups(ResultCallback callback) {
        new SignedGroupsQuery(appContext, adapt(callback, listOf("dataList", SignedGroup.class))).execute();
    }

    public static void fetchSimpleJson(String articleId, ResultCallback callback) {
        new LikeOrCancelLikeRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void fetchSimpleJsonB(String accountId, ResultCallback callback) {
        new FollowOrCancelFollowRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void fetchSleepTime(String accountId, ResultCallback callback) {
        // Resolves to data.sleepTime as text.
        new HealthSleepTimeRequest(appContext, adapt(callback, field("sleepTime"))).execute(accountId);
    }

    public static void fetchTotalIntegral(ResultCallback callback) {
        new EmptyDataRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchTransferInfos(ResultCallback callback) {
        new SignedTransferReceiverQuery(appContext, adapt(callback, listOf("dataList", TransferInfo.class))).execute();
    }

    public static void fetchUserDetail(String channelId, ResultCallback callback) {
        new SignedGroupMembersQuery(appContext, adapt(callback, AS_IS)).execute(channelId);
    }

    public static void fetchUserDetailById(String accountId, ResultCallback callback) {
        new FollowRequest(appContext, Collections.singletonList(accountId), adapt(callback, AS_IS)).execute();
    }

    public static void fetchUserDetails(List<String> ids, ResultCallback callback) {
        new FollowRequest(appContext, ids, adapt(callback, AS_IS)).execute();
    }

    public static void fetchUserListPage(String keyWord, int accountType, int start, int pageSize, ResultCallback callback) {
        new RecommendAccountRequest(appContext, adapt(callback, listOf("dataList", UserInfo.class)))
                .execute(keyWord, String.valueOf(start), String.valueOf(pageSize), String.valueOf(accountType));
    }

    public static void fetchVerifyCode(ResultCallback callback) {
        // Resolves to data.code as text.
        new DoctorCode(appContext, adapt(callback, field("code"))).execute();
    }

    public static void fetchVideoMeetings(String page, String pageSize, ResultCallback callback) {
        // The page size is sent before the page number, the reverse of this method's order.
        new GetMeetingListRequest(appContext, adapt(callback, model(null, VideoMeetingList.class))).execute(pageSize, page);
    }

    public static void uploadEcgReportFile(String timestamp, String path, ResponseCallback callback) {
        new UploadEcgReportFile(appContext, timestamp, path, respond(callback)).execute();
    }

    public static void fetchYugeNews(int tagId, int offset, int pageSize, boolean flag, ResultCallback callback) {
        new FormattedUrlRequest(appContext, offset, pageSize, tagId, adapt(callback, listOf("dataList", YugeNews.class))).execute();
    }

    public static void fetchYugeNewsTags(ResultCallback callback) {
        // Replaces the whole local tag table with the server list; getYugeNewsTagsFromLocal reads
        // it back.
        new DefaultEndpointRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                List<YugeNewsTag> tags = (List<YugeNewsTag>)
                        listOf("dataList", YugeNewsTag.class).convert(data);
                db().getYugeNewsTagDao().deleteBuilder().delete();
                for (YugeNewsTag tag : tags) {
                    db().getYugeNewsTagDao().create(tag);
                }
                return tags;
            }
        })).execute();
    }

    public static void follow(String accountId, ResultCallback callback) {
        // Sends one account id through FollowRequest and returns the data unchanged.
        new FollowRequest(appContext, Collections.singletonList(accountId), adapt(callback, AS_IS)).execute();
    }

    public static void getAcceptedPlanInfo(String today, String endDate, ResultCallback callback) {
        new QueryAcceptedPlanAlertsRequest(appContext, adapt(callback, model(null, AcceptedPlanInfo.class))).execute(today, endDate);
    }

    public static void getAcceptedPlans(String start, String limit, ResultCallback callback) {
        new QueryAcceptedPlanForListRequest(appContext, adapt(callback, listOf("dataList", RecoveryPlan.class))).execute(start, limit);
    }

    /**
     * Distinct senders in messageFrom across the given sessions, read as raw string rows; empty
     * senders are skipped. write only logs errors, so a failed query returns an empty list.
     */
    public static List<String> getAccountIdsFromMessages(List<String> sessionIdList) {
        List<String> accountIds = new ArrayList<>();
        write("getAccountIdsFromMessages", () -> {
            for (String[] row : db().getChatMessageDao().queryBuilder().distinct().selectColumns("messageFrom")
                    .where().in("sessionId", sessionIdList).queryRaw().getResults()) {
                if (!TextUtils.isEmpty(row[0])) {
                    accountIds.add(row[0]);
                }
            }
        });
        return accountIds;
    }

    public static List<AddFriendRequest> getAddFriendRequestsFromLocal() {
        // Newest first by createTime.
        return read("getAddFriendRequestsFromLocal", new ArrayList<>(), () -> db().getAddFriendRequestDao().queryBuilder().orderBy("createTime", false).query());
    }

    public static List<AppPrivacyDataCollectHis> getAllAppPrivacyDataCollectHis() {
        return read("getAllAppPrivacyDataCollectHis", new ArrayList<>(), () -> db().getAppPrivacyDataCollectHisDao().queryForAll());
    }

    public static List<String> getAllExt02() {
        // Skips rooms with a null or empty ext02; equal values from different rooms are all kept.
        List<String> ext02s = new ArrayList<>();
        for (ChatRoom room : getAllChatRooms()) {
            if (!TextUtils.isEmpty(room.getExt02())) {
                ext02s.add(room.getExt02());
            }
        }
        return ext02s;
    }

    public static List<OfflineSigned> getAllOfflineSigned() {
        // Oldest first by createTime.
        return read("getAllOfflineSigned", new ArrayList<>(), () -> db().getOfflineSignedDao().queryBuilder().orderBy("createTime", true).query());
    }

    public static Map<String, SimpleECGData> getAllSimpleEcgData() {
        // Keyed by localPath; rows sharing a path collapse into the last one read. A query error
        // returns an empty map.
        Map<String, SimpleECGData> map = new HashMap<>();
        write("getAllSimpleEcgData", () -> {
            for (SimpleECGData data : db().getSimpleECGDataDao().queryForAll()) {
                map.put(data.getLocalPath(), data);
            }
        });
        return map;
    }

    public static void getAltUrlList(List<String> pendingUploadPaths, ResultCallback callback) {
        // Uploads the paths and reads data.urlList as strings.
        new UploadAuthorizedFileList(appContext, pendingUploadPaths, adapt(callback, listOf("urlList", String.class))).execute();
    }

    public static void getBarrages(ResultCallback callback) {
        notJoined("getBarrages", callback);
    }

    public static UserBasicHealthInfo getCachedHealthInfo(String accountId) {
        // A null accountId returns null without a query.
        return accountId == null ? null : read("getCachedHealthInfo", null, () -> first(db().getUserBasicHealthInfoDao().queryForEq("accountId", accountId)));
    }

    public static UserDetailInfo getUserDetailInfoFromLocal(String accountId) {
        // Reads the JSON that cacheUserDetail stored under "user_detail_" plus the account; a
        // missing entry gives null.
        String json = CacheStore.getInstance(appContext).getString(KEY_USER_DETAIL + accountId, "");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, UserDetailInfo.class);
    }

    public static Map<String, UserDetailInfo> getCachedUserDetails(String[] accountIds) {
        // Only accounts with a cached detail appear in the map.
        return localMap(accountIds, BusinessLogic::getUserDetailInfoFromLocal);
    }

    public static void getCancerScreeningResults(String phoneNumber, ResultCallback callback) {
        new CancerTasksQuery(appContext, adapt(callback, listOf("dataList", CancerScreeningResult.class))).execute(phoneNumber);
    }

    public static String getChatRoomExt02(String sessionId) {
        // Null when the session has no local room or the room has no ext02.
        ChatRoom room = getChatRoom(sessionId);
        return room == null ? null : room.getExt02();
    }

    public static Map<String, Integer> getChatRoomExtCounts(List<String> roomIdList) {
        // An unknown session maps to 0 rather than being left out, and a null list gives an empty
        // map.
        Map<String, Integer> counts = new HashMap<>();
        if (roomIdList != null) {
            for (String sessionId : roomIdList) {
                ChatRoom room = getChatRoom(sessionId);
                counts.put(sessionId, room == null ? 0 : room.getUnreadMessageCount());
            }
        }
        return counts;
    }

    public static Map<String, ChatRoom> getChatRoomMap(ChatRoomType[] chatRoomTypes) {
        // The LinkedHashMap keeps the order of the given types; a room matched by two types keeps
        // the position of the first.
        Map<String, ChatRoom> map = new LinkedHashMap<>();
        for (ChatRoomType type : chatRoomTypes) {
            for (ChatRoom room : getChatRoomsByType(type)) {
                map.put(room.getSessionId(), room);
            }
        }
        return map;
    }

    public static void getChatRooms(ResultCallback callback) {
        // Pending rooms are merged with local counters but not saved.
        new PendingSessionsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                return rooms(data, "dataList");
            }
        })).execute();
    }

    public static void getChatRoomsByRole(int number, ResultCallback callback) {
        // Every key of data is a role whose array is read as rooms, merged with local counters and
        // not saved; the number is sent as text.
        new AllRolePendingSessionsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                Map<String, List<ChatRoom>> byRole = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String role = keys.next();
                    byRole.put(role, rooms(data, role));
                }
                return byRole;
            }
        })).execute(String.valueOf(number));
    }

    public static Map<String, ChatRoom> getChatRoomsBySessionIds(String[] sessionIds) {
        // Only sessions with a local room appear in the map.
        return localMap(sessionIds, BusinessLogic::getChatRoom);
    }

    public static List<ChatRoom> getChatRoomsFromLocalByPrefix(String sessionPrefix) {
        // LIKE with prefix + "%"; a % or _ inside the prefix also acts as a wildcard.
        return read("getChatRoomsFromLocalByPrefix", new ArrayList<>(), () -> typedRooms(db().getChatRoomDao().queryBuilder().where().like("sessionId", sessionPrefix + "%").query()));
    }

    public static void getCheckResults2(List<String> accountIds, ResultCallback callback) {
        // Maps each account in data to its value as text: {"7": true} gives {"7" → "true"}.
        new CheckMultiResAuthorizeForMeRequest(appContext, accountIds, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                Map<String, String> flags = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String accountId = keys.next();
                    flags.put(accountId, data.optString(accountId));
                }
                return flags;
            }
        })).execute();
    }

    public static void getCheckinRecords(String signId, String start, String limit, ResultCallback callback) {
        // Reads data.dataList as TraceSign items.
        new CheckinListRequest(appContext, adapt(callback, listOf("dataList", TraceSign.class))).execute(signId, start, limit);
    }

    public static List<File> getChildFilesFromLocal(String accountId, int nodeId) {
        // The owner filter applies only when accountId is all digits; otherwise files of every
        // owner under that node are returned. Rows come from keepFiles, oldest first.
        return read("getChildFilesFromLocal", new ArrayList<>(), () -> {
            QueryBuilder<File, Integer> builder = db().getFileDao().queryBuilder();
            Where<File, Integer> where = builder.where().eq("parentId", nodeId);
            if (accountId != null && accountId.matches("\\d+")) {
                where.and().eq("owerId", Long.parseLong(accountId));
            }
            return builder.orderBy("createTime", true).query();
        });
    }

    /** 本地记下的该计划项在某月（yyyy-MM）的打卡日（dd） */
    public static List<String> getConfirmDays(String planSessionId, int itemInstId, String selectedDate) {
        // confirmTime is matched by the month prefix, and characters 8 and 9 of a yyyy-MM-dd time
        // are taken as the day; times shorter than ten characters are skipped. write only logs
        // errors, so a failed query gives an empty list.
        List<String> days = new ArrayList<>();
        write("getConfirmDays", () -> {
            for (CarePlanConfirmDate date : db().getCarePlanConfirmDateDao().queryBuilder().where()
                    .eq("sessionId", planSessionId).and().eq("itemInstId", itemInstId).and().like("confirmTime", selectedDate + "%").query()) {
                if (date.getConfirmTime().length() >= 10) {
                    days.add(date.getConfirmTime().substring(8, 10));
                }
            }
        });
        return days;
    }

    public static List<DataReport> getDataReports() {
        return read("getDataReports", new ArrayList<>(), () -> db().getDataReportDao().queryForAll());
    }

    public static void getDepartmentCatalogs(ResultCallback callback) {
        new DepartmentCatalogRequest(appContext, adapt(callback, listOf("dataList", DepartmentCatalog.class))).execute();
    }

    public static DocDetailInfo getDocDetailInfoFromLocal(String accountId) {
        // A stored doctor without basicInfo gets the UserInfo that saveDocDetailInfo saved for the
        // same account, or null if none.
        DocDetailInfo info = accountId == null ? null : read("getDocDetailInfoFromLocal", null, () -> first(db().getDocDetailInfoDao().queryForEq("accountId", accountId)));
        if (info != null && info.getBasicInfo() == null) {
            info.setBasicInfo(getUserInfo(accountId));
        }
        return info;
    }

    public static Map<String, DocDetailInfo> getDocDetailInfosFromLocal(String[] accountIds) {
        // Only accounts with a stored doctor row appear in the map.
        return localMap(accountIds, BusinessLogic::getDocDetailInfoFromLocal);
    }

    public static DocResumeInfo getDocResumeInfoFromLocal(String accountId) {
        return read("getDocResumeInfoFromLocal", null, () -> first(db().getDocResumeInfoDao().queryForAll()));
    }

    public static void getDoctorArticles(String docMemberId, String start, String limit, ResultCallback callback) {
        new ExtMemberListRequest(appContext, adapt(callback, listOf("dataList", DoctorArticle.class))).execute(docMemberId, start, limit);
    }

    public static void getDoctorDetails(ResultCallback callback) {
        new RecommendAccountQuery(appContext, adapt(callback, listOf("dataList", DocDetailInfo.class))).execute();
    }

    public static void rejectHospitalMembSigned(String signedId, ResultCallback callback) {
        new HospitalMembSignedReject(appContext, adapt(callback, AS_IS)).execute(signedId);
    }

    public static void permitDownTraceTo(String accountId, ResultCallback callback) {
        // Sends an empty mobile; the three-argument overload sends a real one.
        new PermitDownTraceToRequest(appContext, adapt(callback, AS_IS)).execute(accountId, "");
    }

    public static void deleteVideoMeeting(String roomNum, String lan, ResultCallback callback) {
        new DeleteMeetingRoomRequest(appContext, adapt(callback, AS_IS)).execute(roomNum, lan);
    }

    public static void getFamilyMembers(String accountId, ResultCallback callback) {
        // Reads data.membList as FamilyMemb items.
        new HomeInfoRequest(appContext, adapt(callback, listOf("membList", FamilyMemb.class))).execute(accountId);
    }

    public static void getFeedComments(String topId, String commentId, String limit, ResultCallback callback) {
        new SubArticleCommentRequest(appContext, adapt(callback, listOf("dataList", FeedComment.class))).execute(topId, commentId, limit);
    }

    public static void getFeedInfoList(String offset, String limit, String targetAccountId, ResultCallback callback) {
        new com.oblerio.yixin.core.request.PersonHotArticleRequest(appContext, adapt(callback, listOf("dataList", FeedInfo.class))).execute(offset, limit, targetAccountId);
    }

    public static void getFeedInfos(String id, String limit, ResultCallback callback) {
        new ArticlePagingRequest(appContext, adapt(callback, listOf("dataList", FeedInfo.class))).execute(id, limit);
    }

    public static void getFeedVoteInfo(String articleId, String optionIndex, ResultCallback callback) {
        new SaveCirclesExtAnswerRequest(appContext, adapt(callback, model(null, FeedInfo.class))).execute(articleId, optionIndex);
    }

    public static File getFileByIdFromLocal(String nodeId) {
        try {
            // nodeId must be integer text; a null or non-numeric id is logged and gives null, the
            // same as not found.
            return first(db().getFileDao().queryForEq("nodeId", Integer.parseInt(nodeId)));
        } catch (SQLException | NumberFormatException e) {
            Logger.logErrorWithThrowable(TAG, "getFileByIdFromLocal", e);
            return null;
        }
    }

    public static void getFlagFromAc(String accountId, ResultCallback callback) {
        // Resolves to data.flag as text.
        new CheckResAuthorizeForMeRequest(appContext, adapt(callback, field("flag"))).execute(accountId);
    }

    public static void getFlagFromAe(String accountId, ResultCallback callback) {
        // Resolves to data.flag as text.
        new CheckResAuthorizeForTargetRequest(appContext, adapt(callback, field("flag"))).execute(accountId);
    }

    public static FriendInfo getFriendInfo(String accountId) {
        return accountId == null ? null : read("getFriendInfo", null, () -> first(db().getFriendInfoDao().queryForEq("accountId", accountId)));
    }

    public static List<FriendInfo> getFriendInfos() {
        return read("getFriendInfos", new ArrayList<>(), () -> db().getFriendInfoDao().queryForAll());
    }

    public static List<HealthClubMyState> getHealthClubMyStatesFromLocal(String publicNumberId) {
        // Reads the states that fetchHealthClubMyStates stamped with this public number id.
        return read("getHealthClubMyStatesFromLocal", new ArrayList<>(), () -> db().getHealthClubMyStateDao().queryForEq("publicNumberId", publicNumberId));
    }

    public static void getHealthFeeds(int pageSize, String accountId, String lastId, ResultCallback callback) {
        // The page size is sent as text before the account and last id.
        new HFeedRequest(appContext, adapt(callback, model(null, HealthFeedModel.class)))
                .execute(String.valueOf(pageSize), accountId, lastId);
    }

    /** 体重、血压、血糖、体温、身高各有一张表；其余各项同在 OtherHealthLog 表中（按 metricsId 区分），为 null */
    private static Dao<? extends BaseHealthLog, Integer> healthLogDao(HealthLogType type) throws SQLException {
        // Callers fall back to getOtherHealthLogDao on null, as both methods below do, and then
        // filter by metrics id.
        switch (type) {
            case WEIGHT:
                return db().getWeightDao();
            case BLOODPRESSURE:
                return db().getBloodPressureDao();
            case GLYCEMIA:
                return db().getGlycemiaDao();
            case TEMPERATURE:
                return db().getTemperatureDao();
            case HEIGHT:
                return db().getHeightDao();
            default:
                return null;
        }
    }

    /** 本地保存的各项体征的最新一条记录 */
    public static Map<HealthLogType, Object> getHealthLogs(String accountId) {
        // One query per type, each in its own write wrapper, so a failure for one type is logged
        // and the rest still load. Only rows of this account flagged isLatest with the type's
        // metrics id are read; a type with none is absent from the map.
        Map<HealthLogType, Object> logs = new HashMap<>();
        for (HealthLogType type : HealthLogType.values()) {
            write("getHealthLogs", () -> {
                Dao<? extends BaseHealthLog, Integer> dao = healthLogDao(type);
                if (dao == null) {
                    dao = db().getOtherHealthLogDao();
                }
                Object latest = first(dao.queryBuilder().where().eq("accountId", accountId).and().eq("isLatest", true)
                        .and().eq("metricsId", type.getmMetricsId()).query());
                if (latest != null) {
                    logs.put(type, latest);
                }
            });
        }
        return logs;
    }

    public static List getHealthLogsByMonth(HealthLogType healthLogType, String date) {
        // Dedicated tables are filtered by month alone; the shared OtherHealthLog table also needs
        // the metrics id to tell types apart. No account filter is applied.
        return read("getHealthLogsByMonth", new ArrayList<>(), () -> {
            Dao<? extends BaseHealthLog, Integer> dao = healthLogDao(healthLogType);
            if (dao == null) {
                return db().getOtherHealthLogDao().queryBuilder().where().eq("inspectYearAndMonth", date)
                        .and().eq("metricsId", healthLogType.getmMetricsId()).query();
            }
            return dao.queryForEq("inspectYearAndMonth", date);
        });
    }

    public static void getHospitalMembRoleTypes(ResultCallback callback) {
        new HospitalMembRoleTypeRequest(appContext, adapt(callback, listOf("dataList", HospitalMembRoleType.class))).execute();
    }

    public static void getHospitalMembSigns(String start, String limit, String status, ResultCallback callback) {
        new HospitalMembSignedListRequest(appContext, adapt(callback, listOf("dataList", HospitalMembSign.class))).execute(start, limit, status);
    }

    public static void getHybridBusDetail(String channelId, ResultCallback callback) {
        // Returns a map with "info", "menus" and "attrs". Menus replace this channel's stored
        // menus, each stamped with the channel id so getHybridBusMenusFromLocal can find them.
        new HybridBusInstConfigRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                Map<String, Object> detail = new HashMap<>();
                detail.put("info", model("info", HybridBusInfo.class).convert(data));
                List<HybridBusMenu> menus = (List<HybridBusMenu>)
                        listOf("menus", HybridBusMenu.class).convert(data);
                detail.put("menus", menus);
                detail.put("attrs", listOf("attrs", HybridBusAttr.class).convert(data));
                deleteEq(db().getHybridBusMenuDao(), "bindingSessionId", channelId);
                for (HybridBusMenu menu : menus) {
                    menu.setBindingSessionId(channelId);
                    db().getHybridBusMenuDao().create(menu);
                }
                return detail;
            }
        })).execute(channelId);
    }

    public static void getHybridBusInfo(String busId, ResultCallback callback) {
        new HybridBusInfoRequest(appContext, adapt(callback, new JsonConverter() {
            // Array entries are kept as text through toString, so an object entry becomes its JSON
            // text.
            @Override
            public Object convert(JSONObject data) throws Exception {
                // 菜单与属性按 sessionPrefix 存入偏好（HybridBusInfo 从那里读）
                HybridBusInfo info = (HybridBusInfo) model(null, HybridBusInfo.class).convert(data);
                List<String> actions = new ArrayList<>();
                List<String> attrs = new ArrayList<>();
                JSONArray actionList = data.optJSONArray("actionList");
                JSONArray attrList = data.optJSONArray("attrList");
                for (int i = 0; actionList != null && i < actionList.length(); i++) {
                    actions.add(actionList.get(i).toString());
                }
                for (int i = 0; attrList != null && i < attrList.length(); i++) {
                    attrs.add(attrList.get(i).toString());
                }
                info.setActionList(appContext, actions);
                info.setAttrList(appContext, attrs);
                return info;
            }
        })).execute(busId);
    }

    public static Object getHybridBusMenusFromLocal(String busId, String channelId) {
        // An empty result becomes null, so callers get null both for no menus and for a query
        // error.
        return read("getHybridBusMenusFromLocal", null, () -> {
            List<HybridBusMenu> menus = db().getHybridBusMenuDao().queryBuilder().where()
                    .eq("busId", busId).and().eq("bindingSessionId", channelId).query();
            return menus.isEmpty() ? null : menus;
        });
    }

    /** 邀请短信按号码记下发出的日期（yyyy-MM-dd），没邀请过时为最早的日期 */
    private static final String KEY_LAST_INVITE_TIME = "last_invite_time_";

    public static String getLastInviteTime(String mobile) {
        // Numbers never invited get the fixed default text, which sorts before any real yyyy-MM-dd
        // date.
        return CoreDataPref.getInstance(appContext).getString(KEY_LAST_INVITE_TIME + mobile, "1970-01-01");
    }

    public static Map<String, ChatMessage> getLatestMessages(List rooms) {
        // One query per room; rooms without messages are left out. Elements of the raw list must
        // be ChatRoom or the cast throws.
        Map<String, ChatMessage> latest = new HashMap<>();
        for (Object room : rooms) {
            String sessionId = ((ChatRoom) room).getSessionId();
            ChatMessage message = getLatestMessage(sessionId);
            if (message != null) {
                latest.put(sessionId, message);
            }
        }
        return latest;
    }

    public static Map<String, ChatMessage> getLatestMessagesForRooms(List<ChatRoom> chatRooms, boolean flag) {
        // Delegates to getLatestMessages with the same list.
        return getLatestMessages(chatRooms);
    }

    public static ChatMessage getLatestRtavInviteMessage(String channelId) {
        // Newest message of the YUGE_RTAV types in the session, null if none.
        return first(getChatMessages(channelId, 0, 1, ChatMessageType.YUGE_RTAV.getMessageType()));
    }

    public static List<ChatMessage> getLatestUnsentMessages() {
        // Unsent means no server messageId yet, null or empty; newest first across every session.
        return read("getLatestUnsentMessages", new ArrayList<>(), () -> {
            QueryBuilder<ChatMessage, Integer> builder = db().getChatMessageDao().queryBuilder();
            builder.where().isNull("messageId").or().eq("messageId", "");
            return builder.orderBy("createTime", false).query();
        });
    }

    public static List<String> getLocalAccountIds() {
        List<String> accountIds = new ArrayList<>();
        // write only logs errors, so a failed query returns an empty list.
        write("getLocalAccountIds", () -> {
            for (UserInfo info : db().getUserInfoDao().queryForAll()) {
                accountIds.add(info.getAccountId());
            }
        });
        return accountIds;
    }

    public static void getMagazineList(String keyword, ResultCallback callback) {
        // 按关键字搜索名医著编（与分类列表同一接口，条件为 keyword）
        post("/im/magazine/queryMagazineListResume", callback, listOf("dataList", FamousDocMagazine.class), "keyword", keyword);
    }

    public static void getMemberSignRecords(String accountId, ResultCallback callback) {
        new SignedRecordWithOtherQuery(appContext, adapt(callback, listOf("dataList", HospitalMembSign.class))).execute(accountId);
    }

    public static List<ChatMessage> getMessagesByRequestIds(List<String> list) {
        // Converted by typed and sorted oldest first by createTime.
        return read("getMessagesByRequestIds", new ArrayList<>(), () -> typed(db().getChatMessageDao().queryBuilder().orderBy("createTime", true).where().in("requestId", list).query()));
    }

    /**
     * Keys must be integer text; a non-numeric key throws and the whole call ends in onFail.
     */
    public static void getNodeH5UrlMap(ResultCallback callback) {
        // 文件用途：key（数字）→ 名称
        new AllFileUsings(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                Map<Integer, String> names = new HashMap<>();
                for (Object item : (List<?>) listOf("dataList", FileNodeUsing.class).convert(data)) {
                    FileNodeUsing using = (FileNodeUsing) item;
                    names.put(Integer.valueOf(using.getKey()), using.getValue());
                }
                return names;
            }
        })).execute();
    }

    /**
     * The number is sent as text.
     */
    public static void getOfflineSignedInfoStatuses(int number, ResultCallback callback) {
        // 患者的下转会话：busStatus 0 未接收、2 已接收（data.dataList 为会话或其 sessionId），回调 sessionId 的列表
        new UserPendingSessionsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                List<String> sessionIds = new ArrayList<>();
                JSONArray list = data == null ? null : data.optJSONArray("dataList");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    sessionIds.add(item == null ? list.optString(i) : item.optString("sessionId"));
                }
                return sessionIds;
            }
        })).execute(String.valueOf(number));
    }

    public static void getOfflineSignedInfoStatuses(List<String> ids, String status, ResultCallback callback) {
        // The id list goes to the request constructor and the status to execute.
        new OffLineListQuery(appContext, ids, adapt(callback, listOf("dataList", OfflineSignedInfoStatus.class))).execute(status);
    }

    /**
     * The first matching room in table order wins.
     */
    public static ChatRoom getOpenPublicNumberRoom() {
        // 单独打开（usingType 为 OPEN）的公众号会话，没有时为 null
        for (ChatRoom room : getChatRoomsByType(ChatRoomType.PUBLIC_NUMBER)) {
            if (ChatMessageUtils.isOpenPublicNumberSession(room.getSessionId())) {
                return room;
            }
        }
        return null;
    }

    public static PatientInfo getPatientInfoFromLocal(String accountId) {
        return read("getPatientInfoFromLocal", null, () -> first(db().getPatientInfoDao().queryForEq("accountId", accountId)));
    }

    public static void getPatientSignRecords(String start, String limit, String status, ResultCallback callback) {
        new PatientSignedListQuery(appContext, adapt(callback, listOf("dataList", PatientSign.class))).execute(start, limit, status);
    }

    public static void getPatientTags(ResultCallback callback) {
        // 签约标签也存到本地，供离线签约使用
        new SignedTagsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                List<?> tags = (List<?>) listOf("dataList", SignedPatientTag.class).convert(data);
                NoEncryptCorePref.getInstance(appContext).setSignedPatientTag(JSON.toJSONString(tags));
                return tags;
            }
        })).execute();
    }

    /**
     * The session id's suffix, as ChatMessageUtils extracts it, is used as the public number's
     * account id.
     */
    public static int getPublicNumberBusType(Context context, String sessionId) {
        // 会话对应的本地公众号的业务类型，不知道时为 0
        PublicNumber number = getPublicNumberFromLocal(
                ChatMessageUtils.getSessionSuffix(context, sessionId));
        return number == null ? 0 : number.getBusType();
    }

    public static PublicNumber getPublicNumberFromLocal(String accountId) {
        return read("getPublicNumberFromLocal", null, () -> first(db().getPublicNumberDao().queryForEq("accountId", accountId)));
    }

    /**
     * Example: value 2 with one using type u sums the unread counts of public-number rooms whose
     * stored number has busType 2 and u's value as usingType. Rooms without a stored number are
     * skipped; an empty array means no using-type filter.
     */
    public static int getPublicNumberUnreadCount(int value, PublicNumberUsingType[] publicNumberUsingType) {
        // 该业务类型（usingType 在给出的使用场景中，没有给出时不限）的公众号会话的未读数之和
        List<Integer> usingTypes = new ArrayList<>();
        for (PublicNumberUsingType type : publicNumberUsingType) {
            usingTypes.add(type.getValue());
        }
        int count = 0;
        for (ChatRoom room : getChatRoomsByType(ChatRoomType.PUBLIC_NUMBER)) {
            PublicNumber number = getPublicNumberFromLocal(
                    ChatMessageUtils.getSessionSuffix(appContext, room.getSessionId()));
            if (number != null && number.getBusType() == value && (usingTypes.isEmpty() || usingTypes.contains(number.getUsingType()))) {
                count += room.getUnreadMessageCount();
            }
        }
        return count;
    }

    public static void getPublicNumbers(PublicNumberBusinessType publicNumberBusinessType, ResultCallback callback) {
        // The business type's value is sent as text.
        new RecommendServiceAccountRequest(appContext, adapt(callback, listOf("dataList", PublicNumber.class)))
                .execute(String.valueOf(publicNumberBusinessType.getValue()));
    }

    public static void getRecoveryPlanDetail(String sessionId, ResultCallback callback) {
        // 会话中下转的康复计划（计划实例按会话存取，见 createRecoveryPlanInst 等）
        post("/im/authorize/hospitalmemb/queryRecoveryPlanInst", callback, model(null, RecoveryPlan.class), "sessionId", sessionId);
    }

    /**
     * Reads the room's events from time 0 onward and takes the last, the newest, since
     * rtavMessages sorts oldest first.
     */
    public static ChatMessage getRtavEventMessage(String sessionId, String roomId) {
        // 该房间最新的一条事件消息
        List<ChatMessage> events = getRtavEventMessages(sessionId, roomId, 0);
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public static List<ChatMessage> getRtavEventMessages(String channelId, String roomId, long createTime) {
        // channelId is used as the session id.
        return rtavMessages(channelId, roomId, createTime, ChatMessageType.YUGE_RTAV_EVENT.getMessageType());
    }

    public static void getServicePackages(String accountId, ResultCallback callback) {
        // 服务包也存到本地，供离线签约使用
        new SignedServicePkgsQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                // The list replaces the previous one as JSON text in the unencrypted preferences.
                List<?> pkgs = (List<?>) listOf("dataList", SignedServicePkg.class).convert(data);
                NoEncryptCorePref.getInstance(appContext).setSignedServicePkg(JSON.toJSONString(pkgs));
                return pkgs;
            }
        })).execute(accountId);
    }

    public static void getServiceSummary(ResultCallback callback) {
        new PermitDownTraceRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    /**
     * Every prefix gets an entry, empty when nothing matches; one session id can appear under
     * several prefixes. A null array gives an empty map.
     */
    public static Map<String, List<String>> getSessionIdsByPrefixes(String[] prefixes) {
        // 前缀 → 本地以其开头的会话
        Map<String, List<String>> map = new HashMap<>();
        List<String> sessionIds = getAllSessionIds();
        for (String prefix : prefixes == null ? new String[0] : prefixes) {
            List<String> matched = new ArrayList<>();
            for (String sessionId : sessionIds) {
                if (sessionId != null && sessionId.startsWith(prefix)) {
                    matched.add(sessionId);
                }
            }
            map.put(prefix, matched);
        }
        return map;
    }

    /**
     * Icons with a null url never match.
     */
    public static List<String> getShortcutNamesByType(LandingPageShortCutType shortCutType) {
        // 该类型（图标的 url 为类型的键）的图标名称
        List<String> names = new ArrayList<>();
        for (LandingPageShortCut shortCut : localShortcuts().values()) {
            if (shortCutType.getUrl().equals(shortCut.getUrl())) {
                names.add(shortCut.getName());
            }
        }
        return names;
    }

    public static void getSignedPatientTags(ResultCallback callback) {
        // Returns the tags without storing them, unlike getPatientTags.
        new SignedTagsQuery(appContext, adapt(callback, listOf("dataList", SignedPatientTag.class))).execute();
    }

    public static void getSignedServicePkgs(String userId, ResultCallback callback) {
        new SignedServicePkgsQuery(appContext, adapt(callback, listOf("dataList", SignedServicePkg.class))).execute(userId);
    }

    public static SimpleECGData getSimpleEcgDataByPath(String localPath) {
        return read("getSimpleEcgDataByPath", null, () -> first(db().getSimpleECGDataDao().queryForEq("localPath", localPath)));
    }

    public static void getSingleUserInfo(String accountId, String mobile, ResultCallback callback) {
        // Passes mobile in the second position of requestVerificationCode.
        requestVerificationCode(accountId, mobile, callback);
    }

    public static StepData getStepDataByKey(String key) {
        // First stored row with this key, or null.
        return read("getStepDataByKey", null, () -> first(db().getStepDataDao().queryForEq("key", key)));
    }

    public static List<StepData> getStepDataListByAccountId(String accountId) {
        return read("getStepDataListByAccountId", new ArrayList<>(), () -> db().getStepDataDao().queryForEq("accountId", accountId));
    }

    public static List<StepData> getStepDataListByKeys(List<String> keyStrings) {
        // Rows whose key is in the given list.
        return read("getStepDataListByKeys", new ArrayList<>(), () -> db().getStepDataDao().queryBuilder().where().in("key", keyStrings).query());
    }

    public static void getSystemConfigs(ResultCallback callback) {
        new SystemConfigListRequest(appContext, adapt(callback, listOf("dataList", SystemConfig.class))).execute();
    }

    public static void getTopFeedComments(String feedId, String subCount, String commentId, String limit, ResultCallback callback) {
        // Arguments go in the order feed, sub-comment count, comment id, limit.
        new ArticleCommentRequest(appContext, adapt(callback, listOf("dataList", FeedComment.class)))
                .execute(feedId, subCount, commentId, limit);
    }

    /**
     * One query per account; accounts whose lookup fails also count as unknown.
     */
    public static List<String> getUnknownUserIds(List<String> otherAccounts) {
        // 本地没有用户信息的账号
        List<String> unknown = new ArrayList<>();
        for (String accountId : otherAccounts) {
            if (getUserInfo(accountId) == null) {
                unknown.add(accountId);
            }
        }
        return unknown;
    }

    public static void getUrlList(List<String> thumbnailList, ResultCallback callback) {
        // Delegates to uploadFiles with the same list.
        uploadFiles(thumbnailList, callback);
    }

    /**
     * The value may be null when the stored info has no image.
     */
    public static Map<String, String> getUserAccountImages(List<String> ids) {
        // 本地用户信息中的头像地址；本地没有的账号不在其中
        Map<String, String> images = new HashMap<>();
        for (String id : ids) {
            UserInfo info = getUserInfo(id);
            if (info != null) {
                images.put(id, info.getAccountImage());
            }
        }
        return images;
    }

    public static void getUserAccountInfo(String idCardNumber, ResultCallback callback) {
        new QueryUserAccountByIdentityRequest(appContext, adapt(callback, model(null, RawUserInfo.class))).execute(idCardNumber);
    }

    public static int getUserInfoCountFromLocal() {
        // countOf is narrowed to int; a database error gives 0.
        return read("getUserInfoCountFromLocal", 0, () -> (int) db().getUserInfoDao().countOf());
    }

    public static void getUsingFileNodes(ResultCallback callback) {
        new AllFileUsings(appContext, adapt(callback, listOf("dataList", FileNodeUsing.class))).execute();
    }

    public static void getWelcomeConfigs(String[] pageUsings, ResultCallback callback) {
        // Every key of data maps to a list of WelcomeConfig.
        new WelcomeConfigRequest(appContext, adapt(callback, listMapOf(WelcomeConfig.class))).execute(pageUsings);
    }

    public static List<YugeNewsTag> getYugeNewsTagsFromLocal() {
        return read("getYugeNewsTagsFromLocal", new ArrayList<>(), () -> db().getYugeNewsTagDao().queryForAll());
    }


    /**
     * createTime is inclusive, and the first qualifying message in time order ends the search;
     * with none, the call counts as still running.
     */
    public static boolean isRtavEnded(String sessionId, String roomId, long createTime) {
        // 该房间在邀请之后有结束消息，或有取消、拒绝、无应答、通话时长的事件时，通话已结束
        List<String> types = new ArrayList<>(Arrays.asList(ChatMessageType.YUGE_RTAV_END.getMessageType()));
        types.addAll(Arrays.asList(ChatMessageType.YUGE_RTAV_EVENT.getMessageType()));
        for (ChatMessage message : rtavMessages(sessionId, roomId, createTime, types.toArray(new String[0]))) {
            if (ChatMessageType.getChatMessageType(message.getMessageType())
                    == ChatMessageType.YUGE_RTAV_END) {
                return true;
            }
            RTAVEventModel event = RTAVEventModel.parseFromChatMessage(message);
            if (event != null && (event.isFinished() || event.getEventType() == RTAVEventType.DURATION)) {
                return true;
            }
        }
        return false;
    }

    public static void joinChatRoom(String channelId, String[] sessionIds, ResultCallback callback) {
        // Passes a null friend account to the four-argument form.
        joinChatRoom(channelId, sessionIds, null, callback);
    }

    public static void joinVideoMeeting(String roomNum, String lan, String pwd, ResultCallback callback) {
        // Resolves to data.roomName as text.
        new JoinMeetingRoomRequest(appContext, adapt(callback, field("roomName"))).execute(roomNum, lan, pwd);
    }

    public static void likeFeed(String articleId, ResultCallback callback) {
        new LikeOrCancelLikeRequest(appContext, adapt(callback, AS_IS)).execute(articleId);
    }

    public static void createFeedComment(String content, String articleId, String replyParentId, String replyTargetId, ResultCallback callback) {
        new CreateCommentRequest(appContext, adapt(callback, model(null, FeedComment.class)))
                .execute(content, articleId, replyParentId, replyTargetId);
    }

    public static void loadFeedDetail(String feedId, String limit, String subCount, ResultCallback callback) {
        new QueryArticleDetailRequest(appContext, adapt(callback, model(null, FeedDetailInfo.class))).execute(feedId, limit, subCount);
    }

    public static void loadFeedList(String lastArticleId, String limit, ResultCallback callback) {
        new FollowArticlePagingRequest(appContext, adapt(callback, listOf("dataList", FeedInfo.class))).execute(lastArticleId, limit);
    }

    public static void loadFeedListPage(String offset, String limit, String targetAccountId, ResultCallback callback) {
        new PersonArticlePagingQuery(appContext, adapt(callback, listOf("dataList", FeedInfo.class)))
                .execute(offset, limit, targetAccountId);
    }

    public static void loadFileInfo(String accountId, String folderName, String parentId, ResultCallback callback) {
        // The created folder is stored locally through keepFiles without clearing any folder,
        // since folderId is null.
        new CreateDirRequest(appContext, adapt(keepFiles(accountId, null, callback), model(null, File.class))).execute(folderName, parentId, accountId);
    }

    public static void loadFileList(String accountId, String folderId, ResultCallback callback) {
        // An empty folderId is treated as the root "0" when replacing local rows, while the
        // request still receives the original value.
        new FileSystemByParentRequest(appContext, adaptList(keepFiles(accountId, TextUtils.isEmpty(folderId) ? "0" : folderId, callback), File.class)).execute(folderId, accountId);
    }

    /**
     * 健康档案的请求收到文件后，先存入本地（getChildFilesFromLocal 读这里）再回调；
     * folderId 不为 null 时收到的是该文件夹的全部子文件，替换本地原有的
     */
    private static ResultCallback keepFiles(final String accountId, final String folderId, final ResultCallback callback) {
        return new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Accepts the single File from loadFileInfo or a list. The owner is the numeric
                // accountId, or 0 when it is not all digits; files already carrying an owner keep
                // it. Storage errors are logged and the callback still succeeds with the server
                // result.
                List<File> files = result instanceof File ? Collections.singletonList((File) result) : (List<File>) result;
                long owner = accountId != null && accountId.matches("\\d+") ? Long.parseLong(accountId) : 0;
                try {
                    if (folderId != null) {
                        DeleteBuilder<File, Integer> builder = db().getFileDao().deleteBuilder();
                        // Only this folder's rows are removed, limited to the owner when it is
                        // known.
                        Where<File, Integer> where = builder.where().eq("parentId", Integer.parseInt(folderId));
                        if (owner != 0) {
                            where.and().eq("owerId", owner);
                        }
                        builder.delete();
                    }
                    for (File file : files) {
                        if (file.getOwerId() == 0) {
                            file.setOwerId(owner);
                        }
                        db().getFileDao().create(file);
                    }
                } catch (SQLException e) {
                    Logger.logErrorWithThrowable(TAG, "keepFiles", e);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        };
    }

    public static void loadFileSize(String accountId, String url, ResultCallback callback) {
        // 文件的大小（data.size，字节）
        new FileSizeRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // A null data gives 0L; a missing size also reads as 0.
                return data == null ? 0L : data.optLong("size");
            }
        })).execute(url, accountId);
    }

    public static void loadLiveRooms(ResultCallback callback) {
        new QueryAllLiveStreamOnlineRequest(appContext, adapt(callback, listOf("dataList", LiveRoomInfo.class))).execute();
    }

    public static void loadMagazinePages(int tid, boolean needCache, ResultCallback callback) {
        // The magazine id is sent as text.
        new MagazineListRequest(appContext, adapt(callback, listOf("dataList", FamousDocMagazine.class)))
                .execute(String.valueOf(tid));
    }

    public static void loadMeetingFlags(ResultCallback callback) {
        // 直播权限：commonFlag、meetingFlag、recordFlag（缺省为 false）
        new CheckLiveStreamAuthRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // All three names are present in the result, false when missing or when data is
                // null.
                Map<String, Boolean> flags = new HashMap<>();
                for (String name : new String[]{"commonFlag", "meetingFlag", "recordFlag"}) {
                    flags.put(name, data != null && data.optBoolean(name));
                }
                return flags;
            }
        })).execute();
    }

    public static void loadPairJson(String appName, String streamName, ResultCallback callback) {
        new JoinLiveStream(appContext, adapt(callback, AS_IS)).execute(appName, streamName);
    }

    public static void loadPatientList(String keyword, boolean flag, ResultCallback callback) {
        new DoctorPatientRelSearch(appContext, adapt(callback, listOf("dataList", PatientInfo.class))).execute(keyword);
    }

    public static void loadPatients(ResultCallback callback) {
        // 医生的全部患者（data.dataList），保存到本地的患者表
        new DoctorPatientRelRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                // Each patient replaces its stored row by accountId; patients not returned stay in
                // the table.
                List<PatientInfo> patients = (List<PatientInfo>)
                        listOf("dataList", PatientInfo.class).convert(data);
                for (PatientInfo patient : patients) {
                    addOrUpdatePatientInfoToLocal(patient);
                }
                return patients;
            }
        })).execute();
    }

    public static void loadProvinces(ResultCallback callback) {
        // data is an array, read as ProvinceForDocResume items.
        new ProvincesRequest(appContext, adaptList(callback, ProvinceForDocResume.class)).execute();
    }

    public static void removeFeedComment(String feedId, String topCommentId, String commentId, ResultCallback callback) {
        new RemoveCommentRequest(appContext, adapt(callback, AS_IS)).execute(feedId, topCommentId, commentId);
    }

    public static void loadTagJson(String ownerAccount, String ownerType, String accountId, ResultCallback callback) {
        new AddToBlacklist(appContext, adapt(callback, AS_IS)).execute(ownerAccount, ownerType, accountId);
    }

    public static void loadUniversities(String regionCode, ResultCallback callback) {
        // data is an array, read as UniversityInfo items.
        new UniversitiesRequest(appContext, adaptList(callback, UniversityInfo.class)).execute(regionCode);
    }

    public static void loadUserDetailInfo(String accountId, ResultCallback callback) {
        new GenAccountDetailRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // Same request as fetchDocDetailInfo, parsed as UserDetailInfo and cached as JSON
                // per account.
                UserDetailInfo info = JSON.parseObject(data.toString(), UserDetailInfo.class);
                cacheUserDetail(accountId, info);
                return info;
            }
        })).execute(accountId);
    }

    public static void loadUserDetailInfos(String[] accountIds, ResultCallback callback) {
        // Each returned detail is cached under its account before the map is passed on.
        new AccountDetailListRequest(appContext, adapt(callback, USER_DETAILS)).execute(accountIds);
    }

    public static void markFeedNotInterested(String articleId, String type, ResultCallback callback) {
        // Sends a null content as the third argument; reportFeed sends a real one.
        new ArticleTipRequest(appContext, adapt(callback, AS_IS)).execute(articleId, type, null);
    }

    public static void updateSignedHomeTags(String membId, List<String> list, ResultCallback callback) {
        new UpdateSignedHomeTagsRequest(appContext, list, adapt(callback, AS_IS)).execute(membId);
    }


    public static void modifyRecoveryPlanItem(String itemInstId, String sessionId, String delayType, String timeCountText, String alertType, String remarks, ResultCallback callback) {
        // Sends through ModifyRecoveryPlanInstRequest with the item instance id first.
        new ModifyRecoveryPlanInstRequest(appContext, adapt(callback, model(null, RecoveryPlanItem.class)))
                .execute(itemInstId, sessionId, delayType, timeCountText, alertType, remarks);
    }

    public static void modifyRecoveryPlanName(String planName, String sessionId, String planId, ResultCallback callback) {
        new ModifyRecoveryPlanInstNameRequest(appContext, adapt(callback, AS_IS)).execute(planName, sessionId, planId);
    }

    public static void moveFile(String accountId, String nodeId, String description, String key, ResultCallback callback) {
        // Resolves to data.nodeUsing as text.
        new ModifyFileNode(appContext, adapt(callback, field("nodeUsing"))).execute(nodeId, description, accountId, key);
    }

    public static void notRenewContract(String signedId, ResultCallback callback) {
        new NotRenewSignedRequest(appContext, adapt(callback, AS_IS)).execute(signedId);
    }

    public static void notifyLiveStart(String streamName, String arg) {
        // Fire and forget: adapt with a null callback drops both the result and any failure.
        new StartLiveStreamRequest(appContext, adapt(null, AS_IS)).execute(streamName);
    }

    public static void orderServicePackages(String signedId, List<String> services, ResultCallback callback) {
        new OrderSignedServicePkgRequest(appContext, services, adapt(callback, AS_IS)).execute(signedId);
    }

    public static void createLiveStream(Map params, ResultCallback callback) {
        // The raw map is cast to Map<String, String> for the request.
        new CreateLiveStreamRequest(appContext, (Map<String, String>) params, adapt(callback, AS_IS)).execute();
    }

    public static void createEcgOrder(String accountId, String hosCode, String payBusNumber, Map hosnoExt, ResultCallback callback) {
        new CreateEcgOrderRequest(appContext, (Map<String, String>) hosnoExt, adapt(callback, AS_IS)).execute(accountId, hosCode, payBusNumber);
    }

    public static void postSessionMenu(String url, String sessionId, String menuId, ResultCallback callback) {
        // url 为菜单按钮事件给出的接口地址，sessionId、menuId 为会话与菜单
        new SessionMenu(appContext, url, sessionId, menuId, adapt(callback, AS_IS)).execute();
    }

    /**
     * Compresses each path on a background thread, then creates all files in one request from the
     * main thread. The returned dataList Files are stored through keepFiles without clearing the
     * folder.
     */
    public static void prepareAndUploadFilesWithFlags(String accountId, String[] filePaths, String parentDirId, String fileName, String key, String description, String arg4, ResultCallback callback) {
        // 先压缩大图，再传到健康档案的文件夹 parentDirId（key 为文件用途）；回调 List<File>
        runInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                List<String> paths = new ArrayList<>();
                for (String path : filePaths) {
                    paths.add(ChatMessageUtils.compressLargeFile(appContext, path));
                }
                return paths;
            }
        }, new ResultCallback() {
            @Override
            public void onSuccess(Object paths) {
                new CreateMultipleFiles(appContext, accountId, parentDirId, fileName, key, description, (List<String>) paths,
                        adapt(keepFiles(accountId, null, callback), listOf("dataList", File.class))).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void prepareIdCardVerify(ResultCallback callback) {
        new ListRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void queryAcceptedRecords(String planId, ResultCallback callback) {
        new QueryAcceptedPlanByIdRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                // Returns a fastjson JSONArray, empty when dataList is missing; items stay
                // untyped.
                JSONArray list = data == null ? null : data.optJSONArray("dataList");
                return list == null ? new com.alibaba.fastjson.JSONArray() : JSON.parseArray(list.toString());
            }
        })).execute(planId);
    }

    public static void queryAccountStatus(String signedId, String imageUrl, ResultCallback callback) {
        new AcceptHospitalMemberSignedRequest(appContext, adapt(callback, AS_IS)).execute(signedId, imageUrl);
    }

    public static void queryAddress(String longitude, String latitude, ResultCallback callback) {
        // Resolves to data.address as text.
        new AddressRequest(appContext, adapt(callback, field("address"))).execute(longitude, latitude);
    }

    public static void queryFaceRegistered(String accountId, ResultCallback callback) {
        new ExistPersonFaceRequest(appContext, adapt(callback, FLAG)).execute(accountId);
    }

    public static void queryFaceSearchSwitch(ResultCallback callback) {
        new ShowFaceSearchRequest(appContext, adapt(callback, FLAG)).execute();
    }

    public static void queryIcdModels(String pageNum, String searchText, ResultCallback callback) {
        // Reads data.dataList as ICDModel items.
        new IcdPageRequest(appContext, adapt(callback, listOf("dataList", ICDModel.class))).execute(pageNum, searchText);
    }

    public static void queryIcdModelsByKeyword(String sessionId, ResultCallback callback) {
        new HybridBusSessionRequest(appContext, adapt(callback, listOf("dataList", ICDModel.class))).execute(sessionId);
    }

    public static Map<String, String> queryLatestMessageTimes(List<String> sessionIds) {
        // 各会话最新一条消息的时间（毫秒的文本）；没有消息的会话不在其中
        Map<String, String> times = new HashMap<>();
        for (String sessionId : sessionIds) {
            ChatMessage latest = getLatestMessage(sessionId);
            if (latest != null) {
                times.put(sessionId, String.valueOf(latest.getCreateTime()));
            }
        }
        return times;
    }

    public static void renameRecoveryPlan(int id, String name, ResultCallback callback) {
        // The plan id is sent as text.
        new ModifyRecoveryPlanRequest(appContext, adapt(callback, AS_IS)).execute(String.valueOf(id), name);
    }

    public static void queryRecordByIds(String creator, String user, String manager, ResultCallback callback) {
        new GroupRelationshipRequest(appContext, adapt(callback, AS_IS)).execute(creator, user, manager);
    }

    public static void recognizeIdCard(String imageData, ResultCallback callback) {
        new UploadImageRequest(appContext, adapt(callback, AS_IS)).execute(imageData);
    }

    public static void recordStreamView(String streamName, String flag) {
        // Fire and forget through a null callback.
        new UpdateRecordWatchTimeRequest(appContext, adapt(null, AS_IS)).execute(streamName, flag);
    }

    public static void registerByIdCard(String identityNumber, String accountName, String signupServiceId, ResultCallback callback) {
        new RegisterByIdentityRequest(appContext, adapt(callback, AS_IS)).execute(identityNumber, accountName, signupServiceId);
    }

    public static void removeFamilyMembers(String homeId, List<FamilyMemb> memberList, ResultCallback callback) {
        new RemoveHomeMembers(appContext, memberList, adapt(callback, AS_IS)).execute(homeId);
    }

    public static void removePatientInfoFromLocal(PatientInfo info) {
        write("removePatientInfoFromLocal", () -> deleteEq(db().getPatientInfoDao(), "accountId", info.getAccountId()));
    }

    public static void removeRecoveryPlan(String itemId, ResultCallback callback) {
        new DeleteRecoveryPlanItemRequest(appContext, adapt(callback, AS_IS)).execute(itemId);
    }

    public static void renameFile(String accountId, String name, String nodeId, ResultCallback callback) {
        new RenameFileNode(appContext, adapt(callback, field("fileName"))).execute(name, nodeId, accountId);
    }

    public static void renewSignContract(String accountId, String identityNumber, String cityCode, String address, String gender, String signatureUrl, String serviceEndTime, List<SignedPatientTag> selectedTags, List<String> servicePkgIds, String oldSignedId, ResultCallback callback) {
        // oldSignedId goes to the request constructor with the tags and packages;
        // submitSignContract passes null there.
        new CreateSignedPatientRequest(appContext, adapt(callback, AS_IS), selectedTags, servicePkgIds, oldSignedId)
                .execute(accountId, identityNumber, cityCode, address, gender, signatureUrl, serviceEndTime);
    }

    public static void submitSignContract(String accountId, String identityNumber, String cityCode, String address, String gender, String signatureUrl, String serviceEndTime, List<SignedPatientTag> selectedTags, List<String> servicePkgIds, ResultCallback callback) {
        renewSignContract(accountId, identityNumber, cityCode, address, gender, signatureUrl, serviceEndTime, selectedTags, servicePkgIds, null, callback);
    }

    public static void reportFeed(String articleId, String type, String content, ResultCallback callback) {
        // Same request as markFeedNotInterested, with the content sent.
        new ArticleTipRequest(appContext, adapt(callback, AS_IS)).execute(articleId, type, content);
    }

    public static void reportShare(String pendingArticleId, ResultCallback callback) {
        new IncreaseShareCountRequest(appContext, adapt(callback, AS_IS)).execute(pendingArticleId);
    }

    public static void requestDocResumes(String accountId, ResultCallback callback) {
        new DoctorResumeRequest(appContext, adapt(callback, listOf("dataList", DocResumeInfo.class))).execute(accountId);
    }

    public static void requestJsonWithKey(String filePath, ResultCallback callback) {
        new SignedPersonSearch(appContext, filePath, adapt(callback, AS_IS)).execute();
    }

    public static void requestJsonWithTwoParams(String photoPath, String accountId, ResultCallback callback) {
        new VerifyFaceRequest(appContext, photoPath, accountId, adapt(callback, AS_IS)).execute();
    }

    public static void requestVerificationCode(String accountId, String idCardNumber, ResultCallback callback) {
        // Sends both values through SingleUserAccountQuery and returns the data unchanged.
        new SingleUserAccountQuery(appContext, adapt(callback, AS_IS)).execute(accountId, idCardNumber);
    }

    public static void requestWithParams(Map params, ResultCallback callback) {
        // 直播结束的上报（appName、streamName 与是否保留录像的标记）
        new JsonPostRequest(appContext, "/im/authorize/livestream/endLiveStream", params, adapt(callback, AS_IS)).execute();
    }

    /**
     * Uploads the single prepared path through UploadFileList and returns the data unchanged.
     */
    public static void resolveChatFile(String filePath, int h5PreferSize, ResultCallback callback) {
        // 图片的长边压缩到网页要求的 h5PreferSize 以内
        uploadPrepared(new Callable<Object>() {
            @Override
            public Object call() {
                return Collections.singletonList(ChatMessageUtils.compressImageIfNeeded(filePath, h5PreferSize));
            }
        }, AS_IS, callback);
    }

    /**
     * Example: flags ["1"] for two files keeps the first as is and compresses the second, since a
     * missing flag counts as not original; a null flags array compresses every file.
     */
    public static void resolveImagePaths(String roomId, String[] filePaths, String[] originalFlags, ResultCallback callback) {
        // 课堂（roomId 为房间号）的白板文件：非原图（originalFlags 中不为 "1"）先压缩大图，回调 urlList
        runInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < filePaths.length; i++) {
                    paths.add(originalFlags != null && i < originalFlags.length && "1".equals(originalFlags[i]) ? filePaths[i]
                            : ChatMessageUtils.compressLargeFile(appContext, filePaths[i]));
                }
                return paths;
            }
        }, new ResultCallback() {
            @Override
            public void onSuccess(Object paths) {
                new UploadIcFiles(appContext, roomId, (List<String>) paths,
                        adapt(callback, listOf("urlList", String.class))).execute();
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * The single prepared path is uploaded through UploadFileList and the data returned unchanged.
     */
    public static void resolveLocalFile(String uploadPath, boolean sendOriginal, ResultCallback callback) {
        // 不发原图时先压缩大图
        uploadPrepared(new Callable<Object>() {
            @Override
            public Object call() {
                return Collections.singletonList(sendOriginal ? uploadPath
                        : ChatMessageUtils.compressLargeFile(appContext, uploadPath));
            }
        }, AS_IS, callback);
    }

    public static void resolveLocalPaths(String[] paths, String arg, ResultCallback callback) {
        // Uploads the paths as given, without compression, and reads data.urlList.
        new UploadFileList(appContext, Arrays.asList(paths), adapt(callback, listOf("urlList", String.class))).execute();
    }

    public static void saveAppPrivacyDataCollectHis(AppPrivacyDataCollectHis his) {
        // createOrUpdate decides by the object's row id.
        write("saveAppPrivacyDataCollectHis", () -> db().getAppPrivacyDataCollectHisDao().createOrUpdate(his));
    }

    public static void saveAppPrivacyDataCollectHisList(List<AppPrivacyDataCollectHis> privacyCollects) {
        if (privacyCollects != null) {
            for (AppPrivacyDataCollectHis his : privacyCollects) {
                saveAppPrivacyDataCollectHis(his);
            }
        }
    }

    public static void saveCostAmount(String costAmount, ResultCallback callback) {
        new ApiRequest(appContext, adapt(callback, AS_IS)).execute(costAmount);
    }

    public static void saveDataReport(DataReport dr) {
        write("saveDataReport", () -> db().getDataReportDao().createOrUpdate(dr));
    }

    /**
     * Replace by accountId in two separate writes, the delete and then the insert; a null or
     * id-less info is ignored.
     */
    public static void saveFriendInfo(FriendInfo fi) {
        if (fi == null || fi.getAccountId() == null) {
            return;
        }
        deleteFriendInfo(fi.getAccountId());
        write("saveFriendInfo", () -> db().getFriendInfoDao().create(fi));
    }

    public static void saveHealthLog(String metricsId, String inspectDate, String accountId, String sessionId, Map firstMetricAttrs, Map secondMetricAttrs, Map thirdMetricAttrs, Map fourthMetricAttrs, String arg2, Map extraMetricAttrs, ResultCallback callback) {
        // The maps are cast to HashMap, so they must be HashMap instances or a ClassCastException
        // is thrown before the request is built.
        new SaveHealthLog(appContext, (HashMap<String, Object>) firstMetricAttrs, (HashMap<String, Object>) secondMetricAttrs, (HashMap<String, Object>) thirdMetricAttrs,
                (HashMap<String, Object>) fourthMetricAttrs, null, (HashMap<String, Object>) extraMetricAttrs, null, adapt(callback, AS_IS)).execute(metricsId, inspectDate, accountId, sessionId);
    }

    public static boolean saveOfflineSigned(OfflineSigned record) {
        // True when createOrUpdate changed at least one row; a database error gives false.
        return read("saveOfflineSigned", false, () -> db().getOfflineSignedDao().createOrUpdate(record).getNumLinesChanged() > 0);
    }

    public static void saveRecoveryPlan(String sessionId, String planId, String planName, List<RecoveryPlanItem> data, ResultCallback callback) {
        // The item list goes to AcceptPlanRequest; the whole data is read as one RecoveryPlan.
        new AcceptPlanRequest(appContext, data, adapt(callback, model(null, RecoveryPlan.class))).execute(sessionId, planId, planName);
    }

    public static void saveSimpleEcgData(SimpleECGData simpleECGData) {
        write("saveSimpleEcgData", () -> db().getSimpleECGDataDao().createOrUpdate(simpleECGData));
    }

    public static void searchClinicalTrials(String pageSize, String pageNum, String keyword, String regionId, String regionName, String diseaseId, String diseaseName, String filterId, ResultCallback callback) {
        new PagedSearchRequest(appContext, adapt(callback, listOf("dataList", ClinicalTrialInfo.class)))
                .execute(pageSize, pageNum, keyword, regionId, regionName, diseaseId, diseaseName, filterId);
    }

    public static void searchDocArticles(String pageNo, String pageSize, String keywords, String articleCategory, ResultCallback callback) {
        new SearchDoctorArticles(appContext, adapt(callback, model(null, SearchDocArticleResult.class)))
                .execute(pageNo, pageSize, keywords, articleCategory);
    }

    public static void searchExpiredPatients(String keyword, String arg2, String status, String ext03, ResultCallback callback) {
        // Passes null tag ids to the same request searchHospitalMembSigns uses.
        new FilterSignedHomeRequest(appContext, null, adapt(callback, listOf("dataList", FilterHospitalMembSign.class)))
                .execute(keyword, status, ext03);
    }

    public static void searchHospitalMembSigns(String keyword, List<String> tagIds, String status, String ext03, ResultCallback callback) {
        new FilterSignedHomeRequest(appContext, tagIds, adapt(callback, listOf("dataList", FilterHospitalMembSign.class)))
                .execute(keyword, status, ext03);
    }

    public static void searchYugeNews(String keyWord, int offset, int number, ResultCallback callback) {
        // Reads the whole data as one SearchYugeNewsResult.
        new FormattedUrlRequest3(appContext, offset, number, keyWord,
                adapt(callback, model(null, SearchYugeNewsResult.class))).execute();
    }

    public static void sendFriendRequestAction(String requestId, String handleStatus, ResultCallback callback) {
        new HandleFriendRequest(appContext, adapt(callback, AS_IS)).execute(requestId, handleStatus);
    }

    public static void setHouseHolderFlag(String membId, String homeId, ResultCallback callback) {
        // Reads data.membList as the updated FamilyMemb items.
        new ChangeHomeHouseholderRequest(appContext, adapt(callback, listOf("membList", FamilyMemb.class))).execute(membId, homeId);
    }

    public static void unfollowServiceTag(String serviceAccountId, String name, ResultCallback callback) {
        new UnfollowServiceTagRequest(appContext, adapt(callback, AS_IS)).execute(serviceAccountId, name);
    }

    public static void followServiceTag(String serviceAccountId, String name, ResultCallback callback) {
        new FollowServiceTagRequest(appContext, adapt(callback, AS_IS)).execute(serviceAccountId, name);
    }

    public static void submitHealthLog(String rowKey, String metricsId, String accountId, Map metricsAttributeMap, Map metricsAttributeMap2, Map metricsAttributeMap3, Map metricsAttributeMap4, Map metricsAttributeMap5, Map metricsAttributeMap6, ResultCallback callback) {
        // The six attribute maps fill the first six constructor slots and the seventh stays null;
        // submitOximeterLog fills only the seventh.
        new UpdateHealthLogRequest(appContext, (HashMap<String, Object>) metricsAttributeMap, (HashMap<String, Object>) metricsAttributeMap2,
                (HashMap<String, Object>) metricsAttributeMap3, (HashMap<String, Object>) metricsAttributeMap4, (HashMap<String, Object>) metricsAttributeMap5,
                (HashMap<String, Object>) metricsAttributeMap6, null, adapt(callback, AS_IS)).execute(rowKey, metricsId, accountId);
    }

    public static void submitHealthLog(String metricsId, String date, String accountId, String sessionId, String arg2, String arg3, String arg4, Map metricsAttributes, String arg5, String arg6, ResultCallback callback) {
        // Only metricsAttributes is passed, in the fourth slot.
        new SaveHealthLog(appContext, null, null, null, (HashMap<String, Object>) metricsAttributes, null, null, null, adapt(callback, AS_IS))
                .execute(metricsId, date, accountId, sessionId);
    }

    public static void submitLoginRequest(String sfzCode, String name, String signupServiceId, ResultCallback callback) {
        new RegisterByIdentityRequest(appContext, adapt(callback, AS_IS)).execute(sfzCode, name, signupServiceId);
    }

    public static void submitMainBodyDrafts(Map paraMap, List<MainBodyDraftData> bodyDrafts, ResultCallback callback) {
        new SaveArticleDraftRequest(appContext, (Map<String, String>) paraMap, bodyDrafts, adapt(callback, AS_IS)).execute();
    }

    public static void updateHospitalMember(Map map, ResultCallback callback) {
        new UpdateHospitalMembRequest(appContext, (Map<String, Object>) map, adapt(callback, AS_IS)).execute();
    }

    public static void submitMapRequest(Map requestParams, ResultCallback callback) {
        new UpdateSignedHomeRequest(appContext, (Map<String, Object>) requestParams, adapt(callback, AS_IS)).execute();
    }

    public static void submitOximeterLog(String rowKey, String metricsId, String accountId, Map pair, ResultCallback callback) {
        new UpdateHealthLogRequest(appContext, null, null, null, null, null, null, (HashMap<String, Object>) pair, adapt(callback, AS_IS))
                .execute(rowKey, metricsId, accountId);
    }

    public static void submitRecoveryPlan(String sessionId, RecoveryPlan plan, ResultCallback callback) {
        // With a plan object: CreateRecoveryPlanInstListRequest, read as a list of plans; the
        // item-list overload below reads one plan.
        new CreateRecoveryPlanInstListRequest(appContext, adapt(callback, listOf("dataList", RecoveryPlan.class)), plan)
                .execute(sessionId);
    }

    public static void submitRecoveryPlan(String sessionId, List<RecoveryPlanItem> plan, ResultCallback callback) {
        // With an item list: CreateRecoveryPlanRequest, read as one RecoveryPlan.
        new CreateRecoveryPlanRequest(appContext, plan, adapt(callback, model(null, RecoveryPlan.class))).execute(sessionId);
    }

    public static void syncChatRoomList(ResultCallback callback) {
        // A full session sync with no type filter: every returned room is saved and returned.
        syncRooms(null, callback);
    }

    /**
     * Rows for this session and item are deleted first, then each returned time is saved with a
     * combined key built as session_item_time. itemInstId must be integer text, or the converter
     * throws and onFail follows.
     */
    public static void syncConfirmDates(String planSessionId, String itemInstId, ResultCallback callback) {
        // 该计划项的全部打卡时间（data.dataList）替换本地的记录，回调打卡时间的列表
        new QueryPlanConfirmsRequest(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                List<String> times = new ArrayList<>();
                DeleteBuilder<CarePlanConfirmDate, Integer> builder = db().getCarePlanConfirmDateDao().deleteBuilder();
                builder.where().eq("sessionId", planSessionId).and().eq("itemInstId", Integer.parseInt(itemInstId));
                builder.delete();
                for (Object item : (List<?>) listOf("dataList", CarePlanConfirmDate.class).convert(data)) {
                    CarePlanConfirmDate date = (CarePlanConfirmDate) item;
                    date.setSessionId(planSessionId);
                    date.setItemInstId(Integer.parseInt(itemInstId));
                    date.setCombKey(planSessionId + "_" + itemInstId + "_" + date.getConfirmTime());
                    db().getCarePlanConfirmDateDao().createOrUpdate(date);
                    times.add(date.getConfirmTime());
                }
                return times;
            }
        })).execute(planSessionId, itemInstId);
    }

    /**
     * Updates the given objects in place and returns the same list; a present entry without
     * accountRelType also gets -1.
     */
    public static void syncPhonebookRelations(List<PhonebookRelation> pList, ResultCallback callback) {
        // 返回的 data 为 手机号 → 账号关系；不在其中的号码为可邀请（-1）。回调补全后的通讯录
        new CheckRelByMobileRequest(appContext, pList, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                for (PhonebookRelation relation : pList) {
                    JSONObject item = data == null ? null : data.optJSONObject(relation.getMobile());
                    relation.setAccountRelType(item == null ? -1 : item.optInt("accountRelType", -1));
                    if (item != null) {
                        relation.setAccountId(item.optString("accountId"));
                        relation.setAccountName(item.optString("accountName"));
                        relation.setAccountType(item.optInt("accountType"));
                        relation.setAccountImage(item.optString("accountImage"));
                    }
                }
                return pList;
            }
        })).execute();
    }

    public static void toggleFollow(String accountId, ResultCallback callback) {
        // Sends the account through FollowOrCancelFollowRequest and returns the data unchanged.
        new FollowOrCancelFollowRequest(appContext, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void updateAccountInfo(Map params, String accountId, ResultCallback callback) {
        new UpdateUserAccountInfoRequest(appContext, (Map<String, String>) params, adapt(callback, AS_IS)).execute(accountId);
    }

    public static void updateCarePlanStatus(String planName, String sessionId, String planId, ResultCallback callback) {
        // Same request and argument order as modifyRecoveryPlanName.
        new ModifyRecoveryPlanInstNameRequest(appContext, adapt(callback, AS_IS)).execute(planName, sessionId, planId);
    }

    public static void updateDocResume(String universityId, String universityName, String major, String degree, String fromDate, String endDate, String experence, String awards, String resumeId, ResultCallback callback) {
        new UpdateDoctorResumeRequest(appContext, adapt(callback, AS_IS))
                .execute(universityId, universityName, major, degree, fromDate, endDate, experence, awards, resumeId);
    }

    public static void updateFileDescription(String accountId, String nodeId, String description, String nodeUsing, ResultCallback callback) {
        // Resolves to data.url as text.
        new ModifyFileNode(appContext, adapt(callback, field("url"))).execute(nodeId, description, accountId, nodeUsing);
    }

    public static void updateFileVersion(String accountId, String nodeId, ResultCallback callback) {
        // Sends nodeId through LogicDeleteFile, the same request deleteFile uses.
        new LogicDeleteFile(appContext, adapt(callback, AS_IS)).execute(nodeId);
    }

    public static void updateHealthClubMyState(String serviceAccountId, HealthClubMyState myState, ResultCallback callback) {
        // Sends the state's id with the service account.
        new ChangeServiceStateRequest(appContext, adapt(callback, AS_IS)).execute(serviceAccountId, myState.getId());
    }

    public static void updateHealthInfo(String height, String weight, Map fieldMap, ResultCallback callback) {
        new UpdateHealthInfoRequest(appContext, adapt(callback, AS_IS), height, weight, (Map<String, ArrayList<String>>) fieldMap).execute();
    }

    public static void updateLastInviteTime(String mobile) {
        // Stores today's text from DateUtils under the per-number key getLastInviteTime reads.
        CoreDataPref.getInstance(appContext).putString(KEY_LAST_INVITE_TIME + mobile,
                DateUtils.getToday());
    }

    public static void updateLiveStream(Map<String, String> params, ResultCallback callback) {
        new UpdateLiveStreamRequest(appContext, params, adapt(callback, AS_IS)).execute();
    }

    public static void rateCheckin(String ratingType, String rating, String recordId, ResultCallback callback) {
        new ConfirmCheckinRequest(appContext, adapt(callback, AS_IS)).execute(ratingType, rating, recordId);
    }

    public static void permitDownTraceTo(String accountId, String mobile, ResultCallback callback) {
        new PermitDownTraceToRequest(appContext, adapt(callback, AS_IS)).execute(accountId, mobile);
    }

    public static void updateRecoveryPlanItem(String sessionId, String planId, String delayType, String delayCount, String alertType, String content, ResultCallback callback) {
        new CreateRecoveryPlanInstRequest(appContext, adapt(callback, model(null, RecoveryPlanItem.class)))
                .execute(sessionId, planId, delayType, delayCount, alertType, content);
    }

    /**
     * Sends two independent requests at once. The first upserts every config item and returns the
     * raw data to the caller; the second only saves the host values, and its outcome never reaches
     * the caller.
     */
    public static void updateUrlConfig(ResultCallback callback) {
        // 网页类的配置项（html5 模块，data.dataList）存到本地，供 getSystemConfigFromLocal 读取
        new SystemConfigListQuery(appContext, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                for (Object config : (List<?>) listOf("dataList", SystemConfig.class).convert(data)) {
                    db().getSystemConfigDao().createOrUpdate((SystemConfig) config);
                }
                return data;
            }
        })).execute();
        // 可信网页的域名（sys/auth/host 的 data.dataList 各项的 value）存到本地，供 AppHelper.isTrustedUrl 读取
        new HostConfigQuery(appContext, adapt(new ResultCallback() {
            // The empty callback is not null on purpose in effect: adapt skips the converter for a
            // null callback, and the hosts would then not be saved.
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        }, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) throws Exception {
                List<String> hosts = new ArrayList<>();
                for (Object config : (List<?>) listOf("dataList", SystemConfig.class).convert(data)) {
                    hosts.add(((SystemConfig) config).getValue());
                }
                NoEncryptCorePref.getInstance(appContext).setSystemIpConfigList(hosts);
                return hosts;
            }
        })).execute();
    }

    public static void uploadAppPrivacyDataCollectHis(List<AppPrivacyDataCollectHis> datas, ResultCallback callback) {
        // The list goes to the request constructor; the data is returned unchanged.
        new SavePrivacyCollectHis(appContext, datas, adapt(callback, AS_IS)).execute();
    }

    public static void uploadCachedLogs(ResultCallback callback) {
        new H5StatisticsReport(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void uploadDataReports(List<DataReport> reportData, ResultCallback callback) {
        new UploadDataReportRequest(appContext, reportData, adapt(callback, AS_IS)).execute();
    }

    public static void uploadFaceImage(String filePath, String accountId, ResultCallback callback) {
        new VerifyFaceRequest(appContext, filePath, accountId, adapt(callback, AS_IS)).execute();
    }

    public static void uploadFamilyMembers(List<FamilyMemb> memberList, ResultCallback callback) {
        new CreateHomeRequest(appContext, memberList, adapt(callback, AS_IS)).execute();
    }

    public static void uploadFile(String coverPath, ResponseCallback callback) {
        // The data goes to onResponse through respond.
        new UploadAuthorizedFileSimple(appContext, coverPath, respond(callback)).execute();
    }

    /**
     * Example: three paths, flags {"1"}, h5PreferSize 0: the first is kept, the other two
     * compressed.
     */
    public static void uploadFileSet(String[] filePaths, String[] originalFlags, int h5PreferSize, ResultCallback callback) {
        // filePaths 为本地路径，originalFlags 为各自是否原图（"1"）；h5PreferSize 大于 0 时把图片的长边压缩到其以内，
        // 否则非原图压缩大图。回调 List<File>（url 与本地路径）
        uploadPrepared(new Callable<Object>() {
            @Override
            public Object call() {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < filePaths.length; i++) {
                    if (h5PreferSize > 0) {
                        paths.add(ChatMessageUtils.compressImageIfNeeded(filePaths[i], h5PreferSize));
                    } else {
                        paths.add(i < originalFlags.length && "1".equals(originalFlags[i]) ? filePaths[i]
                                : ChatMessageUtils.compressLargeFile(appContext, filePaths[i]));
                    }
                }
                return paths;
            }
        }, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                List<File> files = new ArrayList<>();
                JSONArray urls = data == null ? null : data.optJSONArray("urlList");
                for (int i = 0; urls != null && i < urls.length(); i++) {
                    File file = new File();
                    file.setUrl(urls.optString(i));
                    // URLs are paired with the original paths by position, not the compressed
                    // ones; extra URLs get a null local path.
                    file.setLocalPath(i < filePaths.length ? filePaths[i] : null);
                    files.add(file);
                }
                return files;
            }
        }, callback);
    }

    public static void uploadFiles(List<String> paths, ResultCallback callback) {
        // Reads data.urlList as strings.
        new UploadFileList(appContext, paths, adapt(callback, listOf("urlList", String.class))).execute();
    }

    public static void uploadHealthLog(String metricsId, String measureDatetime, String accountId, String sessionId, Map firstMetricAttrs, Map secondMetricAttrs, Map thirdMetricAttrs, Map fourthMetricAttrs, Map metricsParams, Map items, ResultCallback callback) {
        // The six attribute maps fill the first six constructor slots; the seventh stays null.
        new SaveHealthLog(appContext, (HashMap<String, Object>) firstMetricAttrs, (HashMap<String, Object>) secondMetricAttrs,
                (HashMap<String, Object>) thirdMetricAttrs, (HashMap<String, Object>) fourthMetricAttrs, (HashMap<String, Object>) metricsParams,
                (HashMap<String, Object>) items, null, adapt(callback, AS_IS)).execute(metricsId, measureDatetime, accountId, sessionId);
    }

    public static void uploadImage(String filePath, ResultCallback callback) {
        new UpdateIconRequest(appContext, filePath, adapt(callback, AS_IS)).execute();
    }

    public static void uploadMissionData(List<MissionData> faceToFaceList, ResultCallback callback) {
        // Any successful response resolves to true; the data is not read.
        new UploadMissionEvents(appContext, faceToFaceList, adapt(callback, new JsonConverter() {
            @Override
            public Object convert(JSONObject data) {
                return Boolean.TRUE;
            }
        })).execute();
    }

    public static void uploadOfflineSignedInfos(List<OfflineSignedInfo> offlineSignedInfoList, ResultCallback callback) {
        // Resolves to data.offLineNo as text.
        new SaveOfflineSignedList(appContext, offlineSignedInfoList, adapt(callback, field("offLineNo"))).execute();
    }

    public static void uploadOximeterHealthLog(String metricsId, String today, String accountId, String sessionId, Map measureValues, ResultCallback callback) {
        // Only the seventh slot, the measured values, is filled.
        new SaveHealthLog(appContext, null, null, null, null, null, null, (HashMap<String, Object>) measureValues, adapt(callback, AS_IS))
                .execute(metricsId, today, accountId, sessionId);
    }

    public static void sendPushMessage(String sessionId, String message, String opts) {
        // Hands the message to PushManager2 with the application context; there is no callback.
        PushManager2.sendMessage(appContext, sessionId, message, opts);
    }

    public static void uploadSignatureImage(String path, ResponseCallback callback) {
        // Uploads the single path and returns the data through respond.
        new UploadFileList(appContext, Collections.singletonList(path), respond(callback)).execute();
    }

    public static void uploadStepCounts(List<StepData> stepDataList, ResultCallback callback) {
        new UploadStepCount(appContext, stepDataList, adapt(callback, AS_IS)).execute();
    }

    public static void verifyIdCard(String imagePath, String accountId, String identity, ResultCallback callback) {
        new FileUploadRequest(appContext, imagePath, accountId, identity, adapt(callback, AS_IS)).execute();
    }

    public static void fetchContactCard(String contactId, ResultCallback callback) {
        // 扫到的网址（contactId）的网页信息：part1 标题、part2 摘要、part3 网址、part4 图片
        fetchWebPageInfo(contactId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Repacks the page info into the four parts; a fetch failure passes through
                // unchanged.
                SharedContent content = (SharedContent) result;
                JsonStringBean card = new JsonStringBean();
                card.setPart1(content.getTitle());
                card.setPart2(content.getDesc());
                card.setPart3(content.getLinkedUrl());
                card.setPart4(content.getImageUrl());
                callback.onSuccess(card);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    public static void fetchCountryCodes(ResultCallback callback) {
        new MobileCountryCode(appContext, adapt(callback, listOf("dataList", CountryCode.class))).execute();
    }

    /**
     * The callback fires once per session with a one-entry map, in the order responses arrive, and
     * messages are not saved. With an empty array it fires once, synchronously, with an empty map.
     */
    public static void fetchHistoryMessages(String[] sessionIds, String messageId, String limit, ResultCallback callback) {
        // 每个会话各请求一次（data.messageList），各回调一次 会话 → 消息 的 Map；没有会话时回调空 Map
        for (final String sessionId : sessionIds) {
            new HistoryMessageRequest(appContext, adapt(callback, new JsonConverter() {
                @Override
                public Object convert(JSONObject data) {
                    List<ChatMessage> messages = new ArrayList<>();
                    JSONArray list = data.optJSONArray("messageList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        ChatMessage message =
                                ChatMessageCodec.fromJson(list.optJSONObject(i), null);
                        if (message != null) {
                            messages.add(message);
                        }
                    }
                    // The returned map cannot be modified.
                    return Collections.singletonMap(sessionId, messages);
                }
            })).execute(sessionId, messageId, limit);
        }
        if (sessionIds.length == 0) {
            callback.onSuccess(new HashMap<>());
        }
    }

    public static void fetchHomeSummary(ResultCallback callback) {
        new IdentityPromptRequest(appContext, adapt(callback, AS_IS)).execute();
    }

    public static void fetchRedPacketDetail(String redPacketId, int count, int number, ResultCallback callback) {
        // Count and number are sent as text.
        new RedPacketDetailRequest(appContext, adapt(callback, AS_IS)).execute(redPacketId, String.valueOf(count), String.valueOf(number));
    }

    public static void getHosNumberInfo(String hosNumber, ResultCallback callback) {
        new HosNumberInfoQuery(appContext, adapt(callback, model(null, HosNumberInfo.class))).execute(hosNumber);
    }

    public static void getPatientOverview(String card, ResultCallback callback) {
        new ValidateIdentityRequest(appContext, adapt(callback, AS_IS)).execute(card);
    }

    public static void submitTraceRecord(String signId, String accountId, String recordType, String reason, String longitude, String latitude, String address, String chiefComplaintContent, List<Object> diseaseGroupData, String nowState, String assessmentContent, String dispositionPlanContent, String photoJson, String attachmentHistoryJson, List<String> imagePaths, ResultCallback callback) {
        // Disease data and image paths go to the constructor, the record fields to execute; the
        // whole data is read as one TraceSign.
        new CheckinRequest(appContext, diseaseGroupData, imagePaths, adapt(callback, model(null, TraceSign.class)))
                .execute(signId, accountId, recordType, reason, longitude, latitude, address, chiefComplaintContent, nowState, assessmentContent, dispositionPlanContent, photoJson, attachmentHistoryJson);
    }

    public static void updateFamilyMembers(String homeId, List<FamilyMemb> membs, ResultCallback callback) {
        new AddHomeMembersRequest(appContext, membs, adapt(callback, AS_IS)).execute(homeId);
    }

    public static void verifyFace(String path, String accountId, ResultCallback callback) {
        // Resolves to data.result as a Boolean.
        new UploadAccountFileRequest(appContext, path, accountId, adapt(callback, FLAG)).execute();
    }
    public static List<ChatMessage> getChatMessages(String sessionId, int offset, int limit, String[] messageTypes) {
        // A null excludedType adds no exclusion filter.
        return getChatMessages(sessionId, offset, limit, messageTypes, null);
    }

    public static void joinChatRoom(String channelId, String[] sessionIds, String friendAccountId, ResultCallback callback) {
        // The resulting session is saved through CHAT_ROOM; friendAccountId is null when called
        // from the three-argument form.
        new GroupChatInvite(appContext, channelId, friendAccountId, adapt(callback, CHAT_ROOM)).execute(sessionIds);
    }

    public static void fetchChatRooms(String[] accountIds, ResultCallback callback) {
        // The created group session is saved through CHAT_ROOM before the callback.
        new CreateGroupChatRequest(appContext, adapt(callback, CHAT_ROOM)).execute(accountIds);
    }

    public static void shareContent(String content, String videoUrl, String coverUrl, String size, List<String> imgUrls, SharedContent sharedContent, String[] poiParam, String isDoctor, String typeText, String widthHeight, String duration, ResultCallback callback) {
        // Image URLs, shared content and location go to the constructor, the text and media fields
        // to execute.
        new CreateArticleRequest(appContext, imgUrls, sharedContent, poiParam, adapt(callback, AS_IS))
                .execute(content, coverUrl, videoUrl, size, isDoctor, typeText, widthHeight, duration);
    }

    public static void fetchJsonDataByKey(String key, ResultCallback callback) {
        new CirclesGuideRequest(appContext, adapt(callback, AS_IS)).execute(key);
    }
}
