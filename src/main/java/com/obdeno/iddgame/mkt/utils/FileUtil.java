/*
 * Path-based file helpers: creating directories, emptying them recursively, checking existence,
 * renaming within one directory, and collecting file names by suffix into a list.
 */
package com.obdeno.iddgame.mkt.utils;

import java.io.File;
import java.util.List;

/**
 * 文件工具
 */
public class FileUtil {

    public static void createDirIfMissed(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdirs also creates missing parents; its result is not checked.
            dir.mkdirs();
        }
    }

    /**
     * 删除目录下的所有文件
     */
    public static void clearDir(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Emptied first because File.delete fails on a non-empty directory; the
                    // directory at path itself is kept.
                    clearDir(file.getPath());
                }
                file.delete();
            }
        }
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 目录下的 apk 文件名
     */
    public static List<String> getListAPK(String path, List<String> list) {
        return getList(path, ".apk", list);
    }

    /**
     * 目录下未下载完成的文件名
     */
    public static List<String> getListDownload(String path, List<String> list) {
        return getList(path, ".download", list);
    }

    /**
     * Appends only bare file names, not paths, to the caller's list and returns that same list; a
     * missing or unreadable directory adds nothing.
     */
    private static List<String> getList(String path, String suffix, List<String> list) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)) {
                    list.add(file.getName());
                }
            }
        }
        return list;
    }

    public static boolean renameFile(String path, String oldName, String newName) {
        return new File(path, oldName).renameTo(new File(path, newName));
    }
}
