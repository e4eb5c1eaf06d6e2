package com.oblerio.yixin.login;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import backend.StandInBackend;

/**
 * The stand-in backend's account services that the login, registration and password screens call:
 * whether a number has an account, sending and checking verification codes, and setting a
 * forgotten password. Registered numbers are those that /im/register accepted.
 */
final class AccountService {

    final Set<String> registered = ConcurrentHashMap.newKeySet();
    final Map<String, String> sentCodes = new ConcurrentHashMap<String, String>();
    final Map<String, String> newPasswords = new ConcurrentHashMap<String, String>();
    private int nextCode = 482913;

    AccountService(StandInBackend backend) {
        backend.route("/im/unauthorize/service/checkExistMobile", request -> {
            JSONObject result = new JSONObject();
            result.put("flag", registered.contains(request.data().getString("mobile")) ? "1" : "0");
            return result;
        });
        backend.route("/im/unauthorize/service/checkAccountNumberStatus", request -> {
            JSONObject result = new JSONObject();
            result.put("doctorFlag", "0");
            result.put("userFlag", "1");
            return result;
        });
        backend.route("/im/unauthorize/service/sendVerifyCode", request -> {
            synchronized (this) {
                sentCodes.put(request.data().getString("mobile"), String.valueOf(nextCode++));
            }
            return new JSONObject();
        });
        backend.route("/im/unauthorize/service/validateVerifyCode", request -> {
            JSONObject data = request.data();
            checkCode(data.getString("mobile"), data.getString("verifyCode"));
            return new JSONObject();
        });
        backend.route("/im/unauthorize/service/forgetPassword", request -> {
            JSONObject data = request.data();
            checkCode(data.getString("mobile"), data.getString("verifyCode"));
            newPasswords.put(data.getString("mobile"), data.getString("password"));
            return new JSONObject();
        });
    }

    private void checkCode(String mobile, String code) throws StandInBackend.Failure {
        if (code == null || !code.equals(sentCodes.get(mobile))) {
            throw new StandInBackend.Failure(1, "验证码错误");
        }
    }
}
