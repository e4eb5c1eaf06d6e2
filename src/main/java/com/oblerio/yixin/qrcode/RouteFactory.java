/*
 * Chooses a Route for scanned or linked content. A URL starting with one of the QrCodeUrls
 * prefixes is first unwrapped to the value of its query. A web address then becomes a
 * WebViewRoute, and JSON becomes an account, chat room or magitor route by its first matching key.
 * Anything else yields an UnknownRoute.
 */
package com.oblerio.yixin.qrcode;

import android.text.TextUtils;

import com.oblerio.yixin.core.date.QrCodeUrls;

import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONObject;

public class RouteFactory extends BaseRouteFactory {

    public static boolean isRouteUrl(String content) {
        return !TextUtils.isEmpty(content) && (content.startsWith(QrCodeUrls.httpsQrCodeUrl) || content.startsWith(QrCodeUrls.httpQrCodeUrl));
    }

    public static Route createRoute(String url) {
        // UnknownRoute is the fallback returned on every early exit and when nothing matches.
        Route route = new UnknownRoute("");
        if (TextUtils.isEmpty(url)) {
            return route;
        }
        // A QR code URL carries the real payload as the value of its query
        if (isRouteUrl(url)) {
            URL urlObj;
            try {
                urlObj = new URL(URLDecoder.decode(url));
            } catch (Exception e) {
                return route;
            }
            String queryParameter = urlObj.getQuery();
            if (TextUtils.isEmpty(queryParameter)) {
                return route;
            }
            // Backslashes are dropped and the query is split at the first = only, so the value may
            // itself contain =; for example, q={"accountId":"7"} becomes the content
            // {"accountId":"7"}, which later yields an AccountRoute.
            String[] query = queryParameter.replace("\\", "").split("=", 2);
            if (query.length <= 1) {
                return route;
            }
            String type = query[0];
            url = query[1];
        }
        if (url.startsWith("www.") || url.startsWith("http://") || url.startsWith("https://")) {
            route = new WebViewRoute(url);
        } else {
            try {
                // The JSON is parsed anew for each key in the order accountId, channelId,
                // magitor_qr_mac, and the first match wins; the route gets the re-serialized JSON.
                JSONObject jsonObject = new JSONObject(url);
                if (jsonObject.has("accountId")) {
                    route = new AccountRoute(jsonObject.toString());
                    return route;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(url);
                if (jsonObject.has("channelId")) {
                    route = new ChatRoomRoute(jsonObject.toString());
                    return route;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObject = new JSONObject(url);
                if (jsonObject.has("magitor_qr_mac")) {
                    route = new MagitorRoute(jsonObject.toString());
                    return route;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return route;
    }
}
