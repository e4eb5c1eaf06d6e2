/* Stand-in for the parts of the Xiaomi push SDK that com.xiaomi.b.c.g uses; the SDK itself is not served by any registry. */
package com.xiaomi.b.a;

import org.json.JSONException;
import org.json.JSONObject;

/** A performance record: e = channel, f = name, g = type, a = value key, b = count, c_4 = total. */
public class c extends d {
    public int a;
    public long b;
    public long c_4;
    public int e;
    public String f;
    public int g;

    public static c c() {
        return new c();
    }

    /** The record as JSON text. */
    public String b() {
        try {
            return new JSONObject().put("channel", e).put("name", f).put("type", g).put("key", a)
                    .put("count", b).put("total", c_4).toString();
        } catch (JSONException ex) {
            return null;
        }
    }
}
