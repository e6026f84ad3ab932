/*
 * Keeps the app's local LitePal database of emergency SOS cases, scoped per signed-in doctor. It
 * stores current and record SOS lists, each SOS's messages with their media and assessment
 * details, messages that failed to send, hospital, department and doctor directories, per-SOS
 * doctor lists, and alarm history. Most queries filter by the cached docid field, which is read
 * from SharedPreferencesHelper when the singleton is built and replaced only through upDateId. A
 * message is stored by saveSosMsgList calling saveSosMsg, which runs saveContent and saveList and
 * finishes with updateTotal. Some message types make saveList delete the SOS from the stored list
 * through updateSos. Many finders turn an empty result into null, while others return an empty
 * list.
 */
package com.galsadex.emergency.domain.datebase;

import android.content.ContentValues;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.AlarmHistoryEntity;
import com.galsadex.emergency.bean.CT;
import com.galsadex.emergency.bean.CZRS;
import com.galsadex.emergency.bean.Complication;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.DepartmentInfo;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DocListEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.FailMessage;
import com.galsadex.emergency.bean.FailedSosMsgList;
import com.galsadex.emergency.bean.HospitalEntity;
import com.galsadex.emergency.bean.HospitalInfo;
import com.galsadex.emergency.bean.HospitalList;
import com.galsadex.emergency.bean.HospitalListEntity;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.NIHSS;
import com.galsadex.emergency.bean.SOSEntityList;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.bean.SosMsgTotalNumber;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.bean.XTRS;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 呼入列表、急救记录、呼出求助信息  数据管理
 */
public class EmergencyDBManager {


    /**
     * Created lazily on the first getInstance call and shared by all callers afterwards.
     */
    private static EmergencyDBManager instance = null;
    /**
     * The current user's id as a string; it scopes every query here that takes no doc id argument,
     * and must be a decimal integer because saveSosList and saveList pass it to Integer.parseInt.
     */
    private String docid;
    /**
     * Gives saveSosMsgList access to the application's in-memory per-SOS count map.
     */
    private MyApplication app;

    // 单例
    private EmergencyDBManager() {
        // The id is read once here, so a later change in SharedPreferences is not seen until
        // upDateId is called.
        docid = SharedPreferencesHelper.getInstance().getDocid();
        app = MyApplication.getInstance();
    }

    public static EmergencyDBManager getInstance() {
        if (instance == null) {
            instance = new EmergencyDBManager();
        }
        return instance;
    }

    /**
     * Replaces the cached id used by later queries; saveHospital does not use it because it reads
     * SharedPreferences itself.
     */
    public void upDateId(String docid) {
        this.docid = docid;
    }

