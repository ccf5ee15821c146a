/*
 * Keeps downloaded bitmaps as "<name>.cache" files in a directory under the external or internal
 * app cache, as CacheConfig chooses. The constructor trims old files once. saveBitmap writes, and
 * loadBitmap reads back and refreshes a file's modification time, which is the order trimCache
 * deletes by, oldest first. The name comes from the configured file name, or else the last path
 * segment of the configured URL, so loads and saves share one file per config.
 */
package com.iflytek.voiceads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iflytek.voiceads.util.AdLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {
    private Context context;
    private CacheConfig cacheConfig;

    /**
     * Orders files by ascending modification time, oldest first, with a null first argument placed
     * before the other file.
     */
    private class FileModifiedComparator implements Comparator<File> {
        private FileModifiedComparator() {
        }

        public int compareByModified(File f1, File f2) {
            int result = -1;
            if (f1 != null) {
                if (f2 == null) {
                    result = 1;
                } else if (f1.lastModified() > f2.lastModified()) {
                    result = 1;
                } else if (f1.lastModified() == f2.lastModified()) {
                    result = 0;
                }
            }
            return result;
        }

        @Override
        public int compare(File f1, File f2) {
            return compareByModified(f1, f2);
        }
    }

    public ImageFileCache(Context context, CacheConfig cacheConfig) {
        this.context = context;
        this.cacheConfig = cacheConfig;
        trimCache(resolveCacheDir());
    }

    /**
     * Measures free space on the external storage root, even when the cache itself lives on
     * internal storage. Multiplying as double avoids int overflow: 2,621,440 blocks of 4096 bytes
     * is 10,737,418,240 bytes, which divided by 1,048,576 gives 10240 MB.
     */
    private int getAvailableSpaceMb() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double availableBytes = (double) fs.getAvailableBlocks() * fs.getBlockSize();
        return (int) (availableBytes / 1048576.0d);
    }

    private String resolveCacheDir() {
        String basePath;
        String dirName = this.cacheConfig.getDirName();
        if (TextUtils.isEmpty(dirName)) {
            dirName = this.cacheConfig.getDefaultDirName();
        }
        // getExternalCachePath returns null when storage is not mounted and "" when the app has no
        // external cache dir; isEmpty covers both, and the internal cache is used instead.
        boolean useExternal = this.cacheConfig.getCacheLocation() == CacheConfig.CacheLocation.EXTERNAL_CACHE && !TextUtils.isEmpty(getExternalCachePath());
        if (useExternal) {
            basePath = getExternalCachePath();
        } else {
            basePath = getInternalCachePath();
        }
        // If both base paths are empty, the result starts with the separator, as in "/" followed
        // by the directory name.
        return basePath + File.separator + dirName;
    }

    private String getExternalCachePath() {
        String exPath = null;
        // Returns null when storage is unmounted, and "" when mounted but no external cache dir is
        // available.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = this.context.getExternalCacheDir();
            if (file != null) {
                exPath = file.getPath();
            } else {
                exPath = "";
            }
        } else {
            AdLog.warn("Ad_Android_SDK", "get sdcard write permission failed!");
        }
        return exPath;
    }

    // Deletes the oldest 40% of the files once the cache exceeds 10 MB or less than 10 MB of space is free.
    private boolean trimCache(String dirPath) {
        boolean hasSpace = false;
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // A missing, empty or unreadable directory, or unmounted storage, skips trimming and
        // returns false.
        if (files != null && files.length != 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            int dirSize = 0;
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().contains(".cache")) {
                    // Only names containing ".cache" count toward the size. The sum is an int,
                    // which is enough for the 10 MB limit.
                    dirSize += files[i].length();
                }
            }
            if (dirSize > 10485760 || 10 > getAvailableSpaceMb()) {
                // Rounded down after adding one. For example, 12 files gives 12 * 0.4 + 1 = 5.8,
                // so 5 entries; 1 file gives 1.4, so 1.
                int removeFactor = (int) ((files.length * 0.4d) + 1.0d);
                Arrays.sort(files, new FileModifiedComparator());
                for (int i = 0; i < removeFactor; i++) {
                    if (i >= files.length) {
                        return true;
                    }
                    // Files without ".cache" still use up slots among the oldest entries without
                    // being deleted, so fewer cache files may be removed.
                    if (files[i].getName().contains(".cache")) {
                        files[i].delete();
                    }
                }
            }
            // True only when more than 10 MB are free after any trimming.
            if (getAvailableSpaceMb() > 10) {
                hasSpace = true;
            }
        }
        return hasSpace;
    }

    private String getInternalCachePath() {
        String inPath;
        File file = this.context.getCacheDir();
        if (file == null || TextUtils.isEmpty(file.getPath())) {
            inPath = "";
        } else {
            inPath = file.getPath();
        }
        return inPath;
    }

    /**
     * Returns the text after the last "/"; "img/a.png" gives "a.png". Trailing empty pieces are
     * dropped by split, so "img/" gives "img".
     */
    private String extractFileName(String src) {
        String[] strs = src.split("/");
        return strs[strs.length - 1];
    }

    public Bitmap loadBitmap(String url) {
        String fileName = this.cacheConfig.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            fileName = extractFileName(this.cacheConfig.getUrl());
        }
        // The folder saveBitmap writes to, internal storage when the external cache is unavailable.
        String filePath = resolveCacheDir() + File.separator + fileName + ".cache";
        Bitmap bitmap = null;
        File file = new File(filePath);
        // A file that fails to decode is deleted, so the next load returns null instead of failing
        // again.
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(filePath);
            if (bitmap == null) {
                file.delete();
            } else {
                // Refreshing the time moves the file to the back of trimCache's deletion order.
                touchFile(filePath);
            }
        }
        return bitmap;
    }

    public void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // Below 10 MB of free external space nothing is written and the cache simply misses
            // next time.
            if (10 > getAvailableSpaceMb()) {
                AdLog.info("Ad_Android_SDK", "Insufficient storage space, please free storage manually!");
                return;
            }
            String fileName = this.cacheConfig.getFileName();
            if (TextUtils.isEmpty(fileName)) {
                fileName = extractFileName(this.cacheConfig.getUrl());
            }
            String cacheFileName = fileName + ".cache";
            String dirPath = resolveCacheDir();
            File file = new File(dirPath);
            if (!file.exists()) {
                // The directory may not exist on the first save, since the constructor only reads
                // it.
                file.mkdirs();
            }
            File cacheFile = new File(dirPath + File.separator + cacheFileName);
            try {
                // An existing file with the same name is kept, and the stream below overwrites its
                // contents.
                cacheFile.createNewFile();
                // The stream is closed even when compress or flush throws.
                try (OutputStream fos = new FileOutputStream(cacheFile)) {
                    // The format is chosen by a substring of the URL, in any case: PNG keeps a png's
                    // transparency, and every other image is stored as JPEG.
                    if (this.cacheConfig.getUrl().toLowerCase().contains("png")) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                }
            } catch (FileNotFoundException e) {
                AdLog.error("ImageFileCache", "FileNotFoundException");
            } catch (IOException e) {
                AdLog.error("ImageFileCache", "IOException");
            }
        }
    }

    public void touchFile(String filePath) {
        // Marks the file as most recently used for the oldest-first ordering of trimCache.
        new File(filePath).setLastModified(System.currentTimeMillis());
    }
}
