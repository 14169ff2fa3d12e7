package com.calsatra.android.task;

/** Told when a statistics record is handed to the store. */
public interface TaskCallback {
    void onStart();
}
