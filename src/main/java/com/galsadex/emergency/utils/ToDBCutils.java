/*
 * Maps full-width characters to half-width in a copied char array, and sizes voice bubbles from
 * the screen width and the duration; ToDBC only forwards to toDBC.
 */
package com.galsadex.emergency.utils;

import android.content.res.Resources;

/**
 * 全角字符转半角，避免TextView因全角标点提前换行；语音气泡宽度
 */
public class ToDBCutils {

    public static String toDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                // 全角空格
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                // Full-width chars 65281..65374 sit 65248 above ASCII 33..126, so for example
                // 65281 becomes 33, the ASCII exclamation mark.
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    public static String ToDBC(String input) {
        return toDBC(input);
    }

    /**
     * 语音气泡宽度(px)：文字最大宽度的1/4起，随时长(最长30秒)加长；0表示自适应
     */
    public static int wight(int duration) {
        int max = Resources.getSystem().getDisplayMetrics().widthPixels * 3 / 5;
        if (duration <= 0 || max <= 0) {
            return 0;
        }
        // For example, a width of 1080 gives max 648: 10 s gives 162 + 486 * 10 / 30 = 324, and 30
        // s or more gives 648.
        return max / 4 + max * 3 / 4 * Math.min(duration, 30) / 30;
    }
}
