/*
 * Provides JSON string escaping and clearing of the app's cache folders under external storage;
 * deleteAllFile drives the recursive private delete.
 */
package com.galsadex.emergency.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {
    /** 应用缓存的文件夹：录音与下载缓存、临时录音、临时图片 */
    private static final String[] CACHE_DIRS = {"mp3cache", "tempPathName", "temp"};

    /**
     * 转义字符串中的特殊字符，使其可作为JSON字符串内容
     */
    public static String string2Json(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Each listed character becomes its two-char escape, so for example a"b/c becomes a\"b\/c;
        // every other char is copied as it is.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '/': sb.append("\\/"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 清除缓存：删除应用缓存文件夹里的所有文件
     */
    public static void deleteAllFile() {
        File root = new File(Environment.getExternalStorageDirectory(), "mEmergency");
        for (String name : CACHE_DIRS) {
            // Passing false keeps each cache folder itself and removes only its contents; a folder
            // that does not exist lists as null and is skipped.
            delete(new File(root, name), false);
        }
    }

    private static void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children are deleted first because File.delete fails on a directory that still has
            // entries.
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
