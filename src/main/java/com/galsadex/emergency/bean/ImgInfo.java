package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A picture of a message: the server path, or a local path before it is sent.
 */
public class ImgInfo extends DataSupport implements Serializable {
    @Column(ignore = true)
    private static final long serialVersionUID = 1L;
    private int sosid;
    private String url;

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
