/*
 * Holds one person's SOS record, stored with LitePal through DataSupport and Serializable for
 * passing between components: readings and scores as strings or ints, plus linked JiZhenCT, XTRS,
 * CZRS, CT, NIHSS and Complication records. The isDB flag decides where the linked getters read
 * from. At 1 they query each linked table for rows whose sosddetailsentity_id equals this id and
 * whose sosid equals this sosid. Otherwise they return whatever a setter stored. So id and sosid
 * must be set before any linked getter runs with isDB at 1. Setters always write the field
 * directly, whatever isDB holds.
 */
package com.galsadex.emergency.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

//每个人的SOS统计
public class SosdDetailsEntity extends DataSupport implements Serializable {

    /**
     * Java serialization compares this value when reading an instance back, so changing it makes
     * forms written before the change unreadable.
     */
    protected static final long serialVersionUID = -4720372946845602621L;
    /**
     * With isDB at 1, these linked fields act as a cache: the first getter call that finds a row
     * stores it, and later calls return it without querying.
     */
    private JiZhenCT JiZhenCT;
    private XTRS XTRS;
    private CZRS CZRS;
    private CT CT;
    private NIHSS NIHSS;
    // 1: related records are loaded lazily from the database
    private int isDB;
    /**
     * Starts empty, so the non-database getter returns an empty list rather than null unless a
     * caller sets null; with isDB at 1 the getter ignores this field.
     */
    private List<Complication> complicationlist = new ArrayList<>();

    //血压
    //高压
    private String gaoya;
    //低压
    private String diya;
    //脉搏
    private String maibo;

    /**
     * Like most readings below, stored as free text with no parsing or range check in this class.
     */
    private String asptime;
    private String asp;

    private String xinlv;

    private String jigai;
    private String baogao;
    private String killip;
    private String cTnI;
    private String Myo;
    private String CKMB;

    private String Cr;

    private String mdtype;
    private String jiliang;

    /**
     * Together with sosid this is the filter for every linked lookup, passed as a string, so a
     * wrong or unset value (0) finds rows for another record or none.
     */
    private int id;
    /**
     * Matched against the sosid column of each linked table, not only against the parent link
     * column.
     */
    private int sosid;
    private String result;
    private String huxi;
    private String baimo;
    //体温
    private String tiwen;
    //意识
    private String yishi;
    //附加info
    private String QiuNangTime;
    private int GraceValue;
    private int sostype;
    //诊断信息
    private int zhenduantype;
    private int age;
    private String GraceAuxiliary;

    /**
     * Defaults to an empty string so the getter does not return null for a record that never set
     * it.
     */
    private String rsh = "";

    private int fenceng;

    private int selectId;

    private int number;

    private String deviceserial;

    /**
     * Empty-string default keeps the getter from returning null, as with rsh.
     */
    private String ato = "";

    private String step;

    private String hospitalid ;
    /**
     * Empty-string default means a record with no name set shows as blank rather than null.
     */
    private String patientname = "";

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getRsh() {
        return rsh;
    }

