package com.galsadex.emergency;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The microphone under Robolectric: an AudioRecord that hands out a 440 Hz tone no faster than a
 * real microphone would (Robolectric's own returns samples at once, so a held button would make a
 * huge file). Counts the samples it gave, so a test can wait until enough was recorded.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {
    public static volatile long samples;

    @RealObject
    private AudioRecord record;
    private long startNanos;
    private long given;

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 10 * 2 * channelCount; // 100 ms of 16-bit samples
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        startNanos = System.nanoTime();
        given = 0;
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean isBlocking) {
        int rate = record.getSampleRate();
        long due = startNanos + (given + size) * 1_000_000_000L / rate;
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                return 0;
            }
        }
        for (int i = 0; i < size; i++) {
            data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (given + i) / rate));
        }
        given += size;
        samples += size;
        return size;
    }
}
