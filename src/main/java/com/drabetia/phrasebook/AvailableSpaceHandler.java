/*
 * Uses StatFs to report free bytes on the internal data partition and in the app's external files
 * folder. Both return 0 when the folder is missing or the query throws. getFileString formats a
 * byte count for display.
 */
package com.drabetia.phrasebook;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free storage in bytes, and byte counts as text for the download prompts.
 */
public class AvailableSpaceHandler {

    /** e.g. "12.3 MB", "850 KB" or "512 B". */
    public static String getFileString(int bytes) {
        // Example: 1,572,864 bytes is 1.5 × 1024², so "1.5 MB". 2,000 bytes goes to the KB branch,
        // where integer division gives "1 KB". The MB format uses the default locale, so its
        // decimal mark can differ.
        if (bytes >= 1024 * 1024)
            return String.format("%.1f MB", bytes / (1024f * 1024f));
        if (bytes >= 1024)
            return (bytes / 1024) + " KB";
        return bytes + " B";
    }

    public static long getInternalAvailableSpaceInBytes() {
        try {
            return getAvailableBytes(Environment.getDataDirectory());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Free space of the app's external files folder, 0 when there is none. */
    public static long getExternalAvailableSpaceInBytes(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) return 0;
            return getAvailableBytes(dir);
        } catch (Exception e) {
            return 0;
        }
    }

    private static long getAvailableBytes(File dir) {
        return new StatFs(dir.getPath()).getAvailableBytes();
    }
}
