/*
 * Shows a two-button confirm dialog described by a JSON string and, when a button that has an
 * event is pressed, posts that event for a session menu and acts on the server's reply.
 * showActionDialog feeds executeAction, which keeps a loading dialog up for the length of the
 * request and passes the reply's actionType and actionContent on to AjaxMenuActionType.
 */
package com.oblerio.yixin.chat.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.component.LoadingDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;

import org.json.JSONObject;

public class HybridActionHandler {
    public void showActionDialog(final Activity activity, String dialogJson, final String sessionId, final String menuId) {
        // An empty or null string shows no dialog, and malformed JSON is caught below, so it shows
        // nothing either.
        if (!TextUtils.isEmpty(dialogJson)) {
            try {
                JSONObject dialogInfo = new JSONObject(dialogJson);
                // optString yields an empty string for any missing key, so a dialog is still shown
                // when it has no content or a button has no event.
                String content = dialogInfo.optString("content");
                String leftButtonName = dialogInfo.optString("lButtonName");
                String rightButtonName = dialogInfo.optString("rButtonName");
                final String rightButtonEvent = dialogInfo.optString("rButtonEvent");
                final String leftButtonEvent = dialogInfo.optString("lButtonEvent");
                CustomAlertDialog.showStringConfirmDialogCancelable(activity, "提示", content, rightButtonName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A button without an event returns here and never contacts the server.
                        if (TextUtils.isEmpty(rightButtonEvent)) {
                            return;
                        }
                        executeAction(activity, rightButtonEvent, sessionId, menuId);
                    }
                }, leftButtonName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(leftButtonEvent)) {
                            return;
                        }
                        executeAction(activity, leftButtonEvent, sessionId, menuId);
                    }
                }, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void executeAction(final Context context, String eventUrl, String sessionId, String menuId) {
        // An empty event does nothing, so no loading dialog is left open.
        if (!TextUtils.isEmpty(eventUrl)) {
            final LoadingDialog loadingDialog = LoadingDialog.create(context, "操作进行中...");
            loadingDialog.show();
            BusinessLogic.postSessionMenu(eventUrl, sessionId, menuId, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // The success payload is expected to be a JSONObject.
                    handleActionResult((JSONObject) obj);
                }

                public void handleActionResult(JSONObject result) {
                    loadingDialog.dismiss();
                    // A missing actionType reads as 0. That number picks the AjaxMenuActionType
                    // whose excute receives the intent carrying actionContent under the key data.
                    int actionType = result.optInt("actionType");
                    Intent intent = new Intent();
                    intent.putExtra("data", result.optString("actionContent"));
                    AjaxMenuActionType.getMenuType(actionType).excute(context, intent);
                }

                @Override
                public void onFail(int i, String str) {
                    loadingDialog.dismiss();
                    // Concatenating with an empty string turns a null message into the text null,
                    // so null is never passed to the toast.
                    ToastUtils.showBottom(context, "" + str);
                }
            });
        }
    }
}
