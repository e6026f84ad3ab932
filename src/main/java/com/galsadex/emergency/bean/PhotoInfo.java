/*
 * Serializable description of one image for the picker: its media id, a display uri and a file
 * path, plus a public selection flag.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class PhotoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int image_id;
    /** 显示用的uri: file://+路径 */
    private String path_file;
    /** 图片的文件路径 */
    private String path_absolute;
    /**
     * Changed directly rather than through a setter, and starts false.
     */
    public boolean isSelected = false;

    public int getImage_id() {
        return image_id;
    }

    public void setImage_id(int image_id) {
        this.image_id = image_id;
    }

    public String getPath_file() {
        return path_file;
    }

    public void setPath_file(String path_file) {
        this.path_file = path_file;
    }

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }
}
