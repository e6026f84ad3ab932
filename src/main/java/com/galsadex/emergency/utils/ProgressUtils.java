/*
 * Checks whether a process with exactly the given name appears in ActivityManager's list of
 * running app processes.
 */
package com.galsadex.emergency.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 进程工具类
 */
public class ProgressUtils {

    /**
     * 判断指定名称的进程是否在运行
     */
    public static boolean isProessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated like an empty list and gives
        // false.
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
