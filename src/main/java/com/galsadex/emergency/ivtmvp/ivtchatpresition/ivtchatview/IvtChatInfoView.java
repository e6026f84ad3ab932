/*
 * View callbacks the chat presenter calls from its Handler. The REFRESH_TYPE values 1, 2 and 3
 * travel in Message.arg1 with code 11 to choose how a list merges, and are passed back to
 * refreshUI(int).
 */
package com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatview;

import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.ivtmvp.LoadInfoView;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.DataModel;

import java.util.List;

public interface IvtChatInfoView extends LoadInfoView {
    void actLiveViewDO(DataModel intentParameter, List<SosMsg> mList);

    void selfMsgNotifation(SosMsg message);

    void otherMsgNotifation(SosMsg msg);

    void quitViewCallBack();

    void getSendFaildLstCallBack(List<SosMsg> sosMsgs);

    void txtAndVoiceSendSuccess(SosMsg messageInfo);

    void showDialogView(boolean flag, String str);

    void receiveSendFailedMsg(SosMsg o);

    void refreshUI();

    void refreshUI(int refreshType);

    int REFRESH_TYPE_NEW_MSG = 1;
    int REFRESH_TYPE_FROM_NET_OR_DB = 2;
    int REFRESH_TYPE_LOAD_MORE = 3;

}
