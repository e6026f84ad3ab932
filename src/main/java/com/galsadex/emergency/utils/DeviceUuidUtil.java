/*
 * Works out one identifier string per install and keeps it in a static field that all instances
 * share, so only the first construction touches storage. Later constructions and getDeviceUuid
 * return the saved value. A UUID derived from ANDROID_ID is the same whenever ANDROID_ID is the
 * same, while the random fallback lasts only as long as the preferences file.
 */
package com.galsadex.emergency.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：首次由ANDROID_ID生成（不可用时随机生成），保存后一直使用同一个值
 */
public class DeviceUuidUtil {
    private static final String PREFS_FILE = "device_id";
    private static final String PREFS_DEVICE_ID = "device_id";
    private static String uuid;

    public DeviceUuidUtil(Context context) {
        if (uuid == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating and saving two different ids.
            synchronized (DeviceUuidUtil.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id == null) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // 部分设备返回同一个错误的ANDROID_ID
                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                            id = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                        } else {
                            id = UUID.randomUUID().toString();
                        }
                        prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
                    }
                    uuid = id;
                }
            }
        }
    }

    public String getDeviceUuid() {
        return uuid;
    }
}
