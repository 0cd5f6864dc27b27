package com.quatalio.astros_server.miraair.service.util;

import com.blankj.utilcode.util.FileUtils;

public class Md5Utils {
    /**
     * The file's md5 as md5sum prints it (lowercase hex), or "" when the file can't be read.
     */
    public static String getMd5sum(String path) {
        return FileUtils.getFileMD5ToString(path).toLowerCase();
    }
}
