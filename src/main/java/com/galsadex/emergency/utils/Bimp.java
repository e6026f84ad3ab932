/*
 * Holds shared static lists of recording paths and durations, and shrinks images for sending.
 * revImageSize and handleImag both load images through decode, which subsamples by a power of two
 * until the longest side is at most 1280 px. Both then re-encode the image as JPEG at quality 80,
 * revImageSize to a file next to the source and handleImag to a Base64 string.
 */
package com.galsadex.emergency.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片与录音的临时数据和图片压缩
 */
public class Bimp {
    /** 最长边不超过的像素数 */
    private static final int MAX_SIZE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress.
     */
    private static final int QUALITY = 80;

    /** 待发送的录音文件路径 */
    public static List<String> recoder = new ArrayList<String>();
    /** 录音时长（秒），与recoder对应 */
    public static List<String> time = new ArrayList<String>();

    /**
     * 压缩图片（缩小尺寸后以JPEG保存），返回压缩后文件的路径
     */
    public static String revImageSize(String path) throws IOException {
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            throw new IOException("无法读取图片: " + path);
        }
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        // Example: /sdcard/a/photo.png becomes /sdcard/a/photo_s.jpg; a name with no dot, or with
        // one only at the start, gets _s.jpg added to the whole name. An existing file of that
        // name is overwritten.
        File out = new File(src.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_s.jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } finally {
            // Runs even if compress throws; the bitmap is unusable after recycle.
            fos.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }

    /**
     * 把图片压缩后转成Base64字符串，用于上传；文件不存在时返回空串
     */
    public static String handleImag(String path) {
        // A null path returns an empty string without touching the disk, and so does an unreadable
        // file.
        Bitmap bitmap = path == null ? null : decode(path);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        bitmap.recycle();
        // Base64.DEFAULT inserts line breaks into long output.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** 按2的幂缩小解码，使最长边不超过MAX_SIZE */
    private static Bitmap decode(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only the size is read and no pixel memory is allocated.
        BitmapFactory.decodeFile(path, opts);
        // A missing or non-image file leaves the size at zero or below, so decode returns null.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: for 4000x3000, 4000 > 1280 and 2000 > 1280, but 4000 / 4 = 1000, so sample is 4
        // and the image decodes at about 1000x750.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
