/*
 * Wraps a response's list of FailMessage items and adds an emptiness check plus the sosid read
 * from the first item.
 */
package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

public class FailedSosMsgList extends ResponseInfo {

	private List<FailMessage> msglst = new ArrayList<FailMessage>();

	public List<FailMessage> getMsglst() {
		return msglst;
	}

	public void setMsglst(List<FailMessage> msglst) {
		this.msglst = msglst;
	}

	public boolean exist() {

		return (msglst != null && msglst.size() > 0);
	}

	public int getSosid() {

		// Returns 0 when the list is null or empty; otherwise only the first item's sosid is read,
		// whatever the later items hold.
		return exist() ? msglst.get(0).getSosid() : 0;
	}

	@Override
	public String toString() {
		return "FailedSosMsgList [msglst=" + msglst + ", errorCode="
				+ errorCode + ", errorMsg=" + errorMsg + "]";
	}

}
