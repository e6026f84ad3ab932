/*
 * LitePal row holding what is needed to redraw and resend one unsent message: the case, the
 * sending doctor's id, name and picture, the submit time, type, text, remind and show flags, and
 * the references to its voice or picture file.
 */
package com.galsadex.emergency.bean;

import org.litepal.crud.DataSupport;

/**
 * A message that could not be sent, kept until it is sent again (send_state 1, msgid -3). A voice
 * message keeps its file (url, localUrl, duration), a picture message its first picture (picUrl).
 */
public class FailMessage extends DataSupport {
    /**
     * id is the LitePal row key, separate from msgid, which holds the message's own id.
     */
    private int id;
    private int sosid;
    /**
     * msgid and send_state have setters but no getters, so code holding a FailMessage cannot read
     * them through this class.
     */
    private int msgid;
    private int docId;
    private String docname;
    private String docpic;
    /**
     * The submit time is stored as text, so ordering rows by it depends on the string format.
     */
    private String msgsubmitTime;
    private int type;
    private String txt;
    private int remind;
    private int showType;
    /**
     * The voice fields and picUrl are plain columns, and nothing here ties them to type, so
     * callers must keep them consistent with the kind of message.
     */
    private String url;
    private String localUrl;
    private int duration;
    private String picUrl;
    private int send_state;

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

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    public String getDocpic() {
        return docpic;
    }

    public void setDocpic(String docpic) {
        this.docpic = docpic;
    }

    public String getMsgsubmitTime() {
        return msgsubmitTime;
    }

    public void setMsgsubmitTime(String msgsubmitTime) {
        this.msgsubmitTime = msgsubmitTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSend_state(int send_state) {
        this.send_state = send_state;
    }
}
