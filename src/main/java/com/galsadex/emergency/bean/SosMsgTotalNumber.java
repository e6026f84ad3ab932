/*
 * LitePal row pairing a sosId with an integer tempTotalNumber, plus the id that LitePal uses as
 * the primary key; the class only stores and returns these values.
 */
package com.galsadex.emergency.bean;

import org.litepal.crud.DataSupport;

public class SosMsgTotalNumber extends DataSupport{

	
	private int id;
	private int sosId;
	private int tempTotalNumber;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSosId() {
		return sosId;
	}
	public void setSosId(int sosId) {
		this.sosId = sosId;
	}
	public int getTempTotalNumber() {
		return tempTotalNumber;
	}
	public void setTempTotalNumber(int tempTotalNumber) {
		this.tempTotalNumber = tempTotalNumber;
	}
	
	
	
}
