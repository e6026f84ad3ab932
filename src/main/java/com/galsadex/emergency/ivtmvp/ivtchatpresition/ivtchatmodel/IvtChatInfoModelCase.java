/*
 * Coordinates a chat screen's message loading, sending and push handling between the model object,
 * a DataModel of session parameters, and a UI Handler. Each model callback (HTTP page results,
 * database reads, pushes and send echoes) becomes a Handler message with a numeric what code, so
 * setHandler must run before any callback arrives. Page requests are maps of sosid, docid,
 * start_msgid and num passed back to the model. The highest message id seen is kept in the static
 * MyApplication.start_pos, shared beyond this instance. Failed outgoing messages convert to and
 * from FailMessage records, and pushes may trigger sound or vibration according to stored
 * preferences.
 */
package com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.FailMessage;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.playervoice.UPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the model's callback in the constructor, so every model result is routed
 * back into this instance.
 */
public class IvtChatInfoModelCase implements IvtChatModelCallback {

    /**
     * Anchor id for the latest refreshData call; resolved from a list position when the caller
     * passes -1.
     */
    private int msgId;
    private Handler handler;
    /**
     * Page size for every request; refreshData also uses it to place the start 11 ids below the
     * anchor.
     */
    private static int needEd = 10;
    /**
     * This class only reads the list (its size and first id); getmList hands out the same
     * reference so the owner can fill it.
     */
    private volatile List<SosMsg> mList = new ArrayList<>();
    /**
     * Outgoing messages keyed by packet id, used to copy a local MP3 path onto the server echo of
     * a type 18 send; null until setSendQ is called.
     */
    private Map<Integer, SosMsg> sendQ = null;

    private IvtChatInfoModel ivtChatInfoModel;
    private DataModel dataModel;
    private MyApplication mContext;

    private SharedPreferencesHelper helper;
    private Vibrator mVibrator;
    private UPlayer player;
    /**
     * Alternating off/on durations in milliseconds for Vibrator.vibrate; repeat index -1 plays the
     * pattern once.
     */
    private long[] pattern = {100, 400, 100, 400};

    public List<SosMsg> getmList() {
        return mList;
    }

    public IvtChatInfoModelCase(IvtChatInfoModel ivtChatInfoModel) {

        this.ivtChatInfoModel = ivtChatInfoModel;

        ivtChatInfoModel.setmIvtChatModelCallback(this);
        dataModel = new DataModel();
        player = new UPlayer();
        mContext = MyApplication.getInstance();
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        helper = SharedPreferencesHelper.getInstance();
    }


    public void setSendQ(Map<Integer, SosMsg> sendQ) {
        this.sendQ = sendQ;
    }

    /**
     * Http requestDataSuccess
     *
     * @param response
     */
    @Override
    public void requestDataSuccess(SosMsgList response) {

        // The fetched page is posted before locally stored failed messages, which are added at
        // most once per process.
        handleData(response);
        getSendFailedMsg();
    }

    /**
     * Http requestDataFailed
     */
    @Override
    public void requestDataFailed() {
        getSendFailedMsg();
        // An error is shown only while nothing is displayed yet.
        if (mList != null && mList.size() == 0)
            handler.obtainMessage(2, "网络错误").sendToTarget();
    }


    /**
     * db getDataFromDbSuccess
     *
     * @param sosMsgLst
     */
    @Override
    public void getDataFromDbSuccess(List<SosMsg> sosMsgLst) {
        // Requires a non-empty list; its last element advances start_pos before the cached page is
        // posted with arg1 2, and a network load follows.
        calucateRequestStratPos(sosMsgLst.get(sosMsgLst.size() - 1));
        handler.obtainMessage(11, 2, 0, sosMsgLst).sendToTarget();
        loadData();
    }


    /**
     * db getDataFromDbFailed
     *
     * @param errorMsg
     */
    @Override
    public void getDataFromDbFailed(String errorMsg) {
        // A database miss still falls through to the network load.
        loadData();
    }

