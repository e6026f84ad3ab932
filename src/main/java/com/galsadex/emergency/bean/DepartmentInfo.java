package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * A department of a hospital with its doctors. departmentId is its position in the hospital's
 * list, given when the list is stored.
 */
public class DepartmentInfo extends DataSupport {
    private int departmentId;
    private String departmentname;
    private String hospitalname;
    private String docId;
    private List<DoctorInfo> doctorlist = new ArrayList<DoctorInfo>();

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setHospitalname(String hospitalname) {
        this.hospitalname = hospitalname;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public List<DoctorInfo> getDoctorlist() {
        return doctorlist;
    }
}
