/*
 * Reports transfer progress as total bytes, remaining bytes and a completion flag.
 */
package com.galsadex.emergency.http;

public interface ProgressListener {
    void onProgress(long totalBytes,long remainingBytes,boolean done);
}
