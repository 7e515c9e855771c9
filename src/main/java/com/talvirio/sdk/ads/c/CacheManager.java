package com.talvirio.sdk.ads.c;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of downloaded creatives, kept under the app's files dir. Relative folders such as
 * "Telnono/cache/dsp_&lt;pid&gt;" are resolved against that root.
 */
public class CacheManager {

    private static CacheManager instance;

    private Context context;

    /**
     * The instance follows the application context of the latest caller.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        // Keeping the application context stops the singleton from holding an Activity. Each call
        // replaces the stored context.
        instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    /**
     * The cache root, ending with a separator.
     */
    public String getRootPath() {
        // The root is the app's files dir plus "/", so relative paths are appended directly.
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Size in MB of the folder relDir under the root, 0 when it does not exist.
     */
    public long getDirSize(String relDir) {
        // Integer division truncates the size: 1.9 MB of files gives 1, and anything under 1 MB
        // gives 0.
        return sizeOf(new File(getRootPath() + stripSeparator(relDir))) / (1024 * 1024);
    }

    /**
     * Deletes the file or folder at absPath with everything in it.
     */
    public void deleteDir(String absPath) {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(absPath)) {
            delete(new File(absPath));
        }
    }

    /**
     * Writes data as UTF-8 to relDir/&lt;placementId&gt;.data under the root, replacing an older file.
     * Returns the file, or null when it could not be written.
     */
    public File cacheData(String placementId, String relDir, String data) {
        if (data == null) {
            return null;
        }
        File dir = new File(getRootPath() + stripSeparator(relDir));
        // The exists check comes first, because mkdirs returns false for a folder that is already
        // there.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, placementId + ".data");
        // Passing false truncates, so a shorter new text leaves nothing of the old file behind.
        try (OutputStream out = new FileOutputStream(file, false)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the file at path as UTF-8 text; null for a null path or a file that cannot be read.
     */
    public String resolvePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized once from the length at open. If the file grows, the extra bytes
            // are ignored. If it shrinks, only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isFileAvailable(String absPath) {
        if (TextUtils.isEmpty(absPath)) {
            return false;
        }
        File file = new File(absPath);
        // An empty file counts as unavailable.
        return file.isFile() && file.length() > 0;
    }

    /**
     * The file fileName in the folder relDir under the root, or null when it does not exist.
     */
    public File getCachedFile(String fileName, String relDir) {
        // An empty relDir means the root itself, while null is rejected.
        if (TextUtils.isEmpty(fileName) || relDir == null) {
            return null;
        }
        File file = new File(getRootPath() + stripSeparator(relDir), fileName);
        return file.isFile() ? file : null;
    }

    private static String stripSeparator(String relDir) {
        if (relDir == null) {
            return "";
        }
        // Only leading '/' are removed: "//Telnono/cache" becomes "Telnono/cache".
        while (relDir.startsWith("/")) {
            relDir = relDir.substring(1);
        }
        return relDir;
    }

    private static long sizeOf(File file) {
        // A missing path is not a file and lists no children, so its size is 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        // Children go first, because File.delete fails on a folder that is not empty. Failed
        // deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
