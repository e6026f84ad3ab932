/*
 * Response wrapper for a HospitalEntity list, reached through accessors named HospitalList that
 * read and write the field hoslist.
 */
package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

public class HospitalListEntity extends ResponseInfo {
	/**
	 * Has no initializer, so getHospitalList returns null until the setter runs; the setter
	 * accepts only an ArrayList.
	 */
	private List<HospitalEntity> hoslist;

	public List<HospitalEntity> getHospitalList() {

		return hoslist;
	}

	public void setHospitalList(ArrayList<HospitalEntity> hospitalList) {

		this.hoslist = hospitalList;
	}

	@Override
	public String toString() {
		return "HospitalListEntity [errorCode=" + errorCode + ", errorMsg="
				+ errorMsg + ", hospitalList=" + hoslist + "]";
	}
	
}
