/*
 * Writes and reads a SharedPreferences file directly, for subclasses that name the file; keys and
 * values are stored exactly as given, with no cipher step. Every single-value write opens an
 * editor and commits synchronously, while putStringBatchly groups many strings into one commit.
 */
package com.oblerio.yixin.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用于保存非敏感数据到普通的 SharedPreferences
 */
public abstract class PlainPreferences extends BasePreferences {

    public PlainPreferences(Context context) {
        super(context);
    }

    /**
     * A null or empty map returns without opening an editor; otherwise all pairs are applied and
     * written by one commit, so the file receives them together.
     */
    public void putStringBatchly(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreference().edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void putStringList(String key, List<String> list) {
        // Going through a set drops duplicate elements and the original order: ["b", "a", "b"] is
        // stored as two entries and read back in set order.
        Set<String> set = new HashSet<String>();
        set.addAll(list);
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putStringSet(key, set);
        editor.commit();
    }

    @Override
    public List<String> getStringList(String key){
        Set<String> set = getSharedPreference().getStringSet(key, null);
        List<String> list = new ArrayList<>();
        if (set != null && !set.isEmpty()) {
            for (String object : set) {
                list.add(object);
            }
        }
        return list;
    }


    @Override
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public String getString(String key, String defValue) {
        return getSharedPreference().getString(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return getSharedPreference().getInt(key, defValue);
    }

    @Override
    public long getLong(String key, int defValue) {
        return getSharedPreference().getLong(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return getSharedPreference().getBoolean(key, defValue);
    }

    @Override
    public void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        editor.remove(key);
        editor.commit();
    }

    @Override
    public boolean containsKey(String key) {
        return getSharedPreference().contains(key);
    }

    @Override
    public Map<String, String> getAll() {
        return (Map<String, String>) getSharedPreference().getAll();
    }
}
