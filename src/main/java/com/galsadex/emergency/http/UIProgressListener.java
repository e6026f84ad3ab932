/*
 * Adapts ProgressListener so that progress reported on the reading thread is passed to the main
 * thread as a message and turned into start, progress and finish calls there.
 */
package com.galsadex.emergency.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在UI线程回调的进度监听: 第一次进度时 onUIStart, 每次 onUIProgress, 结束时 onUIFinish
 */
public abstract class UIProgressListener implements ProgressListener {
    private boolean started = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The three values travel in one long array: bytes read, content length, and 1 or 0
            // for done.
            long[] p = (long[]) msg.obj;
            boolean done = p[2] != 0;
            // started is only touched on the main thread, so onUIStart fires once, for the first
            // message; a download that finishes in one message gets start, progress and finish in
            // that order.
            if (!started) {
                started = true;
                onUIStart(p[0], p[1], done);
            }
            onUIProgress(p[0], p[1], done);
            if (done) {
                onUIFinish(p[0], p[1], done);
            }
        }
    };

    /**
     * Called on the reading thread with the bytes read so far and the content length (-1 if unknown).
     */
    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {
        mHandler.obtainMessage(0, new long[]{bytesRead, contentLength, done ? 1 : 0}).sendToTarget();
    }

    public abstract void onUIProgress(long bytesRead, long contentLength, boolean done);

    public void onUIStart(long bytesRead, long contentLength, boolean done) {
    }

    public void onUIFinish(long bytesRead, long contentLength, boolean done) {
    }
}
