/*
 * Connects one chat screen's callback to three data sources: the local EmergencyDBManager store,
 * an asynchronous HTTP list request, and the push and send-result listeners it registers when
 * constructed. Every result from these sources is passed straight to mIvtChatModelCallback, so the
 * callback must be set before any load or push can arrive. It also builds outgoing SosMsg objects
 * for text, pictures and recorded audio, and tags each one with a rising packetId. destroy()
 * unregisters both listeners and resets the counter.
 */
package com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.OkHttpClientManager;
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.tcp.TCPCommunicationService;
import com.galsadex.emergency.utils.Bimp;
import com.galsadex.emergency.utils.TimeForUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class IvtChatInfoModel implements TCPCommunicationService.PushDataListener, DataSendHelper.SendDataListener {
    /**
     * Local sequence number for outgoing messages. Each produce call takes the current value and
     * then increments it, giving 0, 1, 2 and so on, until destroy() sets it back to 0.
     */
    private int packetId = 0;
    /**
     * Used without a null check on every result path, so it must be set through the setter before
     * any request is made or push arrives.
     */
    private IvtChatModelCallback mIvtChatModelCallback;
    private static String DB_NOT = "无法读取数据";

    public int getPacketId() {
        return packetId;
    }

    /**
     * Registration starts at construction, so this instance gets pushes and send results from
     * creation until destroy() is called.
     */
    public IvtChatInfoModel() {
        MyApplication.getInstance().registerPushListener(this);
        DataSendHelper.getInstance().registerSendDataListener(this);
    }

    public void setmIvtChatModelCallback(IvtChatModelCallback ivtChatModelCallback) {
        mIvtChatModelCallback = ivtChatModelCallback;
    }

    public void getSosMsgListFromDB(HashMap<String, String> para) {
        // The map must hold "sosid", "num" and "start_msgid" as integer strings. A missing or
        // non-numeric value makes Integer.valueOf throw before the database is queried.
        List<SosMsg> list = EmergencyDBManager.getInstance().getSosMsg(Integer.valueOf(para.get("sosid")), Integer.valueOf(para.get("num")), Integer.valueOf(para.get("start_msgid")));
        // An empty result goes to the failure callback with the fixed DB_NOT text, not to the
        // success callback with an empty list.
        if (list.size() > 0) {
            mIvtChatModelCallback.getDataFromDbSuccess(list);
        } else {
            mIvtChatModelCallback.getDataFromDbFailed(DB_NOT);

        }
    }

    public void getSosDetailList(HashMap<String, String> hashMap) {
        OkHttpClientManager.getInstance();
        // Posts the map as the request parameters and returns at once. The outcome later reaches
        // either requestDataFailed or requestDataSuccess, never both.
        OkHttpClientManager.postAsyn(HttpRequest.getBASEPATH() + HttpRequest.GETASOSMSGLIST, new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                mIvtChatModelCallback.requestDataFailed();
            }

            @Override
            public void onResponse(SosMsgList response) {
                mIvtChatModelCallback.requestDataSuccess(response);
            }
        }, hashMap);
    }

    @Override
    public void receiverPushData(SosMsgList sosmsglist) {
        mIvtChatModelCallback.receiverPushDataResult(sosmsglist);
    }

    @Override
    public void sendDataResult(SosMsgList sosMsgList) {
        mIvtChatModelCallback.receiverSendDataResult(sosMsgList);
    }

    public SosMsg produceOneMsg(String content, DataModel currentDataModel) {
        SosMsg message = new SosMsg();
        // Post-increment: when the counter is 0, this message gets packetId 0 and the counter
        // becomes 1.
        message.setPacketId(packetId++);
        message.setMsgid(-3);
        message.setSosid(currentDataModel.getSosId());
        // docId is stored as a String but sent as an int, so a null or non-numeric docId throws
        // NumberFormatException here.
        message.setDocid(Integer.parseInt(currentDataModel.getDocId()));
        //获取当前时间
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        message.setMsgsubmitTime(TimeForUtils.getTime(date));
        message.setDocname("我");
        message.setDocpic(SharedPreferencesHelper.getInstance().getSelfPicUrl());
        message.setType(19);
        message.setText(content);
        message.setSend_stutus(2);
        return message;
    }


    public SosMsg producePicMsg(List<String> patjlist, DataModel currentDataModel) {
        SosMsg sosM = new SosMsg();
        //医生Id
        sosM.setDocid(Integer.parseInt(currentDataModel.getDocId()));
        //急救Id
        sosM.setSosid(currentDataModel.getSosId());
        //时间
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        sosM.setMsgsubmitTime(TimeForUtils.getTime(date));
        //packetId
        sosM.setPacketId(packetId++);
        //消息类型
        sosM.setType(30);
        //医生姓名
        sosM.setDocname("我");
        //头像
        sosM.setDocpic(SharedPreferencesHelper.getInstance().getSelfPicUrl());
        //发送状态
        sosM.setSend_stutus(2);

        // An empty path list leaves piclist unset on the message. Otherwise each path becomes one
        // ImgInfo with that path as its url, in the same order.
        if (patjlist.size() > 0) {
            List<ImgInfo> picUplaodlist = new ArrayList<ImgInfo>();
            for (int i = 0; i < patjlist.size(); i++) {
                ImgInfo info = new ImgInfo();
                info.setUrl(patjlist.get(i));
                picUplaodlist.add(info);
            }
            sosM.setPiclist(picUplaodlist);
        }

        return sosM;

    }

    public SosMsg produceMp3Msg(DataModel currentDataModel) {
        SosMsg message = new SosMsg();
        message.setPacketId(packetId++);
        message.setMsgid(-3);
        message.setSosid(currentDataModel.getSosId());
        message.setDocid(Integer.parseInt(currentDataModel.getDocId()));
        //获取当前时间
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        message.setMsgsubmitTime(TimeForUtils.getTime(date));
        message.setDocname("我");
        message.setDocpic(SharedPreferencesHelper.getInstance().getSelfPicUrl());
        message.setType(18);
        message.setSend_stutus(2);

        List<MP3InfoEntity> mp3list = new ArrayList<MP3InfoEntity>();

        // Reads the shared static Bimp.recoder list. Each path becomes an entry whose url and
        // localUrl are both that path.
        if (Bimp.recoder.size() > 0) {
            for (int i = 0; i < Bimp.recoder.size(); i++) {
                MP3InfoEntity mp3 = new MP3InfoEntity();
                mp3.setUrl(Bimp.recoder.get(i));

                mp3.setLocalUrl(Bimp.recoder.get(i));
                // Every entry takes the first duration in Bimp.time, or 1 if that list is empty.
                // For example, with two recordings and time ["5"], both entries get duration 5.
                if (Bimp.time.size() > 0) {
                    mp3.setDuration(Integer.parseInt(Bimp.time.get(0)));
                } else {
                    mp3.setDuration(1);
                }
                mp3list.add(mp3);

                // The same list object is set again on each pass, so after the loop the message
                // holds every entry.
                message.setMp3list(mp3list);

            }
            // Clearing the shared recordings means a second call without new recordings builds a
            // message with no mp3list. Bimp.time is not cleared.
            Bimp.recoder.clear();
        }
        return message;
    }

    /**
     * Unregisters both listeners so no more pushes or send results reach the callback, and
     * restarts packetId at 0 for the next use.
     */
    public void destroy() {
        packetId = 0;
        DataSendHelper.getInstance().unregisterSendDataListener(this);
        MyApplication.getInstance().unregisterPushListener(this);
    }
}
