/*
 * Represents one message tied to a sosid and is stored as a LitePal row. When isDB is 1, its
 * content and its image, voice and doctor lists are fetched by queries keyed on sosid and this
 * message's id. Otherwise, the getters return the values set in memory. Equality and hashing go by
 * msgid, except that msgid -3 switches the comparison to the submit time. Fields marked with
 * Column ignore live only on the in-memory instance.
 */
package com.galsadex.emergency.bean;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class SosMsg extends DataSupport implements Serializable {

	@Column(ignore = true)
	public static final long serialVersionUID = -3133496805710302650L;
	/**
	 * These five constants are the values that showType takes, as the comment on that field lists.
	 */
	@Column(ignore = true)
	public static final int TXT = 0;
	@Column(ignore = true)
	public static final int IMAGE = 1;
	@Column(ignore = true)
	public static final int VOICE = 2;
	@Column(ignore = true)
	public static final int TABLE = 3;
	@Column(ignore = true)
	public static final int TITLE = 4;
	private int sosid;
	private int id;
	private int msgid;
	private int docid;
	private String docname;
	private String docpic;
	private String msgsubmitTime;
	private int type;
	/**
	 * Selects the source for getContent and the three list getters: 1 means query the database on
	 * each call, and any other value means return the in-memory field.
	 */
	private int isDB;
	private SosdDetailsEntity content;
	private int read;
	private String text;
	private List<MP3InfoEntity> mp3list = new ArrayList<MP3InfoEntity>();
	private List<ImgInfo> piclist = new ArrayList<ImgInfo>();
	private List<DocInfoEntity> doclst = new ArrayList<DocInfoEntity>();
	/**
	 * Excluded from the table, so mMap and packetId are not restored when a message is saved and
	 * loaded again.
	 */
	@Column(ignore = true)
	private Map<String, String> mMap;
	@Column(ignore = true)
	private int packetId;
	/**
	 * Defaults to 4, the TITLE constant, until setShowType changes it.
	 */
	private int showType = 4;// 0:TXT, 1:IMAGE, 2:VOICE, 3:TABLE, 4:TITLE
	private int remind;
	private int send_stutus;
	private String hospitalid;
	private String deviceserial;

	/**
	 * @return the hospitalid
	 */
	public String getHospitalid() {
		return hospitalid;
	}

	/**
	 * @param hospitalid
	 *            the hospitalid to set
	 */
	public void setHospitalid(String hospitalid) {
		this.hospitalid = hospitalid;
	}

	/**
	 * @return the deviceserial
	 */
	public String getDeviceserial() {
		return deviceserial;
	}

	/**
	 * @param deviceserial
	 *            the deviceserial to set
	 */
	public void setDeviceserial(String deviceserial) {
		this.deviceserial = deviceserial;
	}

	public void setPacketId(int packetId) {
		this.packetId = packetId;
	}

	public int getPacketId() {

		return packetId;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getIsDB() {
		return isDB;
	}

	public void setIsDB(int isDB) {
		this.isDB = isDB;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getRemind() {
		return remind;
	}

	public List<DocInfoEntity> getDoclst() {
		Log.e("docinfo", "isDB : " + isDB + "  size : " + this.doclst.size());
		// With isDB 1, the query result replaces doclst, so afterwards the field holds the latest
		// database rows rather than any list set earlier.
		return isDB == 1 ? (doclst = getDoclstForDB()) : doclst;
	}

	private List<DocInfoEntity> getDoclstForDB() {
		// Filters on sosmsg_id equal to this id, on sosid, and on isdel "0", so id and sosid must
		// be set first; for id 12 and sosid 7, the arguments are "12", "7" and "0".
		return DataSupport
				.where("sosmsg_id = ? and sosid = ? and isdel = ?",
						String.valueOf(id), String.valueOf(sosid), "0")
				.find(DocInfoEntity.class);
	}

	public void setRemind(int remind) {
		this.remind = remind;
	}

	public void setDoclst(List<DocInfoEntity> doclst) {
		this.doclst = doclst;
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

	public int getMsgid() {
		return msgid;
	}

	public int getDocid() {
		return docid;
	}

	public String getDocname() {
		return docname;
	}

	public String getDocpic() {
		return docpic;
	}

	public String getMsgsubmitTime() {
		return msgsubmitTime;
	}

	public int getType() {
		return type;
	}

	private SosdDetailsEntity getContentForDB() {
		// Queries only while content is null. A row that is found is kept and later calls return
		// it without querying. If no row matches, content stays null and the next call queries
		// again.
		if (content == null) {
			// Details rows are linked through selectid equal to this message's id, not through
			// sosmsg_id as the list queries are.
			List<SosdDetailsEntity> data = DataSupport.where(
					"sosid = ? and selectid = ?", String.valueOf(sosid),
					String.valueOf(id)).find(SosdDetailsEntity.class);
			if (data != null && data.size() != 0) {
				content = data.get(0);
			}
		}
		return content;

	}

	public SosdDetailsEntity getContent() {
		// When isDB is not 1, the stored content is returned as is, even when it is null, with no
		// database lookup.
		return isDB == 1 ? getContentForDB() : content;
	}

	public String getText() {
		return text;
	}

	private List<MP3InfoEntity> getMp3listForDB() {
		return DataSupport.where("sosid = ? and sosmsg_id = ?",
				String.valueOf(sosid), String.valueOf(id)).find(
				MP3InfoEntity.class);
	}

	private List<ImgInfo> getPiclistForDB() {
		return DataSupport.where("sosid = ? and sosmsg_id = ?",
				String.valueOf(sosid), String.valueOf(id)).find(ImgInfo.class);
	}

	public List<MP3InfoEntity> getMp3list() {

		// Unlike getDoclst and getPiclist, this returns the query result without storing it, so
		// mp3list keeps its earlier value.
		return isDB == 1 ? getMp3listForDB() : mp3list;
	}

	public List<ImgInfo> getPiclist() {
		// Stores the fresh query result in piclist before returning it.
		return isDB == 1 ? (piclist = getPiclistForDB()) : piclist;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public void setDocid(int docid) {
		this.docid = docid;
	}

	public void setDocname(String docname) {
		this.docname = docname;
	}

	public void setDocpic(String docpic) {
		this.docpic = docpic;
	}

	public void setMsgsubmitTime(String msgsubmitTime) {
		this.msgsubmitTime = msgsubmitTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setContent(SosdDetailsEntity content) {
		this.content = content;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setMp3list(List<MP3InfoEntity> mp3list) {
		this.mp3list = mp3list;
	}

	public void setPiclist(List<ImgInfo> piclist) {
		this.piclist = piclist;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof SosMsg) {
			SosMsg m = (SosMsg) o;
			// The rule is picked by the argument's msgid. If it is -3, the submit times are
			// compared, with two nulls counting as equal; otherwise the msgids are compared. For
			// example, two messages with msgid -3 and the same submit time are equal even when
			// their other fields differ.
			return m.getMsgid() == -3 ? (m.getMsgsubmitTime() == null ? this.msgsubmitTime == null
					: m.getMsgsubmitTime().equals(this.msgsubmitTime))
					: m.getMsgid() == this.msgid;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Follows equals: msgsubmitTime decides for msgid -3, msgid decides otherwise.
		if (this.msgid == -3) {
			return this.msgsubmitTime == null ? 0 : this.msgsubmitTime.hashCode();
		}
		return this.msgid;
	}

	public Map<String, String> getmMap() {
		return mMap;
	}

	public void setMap(Map<String, String> map) {
		this.mMap = map;
	}

	public int getSend_stutus() {
		return send_stutus;
	}

	public void setSend_stutus(int send_stutus) {
		this.send_stutus = send_stutus;
	}

	@Override
	public String toString() {
		// Includes only msgid, docid, docname, type, text, read and showType.
		return "SosMsg [msgid=" + msgid + ", docid=" + docid + ", docname="
				+ docname + ", type=" + type + ", text=" + text + ", read="
				+ read + ", showType=" + showType;
	}

}
