package com.galsadex.emergency.bean;

import org.litepal.crud.DataSupport;

/**
 * An alarm already raised for a case (sosid) and its data page (dataUrl), per doctor (docid).
 */
public class AlarmHistoryEntity extends DataSupport {
    public int id;
    public int sosid;
    public int docid;
    public String dataUrl;

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public void setDocid(int docid) {
        this.docid = docid;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }
}
