/*
 * Holds the CT examination times and results for one SOS case as a LitePal row, with DataSupport
 * mapping its fields to table columns. The prehospital and in-hospital CT fields are set one by
 * one through their setters. The time fields can also be set through packgeTimeData, which turns a
 * pair of list positions into the matching time field.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class CT extends DataSupport  implements Serializable{

	private static final long serialVersionUID = 8052258178309788081L;
	private int id;
	/**
	 * The SOS number this record belongs to. The other beans in this package store the same number
	 * in their own sosid fields.
	 */
	private int sosid;
	/**
	 * 有无院前CT检查 0没有检查， 1有检查
	 */
	private int YQCTHave;
	/**
	 * 院前CT检查开始扫描时间
	 */
	private String YQCTTime1 = "";
	/**
	 * 院前CT检查结束扫描时间
	 */
	private String YQCTTime2 = "";
	/**
	 * 院前CT检查结果方向
	 */
	private String YQCTDiagnosis = "";
	
	/**
	 * 有无CT检查 0不行CT检查，必须直接送血管中心 1CT对接流程 2溶栓取栓流程
	 */
	private int CTHave;
	/**
	 * CT检查方式 院前CT 院内CT 1为院前CT ，2为院内CT
	 */
	private int CTType;
	/**
	 * 记录时间
	 */
	private String CTTime1 = "";
	/**
	 * Like the other time strings, these start as "", so a step that was never recorded reads as
	 * empty rather than null.
	 */
	private String CTTime2 = "";
	private String CTTime3 = "";
	private String CTTime4 = "";
	private String CTTime5 = "";
	private String CTTime6 = "";
	private String CTTime7 = "";

	/**
	 * 记录CT扫描检查结果
	 */
	private String CTDiagnosis = "";

	public int getSosid() {
		return sosid;
	}

	public void setSosid(int sosid) {
		this.sosid = sosid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getYQCTHave() {
		return YQCTHave;
	}

	public void setYQCTHave(int yQCTHave) {
		YQCTHave = yQCTHave;
	}

	public String getYQCTTime1() {
		return YQCTTime1;
	}

	public void setYQCTTime1(String yQCTTime1) {
		YQCTTime1 = yQCTTime1;
	}

	public String getYQCTTime2() {
		return YQCTTime2;
	}

	public void setYQCTTime2(String yQCTTime2) {
		YQCTTime2 = yQCTTime2;
	}

	public String getYQCTDiagnosis() {
		return YQCTDiagnosis;
	}

	public void setYQCTDiagnosis(String yQCTDiagnosis) {
		YQCTDiagnosis = yQCTDiagnosis;
	}

	public int getCTHave() {
		return CTHave;
	}

	public void setCTHave(int cTHave) {
		CTHave = cTHave;
	}

	public int getCTType() {
		return CTType;
	}

	public void setCTType(int cTType) {
		CTType = cTType;
	}

	public String getCTTime1() {
		return CTTime1;
	}

	public void setCTTime1(String cTTime1) {
		CTTime1 = cTTime1;
	}

	public String getCTTime2() {
		return CTTime2;
	}

	public void setCTTime2(String cTTime2) {
		CTTime2 = cTTime2;
	}

	public String getCTTime3() {
		return CTTime3;
	}

	public void setCTTime3(String cTTime3) {
		CTTime3 = cTTime3;
	}

	public String getCTTime4() {
		return CTTime4;
	}

	public void setCTTime4(String cTTime4) {
		CTTime4 = cTTime4;
	}

	public String getCTTime5() {
		return CTTime5;
	}

	public void setCTTime5(String cTTime5) {
		CTTime5 = cTTime5;
	}

	public String getCTTime6() {
		return CTTime6;
	}

	public void setCTTime6(String cTTime6) {
		CTTime6 = cTTime6;
	}

	public String getCTTime7() {
		return CTTime7;
	}

	public void setCTTime7(String cTTime7) {
		CTTime7 = cTTime7;
	}

	public String getCTDiagnosis() {
		return CTDiagnosis;
	}

	public void setCTDiagnosis(String cTDiagnosis) {
		CTDiagnosis = cTDiagnosis;
	}

	/**
	 * Writes time into the field chosen by a group position and a row position, then returns the
	 * object passed in rather than this. Group 0 covers the prehospital start and end scan in rows
	 * 0 and 1. Group 1 maps rows 0 and 1 to CTTime1 and CTTime2, and rows 4 to 8 to CTTime3
	 * through CTTime7. Rows 2 and 3, and any other row or group, change nothing. For example, (1,
	 * 6, t) sets CTTime5.
	 */
	public CT packgeTimeData(CT data, int pPosition, int childPosition,
			String time) {
		if (pPosition == 0) {
			switch (childPosition) {
			case 0:
				data.setYQCTTime1(time);
				break;
			case 1:
				data.setYQCTTime2(time);
				break;
			
			default:
				break;
			}
		} else if (pPosition == 1) {
			switch (childPosition) {
			case 0:
				data.setCTTime1(time);
				break;
			case 1:
				data.setCTTime2(time);
				break;
			case 4:
				data.setCTTime3(time);
				break;
			case 5:
				data.setCTTime4(time);
				break;
			case 6:
				data.setCTTime5(time);
				break;
			case 7:
				data.setCTTime6(time);
				break;
			case 8:
				data.setCTTime7(time);
				break;
			
			default:
				break;
			}
		}
		return data;

	}
	
	@Override
	public String toString() {
		// Leaves out id and sosid, so records from different cases can print the same.
		return "CT ["  + "YQCTHave=" + YQCTHave
				+ ", YQCTTime1=" + YQCTTime1 + ", YQCTTime2=" + YQCTTime2
				+ ", YQCTDiagnosis=" + YQCTDiagnosis + ", CTHave=" + CTHave
				+  ", CTType=" + CTType + ", CTTime1=" + CTTime1
				+ ", CTTime2=" + CTTime2 + ", CTTime3=" + CTTime3
				+ ", CTTime4=" + CTTime4 + ", CTTime5=" + CTTime5
				+ ", CTTime6=" + CTTime6 + ", CTTime7=" + CTTime7
				+ ", CTDiagnosis=" + CTDiagnosis + "]";
	}

}
