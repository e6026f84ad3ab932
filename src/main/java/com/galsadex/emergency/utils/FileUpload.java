/*
 * Turns an image file into a single-line Base64 string of a JPEG re-encoding of that image.
 */
package com.galsadex.emergency.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 上传文件的编码
 */
public class FileUpload {

    /**
     * 把图片文件读成Bitmap，压成JPEG后转为Base64字符串(不换行)
     *
     * @param file 图片文件
     * @return Base64字符串，文件读不出时为""
     */
    public static String Bitmap2StrByBase64(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 loses the least detail; the bitmap is recycled right after because only the
        // compressed bytes are needed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        bitmap.recycle();
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }
}
