/*
 * Keeps running pairs of long counters in a text file, one entry per line as key%%%first#second.
 * The key is four record fields joined by '#'. The writer a(String, d[]) locks path+".lock", loads
 * the existing entries into a map, adds each valid sample's pair onto the stored pair for the same
 * key, and rewrites the file. The reader a(Context, String) takes the same lock, turns each line
 * back into a record that carries its summed pair, and collects record.b() for each one. Both
 * paths lock the same file through FileLock, so a read never overlaps a rewrite.
 */
package com.xiaomi.b.c;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.ja;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class g {
    /**
     * Copies the parsed pair into fields b and c_4. It returns null when the record is null or the
     * pair fails to parse. A value with only one field, such as "5", gives 0 and 0, because
     * a(String) returns zeros in that case.
     */
    private static com.xiaomi.b.a.c a(com.xiaomi.b.a.c perfRecord, String str) {
        if (perfRecord == null) {
            return null;
        }
        long[] values = a(str);
        if (values == null) {
            return null;
        }
        perfRecord.b = values[0];
        perfRecord.c_4 = values[1];
        return perfRecord;
    }

    /**
     * Builds the key as e#f#g#a. For example, e=1, f="x", g=2, a=3 gives "1#x#2#3", which is the
     * four-part form that d parses back.
     */
    public static String a(com.xiaomi.b.a.c perfRecord) {
        return perfRecord.e + "#" + perfRecord.f + "#" + perfRecord.g + "#" + perfRecord.a;
    }

    /**
     * A blank path or a missing file returns an empty list without taking the lock.
     */
    public static List<String> a(Context context, String str) {
        List<String> arrayList = new ArrayList<>();
        if (TextUtils.isEmpty(str) || !new File(str).exists()) {
            return arrayList;
        }
        BufferedReader bufferedReader = null;
        File file = null;
        RandomAccessFile randomAccessFile = null;
        FileLock fileLock = null;
        try {
            file = new File(str + ".lock");
            ja.c(file);
            randomAccessFile = new RandomAccessFile(file, "rw");
            // lock() blocks until the writer, or another reader, releases the lock on the same
            // file.
            fileLock = randomAccessFile.getChannel().lock();
            bufferedReader = new BufferedReader(new FileReader(str));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Lines with fewer than two parts, or with an empty key or value, are skipped. So
                // is any line whose key d rejects, since a then gets a null record and returns
                // null.
                String[] split = readLine.split("%%%");
                if (split.length >= 2 && !(TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1]))) {
                    com.xiaomi.b.a.c record = a(d(split[0]), split[1]);
                    if (record != null) {
                        arrayList.add(record.b());
                    }
                }
            }
        } catch (Exception e) {
            com.xiaomi.a.a.a.c.a(e);
        } finally {
            if (fileLock != null && fileLock.isValid()) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    com.xiaomi.a.a.a.c.a(e);
                }
            }
            ja.a(randomAccessFile);
            ja.a(bufferedReader);
            if (file != null) {
                // Unlike the writer, the reader deletes the lock file after releasing the lock.
                file.delete();
            }
        }
        return arrayList;
    }

    /**
     * Rewrites the file from scratch. An empty or null map leaves the existing file untouched.
     */
    private static void a(String str, HashMap<String, String> hashMap) {
        if (!TextUtils.isEmpty(str) && hashMap != null && hashMap.size() != 0) {
            File file = new File(str);
            if (file.exists()) {
                file.delete();
            }
            BufferedWriter bufferedWriter = null;
            try {
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                // Lines are written in HashMap iteration order, so the file does not keep its
                // earlier line order.
                for (String key : hashMap.keySet()) {
                    bufferedWriter.write(key + "%%%" + ((String) hashMap.get(key)));
                    bufferedWriter.newLine();
                }
            } catch (Exception e) {
                com.xiaomi.a.a.a.c.a(e);
            } finally {
                ja.a(bufferedWriter);
            }
        }
    }

    /**
     * A null or empty sample array, or a blank path, returns without touching either file.
     */
    public static void a(String str, com.xiaomi.b.a.d[] perfSampleArr) {
        if (perfSampleArr != null && perfSampleArr.length > 0 && !TextUtils.isEmpty(str)) {
            FileLock fileLock = null;
            RandomAccessFile randomAccessFile = null;
            try {
                File file = new File(str + ".lock");
                ja.c(file);
                randomAccessFile = new RandomAccessFile(file, "rw");
                fileLock = randomAccessFile.getChannel().lock();
                // The existing entries are read while the lock is held, so no other locked write
                // can slip in between this read and the rewrite.
                HashMap<String, String> hashMap = b(str);
                for (com.xiaomi.b.a.d perfSample : perfSampleArr) {
                    if (perfSample != null) {
                        String key = a((com.xiaomi.b.a.c) perfSample);
                        long first = ((com.xiaomi.b.a.c) perfSample).b;
                        long second = ((com.xiaomi.b.a.c) perfSample).c_4;
                        // A sample counts only with a non-empty key, first greater than 0 and
                        // second at least 0.
                        if (!(TextUtils.isEmpty(key) || first <= 0 || second < 0)) {
                            a(hashMap, key, first, second);
                        }
                    }
                }
                a(str, hashMap);
            } catch (Throwable th) {
                com.xiaomi.a.a.a.c.c("failed to write perf to file ");
            } finally {
                if (fileLock != null && fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (IOException e) {
                        com.xiaomi.a.a.a.c.a(e);
                    }
                }
                ja.a(randomAccessFile);
            }
        }
    }

    /**
     * Adds the new pair onto the stored one. For example, a stored "3#10" plus first=2 and
     * second=5 becomes "5#15". A missing entry, or a stored pair that fails to parse, has a first
     * value of 0 or less, or a negative second, is replaced by the new pair.
     */
    private static void a(HashMap<String, String> hashMap, String str, long first, long second) {
        long[] stored;
        String str2 = (String) hashMap.get(str);
        if (TextUtils.isEmpty(str2)) {
            hashMap.put(str, first + "#" + second);
            return;
        }
        stored = a(str2);
        if (stored == null || stored[0] <= 0 || stored[1] < 0) {
            hashMap.put(str, first + "#" + second);
            return;
        }
        hashMap.put(str, (first + stored[0]) + "#" + (stored[1] + second));
    }

    /**
     * Parses the first two '#' fields as longs, and ignores any further fields, so "1#2#3" gives
     * {1, 2}. Fewer than two fields gives {0, 0}. A non-numeric field, or a null string, gives
     * null.
     */
    protected static long[] a(String str) {
        long[] values = new long[2];
        try {
            String[] split = str.split("#");
            if (split.length < 2) {
                return values;
            }
            long[] parsed = new long[2];
            parsed[0] = Long.parseLong(split[0].trim());
            parsed[1] = Long.parseLong(split[1].trim());
            return parsed;
        } catch (Exception e) {
            com.xiaomi.a.a.a.c.a(e);
            return null;
        }
    }

    /**
     * Loads every valid line into a map; a later duplicate key overwrites an earlier one. No lock
     * is taken here, because the caller already holds it.
     */
    private static HashMap<String, String> b(String str) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (TextUtils.isEmpty(str) || !new File(str).exists()) {
            return hashMap;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(str));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String[] split = readLine.split("%%%");
                if (split.length >= 2 && !(TextUtils.isEmpty(split[0]) || TextUtils.isEmpty(split[1]))) {
                    hashMap.put(split[0], split[1]);
                }
            }
        } catch (Exception e) {
            com.xiaomi.a.a.a.c.a(e);
        } finally {
            ja.a(bufferedReader);
        }
        return hashMap;
    }

    private static String[] c(String str) {
        return TextUtils.isEmpty(str) ? null : str.split("#");
    }

    /**
     * Builds a record only from a key with at least four non-empty '#' parts. Parts 0, 2 and 3 are
     * parsed as ints and part 1 is kept as text. A key that is empty or has fewer parts returns
     * null.
     */
    private static com.xiaomi.b.a.c d(String str) {
        com.xiaomi.b.a.c perfRecord = null;
        try {
            String[] parts = c(str);
            if (!(parts == null || parts.length < 4 || TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1]) || TextUtils.isEmpty(parts[2]) || TextUtils.isEmpty(parts[3]))) {
                perfRecord = com.xiaomi.b.a.c.c();
                perfRecord.e = Integer.parseInt(parts[0]);
                perfRecord.f = parts[1];
                perfRecord.g = Integer.parseInt(parts[2]);
                perfRecord.a = Integer.parseInt(parts[3]);
            }
        } catch (Exception e) {
            com.xiaomi.a.a.a.c.c("parse per key error");
        }
        return perfRecord;
    }
}
