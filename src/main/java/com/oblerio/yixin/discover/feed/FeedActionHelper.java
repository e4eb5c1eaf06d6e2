/*
 * Static actions used by feed screens: playing a video in a player activity or a paged viewer,
 * saving a video to the phone behind a storage permission check, adding clickable link spans to
 * text, sizing video views to the screen, and opening or joining a group chat. Opening a group
 * chat is a chain: a room already stored locally opens at once. Otherwise the server is asked for
 * the session, the user joins, the room is saved and HomeActivity opens on it. The identity switch
 * prompt shares one static dialog reference across all calls.
 */
package com.oblerio.yixin.discover.feed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.HomeActivity;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.LinkUtils;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.DataReportManager;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.date.AppHelper;
import com.oblerio.yixin.core.ffmpeg.FFMpegManager;
import com.oblerio.yixin.core.ffmpeg.callback.FfmpegCallback;
import com.oblerio.yixin.core.model.AccountType;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.ChatRoomType;
import com.oblerio.yixin.core.model.FeedInfo;
import com.oblerio.yixin.core.permission.PermissionCallback;
import com.oblerio.yixin.core.permission.PermissionsUtil;
import com.oblerio.yixin.discover.CustomVideoPlayerActivity;
import com.oblerio.yixin.discover.feed.pagervideo.PagerVideoActivity;
import com.oblerio.yixin.setting.VerifyCodeDialog;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用于视频播放、点击URL打开
 */
public class FeedActionHelper {

    /**
     * 播放视频
     */
    public static void playVideo(Context context, String videoUrl, String articleId, String downloadFlag) {

        // An empty URL stops here with a toast, so no player starts and no click is reported.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastUtils.showBottom(context, "");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, CustomVideoPlayerActivity.class);
        // The player always receives the URL as converted by ChatMessageUtils.toAbsoluteUrl.
        intent.putExtra("video_path", ChatMessageUtils.toAbsoluteUrl(videoUrl));
        context.startActivity(intent);
        // The article click is reported after the player is started, and only when an article id
        // is given.
        if (articleId != null) {
            DataReportManager.getInstance().reportArticleClick(articleId);
        }
    }

    /**
     * Opens the paged viewer at position. The whole list travels in the intent as a Serializable,
     * so the cast fails if the list type is not serializable. A null list does nothing. The result
     * comes back to the caller's onActivityResult under request code 408.
     */
    public static void startPagerVideo(Activity activity, List<FeedInfo> feedInfos, int position) {
        if (feedInfos == null) return;

        Intent intent = new Intent(activity, PagerVideoActivity.class);
        intent.putExtra("feedInfos", (Serializable) feedInfos);
        intent.putExtra("currentPosition", position);
        activity.startActivityForResult(intent, 408);
    }

