/*
 * Starts a payment through one of several payment channels, picked by an integer that is matched
 * against the ordinal of a `UmsPayType` constant. Each constant implements `excute` for its
 * channel. Two of them send a `UnifyPayRequest` through `UnifyPayPlugin`, and the third reads a
 * `tn` field from JSON and starts `UPPayAssistEx`. `UNKNOWN` only shows a toast.
 */
package com.oblerio.yixin.core.ums;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.unionpay.UPPayAssistEx;
import com.oblerio.yixin.common.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UmsManager {

    private Activity activity;

    public UmsManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Scans every constant and runs the one whose ordinal equals `payTypeIn`. For example, 2 runs
     * `ZHIFUBAO` and 0 runs `UNKNOWN`. A value below 0 or above 3 matches nothing, so nothing
     * happens and no toast is shown.
     */
    public void payWithType(int payTypeIn, String dataIn) {
        for (UmsPayType payType : UmsPayType.values()) {
            if (payType.ordinal() == payTypeIn) {
                payType.excute(activity, dataIn);
            }
        }
    }

    /**
     * The declaration order is the payment-type code that callers pass. Inserting or reordering
     * constants changes which channel each integer selects.
     */
    public enum UmsPayType {
        UNKNOWN {
            @Override
            public void excute(Context ctx, String dataIn) {
                ToastUtils.showBottom(ctx, "无效的payType类型");
            }
        },
        WEIXIN {
            @Override
            public void excute(Context ctx, String dataIn) {
                UnifyPayRequest msg = new UnifyPayRequest();
                // The two plugin-based channels differ only in this `payChannel` string, and both
                // pass `dataIn` through unchanged as `payData`.
                msg.payChannel = "01";
                msg.payData = dataIn;
                UnifyPayPlugin.getInstance(ctx).sendPayRequest(msg);
            }
        },

        ZHIFUBAO {
            @Override
            public void excute(Context ctx, String dataIn) {
                UnifyPayRequest msg = new UnifyPayRequest();
                msg.payChannel = "02";
                msg.payData = dataIn;
                UnifyPayPlugin.getInstance(ctx).sendPayRequest(msg);
            }
        },

        YUNSHANFU {
            @Override
            public void excute(Context ctx, String dataIn) {
                // If `dataIn` is not valid JSON or has no `tn` key, the `JSONException` is only
                // printed. `tn` then keeps this initial value and is still passed to `startPay`.
                String tn = "空";
                try {
                    JSONObject js = new JSONObject(dataIn);
                    tn = js.getString("tn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                UPPayAssistEx.startPay(ctx, null, null, tn, "00");
                Log.d("test", "云闪付支付 tn = " + tn);
            }
        };

        public abstract void excute(Context ctx, String dataIn);
    }
}
