/*
 * Response wrapper around a HospitalInfo list whose exist() is true only when the list is non-null
 * and holds at least one entry.
 */
package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

public class HospitalList extends ResponseInfo {
	private List<HospitalInfo> hospitallist = new ArrayList<HospitalInfo>();

	public List<HospitalInfo> getHospitallist() {
		return hospitallist;
	}

	public boolean exist() {

		return hospitallist != null && hospitallist.size() > 0;
	}

	public void setHospitallist(List<HospitalInfo> hospitallist) {
		this.hospitallist = hospitallist;
	}

}
