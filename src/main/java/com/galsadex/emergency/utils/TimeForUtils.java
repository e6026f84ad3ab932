/*
 * Formats a date as "yyyy-MM-dd HH:mm:ss" with a new SimpleDateFormat for each call, since that
 * class is not thread-safe.
 */
package com.galsadex.emergency.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息时间格式化
 */
public class TimeForUtils {

    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
