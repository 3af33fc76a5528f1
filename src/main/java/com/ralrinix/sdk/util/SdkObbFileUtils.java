/*
 * Builds the names and locations of expansion files kept under the external storage
 * Android/obb/<package> folder, and checks whether one with the expected size is present.
 */
package com.ralrinix.sdk.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdkObbFileUtils {

    public final static String EXP_PATH = File.separator + "Android" + File.separator + "obb" + File.separator;

    public static String getObbFileName(final Context context, boolean main, int versionCode) {
        // For example, main=true, versionCode 12 and package com.x give "main.12.com.x.obb".
        return (main ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /**
     * Returns true only when the file exists with exactly fileSize bytes; a missing file or a
     * wrong size returns false.
     */
    public static boolean doesFileExist(final Context context, final String fileName, final int fileSize, final boolean deleteFileOnMismatch) {
        // the file filename should be the same as we want and the file size should match
        final File fileForNewFile = new File(generateSaveFileName(context, fileName));
        if (fileForNewFile.exists()) {
            final long fileLength = fileForNewFile.length();
            if (fileLength == fileSize) {
                return true;
            }
            else if (deleteFileOnMismatch) {
                // delete the file, its size does not match the expected one.
                fileForNewFile.delete();
            }
        }
        return false;
    }

    public static String generateSaveFileName(final Context context, final String fileName) {
        String savePath = getSaveFilePath(context);
        return savePath + File.separator + fileName;
    }

    public static String getSaveFilePath(final Context context) {
        File root = Environment.getExternalStorageDirectory();
        // EXP_PATH supplies the separators on both sides, e.g. root /sdcard gives
        // /sdcard/Android/obb/com.x.
        return root.toString() + EXP_PATH + context.getPackageName();
    }

}
