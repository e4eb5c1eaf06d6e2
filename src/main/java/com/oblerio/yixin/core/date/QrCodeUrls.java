/*
 * Holds the QR code base addresses. qrCodeUrl uses String.format positions 1 and 4 as the query
 * key and value.
 */
package com.oblerio.yixin.core.date;

import com.oblerio.yixin.common.URLConfig;

public class QrCodeUrls {

	public static String httpsQrCodeUrl = URLConfig.Protocal.STATIC.getHttpsMBaseUrl() + "/qrcode/";
	public static String httpQrCodeUrl = URLConfig.Protocal.STATIC.getHttpMBaseUrl() + "/qrcode/";
	public static String qrCodeUrl = httpsQrCodeUrl + "?%1$s=%4$s";
}
