/*
 * Describes a doctor as attached to one SOS case, with profile fields plus the sosid, owner and
 * isDel fields used when it is stored per case. Its identity is the pair of docid and sosid, so
 * the same doctor in two cases counts as two entries. compareTo, by contrast, orders by docid
 * alone.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;

import org.litepal.annotation.Column;

public class DocInfoEntity extends ResponseInfo implements Serializable, Comparable {
    /**
     * LitePal's Column annotation with ignore = true keeps this constant out of the table's
     * columns.
     */
    @Column(ignore = true)
    private static final long serialVersionUID = -8809403660046517088L;
    private int id;
    private int hospitalid;
    private int docid;
    private String docname;
    private String docpic;
    private String department;
    private String title;
    private String newpw;
    private String docsex;
    private String mobilephone;
    private int sosid;
    private int owner;
    /**
     * Starts at 0, and nothing here changes it except setIsDel.
     */
    private int isDel = 0;
    private String owerDocId;

    public String getOwerDocId() {
        return owerDocId;
    }

    public void setOwerDocId(String owerDocId) {
        this.owerDocId = owerDocId;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getDocsex() {
        return docsex;
    }

    public void setDocsex(String docsex) {
        this.docsex = docsex;
    }

    // 数据库增加sosid字段，方便表间关联查询
    public int getSosid() {
        return sosid;
    }

    public int getOwner() {
        return owner;
    }

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;

    }

    public String getNewpw() {
        return newpw;
    }

    public void setNewpw(String newpw) {
        this.newpw = newpw;
    }

    public int getHospitalid() {
        return hospitalid;
    }

    public void setHospitalid(int hospitalid) {
        this.hospitalid = hospitalid;
    }

    public int getDocid() {
        return docid;
    }

    public void setDocid(int docid) {
        this.docid = docid;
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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof DocInfoEntity) {
            DocInfoEntity doc = (DocInfoEntity) o;
            // Both docid and sosid must match. hospitalid, owner and the profile fields play no
            // part.
            if (doc.getDocid() == docid && doc.getSosid() == sosid)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines both equality fields so that equal entries hash alike. For docid 5 and sosid 2
        // the hash is 31 * 5 + 2 = 157.
        return 31 * docid + sosid;
    }

    @Override
    public int compareTo(Object o) {
        DocInfoEntity doc = null;
        if (o instanceof DocInfoEntity) {
            doc = (DocInfoEntity) o;
        }
        // Orders by docid only, ascending. docid 3 against 7 gives -1, and 7 against 3 gives 1.
        // Equal docids give 0 even when sosid differs, in which case equals returns false.
        int docId = doc.getDocid();
        int onwerid = doc.getOwner();
        if (docid > docId) {
            return 1;
        } else {
            if (docid == docId) {
                return 0;
            } else
                return -1;
        }
    }

    @Override
    public String toString() {
        // Includes errorCode and errorMsg, inherited from ResponseInfo, so a response error prints
        // alongside the doctor fields.
        return "DocInfoEntity [id=" + id + ", hospitalid=" + hospitalid
                + ", docid=" + docid + ", docname=" + docname + ", docpic="
                + docpic + ", department=" + department + ", title=" + title
                + ", newpw=" + newpw + ", docsex=" + docsex + ", mobilephone="
                + mobilephone + ", sosid=" + sosid + ", owner=" + owner
                + ", isDel=" + isDel + ", errorCode=" + errorCode
                + ", errorMsg=" + errorMsg + "]";

    }
}