    /**
     * Notification
     *
     * @param sosMsgList
     */
    @Override
    public void receiverPushDataResult(SosMsgList sosMsgList) {
        // Only successful, non-empty pushes raise an alert, keyed by the first message's sosid;
        // handleMsg runs in every case.
        if (sosMsgList.getErrorCode() == 0 && sosMsgList.exist()) {
            addRemind(sosMsgList.getMsglst().get(0).getSosid());
        }
        handleMsg(sosMsgList, false);
    }

    /**
     * Http send Msg
     *
     * @param sosMsgList
     */
    @Override
    public void receiverSendDataResult(SosMsgList sosMsgList) {
        // isSelf true routes echoes of own type 30, 18 or 19 messages to what 3, and failures of
        // those to what 8.
        handleMsg(sosMsgList, true);
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * make a new SosMsg to show
     */
    public SosMsg makeMsg(String text) {

        // The model builds the message from the current DataModel, so saveParameters should have
        // run first.
        return ivtChatInfoModel.produceOneMsg(text, dataModel);
    }

    /**
     * make a new mp3 SosMsg to show
     */
    public SosMsg makeMp3Msg() {

        return ivtChatInfoModel.produceMp3Msg(dataModel);
    }

    public SosMsg makePicMsg(List<String> patjlist) {
        return ivtChatInfoModel.producePicMsg(patjlist, dataModel);
    }

    /**
     * PostFailed  get
     */
    public void getSendFailedMsg() {
        // isFirst is a process-wide flag cleared on first entry, so failed messages are loaded
        // once per app run, not once per screen; later calls do nothing.
        if (MyApplication.isFirst) {
            MyApplication.isFirst = false;
            List<FailMessage> lst = EmergencyDBManager.getInstance().getFialSosMsgList(dataModel.getSosId(), dataModel.getDocId());
            if (lst != null && lst.size() > 0) {
                List<SosMsg> sLst = changeFToS(lst);
                // The same list is posted twice: what 10, then what 11 with arg1 3.
                handler.obtainMessage(10, sLst).sendToTarget();
                handler.obtainMessage(11, 3, 0, sLst).sendToTarget();
            }
        }

    }

    private void handleMsg(SosMsgList sosMsgList, boolean isSelf) {
        //check error code
        int errorCode = sosMsgList.getErrorCode();
        // When reLogin returns true for this code the result is dropped; otherwise error codes 0
        // and -1 without messages trigger loadNewData.
        if (!MyApplication.getInstance().reLogin(errorCode)) {
            if (errorCode == 0 && sosMsgList.exist()) {
                sosMsgList.getSosid();
                //if is this user
                if (dataModel.getSosId() == sosMsgList.getSosid()) {
                    //show SOSID data
                    SosMsg sosMsg = sosMsgList.getMsglst().get(0);
                    //remove
                    if (17 == sosMsg.getType() &&
                            Integer.parseInt(dataModel.getDocId()) == ((SosMsg) sosMsg).getDocid()) {

                        // A type 17 message naming the current doctor posts what 5 and stops, so
                        // start_pos is not advanced for it; parseInt throws if docId is not
                        // numeric.
                        handler.obtainMessage(5).sendToTarget();
                    } else {
                        //patient  name
                        if (33 == sosMsg.getType()) {
                            // Type 33 content updates the stored patient name before the message
                            // is shown.
                            dataModel.setPaientName(sosMsg.getContent().getPatientname());
                        }
                        //calculate num
                        calucateRequestStratPos(sosMsg);
                        //transfer
                        showTansfor(sosMsg);
                        //POST MSG
                        if (isSelf && (sosMsg.getType() == 30 || sosMsg.getType() == 18 || sosMsg.getType() == 19)) {
                            if (sosMsg.getType() == 18) {
                                // For a type 18 echo, the local file path is copied from the
                                // queued original found by packet id, so playback can use the
                                // local file; the packet id must be present in sendQ.
                                if (sendQ != null && sendQ.size() > 0) {
                                    if (sosMsg.getMp3list() != null && sosMsg.getMp3list().size() > 0) {
                                        ((MP3InfoEntity) sosMsg.getMp3list().get(0)).setLocalUrl(((MP3InfoEntity) sendQ.get(sosMsg.getPacketId()).getMp3list().get(0)).getLocalUrl());
                                        EmergencyDBManager.getInstance().updateMp3LocalURl(sosMsg);
                                    }
                                }
                            }

                            // Own sends of types 30, 18 and 19 go to what 3; all other messages
                            // for this sosid go to what 4.
                            handler.obtainMessage(3, sosMsg).sendToTarget();

                        } else {
                            handler.obtainMessage(4, sosMsg).sendToTarget();
                        }

                        // Types 22 and 33 additionally post what 7 after the main post.
                        if ((22 == sosMsg.getType() || 33 == sosMsg.getType())) {
                            handler.obtainMessage(7, sosMsg).sendToTarget();
                        }


                    }

                } else {
                    // Messages for a different sosid are passed on as what 6 with the first
                    // message.
                    handler.obtainMessage(6, sosMsgList.getMsglst().get(0)).sendToTarget();
                }
            } else if (errorCode == -1 || errorCode == 0) {
                //local data
                loadNewData();
            } else {
                // Other error codes: a message-bearing result counts as a send failure only when
                // isSelf and the type is 30, 18 or 19; otherwise the error text is shown.
                if (sosMsgList != null && sosMsgList.exist()) {//send msg failed
                    SosMsg sosMsg = sosMsgList.getMsglst().get(0);
                    //handle send failed
                    if (isSelf && (sosMsg.getType() == 30 || sosMsg.getType() == 18 ||
                            sosMsg.getType() == 19)) {
                        handleSelfMsgFailed(sosMsg);
                    } else {
                        handleErrorMsg(sosMsgList);
                    }
                } else {//get sos data failed
                    handleErrorMsg(sosMsgList);
                }

            }

        }
    }


    /**
     * lose Msg
     */
    private void handleLoseMsg(SosMsg msg) {
        //lose msg
        if (mList.size() > 0 && msg.getMsgid() - MyApplication.start_pos != 1) {
            //requset  data
            refreshData(msg.getMsgid(), -1);
        }

    }

    /**
     * refresh data
     */
    public void refreshData(int id, int position) {

        HashMap<String, String> params = new HashMap<>();
        params.put("sosid", String.valueOf(dataModel.getSosId()));
        params.put("docid", dataModel.getDocId());
        msgId = id;
        // id -1 with a real position means load older than the item at that position; an empty
        // list falls back to 0.
        if ((id == -1) && (position != -1)) {
            if (mList != null && mList.size() > 0) {
                msgId = mList.get(position).getMsgid();
            } else {
                msgId = 0;
            }


        }
        // Id 1 has nothing older, so no request is made.
        if (msgId == 1) {
            return;
        }

        // With needEd 10: msgId 0 asks for 10 from start 0; msgId 7 asks for 6 from start 0; msgId
        // 25 asks for 10 from start 14.
        if (msgId == 0) {
            params.put("num", String.valueOf(needEd));
            params.put("start_msgid", String.valueOf(msgId));
        } else if (msgId < 11) {
            params.put("num", String.valueOf(msgId - 1));
            params.put("start_msgid", String.valueOf(0));
        } else {
            params.put("num", String.valueOf(needEd));
            params.put("start_msgid", String.valueOf(msgId - needEd - 1));

        }
        ivtChatInfoModel.getSosDetailList(params);
    }

    /**
     * transfor
     *
     * @param sosMsg
     */
    public void showTansfor(SosMsg sosMsg) {
        // Type 17 sets sos_status 2, then posts what 1 when the first listed doctor differs from
        // the current one and what 0 when it matches; an empty doctor list posts nothing.
        if (sosMsg.getType() == 17) {
            dataModel.setSos_status(2);
            if (((SosMsg) sosMsg).getDoclst().size() > 0) {
                DocInfoEntity doc = ((SosMsg) sosMsg).getDoclst().get(0);
                if (Integer.parseInt(dataModel.getDocId()) != doc.getDocid()) {
                    handler.obtainMessage(1, sosMsg.getDocname()).sendToTarget();
                } else {
                    handler.obtainMessage(0, sosMsg.getDocname()).sendToTarget();
                }
            }

        }
    }


    /**
     * data
     */
    private void handleData(SosMsgList sosMsgList) {
        // An errorCode 0 result with no messages does nothing.
        if (sosMsgList != null && sosMsgList.getErrorCode() == 0 && sosMsgList.exist()) {

            List<SosMsg> lst = sosMsgList.getMsglst();

            // Only the last element is checked for start_pos.
            calucateRequestStratPos(lst.get(lst.size() - 1));
            int newID = lst.get(0).getMsgid();
            int oldID = mList.size() > 0 ? mList.get(0).getMsgid() : 0;
            // If the page's last id is below the first displayed id the page is older history
            // (arg1 1), otherwise arg1 2; e.g. list starting at 21 and page 11 to 20 gives arg1 1.
            if (mList.size() > 0 && mList.get(0).getMsgid() > lst.get(lst.size() - 1).getMsgid()) {
                handler.obtainMessage(11, 1, 0, lst).sendToTarget();
            } else {
                handler.obtainMessage(11, 2, 0, lst).sendToTarget();
            }

        } else if (sosMsgList != null && sosMsgList.getErrorCode() != 0) {
            handleErrorMsg(sosMsgList);
        }

    }

    /**
     * num
     */
    public void calucateRequestStratPos(SosMsg sosMsg) {
        // start_pos only grows: ids 5 then 3 leave it at 5.
        if (sosMsg.getMsgid() > MyApplication.start_pos) {
            MyApplication.start_pos = sosMsg.getMsgid();
        }
    }

    /**
     * send failed
     *
     * @param sosMsg
     */
    public void handleSelfMsgFailed(SosMsg sosMsg) {

        handler.obtainMessage(8, sosMsg).sendToTarget();
    }

    /**
     * error toast
     *
     * @param sosMsgList
     */
    private void handleErrorMsg(SosMsgList sosMsgList) {
        String errorMsg = "获取数据失败";
        // TextUtils.isEmpty also treats null as empty, so the default text covers a missing server
        // message.
        if (!TextUtils.isEmpty(sosMsgList.getErrorMsg())) {
            errorMsg = sosMsgList.getErrorMsg();
        }
        handler.obtainMessage(2, errorMsg).sendToTarget();
    }

    /**
     * get new datas
     */
    public void loadNewData() {


        HashMap<String, String> params = new HashMap<>();
        params.put("sosid", String.valueOf(dataModel.getSosId()));
        params.put("docid", dataModel.getDocId());
        // Fetches forward from the newest id seen so far.
        params.put("start_msgid", String.valueOf(MyApplication.start_pos));
        params.put("num", String.valueOf(needEd));

        ivtChatInfoModel.getSosDetailList(params);
    }

    /**
     * refresh datas
     */
    public void loadData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("sosid", String.valueOf(dataModel.getSosId()));
        params.put("docid", dataModel.getDocId());
        int start_msgid = 0;
        // Targets the last page of num messages: num 25 gives start 15, any num up to 10 gives
        // start 0.
        if (dataModel.getNum() - needEd > 0) {
            start_msgid = dataModel.getNum() - needEd;
        }
        Log.e("picppp","start_msgid : "+start_msgid+"---dataModel--"+dataModel.getNum());
        params.put("start_msgid", String.valueOf(start_msgid));
        params.put("num", String.valueOf(needEd));
        ivtChatInfoModel.getSosDetailList(params);
    }