    /**
     * 视频和文件在所有已有的目录下寻找，如果找到，直接存储入相册，并且存入系统标准目录
     * 如果没有，那么直接进入下载流程
     */
    public static void downloadVideo(final Activity activity, final String videoUrl, final String articleId, String downloadFlag, final String position) {

        // Every check runs inside permissionGranted, so nothing happens until both storage
        // permissions are granted; a denial only shows a toast.
        PermissionsUtil.requestPermissions(activity, "存储权限使用说明", "示例应用想使用手机的存储权限，用于视频的存储功能",
                new PermissionCallback() {
                    @Override
                    public void permissionGranted(String[] permissions) {
                        if (TextUtils.isEmpty(videoUrl)) {
                            ToastUtils.showBottom(activity, "");
                            return;
                        }
                        // When ChatMessageUtils reports a mark file for this article id, the save
                        // stops with a toast before any lookup or download.
                        if (ChatMessageUtils.hasMarkFile(articleId)) {
                            ToastUtils.showBottom(activity, "");
                            return;
                        }

                        // A path found for the article id is saved to the phone directly; an empty
                        // result falls through to a download request.
                        String path = ChatMessageUtils.findFileByPrefix(articleId);
                        if (!TextUtils.isEmpty(path)) {
                            saveVideoToPhone(activity, path, articleId);
                        } else {
                            // The download is not done here. A local broadcast carries the URL,
                            // the article id (also used as the file name), the position and a
                            // save-to-phone flag to whatever receiver is registered for this
                            // action.
                            Intent intent = new Intent("com.oblerio.yixin.feed_info_download_video");
                            intent.putExtra("com.oblerio.yixin.chat_window_download_video_url", ChatMessageUtils.toAbsoluteUrl(videoUrl));
                            intent.putExtra("com.oblerio.yixin.feed_info_video_articleid", articleId);
                            intent.putExtra("com.oblerio.yixin.feed_info_video_position", position);
                            intent.putExtra("com.oblerio.yixin.feed_info_video_file_name", articleId);
                            intent.putExtra("com.oblerio.yixin.feed_info_download_video_save_to_phone", true);
                            // This extra tells the receiver that the request came from the paged
                            // video viewer.
                            if (activity instanceof PagerVideoActivity) {
                                intent.putExtra("com.oblerio.yixin.feed_info_download_video_from_pager_video", true);
                            }

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void permissionDenied(String[] permissions) {
                        ToastUtils.showBottom(activity, "");
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * A null file name is ignored; otherwise the file is handed to BitmapUtils.scanMediaFile.
     */
    public static void addVideoToMediaStore(Context context, String fileName) {
        if (fileName != null) {
            BitmapUtils.scanMediaFile(context, fileName);
        }
    }

    /**
     * Adds spans in place to the given spannable and returns that same object. The first pass puts
     * a WebLinkSpan on every match. The second pass keeps a match only when
     * LinkUtils.matchesBaseRegex accepts it and attaches a LinkUtils.LinkSpan. Each pass runs its
     * matcher on a fresh string of the text.
     */
    public static Spannable linkify(Context mContext, Spannable spannable) {

        Pattern pattern = Pattern.compile("");
        Matcher matcher = pattern.matcher(spannable.toString());
        while (matcher.find()) {
            String url = matcher.group();
            spannable.setSpan(new WebLinkSpan(mContext, url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        pattern = Pattern.compile("");
        matcher = pattern.matcher(spannable.toString());
        while (matcher.find()) {
            String url = matcher.group();
            if (LinkUtils.matchesBaseRegex(url)) {
                spannable.setSpan(new LinkUtils.LinkSpan(mContext, url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /**
     * Registers the file through addVideoToMediaStore, then confirms with a long toast.
     */
    public static void saveVideoToPhone(Context ctx, String fileName, String articleId) {
        addVideoToMediaStore(ctx, fileName);
        ToastUtils.showBottomWithDuration(ctx, "视频已保存到您的手机中", Toast.LENGTH_LONG);
    }


    /**
     * 压缩视频
     */
    public static void compressVideo(String srcVideoPath, String dstVideoPath, FfmpegCallback callback) {
        // Delegates to the shared FFMpegManager; the outcome is reported only through callback.
        FFMpegManager.getInstance().compressVideo(srcVideoPath, dstVideoPath, callback);
    }

    /**
     * Both branches of each case put maxEdge on the longer side and scale the other side by the
     * same ratio with integer division, so small videos are scaled up as well as large ones scaled
     * down. For example, a screen width of 1080 gives a maxEdge of 648. A 1920x1080 video becomes
     * 648x364 (1080*648/1920 = 364.5, truncated), and a 720x1280 video becomes 364x648. Equal
     * sides take the width branch, so 500x500 becomes 648x648.
     */
    public static int[] calculateScaledSize(Context context, int srcWidth, int srcHeight) {
        // 以屏幕尺寸的0.6作为较长边，按比例计算视频显示尺寸
        int screenShortSide = DensityUtils.getScreenWidth(context);
        int maxEdge = (int) (screenShortSide * 0.6d);
        int scaleWidth;
        int scaleHeight;
        int[] wh = {srcWidth, srcHeight};
        // 宽高未知（均为0）时按正方形显示
        if (srcWidth == 0 && srcHeight == 0) {
            return new int[]{maxEdge, maxEdge};
        }
        if (srcWidth >= srcHeight) {
            if (srcWidth > maxEdge) {
                scaleWidth = maxEdge;
                scaleHeight = srcHeight * maxEdge / srcWidth;
                wh[0] = scaleWidth;
                wh[1] = scaleHeight;
                return wh;
            } else {
                scaleWidth = maxEdge;
                scaleHeight = srcHeight * maxEdge / srcWidth;
                wh[0] = scaleWidth;
                wh[1] = scaleHeight;
                return wh;
            }
        } else {
            if (srcHeight > maxEdge) {
                scaleWidth = srcWidth * maxEdge / srcHeight;
                scaleHeight = maxEdge;
                wh[0] = scaleWidth;
                wh[1] = scaleHeight;
                return wh;
            } else {
                scaleWidth = srcWidth * maxEdge / srcHeight;
                scaleHeight = maxEdge;
                wh[0] = scaleWidth;
                wh[1] = scaleHeight;
                return wh;
            }
        }
    }

    /**
     * Span that opens its url in the app's web view when tapped, drawn in common_dark_blue without
     * an underline.
     */
    public static class WebLinkSpan extends ClickableSpan {

        private Context context;
        private String url;

        public WebLinkSpan(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // The trust flag is computed from AppHelper.isTrustedUrl for this url at click time
            // and passed to the web view.
            ActivityUtils.startCustomWebView(context, "", url, AppHelper.isTrustedUrl(context, url), true);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Calling super first keeps ClickableSpan's default link styling; the next two lines
            // then override its color and underline.
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.common_dark_blue));
            ds.setUnderlineText(false);
        }

    }

    /**
     * Builds the session id as the group chat prefix plus the suffix. A room stored locally opens
     * directly without tips. Otherwise createCirclesGroupChat is called, and its reply decides the
     * next step.
     */
    public static void openGroupChat(final Activity activity, final String sessionIdSuffix) {
        String sessionId = ChatRoomType.GROUP_CHAT.getPrefix() + sessionIdSuffix;
        ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
        if (chatRoom != null) {
            openChatRoom(activity, sessionId, false);
            return;
        }

        BusinessLogic.createCirclesGroupChat(sessionIdSuffix, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleSessionJson((JSONObject) data);
            }

            private void handleSessionJson(JSONObject session) {
                if (session == null) {
                    return;
                }
                // From here on the id returned by the server is used, not the one built locally,
                // for both the lookup and the join.
                String sessionId = session.optString("sessionId");

                ChatRoom chatRoom = BusinessLogic.getChatRoom(sessionId);
                if (chatRoom != null) {
                    // 已加入到群聊内，直接打开
                    openChatRoom(activity, sessionId, false);
                    return;
                }

                // Only user accounts go further. Peer consult and down trace sessions are refused
                // with a toast, group chat sessions are joined, and any other type, or a non-user
                // account, ends silently.
                if (AccountType.isUser()) {
                    if (ChatRoomType.isPeerConsult(sessionId) || ChatRoomType.isDownTrace(sessionId)) {
                        ToastUtils.showBottom(activity, "您无法加入到此类型的群聊");
                    } else if (ChatRoomType.isGroupChat(sessionId)) {
                        joinGroupChat(activity, sessionId);
                    }
                }
            }

            @Override
            public void onFail(int statusCode, String responseMessage) {
                ToastUtils.showBottom(activity, TextUtils.isEmpty(responseMessage) ? "" : responseMessage);
            }
        });
    }

    /**
     * Checks the local store only, using the same prefix rule as openGroupChat; no server call is
     * made.
     */
    public static boolean isGroupChatJoined(String groupChatId) {
        String sessionId = ChatRoomType.GROUP_CHAT.getPrefix() + groupChatId;
        return BusinessLogic.getChatRoom(sessionId) != null;
    }

    /**
     * Joins with an empty member array. On success the returned room is saved before the chat
     * screen is opened.
     */
    private static void joinGroupChat(final Activity activity, String sessionId) {
        BusinessLogic.joinChatRoom(sessionId, new String[]{}, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                handleJoinedRoom((ChatRoom) data);
            }

            private void handleJoinedRoom(ChatRoom chatRoom) {
                // A finishing activity gets neither the save nor the chat screen, because the join
                // reply can arrive after the user has left.
                if (activity.isFinishing()) {
                    return;
                }

                // 加入成功
                // 保存数据
                BusinessLogic.saveChatRoom(chatRoom);

                // Only a freshly joined room passes true for the tips flag; rooms that were
                // already present pass false.
                openChatRoom(activity, chatRoom.getSessionId(), true);
            }

            @Override
            public void onFail(int statusCode, String responseMessage) {
                ToastUtils.showBottom(activity, responseMessage);
            }
        });
    }

    /**
     * Passes the session id and the tips flag to HomeActivity as extras.
     */
    private static void openChatRoom(Activity activity, String sessionId, boolean isShowP2DTips) {
        Intent intent = new Intent(activity, HomeActivity.class);
        Bundle extras = new Bundle();
        extras.putString("chat_message_channel_id", sessionId);
        extras.putBoolean("is_show_p2d_tips", isShowP2DTips);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Shared by every call and every activity. It holds the most recently created dialog, which
     * was built with the activity passed at that time.
     */
    public static VerifyCodeDialog identityDialog;

    public static void showIdentitySwitchDialog(Activity activity) {
        if (!ActivityUtils.isActivityExist(activity)) {
            return;
        }

        // Any earlier dialog is dismissed and dropped first, so the next block always creates a
        // new dialog for the current activity.
        if (identityDialog != null) {
            identityDialog.dismiss();
            identityDialog = null;
        }

        if (identityDialog == null) {
            identityDialog = new VerifyCodeDialog(activity, false);
        }

        if (!identityDialog.isShowing()) {
            identityDialog.show();
        }
        // The alert text is set after show has been called.
        identityDialog.setAlertContent("当前登录身份为医生身份，切换为患者身份才可继续操作，请输入验证码进行身份验证，即可完成身份切换");
    }
}
