package com.briroza.nuskin.util;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 获取文件名: the part after the last "/" (or the path itself when it has none), e.g.
     * "/a/b/c.jpg" gives "c.jpg". Null or empty gives "".
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // A path ending in a separator gives "": "/a/b/" gives "".
        int index = path.lastIndexOf(File.separatorChar);
        return index < 0 ? path : path.substring(index + 1);
    }
}
