/*
 * Records web-view log messages in the plain preferences file "yixin_webview_log_encrypt_pref",
 * one entry per call, and reads every non-empty message back as a list.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;
import android.text.TextUtils;

import com.oblerio.yixin.common.pref.PlainPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewLogPref extends PlainPreferences {

	private static WebViewLogPref instance;

	private WebViewLogPref(Context context) {
		super(context);
	}

	public static WebViewLogPref getInstance(Context context) {
		if (instance == null) {
			instance = new WebViewLogPref(context);
		}
		return instance;
	}

	public void addLog(String msg){
		// Keyed by the current time in milliseconds, so a second call within the same millisecond
		// replaces the first message.
		putString(String.valueOf(System.currentTimeMillis()), msg);
	}
	
	public List<String> getAllLogs(){
		Map<String, String> map = getAll();
		List<String> list = new ArrayList<String>();
		if(map != null && !map.isEmpty()){
			// Values come in the iteration order of getAll's map, not sorted by timestamp key.
			for(String s : map.values()){
				if(!TextUtils.isEmpty(s)){
					list.add(s);
				}
			}
		}
		return list;
	}

	@Override
	protected String getSharedPreferencesName() {
		return "yixin_webview_log_encrypt_pref";
	}
}
