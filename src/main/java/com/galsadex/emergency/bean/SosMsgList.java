/*
 * Response wrapper around a SosMsg list, with an emptiness check and a sosid read from the first
 * message.
 */
package com.galsadex.emergency.bean;

import java.util.ArrayList;
import java.util.List;

public class SosMsgList extends ResponseInfo {

	private List<SosMsg> msglst = new ArrayList<SosMsg>();

	public List<SosMsg> getMsglst() {
		return msglst;
	}

	public void setMsglst(List<SosMsg> msglst) {
		this.msglst = msglst;
	}

	public boolean exist() {

		return (msglst != null && msglst.size() > 0);
	}

	public int getSosid() {

		// Returns 0 for a null or empty list; if the first message has sosid 7, it returns 7
		// regardless of the later messages.
		return exist() ? msglst.get(0).getSosid() : 0;
	}

	@Override
	public String toString() {
		return "SosMsgList [msglst=" + msglst + ", errorCode=" + errorCode
				+ ", errorMsg=" + errorMsg + "]";
	}

}
