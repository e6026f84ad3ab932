/*
 * Serializable bean that holds one case record: id, patient fields, status and type codes, doctor
 * and hospital ids, and a time string. Every accessor is a plain get or set, with one exception.
 * setSosId also hands the new id to the SharedPreferencesHelper singleton, so anything else that
 * reads that id from the helper sees the last value set through this bean.
 */
package com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel;

import com.galsadex.emergency.SharedPreferencesHelper;

import java.io.Serializable;

/**
 * Every field is a primitive or a String, so the whole object can go through standard Java
 * serialization with no extra handling.
 */
public class DataModel implements Serializable {
    private int sosId;//编号
    private int remind;//是否提示
    private String paientName;//患者名字
    private int owner_docid;//责任医生
    private int sos_status;//急救状态
    private int sostype;//急救类型
    private int num;
    private String docId;//用户id
    private boolean isHistory;
    private int age;//年龄
    private int sex;//性别
    private String sosway;//急救方式
    private String hosid;//院区编号
    private String timeinfo;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSosway() {
        return sosway;
    }

    public void setSosway(String sosway) {
        this.sosway = sosway;
    }

    public String getHosid() {
        return hosid;
    }

    public void setHosid(String hosid) {
        this.hosid = hosid;
    }

    public String getTimeinfo() {
        return timeinfo;
    }

    public void setTimeinfo(String timeinfo) {
        this.timeinfo = timeinfo;
    }

    public int getSosId() {
        return sosId;
    }

    /**
     * Besides storing the value, this forwards it to SharedPreferencesHelper on every call.
     * Standard Java deserialization restores fields without calling setters, so a deserialized
     * instance does not repeat that forward.
     */
    public void setSosId(int sosId) {
        this.sosId = sosId;
        SharedPreferencesHelper.getInstance().setSosid(sosId);
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getPaientName() {
        return paientName;
    }

    public void setPaientName(String paientName) {
        this.paientName = paientName;
    }

    public int getOwner_docid() {
        return owner_docid;
    }

    public void setOwner_docid(int owner_docid) {
        this.owner_docid = owner_docid;
    }

    public int getSos_status() {
        return sos_status;
    }

    public void setSos_status(int sos_status) {
        this.sos_status = sos_status;
    }

    public int getSostype() {
        return sostype;
    }

    public void setSostype(int sostype) {
        this.sostype = sostype;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public boolean isHistory() {
        return isHistory;
    }


    /**
     * The getter is isHistory() and the setter is setIsHistory(boolean), so code that looks for a
     * setter by property name must use this exact name.
     */
    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }


    /**
     * Prints every field in declaration order and wraps String fields in single quotes. A null
     * String prints as the word null inside the quotes, for example paientName='null'.
     */
    @Override
    public String toString() {
        return "DataModel{" +
                "sosId=" + sosId +
                ", remind=" + remind +
                ", paientName='" + paientName + '\'' +
                ", owner_docid=" + owner_docid +
                ", sos_status=" + sos_status +
                ", sostype=" + sostype +
                ", num=" + num +
                ", docId='" + docId + '\'' +
                ", isHistory=" + isHistory +
                ", age=" + age +
                ", sex=" + sex +
                ", sosway='" + sosway + '\'' +
                ", hosid='" + hosid + '\'' +
                ", timeinfo='" + timeinfo + '\'' +
                '}';
    }
}
