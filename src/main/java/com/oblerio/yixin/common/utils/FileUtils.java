/*
 * Static file helpers for name parsing, type detection, Uri resolution, sizes and digests,
 * creating and deleting files and directories, copying, unzipping and loading properties. Name
 * helpers strip any query string and keep the text after the last slash, and type detection is
 * built on getExtension. Most I/O helpers log failures and return false, null, 0 or an empty
 * value; createFile and copyFile throw IOException instead.
 */
package com.oblerio.yixin.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.oblerio.yixin.common.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件、目录与文件名工具
 */
public class FileUtils {

    public enum FileType {
        /**
         * UNKNOWN also covers null and empty input, since both reach getFileType's switch as an
         * empty string.
         */
        IMAGE, PDF, WORD, EXCEL, PPT, TXT, VIDEO, AUDIO, UNKNOWN
    }

    // ---------- 文件名 ----------

    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        // Example: "/a/b.jpg?x=1" becomes "b.jpg"; a path ending in a slash yields an empty name.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** 扩展名（不含点、小写），没有扩展名时为空串 */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // The last dot is used, so "a.tar.gz" gives "gz", and a dot-only name like ".nomedia"
        // gives "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** 去掉最后一个点及之后的部分，路径保留 */
    public static String removeExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash, so "/dir.v2/file" is returned whole while
        // "/dir/file.txt" becomes "/dir/file".
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }

    public static String getNameWithoutExtension(String path) {
        return removeExtension(getFileName(path));
    }

    /** 下载保存的文件名：URL 的文件名，取不到时用 URL 的 MD5 */
    public static String getDownloadFileName(String url) {
        String name = getFileName(url);
        // Falls back to the MD5 when the URL ends with a slash, which leaves no file name.
        return TextUtils.isEmpty(name) ? Md5.md5Hex(url) : name;
    }

    // ---------- 文件类型 ----------

    /** path 可以是路径、URL 或单独的扩展名 */
    public static FileType getFileType(String path) {
        String ext = getExtension(path);
        // With no extension, the whole lowercased input is tried, so callers may pass a bare "PNG"
        // or "pdf"; a dotless name like "photo" ends up UNKNOWN.
        if (TextUtils.isEmpty(ext) && path != null) {
            ext = path.toLowerCase(Locale.ROOT);
        }
        switch (ext) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return FileType.IMAGE;
            case "pdf":
                return FileType.PDF;
            case "doc": case "docx":
                return FileType.WORD;
            case "xls": case "xlsx":
                return FileType.EXCEL;
            case "ppt": case "pptx":
                return FileType.PPT;
            case "txt":
                return FileType.TXT;
            case "mp4": case "3gp": case "mov": case "avi":
                return FileType.VIDEO;
            case "mp3": case "amr": case "aac": case "wav": case "m4a":
                return FileType.AUDIO;
            default:
                return FileType.UNKNOWN;
        }
    }

    public static boolean isGif(String path) {
        return "gif".equals(getExtension(path));
    }

    public static boolean isSupportedImage(String path) {
        // The extension is passed on its own, so getFileType uses its raw-text fallback; "x.JPG"
        // becomes "jpg" and is classed as IMAGE.
        return getFileType(getExtension(path)) == FileType.IMAGE;
    }

    /** 文件类型对应的图标 */
    public static int getFileIconResId(Context context, String path) {
        // TXT and AUDIO have no case of their own, so they get the unknown icon.
        switch (getFileType(path)) {
            case IMAGE:
                return R.drawable.ic_common_file_type_image;
            case PDF:
                return R.drawable.ic_common_file_type_pdf;
            case WORD:
                return R.drawable.ic_common_file_type_word;
            case EXCEL:
                return R.drawable.ic_common_file_type_excel;
            case PPT:
                return R.drawable.ic_common_file_type_ppt;
            case VIDEO:
                return R.drawable.ic_common_file_type_video;
            default:
                return R.drawable.ic_common_file_type_unknown;
        }
    }

    public static Intent getOpenFileIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from a non-activity context; only read permission is
        // granted on the FileProvider Uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriUtils.setIntentDataAndType(context, intent, MimeTypeUtils.getMimeType(getExtension(path)), new File(path), false);
        return intent;
    }

    /** content:// 或 file:// 的 Uri 对应的本地路径，取不到时为 null */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Reads the media store's DATA column; providers that lack it, return no row, or throw
        // give null.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.logError("FileUtils", e.toString());
        }
        return null;
    }

    // ---------- 大小与摘要 ----------

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // Directories are summed recursively; a directory whose listFiles returns null counts as
        // 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    private static String digest(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            // Pads the hex to twice the digest length so leading zero bytes are kept; MD5 always
            // gives 32 characters and SHA-1 gives 40.
            return String.format("%0" + md.getDigestLength() * 2 + "x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            Logger.logError("FileUtils", e.toString());
            return null;
        }
    }

    /** 文件内容的 MD5 */
    public static String getFileDigest(File file) {
        return digest(file, "MD5");
    }

    /** 文件内容 MD5 的中间 16 位 */
    public static String getFileHash(File file) {
        String md5 = getFileDigest(file);
        // substring(8, 24) keeps characters 8 to 23 of the 32-character MD5 hex, the middle 16.
        return md5 == null ? "" : md5.substring(8, 24);
    }

    /** 校验文件内容的 SHA-1 */
    public static boolean checkHash(File file, String sha1) {
        String value = digest(file, "SHA-1");
        // The comparison ignores case, so upper-case hashes match; a null sha1 gives false.
        return value != null && value.equalsIgnoreCase(sha1);
    }

    // ---------- 目录 ----------

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True if the directory already exists or was created; false if a file with that name is
        // in the way or mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 删除目录下的内容，保留目录本身 */
    public static void clearDirectory(String path) {
        // listFiles returns null when path is not a directory, and then nothing is deleted.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    // ---------- 创建、删除 ----------

    /** 建好父目录，删去已有的同名文件，再建空文件 */
    public static boolean createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the parent still does not exist, createNewFile
            // throws IOException.
            parent.mkdirs();
        }
        if (file.exists()) {
            // Deleting first lets createNewFile return true for a fresh empty file. A non-empty
            // directory cannot be deleted this way, so createNewFile then returns false.
            file.delete();
        }
        return file.createNewFile();
    }

    public static boolean prepareFile(File file) {
        try {
            return createFile(file);
        } catch (IOException e) {
            Logger.logError("FileUtils", e.toString());
            return false;
        }
    }

    /** 删除文件或整个目录 */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete removes only empty directories; the return
            // value reflects only the final delete of this file.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    // ---------- 复制与写入 ----------

    public static boolean copyStreamToFile(InputStream in, File dest) {
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Naming in inside try-with-resources closes the caller's stream too, on success and on
        // failure.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            Logger.logError("FileUtils", e.toString());
            return false;
        }
    }

    /** 失败时抛出 IOException */
    public static boolean copyFile(File src, File dest) throws IOException {
        // A missing src throws FileNotFoundException straight from FileInputStream; copy failures
        // are logged by copyStreamToFile and turned into a generic IOException here.
        if (!copyStreamToFile(new FileInputStream(src), dest)) {
            throw new IOException("copy " + src + " to " + dest + " failed");
        }
        return true;
    }

    public static boolean copyFile(String src, String dest) throws IOException {
        return copyFile(new File(src), new File(dest));
    }

    /** 解压 zip 到目录 */
    public static boolean unzip(String zipPath, String destDir) {
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Each entry's canonical path must equal destDir or lie under it. Otherwise an
                // IOException ends the unzip with false, and entries written before it stay on
                // disk.
                String base = new File(destDir).getCanonicalPath();
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(base) && !outPath.startsWith(base + File.separator)) {
                    throw new IOException("invalid zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent directories are made for file entries too, because an archive may
                    // leave out directory entries.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        // zis.read returns -1 at the end of the current entry, not of the whole
                        // archive, so the outer loop moves on to the next entry.
                        while ((len = zis.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.logError("FileUtils", e.toString());
            return false;
        }
    }

    public static Properties loadProperties(Context context, String path) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            // A missing or unreadable file is logged and yields an empty Properties rather than an
            // exception.
            properties.load(in);
        } catch (IOException e) {
            Logger.logError("FileUtils", e.toString());
        }
        return properties;
    }
}
