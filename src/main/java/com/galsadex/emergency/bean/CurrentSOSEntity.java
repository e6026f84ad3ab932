/*
 * Represents one SOS case as a LitePal row, carrying patient, doctor, device and status fields.
 * Its sosid is the key for everything else: equals and hashCode use it alone. getMsgList and
 * getDoclist also key on sosid, querying the SosMsg and DocInfoEntity tables for matching rows
 * instead of holding lists in fields. The isCurr field, read against the CURRENT and HISTORY
 * constants, marks whether the case is still being handled.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CurrentSOSEntity extends DataSupport implements Serializable {

    private static final long serialVersionUID = 830292838229394936L;
    /**
     * Values for isCurr. isCurr starts at CURRENT (0), so a new entity counts as current until
     * setIsCurr(HISTORY) is called.
     */
    public static final int CURRENT = 0;
    public static final int HISTORY = 1;
    /**
     * 该SOSOwner的Docid
     */
    private int Owner_Docid;
    /**
     * 该SOSOwner的姓名
     */
    private String Owner_Docname;
    /**
     * 病人年纪
     */
    private int age;
    /**
     * 病人名字
     */
    private String patientname;
    /**
     * 0为取消提醒 1代表提醒 是否提醒
     */
    private int remind;
    /**
     * 1男2女 0未知
     */
    private int sex;
    /**
     * SOSid号码
     */
    private int sosid;
    /**
     * 急救类型 sos状态 10脑、20胸、30血管、40卒中、50高压氧、60重症、70儿科 当前急救中心sos预告
     */
    private int sostype;
    /**
     * 消息列表内未读消息数
     */
    private int totalmessagenum;
    /**
     * 急救中时 急救中心派出人员名字
     */
    private String operatorname;

    /**
     * The local row id, separate from sosid. equals and hashCode ignore it.
     */
    private int id;
    /**
     * 0正在处理 1 为历史处理
     */
    private int isCurr = 0;
    /**
     * docname and docid are separate fields from Owner_Docname and Owner_Docid, and toString
     * prints both pairs.
     */
    private String docname;
    /**
     * 救护车医生id
     */
    private int docid;
    /**
     * sos状态
     */
    private int sos_status;
    /**
     * 创建时间
     */
    private String creattime;
    /**
     * 臂带数据链接
     */
    private String dataurl;
    /**
     * 医院id
     */
    private String hospitalid;
    /**
     * 臂带序列号
     */
    private String deviceserial;
    /**
     * 呼叫来源
     */
    private String sosway;

    public String getSosway() {
        return sosway;
    }

    public void setSosway(String sosway) {
        this.sosway = sosway;
    }

    public String getHospitalid() {
        return hospitalid;
    }

    public void setHospitalid(String hospitalid) {
        this.hospitalid = hospitalid;
    }

    public String getDeviceserial() {
        return deviceserial;
    }

    public void setDeviceserial(String deviceserial) {
        this.deviceserial = deviceserial;
    }

    public int getSos_status() {
        return sos_status;
    }

    public void setSos_status(int sos_status) {
        this.sos_status = sos_status;
    }

    public int getDocid() {
        return docid;
    }

    public void setDocid(int docid) {
        this.docid = docid;
    }

    public String getOwner_Docname() {
        return Owner_Docname;
    }

    public void setOwner_Docname(String owner_Docname) {
        Owner_Docname = owner_Docname;
    }

    public String getDocname() {
        return docname;
    }

    public void setDocname(String docname) {
        this.docname = docname;
    }

    // 一对多
    public List<SosMsg> getMsgList() {
        // Runs a database query on every call, passing the current sosid as a string for the ?
        // placeholder. The result therefore reflects whatever SosMsg rows exist at that moment,
        // and it changes if setSosid is called first.
        return DataSupport.where("sosid = ?", String.valueOf(sosid)).find(
                SosMsg.class);
    }

    // 一对多
    public List<DocInfoEntity> getDoclist() {
        // Uses the same query pattern on the DocInfoEntity table, returning every doctor row
        // stored with this case's sosid.
        return DataSupport.where("sosid = ?", String.valueOf(sosid)).find(
                DocInfoEntity.class);
    }

    public int getId() {
        return id;
    }

    public int getIsCurr() {
        return isCurr;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only 0 and 1 are given meaning by the constants above. Other values are stored without a
     * check.
     */
    public void setIsCurr(int isCurr) {
        this.isCurr = isCurr;
    }

    public int getOwner_Docid() {
        return Owner_Docid;
    }

    public void setOwner_Docid(int owner_Docid) {
        Owner_Docid = owner_Docid;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSosid() {
        return sosid;
    }

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public int getSostype() {
        return sostype;
    }

    public void setSostype(int sostype) {
        this.sostype = sostype;
    }

    public int getTotalmessagenum() {
        return totalmessagenum;
    }

    public void setTotalmessagenum(int totalmessagenum) {
        this.totalmessagenum = totalmessagenum;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public String getDataurl() {
        return dataurl;
    }

    public void setDataurl(String dataurl) {
        this.dataurl = dataurl;
    }

    @Override
    public boolean equals(Object o) {
        // Two entities are equal when their sosid values match, whatever their other fields hold,
        // so a current copy and a history copy of the same case compare equal. null and objects of
        // other types compare unequal.
        if (o == null) {
            return false;
        }
        if (o instanceof CurrentSOSEntity) {
            CurrentSOSEntity msg = (CurrentSOSEntity) o;
            if (msg.getSosid() == sosid)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Returning sosid keeps hashCode consistent with equals, because equal entities share a
        // sosid and so share a hash. Hash-based collections therefore treat entries for one case
        // as duplicates.
        return sosid;
    }

    @Override
    public String toString() {
        // Prints every declared field, including id and isCurr, which equals ignores.
        return "CurrentSOSEntity{" +
                "Owner_Docid=" + Owner_Docid +
                ", Owner_Docname='" + Owner_Docname + '\'' +
                ", age=" + age +
                ", patientname='" + patientname + '\'' +
                ", remind=" + remind +
                ", sex=" + sex +
                ", sosid=" + sosid +
                ", sostype=" + sostype +
                ", totalmessagenum=" + totalmessagenum +
                ", id=" + id +
                ", isCurr=" + isCurr +
                ", docname=" + docname +
                ", docid=" + docid +
                ", sos_status=" + sos_status +
                ", operatorname='" + operatorname + '\'' +
                ", creattime='" + creattime + '\'' +
                ", dataurl='" + dataurl + '\'' +
                ", hospitalid='" + hospitalid + '\'' +
                ", deviceserial='" + deviceserial + '\'' +
                ", sosway='" + sosway + '\'' +
                '}';
    }
}
