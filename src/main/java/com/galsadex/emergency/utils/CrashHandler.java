/*
 * Once installed by init, records each uncaught exception through Log.logfe, which writes to
 * logcat and to a daily log file, then passes it on to the handler that was the default before
 * init. There is one shared instance, and init must run before any crash so that the context and
 * the previous handler are set.
 */
package com.galsadex.emergency.utils;

import android.content.Context;

/**
 * 全局异常捕获：未捕获的异常写入日志文件后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        // The check stops a second init from storing this instance as its own previous handler,
        // which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.logfe(TAG, "uncaught exception in " + thread.getName() + " (" + mContext.getPackageName() + ")", ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
