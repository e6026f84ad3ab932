package com.galsadex.emergency.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.HashMap;

/**
 * 系统相册缩略图：图片id -> 缩略图uri
 */
public class ThumbnailsUtil {

    private static HashMap<Integer, String> hash = new HashMap<Integer, String>();

    /**
     * 有缩略图时返回缩略图，否则返回defalt(原图)
     */
    public static String MapgetHashValue(int key, String defalt) {
        String value = hash.get(key);
        return value == null ? defalt : value;
    }

    /**
     * 读取系统缩略图表
     */
    public static void load(Context context) {
        hash.clear();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is IMAGE_ID and column 1 is DATA, as in the projection; a later row with
            // the same image id replaces the earlier one.
            hash.put(cursor.getInt(0), "file://" + cursor.getString(1));
        }
        cursor.close();
    }
}
