/*
 * Serializable holder for one album: its name, the id and display uri of its cover image, and the
 * photos it contains.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册(图片文件夹)：名称、封面和其中的图片
 */
public class AlbumInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 封面图片id */
    private int image_id;
    /** 封面的显示uri */
    private String path_file;
    private String name_album;
    private List<PhotoInfo> list = new ArrayList<PhotoInfo>();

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

    public String getName_album() {
        return name_album;
    }

    public void setName_album(String name_album) {
        this.name_album = name_album;
    }

    public List<PhotoInfo> getList() {
        // Returns the field itself, so adding to the result changes this album; the list starts
        // empty and has no setter, so it is never null.
        return list;
    }
}
