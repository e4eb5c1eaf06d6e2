/*
 * Single shared preference store built on EncryptedPreferences, kept in the preference file whose
 * name getSharedPreferencesName returns.
 */
package com.oblerio.yixin.core.persistence;

import android.content.Context;

import com.oblerio.yixin.common.pref.EncryptedPreferences;

import java.util.Map;

/**
 * 同步校验码等可清除的缓存数据，退出登录时整体清空
 */
public class CacheStore extends EncryptedPreferences {

    private static CacheStore instance;

    private CacheStore(Context context) {
        super(context);
    }

    /**
     * Only the first call's context builds the instance; contexts given in later calls are
     * ignored.
     */
    public static CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context);
        }
        return instance;
    }

    @Override
    protected String getSharedPreferencesName() {
        return "yixin_cache_store";
    }

    /**
     * 一次写入多个键值，值按字符串保存
     */
    public void putStringBatchly(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // Each value is stored through String.valueOf, so 5 becomes "5" and a null value
            // becomes the text "null".
            putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }
}
