/*
 * Sums file sizes recursively, formats the total with a 1024-based unit, and deletes folder
 * contents depth-first.
 */
package com.fenvoro.tourist.utils;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清理
 */
public class DataCleanManager {
    private static final String[] UNITS = {"Byte", "KB", "MB", "GB", "TB"};

    /**
     * 文件或文件夹的大小, 带单位, 如 "1.50MB"
     */
    public static String getCacheSize(File file) throws Exception {
        double size = getFolderSize(file);
        int unit = 0;
        // For example, 1572864 bytes becomes 1536 KB and then 1.5 MB, which prints as "1.50MB".
        // The loop stops at TB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            // Byte counts are whole numbers, for example "512Byte".
            return (long) size + UNITS[0];
        }
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + UNITS[unit];
    }

    private static long getFolderSize(File file) {
        if (!file.isDirectory()) {
            // Also covers a missing path, where length() is 0.
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 删除文件夹里的文件与子文件夹; deleteThisPath 为 true 时连这个文件或文件夹本身也删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children are deleted first because a folder must be empty before it can be
                // deleted. A plain file lists as null, so only its own delete runs.
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
