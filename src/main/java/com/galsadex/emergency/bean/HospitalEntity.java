package com.galsadex.emergency.bean;

import org.litepal.crud.DataSupport;

/**
 * A hospital the logged-in doctor (docId) may use, cached from the hospital list reply.
 */
public class HospitalEntity extends DataSupport {
    private int hospitalid;
    private String docId;

    public int getHospitalid() {
        return hospitalid;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }
}
