/*
 * Holds the timeline and thrombolysis drug details for one SOS case as a LitePal row. The
 * timestamp fields are strings that start empty. They are filled either by their setters or by the
 * two package methods, which each turn a list position into a field. The two methods use different
 * position maps, so the same position number reaches a different field depending on which method
 * the caller uses.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 猝死
 *
 */
public class CZRS extends DataSupport  implements Serializable{
	private static final long serialVersionUID = -7102641036258046264L;
	private int id;
	/**
	 * The SOS number this record belongs to, matching the sosid fields of the other beans in this
	 * package.
	 */
	private int sosid;
	/**
	 *动静脉，曲张相关
	 */
	private int TBLAType;
	/**
	 *本地记录
	 */
	private int LocalID;
	/**
	 * 介入医生决定 判定脏器情况
	 */
	private String DoctorDecide="";

	// 脏器
	/**
	 * 通知时间
	 */
	private String TimeZhiqing1 = "";
	/**
	 * 通知时间
	 */
	private String TimeZhiqing2 = "";

	/**
	 * 收到实时信息，确认医生团队时间
	 */
	private String TimeConfirm = "";
	/**
	 * 介入医生ANDROID时间
	 */
	private String TimeNotice = "";

	/**
	 * 介入医生到场时间
	 */
	private String TimeDocArrival = "";
	/**
	 * 患者到达时间
	 */
	private String TimePatArrival = "";
	/**
	 * 开始造影检查时间
	 */
	private String TimeStartRadiography = "";
	/**
	 * 患者被送至手术准备或麻醉时间
	 */
	private String TimeChuanchi = "";
	/**
	 * 手术结束时间
	 */
	private String TimeEndOPS = "";
	/**
	 * 开始静穴溶栓时间
	 */
	private String TimeStartTBLS = "";
	/**
	 * 溶栓药物种类 0：tPA 1：UK
	 */
	private int DrugType;
	/**
	 * 溶栓药物剂量，尿激酶（单位U）或者tPA（单位MG）
	 */
	private String DrugDose = "";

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

	public int getTBLAType() {
		return TBLAType;
	}

	public void setTBLAType(int tBLAType) {
		TBLAType = tBLAType;
	}

	public int getLocalID() {
		return LocalID;
	}

	public void setLocalID(int localID) {
		LocalID = localID;
	}

	public String getDoctorDecide() {
		return DoctorDecide;
	}

	public void setDoctorDecide(String doctorDecide) {
		DoctorDecide = doctorDecide;
	}

	public String getTimeZhiqing1() {
		return TimeZhiqing1;
	}

	public void setTimeZhiqing1(String timeZhiqing1) {
		TimeZhiqing1 = timeZhiqing1;
	}

	public String getTimeZhiqing2() {
		return TimeZhiqing2;
	}

	public void setTimeZhiqing2(String timeZhiqing2) {
		TimeZhiqing2 = timeZhiqing2;
	}

	public String getTimeConfirm() {
		return TimeConfirm;
	}

	public void setTimeConfirm(String timeConfirm) {
		TimeConfirm = timeConfirm;
	}

	public String getTimeNotice() {
		return TimeNotice;
	}

	public void setTimeNotice(String timeNotice) {
		TimeNotice = timeNotice;
	}

	public String getTimeDocArrival() {
		return TimeDocArrival;
	}

	public void setTimeDocArrival(String timeDocArrival) {
		TimeDocArrival = timeDocArrival;
	}

	public String getTimePatArrival() {
		return TimePatArrival;
	}

	public void setTimePatArrival(String timePatArrival) {
		TimePatArrival = timePatArrival;
	}

	public String getTimeStartRadiography() {
		return TimeStartRadiography;
	}

	public void setTimeStartRadiography(String timeStartRadiography) {
		TimeStartRadiography = timeStartRadiography;
	}

	public String getTimeChuanchi() {
		return TimeChuanchi;
	}

	public void setTimeChuanchi(String timeChuanchi) {
		TimeChuanchi = timeChuanchi;
	}

	public String getTimeEndOPS() {
		return TimeEndOPS;
	}

	public void setTimeEndOPS(String timeEndOPS) {
		TimeEndOPS = timeEndOPS;
	}

	public String getTimeStartTBLS() {
		return TimeStartTBLS;
	}

	public void setTimeStartTBLS(String timeStartTBLS) {
		TimeStartTBLS = timeStartTBLS;
	}

	public int getDrugType() {
		return DrugType;
	}

	public void setDrugType(int drugType) {
		// Stored as a plain int, so values other than the documented 0 and 1 are accepted without
		// a check.
		DrugType = drugType;
	}

	public String getDrugDose() {
		return DrugDose;
	}

	public void setDrugDose(String drugDose) {
		DrugDose = drugDose;
	}

	/**
	 * Sets one field on data and returns that same object. Positions 1 to 10 each map to one
	 * timestamp, and any other position leaves data unchanged. Position 7 sets TimeChuanchi and
	 * position 8 sets TimeStartRadiography, which is the reverse of their declaration order, so
	 * callers must follow this map rather than the field list.
	 */
	public CZRS packageArterialData(CZRS data, String time, int position) {
		if (position == 1) {
			data.setTimeZhiqing1(time);
		} else if (position == 2) {
			data.setTimeZhiqing2(time);
		} else if (position == 3) {
			data.setTimeConfirm(time);
		} else if (position == 4) {
			data.setTimeNotice(time);
		} else if (position == 5) {
			data.setTimeDocArrival(time);
		} else if (position == 6) {
			data.setTimePatArrival(time);
		} else if (position == 7) {
			data.setTimeChuanchi(time);
		} else if (position == 8) {
			data.setTimeStartRadiography(time);
		} else if (position == 9) {
			data.setTimeStartTBLS(time);
		} else if (position == 10) {
			data.setTimeEndOPS(time);
		}
		return data;

	}

	/**
	 * Uses a shorter map that covers only positions 7 to 10. Here position 7 sets TimeZhiqing1,
	 * whereas packageArterialData(data, t, 7) sets TimeChuanchi. Positions 1 to 6 and anything
	 * above 10 leave data unchanged. TimeConfirm, TimeNotice, TimeDocArrival, TimePatArrival,
	 * TimeChuanchi and TimeStartRadiography cannot be set this way.
	 */
	public CZRS packageVaricoseData(CZRS data, String time, int position) {
		if (position == 7) {
			data.setTimeZhiqing1(time);
		} else if (position == 8) {
			data.setTimeZhiqing2(time);
		} else if (position == 9) {
			data.setTimeStartTBLS(time);
		} else if (position == 10) {
			data.setTimeEndOPS(time);
		}
		return data;

	}
}
