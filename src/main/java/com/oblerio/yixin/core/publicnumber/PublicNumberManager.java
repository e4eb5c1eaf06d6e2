/*
 * Runs chains of asynchronous BusinessLogic calls for public number accounts, each step started
 * from the previous step's success callback. fetchPublicNumbers and openPublicNumber fetch account
 * data, store it locally, open the chat rooms and fetch the latest messages before they report
 * success. followPublicNumber checks user details and then runs openPublicNumber with addDB true.
 * unfollowPublicNumber looks up the account, deletes local data and both related chat rooms, and
 * broadcasts the removal. A failure at any step is passed to the caller's callback when that
 * callback is non-null, and the failed step does not continue the chain.
 */
package com.oblerio.yixin.core.publicnumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.ChatMessage;
import com.oblerio.yixin.core.model.ChatRoom;
import com.oblerio.yixin.core.model.PublicNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Coordinates operations that involve following, opening and unfollowing public number accounts.
 */
public class PublicNumberManager {

    /**
     * 按需拉取公众号数据
     */
    public static void fetchPublicNumbers(final Context context,
                                          final List<String> ids,
                                          final ResultCallback callback) {
        // The detail payload is not read; its success only starts the public number fetch for the
        // same ids.
        BusinessLogic.fetchUserDetails(ids, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject infos = (JSONObject) object;
                onUserDetails(infos);
            }

            public void onUserDetails(JSONObject infos) {
                final String[] _ids = ids.toArray(new String[0]);
                BusinessLogic.fetchPublicNumbersByIds(_ids, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        List<PublicNumber> publicNumbers = (List<PublicNumber>) object;
                        onPublicNumbers(publicNumbers);
                    }

                    public void onPublicNumbers(List<PublicNumber> publicNumbers) {
                        // Numbers are saved locally before the rooms are opened, so local data
                        // exists by the time openChatRooms reports success.
                        BusinessLogic.addOrUpdatePublicNumbersToLocal(publicNumbers);

                        // 同时打开聊天会话以及拉取聊天消息
                        openChatRooms(context, publicNumbers, callback);
                    }

                    @Override
                    public void onFail(int code, String error) {
                        if (callback != null) {
                            callback.onFail(code, error);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {
                if (callback != null) {
                    callback.onFail(code, error);
                }
            }
        });
    }

    /**
     * 为每个公众号打开会话，全部打开后拉取这些会话的消息
     */
    private static void openChatRooms(final Context context, List<PublicNumber> publicNumbers,
                                      final ResultCallback openCallback) {
        // A one-element array lets the anonymous callbacks increment a shared counter, since
        // captured locals must be effectively final.
        final int[] pendingCount = {0};
        final int count = publicNumbers.size();
        final List<String> sessionIdList = new ArrayList<>();
        // With no numbers, success is reported at once and the loop below does not run, so no
        // message fetch happens.
        if (count == 0 && openCallback != null) {
            openCallback.onSuccess(null);
        }
        for (int i = 0; i < count; i++) {
            PublicNumber publicNumber = publicNumbers.get(i);
            String sessionId = ChatMessageUtils.buildPublicNumberSessionId(context, publicNumber.getAccountId());
            // Each id is added before its room fetch starts, so the list is complete by the time
            // the last room reports back.
            sessionIdList.add(sessionId);
            BusinessLogic.fetchChatRoom(sessionId, true, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    ChatRoom chatRoom = (ChatRoom) object;
                    onRoomLoaded(chatRoom);
                }

                public void onRoomLoaded(ChatRoom chatRoom) {
                    pendingCount[0]++;
                    // Only the room whose success brings the counter to count starts the single
                    // batch message fetch; with 3 numbers, the third success does it. A failed
                    // room does not advance the counter, so in that case the batch fetch never
                    // starts.
                    if (pendingCount[0] == count) {
                        BusinessLogic.fetchLatestMessages(sessionIdList.toArray(new String[0]), new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                Map<String, List<ChatMessage>> messagesMap = (Map<String, List<ChatMessage>>) object;
                                onMessagesLoaded(messagesMap);
                            }

                            public void onMessagesLoaded(Map<String, List<ChatMessage>> responseData) {
                                if (openCallback != null) {
                                    openCallback.onSuccess(null);
                                }
                            }

                            @Override
                            public void onFail(int code, String error) {
                                // The error is shown as a toast as well as passed to the callback.
                                ToastUtils.showBottom(context, "" + error);
                                if (openCallback != null) {
                                    openCallback.onFail(code, error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(int code, String error) {
                    if (openCallback != null) {
                        openCallback.onFail(code, error);
                    }
                }
            });
        }
    }

    /**
     * 关注公众号
     */
    public static void followPublicNumber(final Context context, final String accountId
            , final ResultCallback callback) {
        // Only the success of the user detail lookup matters; the account is then opened with
        // addDB set to true.
        BusinessLogic.fetchUserDetailById(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject infos = (JSONObject) object;
                onUserDetail(infos);
            }

            public void onUserDetail(JSONObject infos) {
                openPublicNumber(context, accountId, true, callback);
            }

            @Override
            public void onFail(int code, String error) {
                if (callback != null) {
                    callback.onFail(code, error);
                }
            }
        });
    }

    /**
     * 拉取公众号资料，更新本地数据库并打开会话
     */
    public static void openPublicNumber(final Context context, final String accountId,
                                        boolean addDB, final ResultCallback callback) {
        // addDB is handed to fetchPublicNumber, and the loaded account is then also stored locally
        // here before its chat room is opened.
        BusinessLogic.fetchPublicNumber(accountId, addDB, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                PublicNumber publicNumber = (PublicNumber) object;
                onPublicNumberLoaded(publicNumber);
            }

            public void onPublicNumberLoaded(PublicNumber publicNumber) {
                String sessionId = ChatMessageUtils.buildPublicNumberSessionId(context, accountId);
                BusinessLogic.addOrUpdatePublicNumberToLocal(publicNumber);
                BusinessLogic.fetchChatRoom(sessionId, true, new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        ChatRoom chatRoom = (ChatRoom) object;
                        onRoomLoaded(chatRoom);
                    }

                    public void onRoomLoaded(ChatRoom chatRoom) {
                        // The success of the latest-messages fetch is what reports success to the
                        // caller; the returned map is not read.
                        BusinessLogic.fetchLatestMessages(new String[]{}, new ResultCallback() {
                            @Override
                            public void onSuccess(Object object) {
                                Map<String, List<ChatMessage>> messagesMap = (Map<String, List<ChatMessage>>) object;
                                onMessagesLoaded(messagesMap);
                            }

                            public void onMessagesLoaded(Map<String, List<ChatMessage>> responseData) {
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                            }

                            @Override
                            public void onFail(int code, String error) {
                                ToastUtils.showBottom(context, "" + error);
                                if (callback != null) {
                                    callback.onFail(code, error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String error) {
                        if (callback != null) {
                            callback.onFail(code, error);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String error) {
                if (callback != null) {
                    callback.onFail(code, error);
                }
            }
        });
    }

    /**
     * 取消关注
     */
    public static void unfollowPublicNumber(final Activity activity, final String accountId,
                                            final ResultCallback callback) {
        BusinessLogic.fetchByAccountKey(accountId, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject accountObject = (JSONObject) object;
                onAccountDetail(accountObject);
            }

            public void onAccountDetail(JSONObject accountObject) {
                // Local removal runs only after the account lookup succeeds; if that lookup fails,
                // nothing is deleted.
                BusinessLogic.deletePublicNumberFromLocal(accountId);
                // 删除聊天室
                String sessionId = ChatMessageUtils.buildPublicNumberSessionId(activity, accountId);
                BusinessLogic.removeChatRoom(sessionId);
                // Both the public number session and the service session derived from it are
                // removed.
                BusinessLogic.removeChatRoom(ChatMessageUtils.toServiceSessionId(activity, sessionId));

                // 联动视图层修改
                Intent fireMessageIntent = activity.getIntent();
                fireMessageIntent.putExtra("serviceAccountId", accountId);
                fireMessageIntent.setAction("com.oblerio.yixin.chat_room_set_to_main_page_removed");
                // Sent through LocalBroadcastManager, so only receivers registered in this app's
                // process get it.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(fireMessageIntent);

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(int code, String error) {
                if (callback != null) {
                    callback.onFail(code, error);
                }
            }
        });
    }

}
