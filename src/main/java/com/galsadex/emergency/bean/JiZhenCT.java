/*
 * Stores six time values as strings, together with an id and a sosid. It is persisted as a LitePal
 * row and is Serializable, so an instance can also be written out as one object.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class JiZhenCT extends DataSupport implements Serializable{
private static final long serialVersionUID = -1671797182108194911L;
	/**
	 * The six time fields are plain strings with no format check, so any parsing, comparison or
	 * ordering of them is up to the callers.
	 */
	private String StartCTTime;
	private String CTReportTime;
	private String NoticeCTTime;
	private String PaiComeTime;
	private String CTComeTime;
	private String CTReplyTime;
	private int id;
	/**
	 * Links this record to the same sosid key that SosMsg and NIHSS carry; nothing here checks
	 * that a matching row exists.
	 */
	private int sosid;
	public String getNoticeCTTime() {
		return NoticeCTTime;
	}
	public void setNoticeCTTime(String noticeCTTime) {
		NoticeCTTime = noticeCTTime;
	}

	public String getCTReplyTime() {
		return CTReplyTime;
	}
	public void setCTReplyTime(String cTReplyTime) {
		CTReplyTime = cTReplyTime;
	}
	public String getCTComeTime() {
		return CTComeTime;
	}
	public void setCTComeTime(String cTComeTime) {
		CTComeTime = cTComeTime;
	}
	public String getPaiComeTime() {
		return PaiComeTime;
	}
	public void setPaiComeTime(String paiComeTime) {
		PaiComeTime = paiComeTime;
	}

	public String getStartCTTime() {
		return StartCTTime;
	}
	public void setStartCTTime(String startCTTime) {
		StartCTTime = startCTTime;
	}
	public String getCTReportTime() {
		return CTReportTime;
	}
	public void setCTReportTime(String cTReportTime) {
		CTReportTime = cTReportTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSosid() {
		return sosid;
	}
	public void setSosid(int sosid) {
		this.sosid = sosid;
	}
	
}
