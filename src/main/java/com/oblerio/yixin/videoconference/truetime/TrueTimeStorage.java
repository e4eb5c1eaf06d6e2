/*
 * Stores long values by key, reads them back with a default, and can be wiped.
 */
package com.oblerio.yixin.videoconference.truetime;

public interface TrueTimeStorage {

    void putLong(String key, long value);

    long getLong(String key, long defaultValue);

    void clear();

}
