/*
 * Stores values in a SharedPreferences file with every key passed through PrefCipher.encrypt.
 * String values, including each member of a string list, are encrypted too, while int, long and
 * boolean values are written raw under the encrypted key. Reads encrypt the requested key the same
 * way and look it up, so lookups only succeed while encrypt gives the same output for the same
 * key. Each write opens its own editor and commits synchronously.
 */
package com.oblerio.yixin.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblerio.yixin.common.utils.PrefCipher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class EncryptedPreferences extends BasePreferences {

    public EncryptedPreferences(Context context) {
        super(context);
    }

    @Override
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        key = PrefCipher.encrypt(key);
        value = PrefCipher.encrypt(value);
        editor.putString(key, value);
        editor.commit();
    }

    @Override
    public void putStringList(String key, List<String> list) {
        // Elements go into a set after encryption, so their order is lost and equal encrypted
        // texts are kept only once.
        List<String> encryptedList=new ArrayList<>();
        for(String str:list){
            str=PrefCipher.encrypt(str);
            encryptedList.add(str);
        }
        Set<String> set = new HashSet<>();
        set.addAll(encryptedList);
        SharedPreferences.Editor editor = getSharedPreference().edit();
        key = PrefCipher.encrypt(key);
        editor.putStringSet(key, set);
        editor.commit();
    }

    @Override
    public List<String> getStringList(String key){
        String encryptedKey = PrefCipher.encrypt(key);
        Set<String> set = getSharedPreference().getStringSet(encryptedKey, null);
        List<String> list = new ArrayList<>();
        if (set != null && !set.isEmpty()) {
            for (String object : set) {
                list.add(PrefCipher.decrypt(object));
            }
        }
        return list;
    }

    @Override
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        key = PrefCipher.encrypt(key);
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        key = PrefCipher.encrypt(key);
        editor.putLong(key, value);
        editor.commit();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        key = PrefCipher.encrypt(key);
        editor.putBoolean(key, value);
        editor.commit();
    }

    @Override
    public String getString(String key, String defValue) {
        String encryptedKey = PrefCipher.encrypt(key);
        // Null is the default here so that a missing key can be told apart and defValue returned
        // without being decrypted.
        String encryptedValue = getSharedPreference().getString(encryptedKey, null);
        if (encryptedValue == null) {
            return defValue;
        }
        return PrefCipher.decrypt(encryptedValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        String encryptedKey = PrefCipher.encrypt(key);
        // Only the key is encrypted for numeric and boolean reads, matching putInt, putLong and
        // putBoolean, which store the value raw.
        return getSharedPreference().getInt(encryptedKey, defValue);
    }

    @Override
    public long getLong(String key, int defValue) {
        String encryptedKey = PrefCipher.encrypt(key);
        return getSharedPreference().getLong(encryptedKey, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String encryptedKey = PrefCipher.encrypt(key);
        return getSharedPreference().getBoolean(encryptedKey, defValue);
    }

    @Override
    public void remove(String key) {
        SharedPreferences.Editor editor = getSharedPreference().edit();
        key = PrefCipher.encrypt(key);
        editor.remove(key);
        editor.commit();
    }

    @Override
    public boolean containsKey(String key) {
        // Both remove and containsKey encrypt the key first, so callers pass the plain key.
        String encryptedKey = PrefCipher.encrypt(key);
        return getSharedPreference().contains(encryptedKey);
    }

    /**
     * Decrypts every key and String value in the file. Other values are given as String.valueOf text.
     */
    @Override
    public Map<String, String> getAll() {
        Map<String, String> all = new HashMap<String, String>();
        // Builds a new map on each call, so it is never null; a string-list value appears as the
        // set's String.valueOf text with its members still encrypted.
        Map<String, ?> allEncrypted = getSharedPreference().getAll();
        for (Map.Entry<String, ?> entryEnc : allEncrypted.entrySet()) {
            String encryptedKey = entryEnc.getKey();
            Object encryptedValue = entryEnc.getValue();
            String key = PrefCipher.decrypt(encryptedKey);
            String value = encryptedValue instanceof String
                    ? PrefCipher.decrypt((String) encryptedValue)
                    : String.valueOf(encryptedValue);
            all.put(key, value);
        }
        return all;
    }
}
