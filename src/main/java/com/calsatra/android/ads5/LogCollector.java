/*
 * Captures the device logcat into a dated file in the external cache directory and tracks whether
 * a capture awaits upload. One lazily created instance holds a state that moves from NORMAL to
 * COLLECTING on startCollecting, to NEED_UPLOAD on stopCollecting, and back to NORMAL on reset.
 * Each start launches a LogcatThread that streams logcat output into the file until asked to stop.
 */
package com.calsatra.android.ads5;

import android.content.Context;

import com.galtenor.kxqp.util.NetUtils;
import com.calsatra.android.info.PhoneInfoUser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCollector {
    private static LogCollector instance;
    private final Context appContext;
    private final String logDir;
    private final String logFilePath;
    private LOG_STATE state = LOG_STATE.NORMAL;
    private LogcatThread logThread;

    /**
     * The file name is fixed here from the current date and PhoneInfoUser's getAid. Captures after
     * midnight still go to the file named at construction, and repeated captures append to it.
     */
    private LogCollector(Context context) {
        appContext = context.getApplicationContext();
        logDir = context.getExternalCacheDir() + "/log/";
        logFilePath = logDir + "com.calsatra.android_" + PhoneInfoUser.instance.getAid(appContext) + "_" + formatDate() + ".log";
        File dir = new File(logDir);
        if (!dir.exists()) dir.mkdirs();
    }

    public static String formatDate() {
        return new SimpleDateFormat("yyyy_MM_dd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * Later calls return the first instance and ignore their context.
     */
    public static LogCollector getInstance(Context context) {
        if (instance == null) instance = new LogCollector(context);
        return instance;
    }

    public String getLogFilePath() {
        return logFilePath;
    }

    public LOG_STATE getState() {
        return state;
    }

    public boolean isCollecting() {
        return state == LOG_STATE.COLLECTING;
    }

    public boolean isNeedUpload() {
        return state == LOG_STATE.NEED_UPLOAD;
    }

    public void reset() {
        state = LOG_STATE.NORMAL;
    }

    /**
     * Starts only from NORMAL, so calls made while collecting or awaiting upload do not launch a
     * second thread.
     */
    public void startCollecting() {
        if (state == LOG_STATE.NORMAL) {
            state = LOG_STATE.COLLECTING;
            logThread = new LogcatThread();
            logThread.start();
        }
    }

    /**
     * Only a running capture moves to NEED_UPLOAD. The thread is asked to stop and dropped, and
     * reset must be called before collecting can start again.
     */
    public void stopCollecting() {
        if (state == LOG_STATE.COLLECTING) {
            state = LOG_STATE.NEED_UPLOAD;
            logThread.requestStop();
            logThread = null;
        }
    }

    public enum LOG_STATE {
        NORMAL, COLLECTING, NEED_UPLOAD
    }

    private class LogcatThread extends Thread {
        private volatile boolean running = true;

        void requestStop() {
            running = false;
        }

        @Override
        public void run() {
            BufferedInputStream bis = null;
            Process logProc = null;
            FileOutputStream fos = null;
            try {
                // The threadtime format prefixes each logcat line with date, time, and process and
                // thread ids.
                logProc = Runtime.getRuntime().exec("logcat -v threadtime");
                // Opens the file in append mode, then writes the NetUtils common parameters and a
                // blank line as a header before the log text.
                fos = new FileOutputStream(logFilePath, true);
                bis = new BufferedInputStream(logProc.getInputStream(), 1024);
                fos.write("".getBytes());
                fos.write(NetUtils.buildCommonParams(appContext).toString().getBytes());
                fos.write("\n\n".getBytes());
                byte[] tmp = new byte[1024];
                while (running) {
                    final int len = bis.read(tmp);
                    // running is rechecked only after read returns, so a stop takes effect once
                    // logcat emits more output or its stream ends.
                    if (len==-1 || !running) break;
                    if (len==0) continue;
                    try {
                        // A failed write drops that chunk and copying continues.
                        fos.write(tmp, 0, len);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Pauses 40 ms after each chunk of up to 1024 bytes.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The logcat process is killed and both streams are closed whether the loop ended
                // normally or by an exception.
                if (logProc != null) logProc.destroyForcibly();
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
