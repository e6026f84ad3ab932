/*
 * Callback contract through which the chat model reports HTTP page loads, local database reads,
 * pushed messages and send results back to IvtChatInfoModelCase, which implements it.
 */
package com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel;

import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;

import java.util.List;

public interface IvtChatModelCallback  {

     void requestDataSuccess(SosMsgList response);

     void requestDataFailed();

     void getDataFromDbSuccess(List<SosMsg> sosMsgLst);

     void getDataFromDbFailed(String errorMsg);

     void receiverPushDataResult(SosMsgList sosMsgList);

     void receiverSendDataResult(SosMsgList response);
}
