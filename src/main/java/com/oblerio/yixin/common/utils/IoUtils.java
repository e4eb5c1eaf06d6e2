/*
 * Small stream helpers: read a whole stream into UTF-8 text, write bytes or UTF-8 text and flush,
 * and close any Closeable while swallowing its IOException. The read and write helpers leave the
 * stream open; closing it stays with the caller, for example through closeQuietly.
 */
package com.oblerio.yixin.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流读写
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String readStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Copies only the len bytes each read actually filled, and stops when read reports end of
        // stream with -1.
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoding happens once at the end, so a multi-byte character split across two 4096-byte
        // reads is still joined correctly.
        return out.toString("UTF-8");
    }

    public static void writeBytes(byte[] data, OutputStream out) throws IOException {
        out.write(data);
        out.flush();
    }

    public static void writeString(String text, OutputStream out) throws IOException {
        writeBytes(text.getBytes("UTF-8"), out);
    }
}