    /**
     * db data first show
     */
    public void getDataFromDB() {
        // Same window as loadData but without docid, read from the local database; results return
        // through getDataFromDbSuccess or getDataFromDbFailed.
        HashMap<String, String> params = new HashMap<>();
        params.put("sosid", String.valueOf(dataModel.getSosId()));
        int start_msgid = 0;
        if (dataModel.getNum() - needEd > 0) {
            start_msgid = dataModel.getNum() - needEd;
        }

        params.put("start_msgid", String.valueOf(start_msgid));
        params.put("num", String.valueOf(needEd));
        ivtChatInfoModel.getSosMsgListFromDB(params);
    }


    /**
     * change Failed Msg
     *
     * @param sosMsgLst
     * @return failed
     */
    public List<FailMessage> changeSosToFailed(List<SosMsg> sosMsgLst) {
        List<FailMessage> lstFailed = null;
        // Null or empty input returns null, not an empty list.
        if (sosMsgLst == null || sosMsgLst.size() == 0) {
            return lstFailed;
        }
        lstFailed = new ArrayList<>();
        for (int i = 0; i < sosMsgLst.size(); i++) {
            SosMsg sosMsg = sosMsgLst.get(i);
            FailMessage failMessage = new FailMessage();
            // Every record gets state 1 and msgid -3, the same values changeFToS restores.
            failMessage.setSend_state(1);
            failMessage.setSosid(dataModel.getSosId());
            failMessage.setMsgid(-3);
            failMessage.setDocId(sosMsg.getDocid());
            failMessage.setDocname(sosMsg.getDocname());
            failMessage.setDocpic(sosMsg.getDocpic());
            if (sosMsg.getType() == 18) {
                // Type 18 needs at least one MP3 entry; its duration also goes into remind, but
                // remind is overwritten by the message's own value below.
                MP3InfoEntity mp3InfoEntity = sosMsg.getMp3list().get(0);
                failMessage.setLocalUrl(mp3InfoEntity.getLocalUrl());
                failMessage.setRemind(mp3InfoEntity.getDuration());
                failMessage.setUrl(mp3InfoEntity.getUrl());
                failMessage.setDuration(mp3InfoEntity.getDuration());
            }
            if (sosMsg.getType() == 30) {
                // A picture URL is kept only when the first picture's URL is non-null.
                if (sosMsg.getPiclist().size() > 0 && sosMsg.getPiclist().get(0).getUrl() != null)
                failMessage.setPicUrl(sosMsg.getPiclist().get(0).getUrl());

            }
            failMessage.setId(sosMsg.getId());
            failMessage.setMsgsubmitTime(sosMsg.getMsgsubmitTime());
            failMessage.setRemind(sosMsg.getRemind());
            failMessage.setShowType(sosMsg.getShowType());
            failMessage.setTxt(sosMsg.getText());
            failMessage.setType(sosMsg.getType());
            lstFailed.add(failMessage);
        }
        return lstFailed;
    }


