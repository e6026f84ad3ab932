/*
 * Static helpers that read the display metrics of the given context or resources to get the screen
 * width and to convert between sp, px and dp.
 */
package com.galsadex.emergency.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 聊天气泡中文字可用的最大宽度(px)：屏幕宽度的3/5
     */
    public static int getTxtWidth(Context context) {
        // For example, a 1080 px wide screen gives 1080 * 3 / 5 = 648 px.
        return getScreenWidth(context) * 3 / 5;
    }

    public static float sp2px(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static int px2dip(Context context, float px) {
        // Adding 0.5 before the cast rounds to the nearest value: 301 px at density 2.0 is 150.5
        // dp, and adding 0.5 gives 151.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
