/*
 * Empties the app's internal and external cache directories and any extra directory paths given,
 * removing everything inside them recursively while keeping the directories themselves.
 */
package app.com.wolaifu.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的缓存，保留 SharedPreferences
 */
public class DataCleanManager {

    public static void cleanApplication_no_sharedData(Context context, String... filepath) {
        deleteFilesByDirectory(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable; the helper's
        // null check skips it.
        deleteFilesByDirectory(context.getExternalCacheDir());
        for (String path : filepath) {
            deleteFilesByDirectory(new File(path));
        }
    }

    // 删除目录下的所有文件，目录本身保留
    private static void deleteFilesByDirectory(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete fails on a directory that still
                // has entries.
                deleteFilesByDirectory(file);
            }
            file.delete();
        }
    }
}
