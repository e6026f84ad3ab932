/*
 * Holds one hospital's id string, its name, a doctor count and its department list, and is stored
 * as a LitePal row because the class extends DataSupport.
 */
package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class HospitalInfo extends DataSupport {
	private String docId;
	private String hospitalname;
	private int totaldoctr;
	/**
	 * Starts as an empty list, so getDepartmentlist returns non-null unless a caller passes null
	 * to setDepartmentlist.
	 */
	private List<DepartmentInfo> departmentlist = new ArrayList<DepartmentInfo>();

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getHospitalname() {
		return hospitalname;
	}

	public void setHospitalname(String hospitalname) {
		this.hospitalname = hospitalname;
	}

	public int getTotaldoctr() {
		return totaldoctr;
	}

	public void setTotaldoctr(int totaldoctr) {
		this.totaldoctr = totaldoctr;
	}

	public List<DepartmentInfo> getDepartmentlist() {
		return departmentlist;
	}

	public void setDepartmentlist(List<DepartmentInfo> departmentlist) {
		this.departmentlist = departmentlist;
	}

}