    public void setRsh(String rsh) {
        this.rsh = rsh;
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

    public String getPatientname() {
        return patientname;
    }

    public void setPatientname(String patientname) {
        this.patientname = patientname;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        this.selectId = selectId;
    }

    /**
     * isDB at 1 sends the call to the lazy database lookup; any other value, including the default
     * 0, returns the field as last set.
     */
    public com.galsadex.emergency.bean.JiZhenCT getJiZhenCT() {
        if (isDB == 1) {
            return getJiZhenCTForDB();
        } else {
            return JiZhenCT;
        }
    }

    /**
     * Queries only while the cached field is null and keeps the first match. For example, id 5 and
     * sosid 12 run the filter with "5" and "12". If no row matches, null is returned and the next
     * call queries again.
     */
    private com.galsadex.emergency.bean.JiZhenCT getJiZhenCTForDB() {
        if (JiZhenCT == null) {
            List<com.galsadex.emergency.bean.JiZhenCT> list = DataSupport.where("sosddetailsentity_id = ? and sosid = ?", String.valueOf(id), String.valueOf(sosid)).find(JiZhenCT.class);
            if (list.size() > 0) {
                JiZhenCT = list.get(0);
            }
        }
        return JiZhenCT;
    }
    public String getAto() {
        return ato;
    }

    public void setAto(String ato) {
        this.ato = ato;
    }

    /**
     * Also feeds the cache: a non-null value set here is returned even with isDB at 1, because the
     * lookup only runs while the field is null.
     */
    public void setJiZhenCT(com.galsadex.emergency.bean.JiZhenCT jiZhenCT) {
        JiZhenCT = jiZhenCT;
    }

    /**
     * Same dispatch on isDB as getJiZhenCT.
     */
    public com.galsadex.emergency.bean.XTRS getXTRS() {
        if (isDB == 1) {
            return getXTRSForDB();
        } else {
            return XTRS;
        }
    }

    /**
     * Same cached first-match lookup as getJiZhenCTForDB, against the XTRS table.
     */
    private com.galsadex.emergency.bean.XTRS getXTRSForDB() {
        if (XTRS == null) {
            List<com.galsadex.emergency.bean.XTRS> list = DataSupport.where("sosddetailsentity_id = ? and sosid = ?", String.valueOf(id), String.valueOf(sosid)).find(XTRS.class);
            if (list.size() > 0) {
                XTRS = list.get(0);
            }
        }
        return XTRS;
    }

    public void setXTRS(com.galsadex.emergency.bean.XTRS XTRS) {
        this.XTRS = XTRS;
    }

    /**
     * Same dispatch on isDB as getJiZhenCT.
     */
    public com.galsadex.emergency.bean.CZRS getCZRS() {
        if (isDB == 1) {
            return getCZRSForDB();
        } else {
            return CZRS;
        }
    }

    /**
     * Same cached first-match lookup as getJiZhenCTForDB, against the CZRS table.
     */
    private com.galsadex.emergency.bean.CZRS getCZRSForDB() {
        if (CZRS == null) {
            List<com.galsadex.emergency.bean.CZRS> list = DataSupport.where("sosddetailsentity_id = ? and sosid = ?", String.valueOf(id), String.valueOf(sosid)).find(CZRS.class);
            if (list.size() > 0) {
                CZRS = list.get(0);
            }
        }
        return CZRS;
    }

    public void setCZRS(com.galsadex.emergency.bean.CZRS CZRS) {
        this.CZRS = CZRS;
    }

    /**
     * Same dispatch on isDB as getJiZhenCT.
     */
    public com.galsadex.emergency.bean.CT getCT() {
        if (isDB == 1) {
            return getCTForDB();
        } else {
            return CT;
        }
    }

    /**
     * Same cached first-match lookup as getJiZhenCTForDB, against the CT table.
     */
    private com.galsadex.emergency.bean.CT getCTForDB() {
        if (CT == null) {
            List<com.galsadex.emergency.bean.CT> list = DataSupport.where("sosddetailsentity_id = ? and sosid = ?", String.valueOf(id), String.valueOf(sosid)).find(CT.class);
            if (list.size() > 0) {
                CT = list.get(0);
            }
        }
        return CT;
    }

    public void setCT(com.galsadex.emergency.bean.CT CT) {
        this.CT = CT;
    }

    public int getGraceValue() {
        return GraceValue;
    }

    public void setGraceValue(int graceValue) {
        GraceValue = graceValue;
    }

    public String getQiuNangTime() {
        return QiuNangTime;
    }

    public void setQiuNangTime(String qiuNangTime) {
        QiuNangTime = qiuNangTime;
    }

    public int getIsDB() {
        return isDB;
    }

    /**
     * Turning this to 1 after setting linked objects does not discard them: any non-null field is
     * returned as the cached value.
     */
    public void setIsDB(int isDB) {
        this.isDB = isDB;
    }

    /**
     * Same dispatch on isDB as getJiZhenCT.
     */
    public com.galsadex.emergency.bean.NIHSS getNIHSS() {
        if (isDB == 1) {
            return getNIHSSForDB();
        } else {
            return NIHSS;
        }
    }

    /**
     * With isDB at 1 a new list comes from the database on each call. Changes made to that list
     * are neither kept in complicationlist nor seen by the next call.
     */
    public List<Complication> getComplicationlist() {
        if (isDB == 1) {
            return getComplicationForDB();
        } else {
            return complicationlist;
        }
    }

    /**
     * While isDB is 1, a list set here is not what getComplicationlist returns.
     */
    public void setComplicationlist(List<Complication> complicationlist) {
        this.complicationlist = complicationlist;
    }

    /**
     * Same caching as the other lookups; the explicit empty check returns the still-null field, so
     * a later call queries again.
     */
    private com.galsadex.emergency.bean.NIHSS getNIHSSForDB() {
        if (NIHSS == null) {
            List<com.galsadex.emergency.bean.NIHSS> list =
                    DataSupport.where("sosddetailsentity_id = ? and sosid = ?",
                            String.valueOf(id), String.valueOf(sosid)).find(NIHSS.class);
            // Handles both a null and an empty result by leaving the cache unset.
            if (list == null || list.size() == 0) {
                return NIHSS;
            }
            NIHSS = list.get(0);
        }
        return NIHSS;
    }

    public void setNIHSS(com.galsadex.emergency.bean.NIHSS NIHSS) {
        this.NIHSS = NIHSS;
    }

    public int getSostype() {
        return sostype;
    }

    public void setSostype(int sostype) {
        this.sostype = sostype;
    }

    public int getZhenduantype() {
        return zhenduantype;
    }

    public void setZhenduantype(int zhenduantype) {
        this.zhenduantype = zhenduantype;
    }

    /**
     * Unlike the single-object lookups, this one never caches and returns every matching row, so
     * each call costs a query.
     */
    private List<Complication> getComplicationForDB() {
        List<Complication> list = DataSupport.where("sosddetailsentity_id = ? and sosid = ?", String.valueOf(id), String.valueOf(sosid)).find(Complication.class);
        return list;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGraceAuxiliary() {
        return GraceAuxiliary;
    }

    public void setGraceAuxiliary(String graceAuxiliary) {
        GraceAuxiliary = graceAuxiliary;
    }

    public int getFenceng() {
        return fenceng;
    }

    public void setFenceng(int fenceng) {
        this.fenceng = fenceng;
    }

    public int getSosid() {
        return sosid;
    }

    public void setSosid(int sosid) {
        this.sosid = sosid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getBaimo() {
        return baimo;
    }

    public void setBaimo(String baimo) {
        this.baimo = baimo;
    }

    public String getHuxi() {
        return huxi;
    }

    public void setHuxi(String huxi) {
        this.huxi = huxi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getYishi() {
        return yishi;
    }

    public String getMaibo() {
        return maibo;
    }

    public String getTiwen() {
        return tiwen;
    }

    public String getGaoya() {
        return gaoya;
    }

    public String getDiya() {
        return diya;
    }

    public String getXinlv() {
        return xinlv;
    }

    public String getJigai() {
        return jigai;
    }

    public String getBaogao() {
        return baogao;
    }

    public String getKillip() {
        return killip;
    }

    public String getcTnI() {
        return cTnI;
    }

    public String getMyo() {
        return Myo;
    }

    public String getCKMB() {
        return CKMB;
    }

    public String getCr() {
        return Cr;
    }

    public String getMdtype() {
        return mdtype;
    }

    public String getJiliang() {
        return jiliang;
    }

    public String getAsp() {
        return asp;
    }

    public String getAsptime() {
        return asptime;
    }

    public void setYishi(String yishi) {
        this.yishi = yishi;
    }

    public void setMaibo(String maibo) {
        this.maibo = maibo;
    }

    public void setTiwen(String tiwen) {
        this.tiwen = tiwen;
    }

    public void setGaoya(String gaoya) {
        this.gaoya = gaoya;
    }

    public void setDiya(String diya) {
        this.diya = diya;
    }

    public void setXinlv(String xinlv) {
        this.xinlv = xinlv;
    }

    public void setJigai(String jigai) {
        this.jigai = jigai;
    }

    public void setBaogao(String baogao) {
        this.baogao = baogao;
    }

    public void setKillip(String killip) {
        this.killip = killip;
    }

    public void setcTnI(String cTnI) {
        this.cTnI = cTnI;
    }

    public void setMyo(String myo) {
        Myo = myo;
    }

    public void setCKMB(String CKMB) {
        this.CKMB = CKMB;
    }

    public void setCr(String cr) {
        Cr = cr;
    }

    public void setMdtype(String mdtype) {
        this.mdtype = mdtype;
    }

    public void setJiliang(String jiliang) {
        this.jiliang = jiliang;
    }

    public void setAsp(String asp) {
        this.asp = asp;
    }

    public void setAsptime(String asptime) {
        this.asptime = asptime;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private int datatype;

    public int getDatatype() {
        return datatype;
    }

    public void setDatatype(int datatype) {
        this.datatype = datatype;
    }

    private String dataurl;

    public String getDataurl() {
        return dataurl;
    }

    public void setDataurl(String dataurl) {
        this.dataurl = dataurl;
    }
}
