/*
 * Transfers a group-chat role to another account. The session id and the target account id from
 * the execution parameters are packed into a JSON "data" field, and the response data comes back
 * as a JSONObject. The base URL is taken from URLConfig.getBaseUrl().
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;

import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class TransferAcceptorRequest extends AbsAsyncTask {

    public TransferAcceptorRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    protected String getUrl() {
        return URLConfig.getBaseUrl() + "/im/authorize/groupChat/transferAcceptor";
    }

    @Override
    protected TreeMap<String, String> buildParams(String... params) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        HashMap<String, String> fields = new HashMap<>();
        // Needs at least two parameters, in this order: the session id, then the account id of the
        // account receiving the transfer. With fewer, an ArrayIndexOutOfBoundsException is thrown
        // before any request is built.
        fields.put("sessionId", params[0]); // 会话ID
        fields.put("targetAccountId", params[1]); // 被转让人的accountId
        map.put("data", JSON.toJSONString(fields));
        return map;
    }

    @Override
    protected Object parseData(int returnCode, String returnMsg, Object data) {
        return parseJson(returnCode, returnMsg, data);
    }

    protected JSONObject parseJson(int returnCode, String returnMsg, Object data) {
        return JsonCasts.asJsonObject(data);
    }
}