    /**
     * Failed to Msg
     *
     * @param failedSosMsgLst
     * @return sosMsg
     */
    public List<SosMsg> changeFToS(List<FailMessage> failedSosMsgLst) {
        List<SosMsg> sosLst = null;
        // Null or empty input returns null, not an empty list.
        if (failedSosMsgLst == null || failedSosMsgLst.size() == 0) {
            return sosLst;
        }
        sosLst = new ArrayList<>();
        for (int i = 0; i < failedSosMsgLst.size(); i++) {
            FailMessage failMessage = failedSosMsgLst.get(i);
            SosMsg sosMsg = new SosMsg();
            sosMsg.setSend_stutus(1);
            // Rebuilt messages take the current session's sosid, not one stored in the record.
            sosMsg.setSosid(dataModel.getSosId());
            sosMsg.setMsgid(-3);
            sosMsg.setDocid(failMessage.getDocId());
            sosMsg.setType(failMessage.getType());
            sosMsg.setDocname(failMessage.getDocname());
            sosMsg.setDocpic(failMessage.getDocpic());
            // A single MP3 entry is rebuilt from the stored paths and duration.
            if (sosMsg.getType() == 18) {
                List<MP3InfoEntity> mp3list = new ArrayList<>();
                MP3InfoEntity mp3InfoEntity = new MP3InfoEntity();
                mp3InfoEntity.setLocalUrl(failMessage.getLocalUrl());
                mp3InfoEntity.setUrl(failMessage.getUrl());
                mp3InfoEntity.setDuration(failMessage.getDuration());
                mp3list.add(mp3InfoEntity);
                sosMsg.setMp3list(mp3list);
            }
            if (sosMsg.getType() == 30) {
                // Without a stored URL the picture list is left unset.
                if (failMessage.getPicUrl() != null) {
                   List<ImgInfo> piclist = new ArrayList<>();
                    ImgInfo imgInfo = new ImgInfo();
                    imgInfo.setUrl(failMessage.getPicUrl());
                    piclist.add(imgInfo);
                    sosMsg.setPiclist(piclist);
                }

            }
            sosMsg.setId(failMessage.getId());
            sosMsg.setMsgsubmitTime(failMessage.getMsgsubmitTime());
            sosMsg.setRemind(failMessage.getRemind());
            sosMsg.setShowType(failMessage.getShowType());
            sosMsg.setText(failMessage.getTxt());
            sosLst.add(sosMsg);
        }
        return sosLst;
    }



