package com.calsatra.android.post;

/** Settings for saving the statistics log to a file. */
public class LogSaver {
    public static boolean enabled;
    public static String saveDir;
}
