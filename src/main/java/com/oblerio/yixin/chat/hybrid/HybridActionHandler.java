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

/**
 * Shows a server-described confirm dialog and posts the chosen button's event, then turns the
 * reply into an in-app action.
 */
public class HybridActionHandler {
    public void showActionDialog(final Activity activity, String str, final String str2, final String str3) {
        if (!TextUtils.isEmpty(str)) {
            try {
                // optString gives "" for a missing key, so absent fields become empty strings,
                // never null.
                JSONObject jSONObject = new JSONObject(str);
                String optString = jSONObject.optString("content");
                String optString2 = jSONObject.optString("lButtonName");
                String optString3 = jSONObject.optString("rButtonName");
                final String optString4 = jSONObject.optString("rButtonEvent");
                final String optString5 = jSONObject.optString("lButtonEvent");
                // The right button's name and event fill the first button slot; the left button's
                // fill the second.
                CustomAlertDialog.showStringConfirmDialogCancelable(activity, "提示", optString, optString3, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty event makes the button send no request.
                        if (TextUtils.isEmpty(optString4)) {
                            return;
                        }
                        executeAction((Context) activity, optString4, str2, str3);
                    }
                }, optString2, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(optString5)) {
                            return;
                        }
                        executeAction((Context) activity, optString5, str2, str3);
                    }
                }, false);
            } catch (Exception e) {
                // Malformed JSON shows no dialog; the error is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty event does nothing and shows no loading dialog.
     */
    public void executeAction(final Context context, String str, String str2, String str3) {
        if (!TextUtils.isEmpty(str)) {
            final LoadingDialog create = LoadingDialog.create(context, "操作进行中...");
            create.show();
            BusinessLogic.postWithThreeParams(str, str2, str3, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    handleActionResult((JSONObject) obj);
                }

                public void handleActionResult(JSONObject jSONObject) {
                    create.dismiss();
                    // A missing actionType reads as 0.
                    int optInt = jSONObject.optInt("actionType");
                    Intent intent = new Intent();
                    intent.putExtra("data", jSONObject.optString("actionContent"));
                    AjaxMenuActionType.getMenuType(optInt).excute(context, intent);
                }

                @Override
                public void onFail(int i, String str) {
                    create.dismiss();
                    // "" + str shows the text "null" for a null message rather than throwing.
                    ToastUtils.showBottom(context, "" + str);
                }
            });
        }
    }
}
