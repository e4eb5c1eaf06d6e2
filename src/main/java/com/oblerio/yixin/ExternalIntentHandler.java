/*
 * Turns an incoming intent into an in-app action. A send action is taken as a share, and the text
 * of its first clip item goes to TransmitActivity; otherwise the intent's data URI goes to
 * handleUri. There, a yugeapp link carries JSON that opens a web page, runs JsonIntentDispatcher
 * or builds a Route through RouteFactory, and a plain web link opens in the in-app web view.
 */
package com.oblerio.yixin;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.oblerio.yixin.chat.TransmitActivity;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.qrcode.Route;
import com.oblerio.yixin.qrcode.RouteFactory;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalIntentHandler {

    public boolean handleIntent(Context context, Intent intent) {
        //处理分享
        if (!TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals(Intent.ACTION_SEND)) {
                try {
                    // getClipData is reached by reflection; any failure here, such as a missing
                    // clip, lands in the empty catch below.
                    Method method = Intent.class.getDeclaredMethod("getClipData");
                    ClipData clipData = (ClipData) method.invoke(intent);
                    String type = intent.getType();
                    if (!TextUtils.isEmpty(type)) {
                        if (type.startsWith("text/") || type.startsWith("image/")) {
                            shareText(context, clipData.getItemAt(0).getText().toString());
                            return true;
                        }
                    }
                } catch (Exception e) {
                }
                // A send action counts as handled even when its type is not text or image or
                // reading the clip failed, so it never reaches the URI handling.
                return true;
            }
        }
        if (intent.getData() != null) {
            return handleUri(context, intent.getData(), intent);
        }
        return false;
    }

    public boolean handleUri(Context context, Uri uri, Intent intent) {
        if (uri == null) {
            return false;
        }
        if (uri.getScheme() != null && uri.getScheme().equals("yugeapp")) {
            if (uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains(
                    "data")) {
                String data = uri.getQueryParameter("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("url")) {
                        ActivityUtils.startCustomWebView(context, "", jsonObject.optString("url"));
                    } else {
                        Route route = RouteFactory.createRoute("http:" + uri.getSchemeSpecificPart());
                        route.execute(context, intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String schemeSpecificPart = uri.getSchemeSpecificPart();
                    JSONObject json;
                    if (schemeSpecificPart.startsWith("//")) {
                        String data = schemeSpecificPart.substring(2);
                        json = new JSONObject(data);
                    } else {
                        json = new JSONObject(schemeSpecificPart);
                    }
                    // url is checked before native and qrcode; JSON with none of these keys does
                    // nothing but still counts as handled.
                    if (json.has("url")) {
                        ActivityUtils.startCustomWebView(context, "", json.optString("url"));
                    } else if (json.has("native")) {
                        String data = json.optString("native");
                        JsonIntentDispatcher dispatcher = new JsonIntentDispatcher();
                        // Needs an Activity context; a failed cast is caught and only logged.
                        dispatcher.dispatch((Activity) context, data);
                    } else if (json.has("qrcode")) {
                        Route route = RouteFactory.createRoute(json.optString("qrcode"));
                        route.execute(context, intent);
                    }
                } catch (Exception e) {
                    Logger.logError("ThirdPartAppHandler", "parseUri = null");
                }
            }
            // Clearing the data makes a later handleIntent call with this same intent return false
            // instead of acting again.
            intent.setData(null);
            return true;
        } else if (isHttpUrl(uri.toString())) {
            ActivityUtils.startCustomWebView(context, "", uri.toString());
            intent.setData(null);
            return true;
        }
        return false;
    }

    private boolean isHttpUrl(String url) {
        String regex = "((http(s)?://)|www\\.)[a-zA-Z0-9\\.#-_/]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    private void shareText(Context context, String url) {
        Intent intent = new Intent(context, TransmitActivity.class);
        intent.putExtra("third_party_text", url);
        context.startActivity(intent);
    }
}
