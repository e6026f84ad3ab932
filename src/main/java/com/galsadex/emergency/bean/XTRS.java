/*
 * Holds one LitePal-stored set of thrombolysis-related times, a revascularisation flag, drug text
 * and a result for one SOS record. SosdDetailsEntity loads it by matching this sosid, and its
 * sosddetailsentity_id column, against its own values. Apart from that link, the class only stores
 * and returns values.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class XTRS extends DataSupport implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while this version id is unchanged.
     */
    private static final long serialVersionUID =2603442008040082562L;
    //STEMI急性缺血性卒中诊断
    //powerbutton点击(通信时间) sos转溶----提交救援的时间
    private String StartZhiqingTime;
    //确认（溶栓时间）  开始推送药物的时间
    private String ConfirmZhiqingTime;
    //CT开始时间
    private String StartTBLSTime;
    //结束CT时间
    private String EndTBSLTime;
    //1：使用了；0：没有使用；-1:未选择操作；
    private int bRevas;
    /**
     * Kept as one string; no list structure or validation is applied here.
     */
    private String TblsDrugs;
    private int LocationID;
    public int getLocationID() {
        return LocationID;
    }

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }
    public String getTblsDrugs() {
        return TblsDrugs;
    }

    public void setTblsDrugs(String tblsDrugs) {
        TblsDrugs = tblsDrugs;
    }

    public String getStartZhiqingTime() {
        return StartZhiqingTime;
    }
    public void setStartZhiqingTime(String startZhiqingTime) {
        StartZhiqingTime = startZhiqingTime;
    }

    public String getConfirmZhiqingTime() {
        return ConfirmZhiqingTime;
    }

    public void setConfirmZhiqingTime(String confirmZhiqingTime) {
        ConfirmZhiqingTime = confirmZhiqingTime;
    }

    public String getStartTBLSTime() {
        return StartTBLSTime;
    }

    public void setStartTBLSTime(String startTBLSTime) {
        StartTBLSTime = startTBLSTime;
    }

    public String getEndTBSLTime() {
        return EndTBSLTime;
    }

    public void setEndTBSLTime(String endTBSLTime) {
        EndTBSLTime = endTBSLTime;
    }

    /**
     * A new object reads 0 here, not -1, so callers that need the "not chosen" state must set -1
     * themselves.
     */
    public int getbRevas() {
        return bRevas;
    }

    public void setbRevas(int bRevas) {
        this.bRevas = bRevas;
    }

    public String getRSResult() {
        return RSResult;
    }

    public void setRSResult(String rSResult) {
        RSResult = rSResult;
    }

    //结果
    private String RSResult;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Row id of this record itself; the parent lookup does not filter on it.
     */
    private int id;

    public int getSosid() {
        return sosid;
    }

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    /**
     * Must equal the parent's sosid, or SosdDetailsEntity will not find this row.
     */
    private int sosid;
}
