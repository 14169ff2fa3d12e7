/*
 * Wraps file construction, existence checks and length reads as instance methods that call
 * java.io.File directly.
 */
package com.calsatra.android.file;

import java.io.File;

class FileHelper {
    public boolean exists(File file) {
        return file.exists();
    }

    public File toFile(String str) {
        return new File(str);
    }

    public long length(File file) {
        return file.length();
    }
}
