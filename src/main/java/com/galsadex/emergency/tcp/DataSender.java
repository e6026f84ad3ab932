/*
 * Singleton facade that turns each clinical operation into one call on a shared XMLFactory,
 * passing a numeric operation code as the first argument. Message-based operations pass the SosMsg
 * with zero ids and null lists, while rescue-management operations pass sosid and docid plus a
 * step, type, doctor list or new owner id in fixed argument slots. Login and logout are forwarded
 * unchanged.
 */
package com.galsadex.emergency.tcp;

import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.SosMsg;

import java.util.List;

/**
 *
 * @ClassName: DataSender
 * @Description: 数据端发送辅助类－操作状态码
 */
public class DataSender {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile DataSender mInstance;

    /**
     * One factory is shared by every operation of the single instance.
     */
    private XMLFactory xmlFactory = new XMLFactory();

    private DataSender() {

    }

    public static DataSender getInstance() {
        if (mInstance == null) {
            synchronized (DataSender.class) {
                if (mInstance == null) {
                    mInstance = new DataSender();
                }
            }
        }
        return mInstance;
    }


    /**
     * Operation code 1 with only the message filled; the other message-only operations follow the
     * same pattern and differ only in their code.
     */
    public void conditiondesc(SosMsg sosMsg) {    //发送病情描述

        xmlFactory.submitOperate(1, 0, 0, sosMsg, 0, null, null, null, 0);

    }


    public void sub_ECGimg(SosMsg sosMsg) { //发送心电图


        xmlFactory.submitOperate(2, 0, 0, sosMsg, 0, null, null, null, 0);

    }


    public void sub_pationame(SosMsg sosMsg) { //发送病人姓名
        xmlFactory.submitOperate(33, 0, 0, sosMsg, 0, null, null, null, 0);


    }

    public void sub_TouchPic(SosMsg sosMsg) {     // 提交手绘图
        // Codes 30, 18 and 19 used here and in submitAvoice and submitAtext equal the message
        // types for which DataSendHelper.sendDataToServer keeps the message's own packet id.
        xmlFactory.submitOperate(30, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_EcgInterpretation(SosMsg sosMsg) {   //心电图判读
        xmlFactory.submitOperate(7, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_VitalSigns(SosMsg sosMsg) {//生命体征
        xmlFactory.submitOperate(3, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_changePatientInformation(SosMsg sosMsg) {//修改病人信息
        xmlFactory.submitOperate(34, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_GuidingDrugUse(SosMsg sosMsg) {            //医嘱处理使用药物
        xmlFactory.submitOperate(5, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_DrugUseEnd(SosMsg sosMsg) {         // 用药反馈
        xmlFactory.submitOperate(6, 0, 0, sosMsg, 0, null, null, null, 0);

    }


    public void sub_SupplementaryExamination(SosMsg sosMsg) {// 补充检查
        xmlFactory.submitOperate(4, 0, 0, sosMsg, 0, null, null, null, 0);

    }


    public void sub_Other(SosMsg sosMsg) {   //其他操作
        xmlFactory.submitOperate(8, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    /**
     * The step value goes in the fifth argument, the slot message-only operations leave at zero.
     */
    public void applyCatheterizationRoom(int sosid, int docid, int step) { // 申请导管室
        xmlFactory.submitOperate(9, sosid, docid, null, step, null, null, null, 0);


    }

    public void confirmCatheterizationRoom(int sosid, int docid, int step) {// 确认导管室
        xmlFactory.submitOperate(10, sosid, docid, null, step, null, null, null, 0);

    }

    /**
     * The only operation here that passes both a message and the sosid and docid pair.
     */
    public void endSOS(SosMsg msg, int sosid, int docid) { // 结束抢救

        xmlFactory.submitOperate(11, sosid, docid, msg, 0, null, null, null, 0);
    }

    /**
     * The rescue type uses the step slot and the new owner doctor id goes in the last argument.
     */
    public void assignAHospital(int sosid, int docid, int sostype, int new_owner_docid) {    //指派医院

        xmlFactory.submitOperate(17, sosid, docid, null, sostype, null, null, null, new_owner_docid);

    }

    /**
     * The doctor list occupies the sixth argument, which all other operations pass as null.
     */
    public void assignDoctors(int sosid, int docid, List<DoctorInfo> doclist) {  //指派出诊医生列表
        xmlFactory.submitOperate(12, sosid, docid, null, 0, doclist, null, null, 0);

    }

    public void deleteDoctors(int sosid, int docid, List<DocInfoEntity> doclist) {  //删除出诊医生
        // Deletion goes through a separate factory method because its list holds DocInfoEntity
        // rather than DoctorInfo.
        xmlFactory.submitOperateDeleDoct(13, sosid, docid, null, 0, doclist, null, null, 0);

    }

    public void quitSos(int sosid, int docid) {  //退出抢救列表
        xmlFactory.submitOperate(14, sosid, docid, null, 0, null, null, null, 0);

    }

    public void submitAvoice(SosMsg sosMsg) {    // 语音 提交
        xmlFactory.submitOperate(18, 0, 0, sosMsg, 0, null, null, null, 0);


    }

    public void submitAtext(SosMsg sosMsg) {    //文本提交
        xmlFactory.submitOperate(19, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    /**
     * login:(登录时调用).
     *
     * @return void
     */
    public void login() {
        // Forwards directly to the factory without an operation code.
        xmlFactory.login();
    }

    /**
     * logout:(登出时调用) .
     *
     * @return void
     */
    public void logout() {
        xmlFactory.logout();
    }

    public void sub_Complication(SosMsg sosMsg) { //发送病人并发症
        xmlFactory.submitOperate(23, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_Sostype(SosMsg sosMsg) { //发送sos_type
        xmlFactory.submitOperate(22, 0, 0, sosMsg, 0, null, null, null, 0);
    }

    public void sub_NIHSS(SosMsg sosMsg) {//   发送NIHSS评分

        xmlFactory.submitOperate(21, 0, 0, sosMsg, 0, null, null, null, 0);
    }

    public void sub_GRACE(SosMsg sosMsg) { //发送GRACE评分

        xmlFactory.submitOperate(20, 0, 0, sosMsg, 0, null, null, null, 0);
    }

    public void sub_QiuNangTime(SosMsg sosMsg) { //气囊球的时间
        xmlFactory.submitOperate(24, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_CT(SosMsg sosMsg) {
        xmlFactory.submitOperate(25, 0, 0, sosMsg, 0, null, null, null, 0);

    }

    public void sub_JiZhenCT(SosMsg sosMsg) {
        xmlFactory.submitOperate(26, 0, 0, sosMsg, 0, null, null, null, 0);

    }
    public void sub_XTRS(SosMsg sosMsg) {
        xmlFactory.submitOperate(27, 0, 0, sosMsg, 0, null, null, null, 0);
    }
	/**
	 * Code 28, the highest operation code used in this class.
	 */
	public void sub_CZRS(SosMsg sosMsg) {
        xmlFactory.submitOperate(28, 0, 0, sosMsg, 0, null, null, null, 0);
    }
}
