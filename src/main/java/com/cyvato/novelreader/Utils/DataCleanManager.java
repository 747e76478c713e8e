package com.cyvato.novelreader.Utils;

import android.content.Context;

import java.io.File;

public class DataCleanManager {

    /**
     * Deletes everything in the app's internal and external cache directories.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    // Empties the directory; the directory itself stays.
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file);
            }
            file.delete();
        }
    }
}
