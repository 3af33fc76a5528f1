/*
 * Path-based helpers to test, list, read, write, append and delete files. Each method checks or
 * catches its own failures, logs a warning and returns an empty string or false instead of
 * throwing, so callers test the return value. Text is encoded and decoded with the platform
 * default charset.
 */
package com.ralrinix.sdk.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SdkFileUtils {

    /**
     * Returns 0 when nothing exists at the path, 1 for a file and 2 for a directory.
     */
    public static int fileExists(String filepath) {
        File saveFile = new File(filepath);
        if (saveFile.exists()) {
            if (saveFile.isDirectory()) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    public static String getFiles(String path) {
        final File folder = new File(path);
        if (!folder.exists()) {
            LLXD_Logger.warn(String.format("LLXD_IO.getFiles(%s) not exists.", path));
            return "";
        }
        if (!folder.isDirectory()) {
            LLXD_Logger.warn(String.format("LLXD_IO.getFiles(%s) is not directory.", path));
            return "";
        }
        // listFiles returns null on an I/O or permission error, even for an existing directory.
        final File[] files = folder.listFiles();
        if (files == null) {
            LLXD_Logger.warn(String.format("LLXD_IO.getFiles(%s) can not be listed.", path));
            return "";
        }
        List<String> contents = new ArrayList<String>();
        // Lists one level only, as absolute paths joined by newlines. An empty directory gives "",
        // and the order is whatever listFiles returns.
        for (File it : files) {
            contents.add(it.getAbsolutePath());
        }
        return TextUtils.join("\n", contents);
    }

    public static String readFile(String path) {
        final File file = new File(path);
        if (!file.exists()) {
            LLXD_Logger.warn(String.format("LLXD_IO.readFile(%s) not exists.", path));
            return "";
        }
        try (FileInputStream fis = new FileInputStream(path)) {
            // The buffer is sized from the file's length when it is opened and is filled by one
            // read.
            byte[] buffer = new byte[(int) fis.getChannel().size()];
            fis.read(buffer);
            return new String(buffer);
        } catch (Exception e) {
            LLXD_Logger.warn(String.format("LLXD_IO.readFile(%s) read error. %s", path, e.getMessage()));
            return "";
        }
    }

    /**
     * Creates any missing parent directories and the file first, then opens it with append false,
     * which truncates it, and writes the whole content.
     */
    public static boolean writeFile(String path, String content) {
        try {
            File myFilePath = new File(path);
            if (!myFilePath.exists()) {
                File parent = myFilePath.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                myFilePath.createNewFile();
            }
            try (FileOutputStream outputStream = new FileOutputStream(path, false)) {
                outputStream.write(content.getBytes());
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            LLXD_Logger.warn(String.format("LLXD_IO.writeFile(%s, String) write error. %s", path, e.getMessage()));
            return false;
        }
    }

    /**
     * Uses the same creation steps as writeFile but opens with append true, so content is added
     * after the existing bytes.
     */
    public static boolean appendFile(String path, String content) {
        try {
            File myFilePath = new File(path);
            if (!myFilePath.exists()) {
                File parent = myFilePath.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                myFilePath.createNewFile();
            }
            try (FileOutputStream outputStream = new FileOutputStream(path, true)) {
                outputStream.write(content.getBytes());
                outputStream.flush();
            }
            return true;
        } catch (Exception e) {
            LLXD_Logger.warn(String.format("LLXD_IO.appendFile(%s, String) write error. %s", path, e.getMessage()));
            return false;
        }
    }

    /**
     * A path that does not exist counts as success; otherwise the result of File.delete is
     * returned.
     */
    public static boolean deleteFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return true;
            }
            return file.delete();
        } catch (Exception e) {
            LLXD_Logger.warn(String.format("LLXD_IO.deleteFile(%s) delete error. %s", path, e.getMessage()));
            return false;
        }
    }

}
