/*
 * Builds, once per instance, the universal-image-loader configuration and three sets of display
 * options, which callers fetch through getters that return the same objects each time. The library
 * needs this configuration passed to its init before any display call uses the options.
 */
package com.galsadex.emergency.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.galsadex.emergency.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * universal-image-loader的配置和显示选项
 */
public class ImageLoadUtils {
    private ImageLoaderConfiguration config;
    /** 网络图片（消息中的图片） */
    private DisplayImageOptions options;
    /** 医生头像 */
    private DisplayImageOptions optionsFrom;
    /** 本地图片（drawable://、file://） */
    private DisplayImageOptions localOptions;

    public ImageLoadUtils(Context context) {
        config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        optionsFrom = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        localOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public ImageLoaderConfiguration getConfig() {
        return config;
    }

    public DisplayImageOptions getOptions() {
        return options;
    }

    public DisplayImageOptions getOptionsFrom() {
        return optionsFrom;
    }

    public DisplayImageOptions getLocalOptions() {
        return localOptions;
    }
}
