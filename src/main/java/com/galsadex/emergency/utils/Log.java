/*
 * Sends each message to logcat and appends it, with a time stamp and any stack trace, to one file
 * per day under LOGDIR. The two public methods differ only in logcat level and in the throwable.
 * Both go through the synchronized write, so entries from different threads do not interleave in
 * the file.
 */
package com.galsadex.emergency.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到logcat，同时追加到日志文件
 */
public class Log {
    public static final String LOGDIR = Environment.getExternalStorageDirectory() + "/mEmergency/log/";
    /** 每天的日志文件最多写这么多字节，超出后只输出到logcat */
    private static final long MAX_FILE_SIZE = 5 * 1024 * 1024;

    public static void logf(String tag, String msg) {
        // String.valueOf turns a null message into "null" for logcat.
        android.util.Log.i(tag, String.valueOf(msg));
        write(tag, msg, null);
    }

    public static void logfe(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, String.valueOf(msg), e);
        write(tag, msg, e);
    }

    private static synchronized void write(String tag, String msg, Throwable e) {
        PrintWriter pw = null;
        try {
            File dir = new File(LOGDIR);
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            File file = new File(dir, "log_" + day + ".txt");
            // The size is checked before writing, so the last entry can push a file slightly over
            // 5 MB; a file that does not exist has length 0.
            if (file.length() > MAX_FILE_SIZE) {
                return;
            }
            pw = new PrintWriter(new FileWriter(file, true));
            pw.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date()) + " " + tag + ": " + msg);
            if (e != null) {
                e.printStackTrace(pw);
            }
        } catch (Exception ignored) {
            // 写文件失败时只保留logcat输出
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
