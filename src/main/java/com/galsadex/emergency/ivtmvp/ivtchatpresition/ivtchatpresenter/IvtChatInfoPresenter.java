/*
 * Sits between a chat screen and its model: the model side posts Messages to mHandler, whose what
 * code picks a view callback, and the list-carrying codes first merge SosMsg lists into mList and
 * then ask the view to redraw. The public methods pass user actions on to the model, such as
 * building text, audio and picture messages, loading pages or the database, and reading a launch
 * intent. resume and pause toggle msgShow, which gates error messages, and destroy stops the model
 * and drops Messages still queued on mHandler.
 */
package com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatpresenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galsadex.emergency.bean.FailMessage;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.ivtmvp.Presenter;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.IvtChatInfoModelCase;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatview.IvtChatInfoView;

import java.util.ArrayList;
import java.util.List;

public class IvtChatInfoPresenter implements Presenter {

    private IvtChatInfoView mIvtChatInfoView;
    private IvtChatInfoModelCase mIvtChatInfoModelCase;
    /**
     * True only between resume and pause; it starts false, so error text posted before the first
     * resume is dropped.
     */
    private boolean msgShow;

    /**
     * Holds the batch last received with REFRESH_TYPE_LOAD_MORE; all three code-11 merges keep
     * these entries at the tail of mList.
     */
    private List<SosMsg> failedLst = new ArrayList<>();

    /**
     * Edited in place by every merge; addNewMsg does nothing while it is null.
     */
    private List<SosMsg> mList = null;

    public void setmList(List<SosMsg> mList) {
        this.mList = mList;
    }

    public IvtChatInfoPresenter(IvtChatInfoView ivtChatInfoView, IvtChatInfoModelCase ivtChatInfoModelCase) {
        this.mIvtChatInfoView = ivtChatInfoView;
        this.mIvtChatInfoModelCase = ivtChatInfoModelCase;
    }


    /**
     * Created without a Looper, so it is bound to the thread that constructs the presenter and
     * runs each view callback there; code 9 and unknown codes fall to default and are ignored.
     */
    public Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mIvtChatInfoView.showDialogView(true, (String) msg.obj);
                    break;
                case 1:
                    mIvtChatInfoView.showDialogView(false, (String) msg.obj);
                    break;
                case 2:
                    if (msgShow) {
                        mIvtChatInfoView.showErrorMsg((String) msg.obj);
                    }
                    break;
                case 3:
                    mIvtChatInfoView.txtAndVoiceSendSuccess((SosMsg) msg.obj);
                    break;
                case 4:
                    addNewMsg((SosMsg) msg.obj);
                    break;
                case 5:
                    mIvtChatInfoView.quitViewCallBack();
                    break;
                case 6:
                    mIvtChatInfoView.otherMsgNotifation((SosMsg) msg.obj);
                    break;
                case 7:
                    mIvtChatInfoView.selfMsgNotifation((SosMsg) msg.obj);
                    break;
                case 8:
                    mIvtChatInfoView.receiveSendFailedMsg((SosMsg) msg.obj);
                    break;
                case 10:
                    mIvtChatInfoView.getSendFaildLstCallBack((List<SosMsg>) msg.obj);
                    break;
                case 11:
                    if (IvtChatInfoView.REFRESH_TYPE_NEW_MSG == msg.arg1 ){
                        addRequestRefreshData((List<SosMsg>) msg.obj);
                    }
                    if (IvtChatInfoView.REFRESH_TYPE_FROM_NET_OR_DB == msg.arg1 ){
                        addListData((List<SosMsg>) msg.obj);
                    }
                    if (IvtChatInfoView.REFRESH_TYPE_LOAD_MORE == msg.arg1 ){
                        // Swaps the tail block: the previous failedLst entries leave mList, the
                        // new list replaces them and is appended, so repeated load-more results do
                        // not pile up.
                        mList.removeAll(failedLst);
                        failedLst.clear();
                        failedLst.addAll((List<SosMsg>) msg.obj);
                        mList.addAll(failedLst);
                        mIvtChatInfoView.refreshUI(IvtChatInfoView.REFRESH_TYPE_LOAD_MORE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removing before adding moves an equal message already in the list to the end instead of
     * duplicating it.
     */
    private void addNewMsg(SosMsg msg) {
        if (mList != null) {
            mList.remove(msg);
            mList.add(msg);
            mIvtChatInfoView.refreshUI(IvtChatInfoView.REFRESH_TYPE_NEW_MSG);
        }
    }

    /**
     * Puts entries that mList lacks ahead of the existing ones and keeps failedLst last, e.g.
     * mList [A,B,F], failedLst [F], sosList [C,A] gives temp [A,B], then mList [C], then
     * [C,A,B,F].
     */
    public void addRequestRefreshData(List<SosMsg> sosList) {
        List<SosMsg> temp = new ArrayList<>();
        temp.addAll(mList);
        temp.removeAll(failedLst);

        mList.clear();
        mList.addAll(sosList);

        mList.removeAll(temp);
        mList.removeAll(failedLst);
        mList.addAll(temp);
        mList.addAll(failedLst);
        temp.clear();

        mIvtChatInfoView.refreshUI(IvtChatInfoView.REFRESH_TYPE_LOAD_MORE);
    }

    /**
     * Moves fetched entries after the kept ones and keeps failedLst last, e.g. mList [A,B,F],
     * failedLst [F], sosList [B,D] becomes [A], then [A,B,D,F].
     */
    private void addListData(List<SosMsg> sosList) {
        mList.removeAll(sosList);
        mList.removeAll(failedLst);

        mList.addAll(sosList);
        mList.addAll(failedLst);
        mIvtChatInfoView.refreshUI(IvtChatInfoView.REFRESH_TYPE_FROM_NET_OR_DB);
    }



    public Handler getHandler() {
        return mHandler;
    }

    public void handlerIntentParameter(Intent intent) {
        // saveParameters runs before getmList, since Java evaluates arguments left to right, so
        // the view receives the list only after saveParameters has run.
        mIvtChatInfoView.actLiveViewDO(mIvtChatInfoModelCase.saveParameters(intent), mIvtChatInfoModelCase.getmList());
    }

    @Override
    public void reStart() {
        mIvtChatInfoModelCase.loadNewData();
    }

    @Override
    public void destroy() {
        mIvtChatInfoModelCase.destroy();
        // Passing null clears every pending callback and Message on this Handler.
        mHandler.removeCallbacksAndMessages(null);

    }

    public SosMsg produceMsgTxtProxy(String text) {
        return mIvtChatInfoModelCase.makeMsg(text);
    }

    public SosMsg produceMsgMp3Proxy() {
        return mIvtChatInfoModelCase.makeMp3Msg();
    }

    public SosMsg produceMsgPicProxy(List<String> patjlist) {
        return mIvtChatInfoModelCase.makePicMsg(patjlist);
    }


    public void loadNewData() {
        mIvtChatInfoModelCase.loadNewData();
    }

    public void refreshData(int page) {

        mIvtChatInfoModelCase.refreshData(-1, page);

    }

    public void loadDataFromDB() {
        mIvtChatInfoModelCase.getDataFromDB();
    }

    @Override
    public void resume() {
        msgShow = true;
    }

    @Override
    public void pause() {
        msgShow = false;
    }

    public void onNewIntent(Intent intent) {
        handlerIntentParameter(intent);

    }

    public List<FailMessage> changeDataType(List<SosMsg> l) {
        return mIvtChatInfoModelCase.changeSosToFailed(l);
    }
}
