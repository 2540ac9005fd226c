/*
 * Builds and returns the path of a named folder inside a fixed top-level folder on external
 * storage, creating either folder when it is absent.
 */
package com.fenvoro.tourist.utils;

import android.os.Environment;

import java.io.File;

public class SdCacheDirUtils {

    /**
     * 功能：返回文件夹“....../filename”的绝对路径
     */
    public static String getSdCacheDir(String filename) {
        String sdDir = "";
        // 得到当前外部存储设备的状态
        String SDState = Environment.getExternalStorageState();
        // 如果有sd卡
        if (SDState.equals(Environment.MEDIA_MOUNTED)) {
            // 获取SD卡目录
            File sdCardDir = Environment.getExternalStorageDirectory();
            // 在sd卡下面建文件夹
            File file = new File(sdCardDir, "Fenvoro");
            // The mkdir results are not checked, so the path is returned even if a folder could
            // not be created.
            if (!file.exists()) {
                file.mkdir();
            }

            File cacheDir = new File(file, filename);
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            // The result ends with a slash so a file name can be appended. When storage is not
            // mounted, sdDir keeps its initial value.
            sdDir = cacheDir.toString() + "/";
        }
        return sdDir;
    }
}
