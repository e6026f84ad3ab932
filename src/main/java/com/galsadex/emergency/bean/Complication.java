/*
 * LitePal-stored, serializable record of one complication linked to a case by sosid, with an int
 * type, a time string and an int address.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * One complication of a record: its type (from 1), when it happened and where (address).
 */
public class Complication extends DataSupport implements Serializable {
    /**
     * Column(ignore = true) stops LitePal from mapping the serialization id as a table column.
     */
    @Column(ignore = true)
    private static final long serialVersionUID = 1L;
    private int sosid;
    private int type;
    private String time;
    private int address;

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }
}
