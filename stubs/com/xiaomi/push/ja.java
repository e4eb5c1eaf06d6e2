/* Stand-in for the parts of the Xiaomi push SDK that com.xiaomi.b.c.g uses; the SDK itself is not served by any registry. */
package com.xiaomi.push;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** File helpers. */
public class ja {

    public static void a(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Creates the file, and its folder, when it does not exist yet. */
    public static void c(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            file.createNewFile();
        }
    }
}
