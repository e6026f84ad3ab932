/*
 * Loads a local image downsampled by a power of two and turns it upright using its EXIF
 * orientation tag. revisionImage first reads only the bounds to choose the sample size and then
 * decodes the pixels. It asks readPictureDegree for the rotation and draws a rotated copy when
 * that rotation is not zero.
 */
package com.galsadex.emergency.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片处理工具
 */
public class BitmapUtil {

    /** 读入图片的最大边长(像素) */
    private static final int MAX_SIDE = 1024;

    /**
     * 按比例缩小读入本地图片，并按照拍摄时的方向(EXIF)把图片转正
     *
     * @param path 图片路径
     * @return 转正后的图片，读不出时为null
     */
    public static Bitmap revisionImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles the sample only while one more halving would still leave the longest side at
        // 1024 or more. A 4000 px image gets sample 2 and decodes at 2000 px, and a 900 px image
        // keeps sample 1.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        int degree = readPictureDegree(path);
        // A null bitmap is returned as null, and an angle of 0 returns the bitmap as decoded.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the result; a 90 or 270 degree turn swaps width and height.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the same instance, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    // 读取图片的旋转角度
    private static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall through to 0 and are left as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block counts as no rotation.
            return 0;
        }
    }
}
