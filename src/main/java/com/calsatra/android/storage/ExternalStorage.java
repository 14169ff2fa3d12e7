/*
 * Appends raw bytes to a per-app backup file, then asks the media scanner to index it. The
 * directory is chosen from the static customDir on every call, and the file is named after the
 * package. Write errors are logged, not thrown.
 */
package com.calsatra.android.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calsatra.android.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalStorage {
    // When empty, the public pictures directory is used instead.
    public static String customDir;

    private static File getStorageDir() {
        // isEmpty treats null and "" alike, so an unset customDir falls back to the public
        // pictures directory.
        if (TextUtils.isEmpty(customDir)) {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        } else {
            return new File(customDir);
        }
    }

    private static File getBackupFile(File dir, Context context) {
        // For example, package com.example.app gives com.example.app.scs inside dir.
        return new File(dir, context.getPackageName() + ".scs");
    }

    static void saveBytes(Context context, byte[] data) {
        File storageDir = getStorageDir();
        File backupFile = getBackupFile(storageDir, context);
        try {
            // Make sure the directory exists before appending to the file.
            storageDir.mkdirs();
            // Append mode adds each call's bytes after existing content rather than replacing the
            // file.
            FileOutputStream fos = new FileOutputStream(backupFile, true);
            try {
                fos.write(data);
            } finally {
                // Runs even if write throws; that IOException then reaches the catch and skips the
                // scan.
                fos.close();
            }

            // Tell the media scanner about the new file so that it is immediately
            // available to the user.
            MediaScannerConnection.scanFile(context,
                    new String[]{backupFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log("ExternalStorage", "Scanned " + path + ":");
                            Logger.log("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (IOException e) {
            // The caller gets no signal that saving failed.
            Log.w("ExternalStorage", "Error writing " + backupFile, e);
        }
    }
}
