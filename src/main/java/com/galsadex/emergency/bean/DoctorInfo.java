/*
 * Persistent LitePal model of one doctor entry; values are set field by field through the setters,
 * while id and doctorid have only getters.
 */
package com.galsadex.emergency.bean;

import org.litepal.crud.DataSupport;

/**
 * A doctor of a department in the hospital list, cached per logged-in doctor (onwerId).
 * homeChar is the initial of the name that the lists sort and group by.
 */
public class DoctorInfo extends DataSupport {
    /**
     * id is the row's LitePal key, kept apart from doctorid, which is the doctor's own id.
     */
    private int id;
    private int doctorid;
    private String doctorname;
    private String doctoricon;
    private String departmentname;
    private int departmentnameId;
    private String hospitalname;
    /**
     * LitePal maps field names to columns, so renaming this or any other field here renames its
     * column and rows already stored would no longer match.
     */
    private String onwerId;
    /**
     * homeChar is a String rather than a char, so it can be null or empty, and code that groups or
     * sorts by it has to handle those cases.
     */
    private String homeChar;

    public int getId() {
        return id;
    }

    public int getDoctorid() {
        return doctorid;
    }

    public String getDoctorname() {
        return doctorname;
    }

    public void setDoctorname(String doctorname) {
        this.doctorname = doctorname;
    }

    public String getDoctoricon() {
        return doctoricon;
    }

    public void setDoctoricon(String doctoricon) {
        this.doctoricon = doctoricon;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public void setDepartmentnameId(int departmentnameId) {
        this.departmentnameId = departmentnameId;
    }

    public String getHospitalname() {
        return hospitalname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public void setOnwerId(String onwerId) {
        this.onwerId = onwerId;
    }

    public String getHomeChar() {
        return homeChar;
    }

    public void setHomeChar(String homeChar) {
        this.homeChar = homeChar;
    }
}
