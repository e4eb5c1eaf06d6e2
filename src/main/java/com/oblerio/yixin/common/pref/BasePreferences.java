/*
 * Defines the storage API shared by the plain and encrypted preference classes. Subclasses supply
 * the file name and the typed put, get, remove and listing methods, while this class opens the
 * SharedPreferences file and can wipe it.
 */
package com.oblerio.yixin.common.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblerio.yixin.common.utils.DeviceInfo;

import java.util.List;
import java.util.Map;

public abstract class BasePreferences {

    protected Context mContext;

    /**
     * Keeps the application context rather than the caller's; with a null context mContext stays
     * null and any later file access throws NullPointerException.
     */
    public BasePreferences(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Opened anew on each call; from Honeycomb on it uses MODE_MULTI_PROCESS so that writes from
     * other processes are reloaded.
     */
    protected SharedPreferences getSharedPreference() {
        String key = getSharedPreferencesName();
        if (DeviceInfo.isHoneycombOrLater()) {
            return mContext.getSharedPreferences(key, Context.MODE_MULTI_PROCESS);
        } else {
            return mContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        }
    }

    protected abstract String getSharedPreferencesName();

    protected abstract void putStringList(String key, List<String> list);

    protected abstract List<String> getStringList(String key);

    protected abstract void putString(String key, String value);

    protected abstract void putInt(String key, int value);

    protected abstract void putLong(String key, long value);

    protected abstract void putBoolean(String key, boolean value);

    protected abstract String getString(String key, String defValue);

    protected abstract int getInt(String key, int defValue);

    protected abstract long getLong(String key, int defValue);

    protected abstract boolean getBoolean(String key, boolean defValue);

    protected abstract Map<String,String> getAll();

    protected abstract boolean containsKey(String key);

    /**
     * Clears every key in the file with a synchronous commit, whatever cipher the subclass
     * applies.
     */
    public void removeAll() {
        getSharedPreference().edit().clear().commit();
    }

    protected abstract void remove(String key);
}