    // 获取个人信息
    public DocInfoEntity getDocInfo(int docID) {
        // isDel "0" marks the user's own profile row, kept apart from the isdel 3 rows that
        // saveDocList writes for per-SOS doctor lists.
        List<DocInfoEntity> list = DataSupport.where("docid = ? and isDel = ?",
                String.valueOf(docID), "0").find(DocInfoEntity.class);

        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    /**
     * 急救中 急救记录中获取急救List列表
     *
     * @param docid
     * @param isCurr
     * @param num         获取多少条
     * @param start_sosid sosid>start_sosid
     * @return
     */
    public List<CurrentSOSEntity> getSosList(final int docid, final int isCurr,
                                             final int num, final int start_sosid) {
        // Paged read: only rows with sosid above start_sosid, ascending, at most num of them; with
        // start_sosid 10 and num 5 it returns the first five sosids greater than 10, and the
        // caller passes the last sosid it got to fetch the next page.
        List<CurrentSOSEntity> list = DataSupport.where(
                "iscurr = ? and docid = ? and sosid > ?", String.valueOf(isCurr),
                String.valueOf(docid), String.valueOf(start_sosid))
                .order("sosid asc").limit(num).offset(0)
                .find(CurrentSOSEntity.class);

        // Callers never get null from this method; an empty result becomes a new empty list.
        return (list == null || list.size() <= 0) ? new ArrayList<CurrentSOSEntity>()
                : list;
    }

    /**
     * 急救中 急救记录中获取急救List列表
     *
     * @param docid
     * @param isCurr 是否为当前
     * @return
     */
    public List<CurrentSOSEntity> getSosList(final int docid, final int isCurr) {

        // Unpaged variant that returns every row for this doctor and iscurr flag.
        List<CurrentSOSEntity> list = DataSupport
                .where("iscurr = ? and docid = ?", String.valueOf(isCurr),
                        String.valueOf(docid)).order("sosid asc")
                .find(CurrentSOSEntity.class);


        return (list == null || list.size() <= 0) ? new ArrayList<CurrentSOSEntity>()
                : list;
    }

    /**
     * 根据sosid查询一个sos信息
     *
     * @param sosid
     * @return
     */
    public CurrentSOSEntity getASosInfo(final int sosid) {
        // Filters by the cached docid field, not a parameter, and ignores iscurr, so the first row
        // from either list may be returned.
        List<CurrentSOSEntity> soslist = DataSupport.where(
                "sosid = ? and docid = ?", String.valueOf(sosid), docid)
                .find(CurrentSOSEntity.class);

        return (soslist != null && soslist.size() > 0) ? soslist.get(0) : null;
    }

    /**
     * 发送信息最终仍然失败删除
     *
     * @param item
     */
    public void deleteOneFailedMsg(final SosMsg item) {

        // The message submit time serves as the key, so every stored failed message with the same
        // time is removed.
        DataSupport.deleteAll(FailMessage.class,
                "msgsubmitTime = ?", item.getMsgsubmitTime());
    }

    /**
     * 根据sosid查询一个sos信息的未发送消息list
     *
     * @param sosid
     * @return
     */
    public List<FailMessage> getFialSosMsgList(final int sosid, final String docId) {
        // send_state 1 is the value saveAllFailMessageLst stamps on failed messages; the true flag
        // makes LitePal load associated models eagerly.
        List<FailMessage> soslist = DataSupport.where(
                "sosid = ? and send_state = ? and docId = ?", String.valueOf(sosid), String.valueOf(1), docId)
                .find(FailMessage.class, true);
        // Unlike getSosList, an empty result becomes null here.
        soslist = (soslist != null && soslist.size() > 0) ? soslist : null;

        return soslist;
    }

    /**
     * 根据sosid和msgid获取一条消息
     *
     * @param sosid
     * @param msgId
     * @return
     */
    public SosMsg getOneSosMsg(final int sosid, final int msgId) {
        // No docid filter; the pair sosid and msgid picks the message, and the first match or null
        // is returned.
        List<SosMsg> soslist = DataSupport.where(
                "sosid = ? and msgid = ?", String.valueOf(sosid),
                String.valueOf(msgId)).find(SosMsg.class);

        return (soslist.size() > 0) ? soslist.get(0) : null;
    }

    /**
     * 获取一个CurrentSOSEntity
     *
     * @param currentSOSEntity
     * @param iscur            是否为最新sos
     * @return
     */
    public CurrentSOSEntity getOneSOSEntity(final CurrentSOSEntity currentSOSEntity,
                                            final int iscur) {
        // Decides in saveSosList whether an entry is inserted or updated, matching the cached
        // user, the entity's sosid and the iscurr flag.
        List<CurrentSOSEntity> soslist = DataSupport.where(
                "docid = ? and sosid = ?and isCurr = ?", String.valueOf(docid),
                String.valueOf(currentSOSEntity.getSosid()), String.valueOf(iscur)).find(CurrentSOSEntity.class);
        return (soslist.size() > 0) ? soslist.get(0) : null;
    }

    /**
     * 获取未读信息数量
     *
     * @param sosid
     * @return
     */
    public int getOneSosMsgCount(final int sosid) {

        // Messages with read 0 count as unread; saveSosMsgList resets changed messages to 0 so
        // they are counted here.
        List<SosMsg> soslist = DataSupport.where(
                "sosid = ? and read = ?", String.valueOf(sosid), String.valueOf(0)
        ).find(SosMsg.class);

        return soslist.size();
    }

    /**
     * 根据sosid获取List列表
     *
     * @param sosid
     * @param num         获取多少条
     * @param start_msgid msgid>start_msgid
     * @return
     */
    public List<SosMsg> getSosMsg(final int sosid, final int num,
                                  final int start_msgid) {

        // Same paging as getSosList: messages with msgid above start_msgid in ascending order, at
        // most num of them.
        List<SosMsg> tempList = DataSupport.
                where("sosid = ? and msgid > ?", String.valueOf(sosid),
                        String.valueOf(start_msgid)).order("msgid asc")
                .limit(num).offset(0).find(SosMsg.class);

        return tempList;
    }

    /**
     * 根据sosID获取DocList列表
     *
     * @param sosid
     * @return
     */
    public List<DocInfoEntity> getDocList(final int sosid) {
        // isdel 3 marks the doctors attached to one SOS, as written by saveDocList.
        return DataSupport.where("sosid = ? and isdel = ?",
                String.valueOf(sosid), String.valueOf(3)).find(
                DocInfoEntity.class);
    }

    /**
     * 根据sosID, department 获取DocList列表
     *
     * @param sosid
     * @return
     */
    public List<DocInfoEntity> geDeparttDocList(final int sosid, final String department) {
        // Adds an exact department match to the per-SOS doctor filter of getDocList.
        return DataSupport.where("sosid = ? and isdel = ? and department=?",
                String.valueOf(sosid), String.valueOf(3), department).find(DocInfoEntity.class);
    }

    // 保存个人信息
    public void saveDocInfo(final DocInfoEntity docInfoEntity) {
        // Replace rather than update: the existing isDel 0 row for this docid is deleted and the
        // entity inserted, so while only this method writes profiles there is one row per docid.
        DataSupport.deleteAll(DocInfoEntity.class,
                "docid = ? and isDel = ?",
                String.valueOf(docInfoEntity.getDocid()), "0");
        // Forces isDel 0 so the new row matches the filter getDocInfo uses.
        docInfoEntity.setIsDel(0);
        docInfoEntity.saveThrows();
    }

    public void saveAllFailMessageLst(FailedSosMsgList failedSosEntity) {

        // The failed list of one SOS is replaced as a whole; the delete matches send_state and
        // sosid only.
        DataSupport.deleteAll(FailMessage.class,
                "send_state = ? and sosid = ?", String.valueOf(1), String.valueOf(failedSosEntity.getSosid()));

        List<FailMessage> failSosLst = failedSosEntity.getMsglst();
        if (failSosLst != null) {
            for (FailMessage failMessage : failSosLst) {
                // Stamping send_state 1 and the parent sosid is what lets getFialSosMsgList find
                // these rows.
                failMessage.setSend_state(1);
                failMessage.setSosid(failedSosEntity.getSosid());
                failMessage.saveThrows();
            }
        }
    }



    /**
     * 更新MP3本地url
     *
     * @param sosMsg
     */
    public void updateMp3LocalURl(final SosMsg sosMsg) {

        // Nothing is written unless the message itself is already stored.
        SosMsg msg = getOneSosMsg(sosMsg.getSosid(), sosMsg.getMsgid());

        if (msg != null) {
            // Uses the first MP3 of the passed message, not the stored one, so its id must be the
            // database id of the stored MP3 row and the list must be non-empty.
            MP3InfoEntity mp3InfoEntity = sosMsg.getMp3list().get(0);

            ContentValues values = new ContentValues();
            values.put("localurl", String.valueOf(sosMsg.getMp3list().get(0).getLocalUrl()));
            // ContentValues updates only the localurl column of that MP3 row; no other column
            // changes.
            DataSupport.update(MP3InfoEntity.class, values, mp3InfoEntity.getId());

        }
    }

    /**
     * 根据sosid和sosmsg_id查询MP3信息
     *
     * @param sosid
     * @return
     */
    public MP3InfoEntity getMp3Info(final int sosid, final int sosmsg_id) {
        List<MP3InfoEntity> soslist = DataSupport.where(
                "sosid = ? and sosmsg_id = ?", String.valueOf(sosid),
                String.valueOf(sosmsg_id)
        ).find(MP3InfoEntity.class);

        // First match or null.
        return (soslist != null && soslist.size() > 0) ?
                soslist.get(0) : null;
    }

    /**
     * 删除一个sosID发送失败的sosmsg
     *
     * @param sosId
     */
    public void deleteSosIdFailedMsg(final int sosId) {
        // Removes every failed message of the SOS regardless of send_state or docId.
        DataSupport.deleteAll(FailMessage.class,
                "sosid = ?", String.valueOf(sosId));
    }

    /**
     * 存储SosList
     *
     * @param currentSOSEntityList
     * @param isCurr               是否为最新sos
     */
    public synchronized void saveSosList(final SOSEntityList currentSOSEntityList, final int isCurr) {
        List<CurrentSOSEntity> sosList = currentSOSEntityList.getSosList();
        // An empty page returns before any delete, so stored records survive an empty response.
        if (sosList == null || sosList.size() == 0) {
            return;
        }
        // For the record list (isCurr 0) all of the user's stored records are wiped first, making
        // the list a full replacement; the current list is merged instead.
        if (isCurr == 0) {
            DataSupport.deleteAll(CurrentSOSEntity.class,
                    "docid = ? and iscurr = ?", docid, String.valueOf(isCurr));
        }

        for (final CurrentSOSEntity currentSOSEntity : sosList) {
            // After the wipe for isCurr 0 this lookup finds nothing, so each entry is inserted,
            // except a sosid repeated in the same list, which updates the row just saved.
            CurrentSOSEntity c = getOneSOSEntity(currentSOSEntity, isCurr);
            if (c == null) {
                // New rows are stamped with the numeric user id and the list flag so later docid
                // and iscurr queries match them.
                currentSOSEntity.setDocid(Integer.parseInt(docid));
                currentSOSEntity.setIsCurr(isCurr);
                currentSOSEntity.saveThrows();
            } else {
                c.setRemind(currentSOSEntity.getRemind());
                c.setIsCurr(isCurr);
                c.setDocid(Integer.parseInt(docid));
                // LitePal's model update skips fields holding the Java default, so setToDefault is
                // needed for iscurr 0 to be written at all.
                if (isCurr == 0) { // 急救记录中的iscurr置为默认值
                    c.setToDefault("iscurr");
                }

                // Likewise a reminder switched off (0) is written only through setToDefault.
                if (currentSOSEntity.getRemind() == 0) {
                    c.setToDefault("remind");
                }

                c.setSos_status(currentSOSEntity.getSos_status());
                c.setTotalmessagenum(currentSOSEntity.getTotalmessagenum());
                // Only remind, iscurr, docid, sos_status and totalmessagenum change; other stored
                // columns keep their values.
                c.update(c.getId());
            }
        }
    }

    /**
     * 保存sosMsgList
     *
     * @param msgList
     */
    public synchronized void saveSosMsgList(SosMsgList msgList) {
        // Nothing happens unless the list object exists and its exist() check passes.
        if (msgList != null && msgList.exist()) {
            List<SosMsg> sosMsgList = msgList.getMsglst();
            for (SosMsg sosMsg : sosMsgList) {
                // An unknown message is saved in full; a known one is touched only in the case
                // checked below.
                SosMsg msg = getOneSosMsg(sosMsg.getSosid(), sosMsg.getMsgid());
                if (msg == null) {
                    saveSosMsg(sosMsg);
                } else if (msg != null) {
                    // Null-safe comparison of docpic: a changed picture, or a read state of -1,
                    // rewrites the row with the new picture and read reset to unread.
                    if (!(msg.getDocpic() == null ? sosMsg.getDocpic() == null : msg.getDocpic().equals(sosMsg.getDocpic())) || msg.getRead() == -1) { // 未读置为0
                        msg.setDocpic(sosMsg.getDocpic());
                        msg.setRead(0);
                        // read 0 is the default value, so without setToDefault the update would
                        // leave the old read value in place.
                        msg.setToDefault("read");
                        msg.update(msg.getId());
                    }

                }
            }
            // The unread count is recomputed only for the SOS of the first message, so the list is
            // expected to hold messages of one SOS.
            int sosid = sosMsgList.get(0).getSosid();
            int count = getOneSosMsgCount(sosid);
            // Stores the fresh unread count under the sosid key in the application's total list.
            app.getTotalList().put(sosid, count);
        }
    }

    /**
     * 保存医院列表
     *
     * @param hospitalList
     */
    public synchronized void saveHospital(HospitalList hospitalList) {

        // Reads the id from SharedPreferences instead of the cached field.
        String docId = SharedPreferencesHelper.getInstance().getDocid();

        // All hospitals, departments and doctors of this user are cleared before the list is
        // checked, so a null or non-existing list leaves the directory empty.
        DataSupport.deleteAll(HospitalInfo.class, "docId = ?", docId);
        DataSupport.deleteAll(DepartmentInfo.class, "docId = ?", docId);
        DataSupport.deleteAll(DoctorInfo.class, "onwerId = ?", docId);

        if (hospitalList != null && hospitalList.exist()) {

            List<HospitalInfo> hospitalInfoList = hospitalList.getHospitallist();

            for (HospitalInfo hospitalInfo : hospitalInfoList) {
                // The rows were just deleted, so this lookup only hits a hospital name repeated
                // earlier in the same list; the first such entry wins and later ones are skipped.
                HospitalInfo hospital = getOneHospitalInfo(hospitalInfo.getHospitalname(), docId);

                if (null == hospital) {
                    // Departments and their doctors are stored before the hospital row itself.
                    saveOneHospitalInfo(hospitalInfo, docId);

                    hospitalInfo.setDocId(docId);
                    hospitalInfo.saveThrows();
                }
            }
            // 通知刷新界面
            MyApplication.getInstance().getRequestManager().notifyRefreshView();
        }
    }

    public List<HospitalInfo> getAllHosiptoal(String docid) {
        List<HospitalInfo> hospitallist = DataSupport.where("docId = ?", docid).find(HospitalInfo.class);
        // An empty result becomes null, as in the other directory getters below.
        hospitallist = (null == hospitallist || hospitallist.size() <= 0) ? null
                : hospitallist;
        return hospitallist;
    }

    public List<DoctorInfo> getAllDoctorInfo(String docid) {
        List<DoctorInfo> doctorInfoList = DataSupport.where("onwerId = ?", docid).find(DoctorInfo.class);
        doctorInfoList = (null == doctorInfoList
                || doctorInfoList.size() <= 0) ? null : doctorInfoList;
        return doctorInfoList;
    }

    public List<DepartmentInfo> getAllDepartmentInfo(String docid, String hosptial) {
        // Departments of one hospital, as stamped by saveOneHospitalInfo with the owner and
        // hospital name.
        List<DepartmentInfo> departmentInfoList = DataSupport.where("docId = ? and hospitalname=?", docid, hosptial).find(
                DepartmentInfo.class);
        departmentInfoList = (null == departmentInfoList
                || departmentInfoList.size() <= 0) ? null : departmentInfoList;
        return departmentInfoList;
    }

    public List<DoctorInfo> getAllDoctorInfo(String hospitalname, int departmentnameId, String docid) {
        // departmentnameId is the zero-based position of the department in its hospital's list,
        // assigned in saveOneHospitalInfo.
        List<DoctorInfo> departmentInfoList = DataSupport.where("onwerId = ? and hospitalname=? and departmentnameId = ?",
                docid, hospitalname, String.valueOf(departmentnameId)).find(
                DoctorInfo.class);
        departmentInfoList = (null == departmentInfoList
                || departmentInfoList.size() <= 0) ? null : departmentInfoList;
        return departmentInfoList;
    }

    public List<DoctorInfo> getAllDoctorFromHospital(String hospitalname, String docid) {
        // Every doctor of one hospital for this owner, across all departments.
        List<DoctorInfo> departmentInfoList = DataSupport.where("onwerId = ? and hospitalname=? ",
                docid, hospitalname).find(
                DoctorInfo.class);
        departmentInfoList = (null == departmentInfoList
                || departmentInfoList.size() <= 0) ? null : departmentInfoList;
        return departmentInfoList;
    }

    public void setUpdataDoctor(String docId, String name, String doctoricon) {
        // Matches doctorid across all owners; the row is updated only when exactly one matches,
        // and zero or several matches change nothing.
        List<DoctorInfo> doctorInfoList = DataSupport.where("doctorid = ?", docId).find(DoctorInfo.class);

        if (doctorInfoList.size() == 1) {
            DoctorInfo doctorInfo = doctorInfoList.get(0);
            // A null name or icon leaves the stored value unchanged.
            if (name != null) {
                doctorInfo.setDoctorname(name);
            }
            if (doctoricon != null) {
                doctorInfo.setDoctoricon(doctoricon);
            }
            doctorInfo.update(doctorInfo.getId());
        }
    }

    public void saveOneHospitalInfo(final HospitalInfo hospital, final String docId) {

        List<DepartmentInfo> departList = hospital.getDepartmentlist();

        // A hospital with a null or empty department list stores nothing here.
        boolean hasDepartmentList = departList != null && (departList.size() > 0);

        if (hasDepartmentList) {

            // Department ids restart at 0 for each hospital and follow list order; three
            // departments get 0, 1 and 2, which getAllDoctorInfo later filters on.
            int id = 0;
            for (DepartmentInfo department : departList) {
                department.setDepartmentId(id++);

                // Doctors of the department are saved through the overload before the department
                // row.
                saveOneHospitalInfo(department, docId, hospital.getHospitalname());

                department.setDocId(docId);
                department.setHospitalname(hospital.getHospitalname());
                department.saveThrows();
            }
        }
    }

    public void saveOneHospitalInfo(final DepartmentInfo department, final String docId, final String hospitalname) {

        // 获取科室的医生
        List<DoctorInfo> doctorList = department.getDoctorlist();
        // A department without a doctor list adds nothing.
        if (doctorList == null) {
            return;
        }

        // 遍历医生，并存储
        for (DoctorInfo doctorInfo : doctorList) {
            // Each doctor is stamped with the owner, department name, department index and
            // hospital name that the directory getters filter on.
            doctorInfo.setOnwerId(docId);
            doctorInfo.setDepartmentname(department.getDepartmentname());
            doctorInfo.setDepartmentnameId(department.getDepartmentId());
            doctorInfo.setHospitalname(hospitalname);
            doctorInfo.saveThrows();
        }
    }

    /**
     * 获取一个医院信息
     *
     * @param hospitalname
     * @return 不存在时为null
     */

    public HospitalInfo getOneHospitalInfo(String hospitalname, String docId) {
        List<HospitalInfo> hospitalList = DataSupport
                .where("docId = ? and hospitalname = ?", docId,hospitalname)
                .find(HospitalInfo.class);

        // Used by saveHospital to skip duplicates; null when no row matches.
        return (hospitalList.size() > 0) ? hospitalList.get(0) : null;
    }

    /**
     * 更新Total
     *
     * @param sosMsg
     */
    private void updateTotal(SosMsg sosMsg) {
        // Raises the SOS's totalmessagenum to this msgid and never lowers it: a total of 7 with
        // msgid 9 becomes 9, while msgid 5 leaves it at 7.
        List<CurrentSOSEntity> find = DataSupport.where("docid = ? and sosid = ?", docid,
                String.valueOf(sosMsg.getSosid())).find(CurrentSOSEntity.class);
        if (find.size() > 0) {
            CurrentSOSEntity sosEntity = find.get(0);
            if (sosMsg.getMsgid() > sosEntity.getTotalmessagenum()) {
                sosEntity.setTotalmessagenum(sosMsg.getMsgid());
                sosEntity.update(sosEntity.getId());
            }
        }
    }

    /**
     * 保存一条SOSMsg
     *
     * @param sosMsg
     */
    public void saveSosMsg(SosMsg sosMsg) {
        int sosid = sosMsg.getSosid();
        int type = sosMsg.getType();

        SosdDetailsEntity content = null;
        // Only types accepted by isContent carry a details object worth storing.
        if (isContent(type)) {
            content = sosMsg.getContent();
            if (content != null) {
                // The type-specific child is stored before the content row.
                saveContent(sosid, type, content);

                content.setSosid(sosid);
                content.saveThrows();
            }
        }

        // Media, pictures and doctors are stored here, and some types also delete the SOS from the
        // record list.
        saveList(sosMsg, sosid);

        // The insert gives the message its database id, which the content row needs next.
        sosMsg.saveThrows();

        if (isContent(type) && content != null) {
            // The stored content row gets isDB 1 and selectId pointing at the message id, while
            // the in-memory object goes back to isDB 0 afterwards.
            content.setIsDB(1);
            content.setSelectId(sosMsg.getId());
            content.update(content.getId());
            content.setIsDB(0);
        }

        // The same pattern for the message: the stored row gets isDB 1 and the object is reset to
        // 0.
        sosMsg.setIsDB(1);
        sosMsg.update(sosMsg.getId());
        sosMsg.setIsDB(0);

        // Runs last so the total reflects this message's msgid.
        updateTotal(sosMsg);
    }


    /**
     * 保存详情
     *
     * @param sosMsg
     * @param sosid
     */
    private void saveList(SosMsg sosMsg, int sosid) {

        // && binds before ||: the condition is type 11, or a type 14 message sent by this user;
        // parseInt runs only when the type is not 11, and a match deletes the record-list row of
        // the SOS and its doctors.
        if (sosMsg.getType() == 11 || Integer.parseInt(docid) == sosMsg.getDocid() && sosMsg.getType() == 14) {
            updateSos(sosid, 0);
        }

        // Each MP3 and each picture is stamped with the SOS id and inserted.
        List<MP3InfoEntity> mp3list = sosMsg.getMp3list();
        if (mp3list != null && mp3list.size() > 0) {
            for (MP3InfoEntity mp3 : mp3list) {
                mp3.setSosid(sosid);
                mp3.saveThrows();
            }
        }

        List<ImgInfo> piclist = sosMsg.getPiclist();
        if (piclist != null && piclist.size() > 0) {
            for (ImgInfo img : piclist) {
                img.setSosid(sosid);
                img.saveThrows();
            }
        }

        List<DocInfoEntity> doclist = sosMsg.getDoclst();
        if (doclist != null && doclist.size() > 0) {
            for (DocInfoEntity docInfoEntity : doclist) {
                // For type 17 the record-list deletion runs once per doctor in the list before
                // that doctor is stored.
                if (sosMsg.getType() == 17) {
                    updateSos(sosid, 0);
                }
                docInfoEntity.setSosid(sosid);
                docInfoEntity.saveThrows();
            }
        }
    }

    /**
     * 保存content内容
     *
     * @param sosid
     * @param type
     * @param content
     */
    private void saveContent(int sosid, int type, SosdDetailsEntity content) {
        // Maps the message type to its child: 23 complications, 21 NIHSS, 25 CT, 26 JiZhenCT, 27
        // XTRS, 28 CZRS; other types store no child, and each child is stamped with the SOS id.
        if (type == 23) {
            List<Complication> complicationlist = content.getComplicationlist();
            if (complicationlist != null) {
                for (Complication complication : complicationlist) {
                    complication.setSosid(sosid);
                    complication.saveThrows();
                }
            }

        } else if (type == 21) {
            NIHSS nihss = content.getNIHSS();
            if (nihss != null) {
                nihss.setSosid(sosid);
                nihss.saveThrows();
            }

        } else if (type == 25) {
            CT ct = content.getCT();
            if (ct != null) {

                ct.setSosid(sosid);
                ct.saveThrows();
            }

        } else if (type == 26) {
            JiZhenCT jiZhenCT = content.getJiZhenCT();
            if (jiZhenCT != null) {
                jiZhenCT.setSosid(sosid);
                jiZhenCT.saveThrows();
            }
        } else if (type == 27) {
            XTRS xtrs = content.getXTRS();

            if (xtrs != null) {
                xtrs.setSosid(sosid);
                xtrs.saveThrows();
            }
        } else if (type == 28) {
            CZRS czrs = content.getCZRS();

            if (czrs != null) {
                czrs.setSosid(sosid);
                czrs.saveThrows();
            }
        }
    }

    /**
     * 存储所有的医院
     *
     * @param hospitalListEntity
     */
    public synchronized void saveAllHospList(final HospitalListEntity hospitalListEntity, String docId) {
        // The user's hospital search cache is replaced: everything is deleted, then each entry is
        // inserted unless its hospitalid already appeared earlier in the list.
        List<HospitalEntity> list = hospitalListEntity.getHospitalList();
        delHospCahe(docId);
        for (HospitalEntity hospitalEntity : list) {
            List<HospitalEntity> find = DataSupport.where("docId = ? and hospitalid= ?",
                    docId, String.valueOf(hospitalEntity.getHospitalid()))
                    .find(HospitalEntity.class);
            if (find.size() <= 0) {
                hospitalEntity.setDocId(docId);
                hospitalEntity.saveThrows();
            }
        }
    }

    /*删除搜索 hospital缓存*/
    private void delHospCahe(String docId) {
        DataSupport.deleteAll(HospitalEntity.class, "docId = ?", docId);
    }

    public List<HospitalEntity> getAllHospList(String docId) {
        List<HospitalEntity> list = DataSupport.where("docId = ?", docId).find(HospitalEntity.class);
        // An empty result becomes null.
        list = (list.size() > 0) ? list : null;
        return list;
    }

    public List<DocInfoEntity> getAllDocList(String hospitalid, String docId) {
        List<DocInfoEntity> list = DataSupport.where("owerDocId = ? and hospitalid= ?",
                docId, hospitalid)
                .find(DocInfoEntity.class);
        list = (list.size() > 0) ? list : null;
        return list;
    }

    public List<DocInfoEntity> getAllDocListandDepart(String hospitalid, String docId, String department) {
        // Choosing "其他" searches rows whose department is the empty string.
        List<DocInfoEntity> list = DataSupport.where("owerDocId = ? and hospitalid= ? and department = ?",
                docId, hospitalid, department.equals("其他") ? "" : department)
                .find(DocInfoEntity.class);
        list = (list.size() > 0) ? list : null;
        return list;
    }

    /**
     * 存储科室的所有人
     *
     * @param docListEntity
     */
    public synchronized void saveAllDocList(final DocListEntity docListEntity, String hospitalid, String docId) {
        List<DocInfoEntity> doclist = docListEntity.getDoclist();
        // The hospitalid argument only scopes the delete; inserted rows keep the hospitalid they
        // arrived with, and no duplicate check is made.
        delDocCahe(docId, hospitalid);

        for (DocInfoEntity docInfoEntity : doclist) {
            docInfoEntity.setOwerDocId(docId);
            docInfoEntity.saveThrows();
        }
    }

    /*删除搜索 dotlist 缓存*/
    private void delDocCahe(String docId, String hospitalid) {
        DataSupport.deleteAll(DocInfoEntity.class, "owerDocId = ?and hospitalid = ?", docId, hospitalid);
    }

    /**
     * 存储SosDocList
     *
     * @param docListEntity
     * @param sosid
     */
    public synchronized void saveDocList(final DocListEntity docListEntity, final int sosid) {
        List<DocInfoEntity> doclist = docListEntity.getDoclist();
        // The per-SOS list is replaced: old isdel 3 rows go first, so the lookup below only hits a
        // docid repeated within the same list.
        delDoc(sosid);

        for (DocInfoEntity docInfoEntity : doclist) {
            List<DocInfoEntity> find = DataSupport.
                    where("sosid = ? and docid = ? and isdel = ?",
                            String.valueOf(sosid),
                            String.valueOf(docInfoEntity.getDocid()),
                            "3").find(DocInfoEntity.class);
            if (find.size() <= 0) {
                docInfoEntity.setSosid(sosid);
                // isdel 3 is the marker getDocList and delDoc use for per-SOS doctors.
                docInfoEntity.setIsDel(3);
                docInfoEntity.saveThrows();
            }
        }
    }

    /**
     * 删除sosid对应的医生信息
     *
     * @param sosid
     */
    public void delDoc(int sosid) {
        // Only isdel 3 rows are removed; profile rows with isDel 0 stay.
        DataSupport.deleteAll(DocInfoEntity.class,
                "sosid = ? and isdel = ?", String.valueOf(sosid), "3");
    }

    public void updateSos(int sosid, int isCurr) {
        // Removes rather than rewrites: the user's row for this SOS and list flag is deleted, and
        // delDoc then drops that SOS's doctor list.
        DataSupport.deleteAll(CurrentSOSEntity.class, "docid = ? and sosid =? and iscurr = ?", docid, String.valueOf(sosid), String.valueOf(isCurr));
        delDoc(sosid);
    }

    public void updateRemind(int sosid, int remind) {
        // getASosInfo ignores iscurr, so the first row of either list is the one changed.
        CurrentSOSEntity sosInfo = getASosInfo(sosid);
        if (sosInfo != null) {
            ContentValues values = new ContentValues();
            // A ContentValues update writes the value even when it is 0, unlike a model update.
            values.put("remind", String.valueOf(remind));
            DataSupport.update(CurrentSOSEntity.class, values, sosInfo.getId());
        }

    }

    /**
     * 查询录音
     *
     * @param oldUrl
     * @return
     */
    public MP3InfoEntity selectMp3(String oldUrl) {
        List<MP3InfoEntity> mp3list = DataSupport.where("url = ?", oldUrl).find(MP3InfoEntity.class);
        // When several rows share the URL the last one found is returned.
        return mp3list.size() > 0 ? mp3list.get(mp3list.size() - 1) : null;
    }

    /**
     * 获取提醒状态
     *
     * @param sosid
     * @return
     */
    public int getRemind(final int sosid) {

        List<CurrentSOSEntity> soslist = DataSupport.where(
                "docid = ?  and sosid = ?", docid, String.valueOf(sosid))
                .find(CurrentSOSEntity.class);

        // 0 when the user has no row for this SOS.
        return (soslist.size() > 0) ? soslist.get(0).getRemind() : 0;
    }

    /**
     * 设置提醒状态
     */
    public void setRemind(final int sosid, final int remind) {

        List<CurrentSOSEntity> soslist = DataSupport.where(
                "docid = ?  and sosid = ?", docid, String.valueOf(sosid))
                .find(CurrentSOSEntity.class);

        if (soslist.size() > 0) {
            CurrentSOSEntity entity = soslist.get(0);
            entity.setRemind(remind);
            if (remind == 0) {
                // Needed because update would skip remind 0 as a default value.
                entity.setToDefault("remind");
            }
            entity.update(entity.getId());
        }
    }

    /**
     * 存储sosid 和 对应的totalnumber
     *
     * @param sosList
     */
    public void saveSosIdAndTotalnumber(List<SosMsgTotalNumber> sosList) {
        for (SosMsgTotalNumber sosMsgTotalNumber : sosList) {
            // Inserts without a duplicate check; updateSosIdAndTotalnumber replaces instead.
            sosMsgTotalNumber.saveThrows();
        }
    }

    /**
     * 根据sosid更新对应的totalnumber
     *
     * @param sosId
     * @param number
     */
    public synchronized void updateSosIdAndTotalnumber(int sosId, int number) {
        // Delete then insert keeps one row per sosId as long as writes go through this method.
        DataSupport.deleteAll(SosMsgTotalNumber.class, "sosId =?", String.valueOf(sosId));

        SosMsgTotalNumber sosMsgTotalNumber = new SosMsgTotalNumber();
        sosMsgTotalNumber.setSosId(sosId);
        sosMsgTotalNumber.setTempTotalNumber(number);
        sosMsgTotalNumber.saveThrows();
    }

    /**
     * 根据sosid获取对应的totalnumber
     *
     * @param sosId
     * @return
     */
    public List<SosMsgTotalNumber> getSosIdAndTotalnumber(int sosId) {
        List<SosMsgTotalNumber> list = DataSupport.where("sosId = ?", String.valueOf(sosId)).find(SosMsgTotalNumber.class);

        // Never null; no match gives an empty list.
        return (list != null && list.size() > 0) ? list : new ArrayList<SosMsgTotalNumber>();
    }

    private boolean isContent(int type) {
        // True for every type except 1, 2, 7, 8, 12, 13, 14, 15, 18, 19 and 30.
        return type != 15 && type != 19 && type != 18 && type != 1 && type != 2 && type != 8
                && type != 13 && type != 12 && type != 14 && type != 7 && type != 30;
    }

    /**
     * 保存历史记录
     *
     * @param list
     */
    public void saveAlarmHistoryList(List<AlarmHistoryEntity> list) {
        for (AlarmHistoryEntity alarmHistoryEntity : list) {
            // Each entry is inserted or updated depending on whether it already exists.
            saveAlarmHistory(alarmHistoryEntity);
        }
    }

    /**
     * 删除此条历史记录项
     *
     * @param sosId
     */
    public void deleteAlarmHistory(int sosId) {
        AlarmHistoryEntity historyItem = getAlarmHistoryItem(sosId);
        if (historyItem != null) {
            // Deletes by the row id of the first entry matching the cached user and sosid.
            AlarmHistoryEntity.delete(AlarmHistoryEntity.class, historyItem.id);
        }
    }

    /**
     * 保存历史记录
     *
     * @param item
     */
    public void saveAlarmHistory(AlarmHistoryEntity item) {
        // A new sosid for this user is inserted; an existing one only has its fields overwritten.
        if (!hasAlarmHistory(item.sosid)) {
            item.saveThrows();
        } else {
            updateAlarmHistory(item);
        }
    }

    /**
     * 更新历史记录
     *
     * @param item
     */
    public void updateAlarmHistory(AlarmHistoryEntity item) {
        if (hasAlarmHistory(item.sosid)) {
            AlarmHistoryEntity historyItem = getAlarmHistoryItem(item.sosid);
            ContentValues contentValues = new ContentValues();
            // Only sosid, docid (the cached field) and dataUrl of the first matching row change.
            contentValues.put("sosid", item.sosid);
            contentValues.put("docid", docid);
            contentValues.put("dataUrl", item.dataUrl);
            AlarmHistoryEntity.update(AlarmHistoryEntity.class, contentValues, historyItem.id);
        }
    }

    /**
     * 是否存在此条历史
     *
     * @param sosId
     * @return
     */
    public boolean hasAlarmHistory(int sosId) {
        // Scoped to the cached user id.
        List<AlarmHistoryEntity> list = DataSupport.where("docid = ? and sosid = ?", docid, String.valueOf(sosId)).find(AlarmHistoryEntity.class);
        return list != null && list.size() > 0;
    }

    /**
     * 是否存在此条历史
     *
     * @param sosId
     * @return
     */
    public boolean hasAlarmHistory(int sosId, String url) {
        // Also requires an exact dataUrl match.
        List<AlarmHistoryEntity> list = DataSupport.where("docid = ? and sosid = ? and dataUrl = ?", docid, String.valueOf(sosId), url).find(AlarmHistoryEntity.class);
        return list != null && list.size() > 0;
    }

    /**
     * 获取历史记录
     *
     * @return
     */
    public List<AlarmHistoryEntity> getAlarmHistory() {
        List<AlarmHistoryEntity> sosList = DataSupport.where("docid = ?", docid).find(AlarmHistoryEntity.class);
        // Never null; no history gives an empty list.
        return (sosList != null && sosList.size() > 0) ? sosList : new ArrayList<AlarmHistoryEntity>();
    }

    /**
     * 获取历史记录项
     *
     * @param sosId
     * @return
     */
    public AlarmHistoryEntity getAlarmHistoryItem(int sosId) {
        List<AlarmHistoryEntity> sosList = DataSupport.where("docid = ? and sosid = ?", docid, String.valueOf(sosId)).find(AlarmHistoryEntity.class);
        // First match for this user and SOS, or null.
        return sosList != null && sosList.size() > 0 ? sosList.get(0) : null;
    }
}
