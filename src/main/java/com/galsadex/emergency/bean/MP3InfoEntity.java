package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A voice file of a message. url is the server path, localUrl the downloaded or recorded file,
 * duration the length in seconds. The row belongs to its message through LitePal's sosmsg_id.
 */
public class MP3InfoEntity extends DataSupport implements Serializable {
    @Column(ignore = true)
    private static final long serialVersionUID = 1L;
    private int id;
    private int sosid;
    private String url;
    private String localUrl;
    private int duration;

    public int getId() {
        return id;
    }

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
