/* Stand-in for the parts of the Xiaomi push SDK that com.xiaomi.b.c.g uses; the SDK itself is not served by any registry. */
package com.xiaomi.b.a;

/** A performance sample. */
public class d {
}
