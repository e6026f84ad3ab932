/*
 * Singleton PostExecutionThread that runs each posted Runnable on the main thread by handing it to
 * a Handler bound to the main Looper.
 */
package com.galsadex.emergency;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行器，把任务交给主线程的Looper执行
 */
public class UIThread implements PostExecutionThread {
    private static final UIThread INSTANCE = new UIThread();

    private UIThread() {
    }

    public static UIThread getInstance() {
        return INSTANCE;
    }

    @Override
    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