    /**
     * get  info
     *
     * @param intent
     * @return
     */
    public DataModel saveParameters(Intent intent) {
        CurrentSOSEntity sosEntitiy = (CurrentSOSEntity) intent.getSerializableExtra("sosEntity");
        // The entity extra is optional; values set here can be replaced by the plain extras below.
        if (sosEntitiy != null) {
            dataModel.setPaientName(sosEntitiy.getPatientname());
            dataModel.setAge(sosEntitiy.getAge());
            dataModel.setSex(sosEntitiy.getSex());
            dataModel.setSosway(sosEntitiy.getSosway());
            dataModel.setSostype(sosEntitiy.getSostype());
            dataModel.setTimeinfo(sosEntitiy.getDeviceserial());
            dataModel.setHosid(sosEntitiy.getHospitalid());
        }
        dataModel.setSosId(intent.getIntExtra("sosId", 0));
        dataModel.setRemind(intent.getIntExtra("remind", 0));
        // Re-stores the app's existing remind value for this sosid; the remind extra is not used
        // for it.
        mContext.setRemind(dataModel.getSosId(), MyApplication.getInstance().getRemind(dataModel.getSosId()));
        dataModel.setOwner_docid(intent.getIntExtra("owner_docid", 0));
        dataModel.setSos_status(intent.getIntExtra("sos_status", 1));
        dataModel.setSostype(intent.getIntExtra("sostype", 0));
        dataModel.setNum(intent.getIntExtra("num", 0));
        dataModel.setIsHistory(intent.getBooleanExtra("from", false));

        // docid comes from preferences as a string and is parsed as an int wherever it is
        // compared.
        dataModel.setDocId(SharedPreferencesHelper.getInstance().getDocid());
        // This overwrites any patient name taken from the entity, including with null when the
        // extra is absent.
        dataModel.setPaientName(intent.getStringExtra("patientname"));
        return dataModel;
    }

    /**
     * Releases the model first, then the player.
     */
    public void destroy() {
        ivtChatInfoModel.destroy();
        player.release();
    }

    /**
     * remind
     */
    private void addRemind(int sosid) {
        // An alert plays only when the app's remind value for this sosid is 0; with both
        // preferences off nothing happens.
        if (mContext.getRemind(sosid) == 0) {
            boolean sounds_flag = helper.getStatus();
            boolean shake_flag = helper.getstatus_shake();
            if (sounds_flag && shake_flag) {
                player.startRemind();
                mVibrator.vibrate(pattern, -1);
            } else if (sounds_flag && !shake_flag) {
                player.startRemind();
            } else if (shake_flag && !sounds_flag) {
                mVibrator.vibrate(pattern, -1);
            }
        }
    }
}
