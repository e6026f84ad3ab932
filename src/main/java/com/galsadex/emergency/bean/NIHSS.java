/*
 * Holds fifteen integer item values, a text field paired with each item and a separate total
 * score, keyed by sosid and stored as a LitePal row. Callers set each value through its setter and
 * read it back unchanged. Nothing here derives the total from the items or limits any range.
 * toString lists every field in one string.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class NIHSS extends DataSupport implements Serializable{
/**
 * Fixes the serialized form; if this value changes, instances serialized with the old value can no
 * longer be read back into this class.
 */
private static final long serialVersionUID = -3736791085479571919L;
	/**
	 * Ties the record to the sosid that SosMsg and JiZhenCT also carry; several rows with the same
	 * sosid are not prevented here.
	 */
	private int sosid;
	/**
	 * LitePal treats a field named id as the row's primary key, so this value identifies the
	 * stored row.
	 */
	private int id;
	/**
	 * Item values are plain ints that default to 0, so an item that was never set cannot be told
	 * apart from one recorded as 0.
	 */
	private int NIHSS1A;
	private int NIHSS1B;
	private int NIHSS1C;
	private int NIHSS2;
	private int NIHSS3;
	private int NIHSS4;
	private int NIHSS5A;
	private int NIHSS5B;
	private int NIHSS6A;
	private int NIHSS6B;
	private int NIHSS7;
	private int NIHSS8;
	private int NIHSS9;
	private int NIHSS10;
	private int NIHSS11;
	/**
	 * Stored on its own and never summed from the item fields, so it keeps whatever setNIHSSScore
	 * last received. For example, with NIHSS1A at 2, NIHSS3 at 1 and the other items at 0, a
	 * caller that sums the items gets 3, but this field stays 0 until 3 is set explicitly.
	 */
	private int NIHSSScore;
	/**
	 * Each txt field pairs with the int item of the same prefix; for example, NIHSS5Atxt goes with
	 * NIHSS5A. The class does not check that a text and its value agree, and unset texts stay
	 * null.
	 */
	private String NIHSS1Atxt;
	private String NIHSS1Btxt;
	private String NIHSS1Ctxt;
	private String NIHSS2txt;
	private String NIHSS3txt;
	private String NIHSS4txt;
	private String NIHSS5Atxt;
	private String NIHSS5Btxt;
	private String NIHSS6Atxt;
	private String NIHSS6Btxt;
	private String NIHSS7txt;
	private String NIHSS8txt;
	private String NIHSS9txt;
	private String NIHSS10txt;
	private String NIHSS11txt;

	public int getNIHSSScore() {
		return NIHSSScore;
	}

	/**
	 * Stores the value as given; no range check is made and the item fields are not consulted.
	 */
	public void setNIHSSScore(int nIHSSScore) {
		NIHSSScore = nIHSSScore;
	}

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

	public int getNIHSS1A() {
		return NIHSS1A;
	}

	public void setNIHSS1A(int nIHSS1A) {
		NIHSS1A = nIHSS1A;
	}

	public int getNIHSS1B() {
		return NIHSS1B;
	}

	public void setNIHSS1B(int nIHSS1B) {
		NIHSS1B = nIHSS1B;
	}

	public int getNIHSS1C() {
		return NIHSS1C;
	}

	public void setNIHSS1C(int nIHSS1C) {
		NIHSS1C = nIHSS1C;
	}

	public int getNIHSS2() {
		return NIHSS2;
	}

	public void setNIHSS2(int nIHSS2) {
		NIHSS2 = nIHSS2;
	}

	public int getNIHSS3() {
		return NIHSS3;
	}

	public void setNIHSS3(int nIHSS3) {
		NIHSS3 = nIHSS3;
	}

	public int getNIHSS4() {
		return NIHSS4;
	}

	public void setNIHSS4(int nIHSS4) {
		NIHSS4 = nIHSS4;
	}

	public int getNIHSS5A() {
		return NIHSS5A;
	}

	public void setNIHSS5A(int nIHSS5A) {
		NIHSS5A = nIHSS5A;
	}

	public int getNIHSS5B() {
		return NIHSS5B;
	}

	public void setNIHSS5B(int nIHSS5B) {
		NIHSS5B = nIHSS5B;
	}

	public int getNIHSS6A() {
		return NIHSS6A;
	}

	public void setNIHSS6A(int nIHSS6A) {
		NIHSS6A = nIHSS6A;
	}

	public int getNIHSS6B() {
		return NIHSS6B;
	}

	public void setNIHSS6B(int nIHSS6B) {
		NIHSS6B = nIHSS6B;
	}

	public int getNIHSS7() {
		return NIHSS7;
	}

	public void setNIHSS7(int nIHSS7) {
		NIHSS7 = nIHSS7;
	}

	public int getNIHSS8() {
		return NIHSS8;
	}

	public void setNIHSS8(int nIHSS8) {
		NIHSS8 = nIHSS8;
	}

	public int getNIHSS9() {
		return NIHSS9;
	}

	public void setNIHSS9(int nIHSS9) {
		NIHSS9 = nIHSS9;
	}

	public int getNIHSS10() {
		return NIHSS10;
	}

	public void setNIHSS10(int nIHSS10) {
		NIHSS10 = nIHSS10;
	}

	public int getNIHSS11() {
		return NIHSS11;
	}

	public void setNIHSS11(int nIHSS11) {
		NIHSS11 = nIHSS11;
	}

	public String getNIHSS1Atxt() {
		return NIHSS1Atxt;
	}

	public void setNIHSS1Atxt(String nIHSS1Atxt) {
		NIHSS1Atxt = nIHSS1Atxt;
	}

	public String getNIHSS1Btxt() {
		return NIHSS1Btxt;
	}

	public void setNIHSS1Btxt(String nIHSS1Btxt) {
		NIHSS1Btxt = nIHSS1Btxt;
	}

	public String getNIHSS1Ctxt() {
		return NIHSS1Ctxt;
	}

	public void setNIHSS1Ctxt(String nIHSS1Ctxt) {
		NIHSS1Ctxt = nIHSS1Ctxt;
	}

	public String getNIHSS2txt() {
		return NIHSS2txt;
	}

	public void setNIHSS2txt(String nIHSS2txt) {
		NIHSS2txt = nIHSS2txt;
	}

	public String getNIHSS3txt() {
		return NIHSS3txt;
	}

	public void setNIHSS3txt(String nIHSS3txt) {
		NIHSS3txt = nIHSS3txt;
	}

	public String getNIHSS4txt() {
		return NIHSS4txt;
	}

	public void setNIHSS4txt(String nIHSS4txt) {
		NIHSS4txt = nIHSS4txt;
	}

	public String getNIHSS5Atxt() {
		return NIHSS5Atxt;
	}

	public void setNIHSS5Atxt(String nIHSS5Atxt) {
		NIHSS5Atxt = nIHSS5Atxt;
	}

	public String getNIHSS5Btxt() {
		return NIHSS5Btxt;
	}

	public void setNIHSS5Btxt(String nIHSS5Btxt) {
		NIHSS5Btxt = nIHSS5Btxt;
	}

	public String getNIHSS6Atxt() {
		return NIHSS6Atxt;
	}

	public void setNIHSS6Atxt(String nIHSS6Atxt) {
		NIHSS6Atxt = nIHSS6Atxt;
	}

	public String getNIHSS6Btxt() {
		return NIHSS6Btxt;
	}

	public void setNIHSS6Btxt(String nIHSS6Btxt) {
		NIHSS6Btxt = nIHSS6Btxt;
	}

	public String getNIHSS7txt() {
		return NIHSS7txt;
	}

	public void setNIHSS7txt(String nIHSS7txt) {
		NIHSS7txt = nIHSS7txt;
	}

	public String getNIHSS8txt() {
		return NIHSS8txt;
	}

	public void setNIHSS8txt(String nIHSS8txt) {
		NIHSS8txt = nIHSS8txt;
	}

	public String getNIHSS9txt() {
		return NIHSS9txt;
	}

	public void setNIHSS9txt(String nIHSS9txt) {
		NIHSS9txt = nIHSS9txt;
	}

	public String getNIHSS10txt() {
		return NIHSS10txt;
	}

	public void setNIHSS10txt(String nIHSS10txt) {
		NIHSS10txt = nIHSS10txt;
	}

	public String getNIHSS11txt() {
		return NIHSS11txt;
	}

	public void setNIHSS11txt(String nIHSS11txt) {
		NIHSS11txt = nIHSS11txt;
	}

	@Override
	public String toString() {
		// Lists sosid, id, all fifteen items, then all fifteen texts, and the score last; null
		// texts print as "null". A field added to the class appears here only if it is added to
		// this string by hand.
		return "NIHSS [sosid=" + sosid + ", id=" + id + ", NIHSS1A="
				+ NIHSS1A + ", NIHSS1B=" + NIHSS1B + ", NIHSS1C=" + NIHSS1C
				+ ", NIHSS2=" + NIHSS2 + ", NIHSS3=" + NIHSS3 + ", NIHSS4="
				+ NIHSS4 + ", NIHSS5A=" + NIHSS5A + ", NIHSS5B=" + NIHSS5B
				+ ", NIHSS6A=" + NIHSS6A + ", NIHSS6B=" + NIHSS6B + ", NIHSS7="
				+ NIHSS7 + ", NIHSS8=" + NIHSS8 + ", NIHSS9=" + NIHSS9
				+ ", NIHSS10=" + NIHSS10 + ", NIHSS11=" + NIHSS11
				+ ", NIHSS1Atxt=" + NIHSS1Atxt + ", NIHSS1Btxt=" + NIHSS1Btxt
				+ ", NIHSS1Ctxt=" + NIHSS1Ctxt + ", NIHSS2txt=" + NIHSS2txt
				+ ", NIHSS3txt=" + NIHSS3txt + ", NIHSS4txt=" + NIHSS4txt
				+ ", NIHSS5Atxt=" + NIHSS5Atxt + ", NIHSS5Btxt=" + NIHSS5Btxt
				+ ", NIHSS6Atxt=" + NIHSS6Atxt + ", NIHSS6Btxt=" + NIHSS6Btxt
				+ ", NIHSS7txt=" + NIHSS7txt + ", NIHSS8txt=" + NIHSS8txt
				+ ", NIHSS9txt=" + NIHSS9txt + ", NIHSS10txt=" + NIHSS10txt
				+ ", NIHSS11txt=" + NIHSS11txt + ", NIHSSScore=" + NIHSSScore
				+ "]";
	}

}
