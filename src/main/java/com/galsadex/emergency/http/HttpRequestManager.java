/*
 * Wraps each server endpoint in a method that posts a parameter map through
 * OkHttpClientManager.postAsyn and turns the callback into either a Handler message or a
 * DatahandleInter call. Results go back as Message objects whose what field is one of the integer
 * codes below. Their obj is the parsed response, the exception, or data read from
 * EmergencyDBManager after a failed request. Several successful replies are written to the
 * database, and several failures fall back to those stored rows. A separate listener list lets
 * screens be told to refresh, and the download methods write into one fixed cache directory on
 * external storage.
 */
package com.galsadex.emergency.http;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DocListEntity;
import com.galsadex.emergency.bean.HospitalEntity;
import com.galsadex.emergency.bean.HospitalList;
import com.galsadex.emergency.bean.HospitalListEntity;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.PatientInfoEntity;
import com.galsadex.emergency.bean.ResponseInfo;
import com.galsadex.emergency.bean.SOSEntityList;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance takes its client and database manager in the constructor, and every request method
 * relies on both.
 */
public class HttpRequestManager {
    private boolean is2File=true;
    private OkHttpClientManager okHttpClient;
    private EmergencyDBManager dbManager;
    protected static final String Tag = "HttpRequestManager";
    /**
     * Broadcast action sent by downAPK after a successful download; the result string travels in
     * the "url" extra.
     */
    public static final String DOWNLOAD_COMPLETE = "httprequestmanager.download.complete";
    /**
     * Message.what codes placed on the caller's Handler. Their meaning differs by method:
     * REQUEST_FAILED may carry the exception or cached database data, and DB_NOT marks that the
     * database held nothing to fall back on.
     */
    public static final int REQUEST_SUCCESS = 16;
    public static final int REQUEST_FAILED = 17;
    public static final int DB_NOT = 18;
    public static final int MESSAGE_SUCCESS = 19;
    public static final int MESSAGE_FAILED = 20;

    public static final int REQUEST_VERSUCCESS = 23;
    public static final int REQUEST_VERFAILED = 24;

    /**
     * Evaluated once when the class loads; mp3, version and APK downloads all target this one
     * directory.
     */
    public static final String DESTDIR= Environment.getExternalStorageDirectory()+"/mEmergency/mp3cache";

    /**
     * Add, remove and the copy in notifyRefreshView synchronize on this list itself.
     */
    private List<RefreshView> refreshViewListeners=new ArrayList<RefreshView>();
    public HttpRequestManager(){
        okHttpClient=OkHttpClientManager.getInstance();
        dbManager=EmergencyDBManager.getInstance();
    }

    /**
     * Copies the listeners into an array under the lock, then calls them outside it. A listener
     * can therefore register or unregister during its callback without changing the collection
     * being iterated, and the lock is not held while listener code runs.
     */
    public void notifyRefreshView(){
        RefreshView[] listeners ;
        synchronized (refreshViewListeners) {
            listeners = new RefreshView[refreshViewListeners.size()];
            refreshViewListeners.toArray(listeners);
        }
        for (RefreshView listener : listeners) {
            Log.e("SelectHospitoalActivity", "RefreshView listeners[]");
            listener.notifyRefreshView();
        }
    }
    /**
     * Null and a listener already in the list are ignored.
     */
    public void registerRefreshViewListener(RefreshView listener) {
        if (listener != null && !refreshViewListeners.contains(listener)) {
            synchronized (refreshViewListeners) {
                refreshViewListeners.add(listener);
            }
        }
    }

    /**
     * Removing a null or absent listener does nothing.
     */
    public void unregisterRefreshViewListener(RefreshView listener) {
        if (listener != null && refreshViewListeners.contains(listener)) {
            synchronized (refreshViewListeners) {
                refreshViewListeners.remove(listener);
            }
        }
    }
    /**
     * Keeps the MP3InfoEntity a download was started for in the public field m, so the callback
     * body can reach the entity it was created with.
     */
    public abstract static class VoiceCallback<T> extends OkHttpClientManager.ResultCallback<T>{
        public MP3InfoEntity m;
        public VoiceCallback(MP3InfoEntity mp3) {
            this.m=mp3;
        }
    }
    /**
     * 接口
     */
    public interface DatahandleInter {
        /**
         * Used only by GetSOSList. dataSuccess gets server rows, dataFaield gets rows read from
         * the database after a network error, and DBError gets a message when neither source
         * yields data.
         */
        void dataSuccess(List<CurrentSOSEntity> result);
        void dataFaield(List<CurrentSOSEntity> result);
        void DBError(String error);
    }
    /**
     * notifyRefreshView runs these callbacks on whatever thread called it.
     */
    public interface RefreshView{
        void notifyRefreshView();
    }
    /**
     * 获取SOS列表
     *
     * @param params
     */
    public void GetSOSList(final HashMap<String, String> params,final int isCurrent,final DatahandleInter datahandleInter) {
        // isCurrent is stored on the client before posting and also picks the endpoint: 1 selects
        // GETHISTORYSOSLIST and any other value selects GETSOSCURRENTLIST.
        okHttpClient.setCurrent(isCurrent);
        okHttpClient.postAsyn( isCurrent == 1? HttpRequest.getBASEPATH()+HttpRequest.GETHISTORYSOSLIST:HttpRequest.getBASEPATH()+HttpRequest.GETSOSCURRENTLIST, new OkHttpClientManager.ResultCallback<SOSEntityList>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                List<CurrentSOSEntity> list;
                if(isCurrent == 1){
                    // The fallback reads params again. docid is needed in both branches, and for
                    // isCurrent 1 so are numtoread and start_sosid. A missing or non-numeric value
                    // makes Integer.parseInt throw NumberFormatException inside the error
                    // callback.
                    list=dbManager.getSosList(Integer.parseInt(params.get("docid")),isCurrent,Integer.parseInt(params.get("numtoread")),Integer.parseInt(params.get("start_sosid")));
                }else{
                    list=dbManager.getSosList(Integer.parseInt(params.get("docid")),isCurrent);
                }

                // A null or empty cached list counts as no data, so DBError is called instead of
                // dataFaield with an empty list.
                if(list!=null&&list.size()>0){
                    datahandleInter.dataFaield(list);
                }else{
                    datahandleInter.DBError("无法获取数据");
                }

            }

            @Override
            public void onResponse(SOSEntityList response) {
                // Success needs a parsed body and errorCode 0. A null body reports the fixed text,
                // while a non-zero code passes the server's errorMsg to DBError.
                if(response!=null&&response.getErrorCode()==0){
                    List<CurrentSOSEntity> list = response.getSosList();
                    datahandleInter.dataSuccess(list);
                }else{
                    datahandleInter.DBError(response!=null?response.getErrorMsg():"无法获取数据");
                }
            }
        },params);
    }

    protected void log2File(String str){
    }
    /**
     * 创建SOS
     *
     * @param params
     */
    public void CreateSos(HashMap<String, String> params, final Handler mHandler) {
        // The message is sent before the reply is saved, so the Handler can receive
        // REQUEST_SUCCESS before saveSosMsgList has finished. On success obj can also be null.
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.CREATESOSEX, new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(SosMsgList response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
                if(response!=null){
                    dbManager.saveSosMsgList(response);
                }
            }
        },params);
    }

    /**
     * 获取医院列表
     *
     * @param params
     */
    public void GetHospitalList(HashMap<String, String> params, final Handler mHandler) {

        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GETHOSPITALLISTBYDOCID, new OkHttpClientManager.ResultCallback<HospitalListEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                // On failure obj is the hospital list stored for the doctor id from
                // SharedPreferencesHelper, not the exception.
                List<HospitalEntity> list = dbManager.getAllHospList(SharedPreferencesHelper.getInstance().getDocid());
                mHandler.obtainMessage(REQUEST_FAILED, list).sendToTarget();

            }

            @Override
            public void onResponse(HospitalListEntity response) {
                // Saves before sending, so by the time REQUEST_SUCCESS is queued the list for this
                // doctor is already stored.
                dbManager.saveAllHospList(response, SharedPreferencesHelper.getInstance().getDocid());
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 依据医院ID获取医生列表
     *
     * @param params
     */
    public void GetDocListByHospitalID(final HashMap<String, String> params, final Handler mHandler) {
        // Resets the client's sosid to 0 before posting. GetDocListBySOSID sets it to the
        // request's sosid, so each call sets its own value first.
        okHttpClient.setSosid(0);
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GETDOCLISTBYHOSPITALID, new OkHttpClientManager.ResultCallback<DocListEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // Only whether cached rows exist is used. A non-empty list sends MESSAGE_FAILED
                // and an empty or null one sends DB_NOT, and both carry the exception rather than
                // the list.
                List<DocInfoEntity> list = dbManager.getAllDocList(params.get("hospitalid"),
                        SharedPreferencesHelper.getInstance().getDocid());
                if (list != null && list.size() > 0) {
                    mHandler.obtainMessage(MESSAGE_FAILED, e).sendToTarget();
                } else {
                    mHandler.obtainMessage(DB_NOT, e).sendToTarget();
                }

            }

            @Override
            public void onResponse(DocListEntity response) {
                mHandler.obtainMessage(MESSAGE_SUCCESS, response).sendToTarget();
                if (response != null) {
                    // Cached under the request's hospitalid and the current doctor id, the same
                    // keys the error path reads back.
                    dbManager.saveAllDocList(response, params.get("hospitalid"),
                            SharedPreferencesHelper.getInstance().getDocid());
                }
            }
        }, params);
    }

    /**
     * 查询科室列表
     *
     * @param params
     */
    public void GetHospitalOrgInfoListByDocID(HashMap<String, String> params, final Handler mhandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GetHospitalOrgInfoListByDocID, new OkHttpClientManager.ResultCallback<HospitalList>() {
            @Override
            public void onError(Request request, Exception e) {
                // The Handler is optional here; when it is null the result is dropped.
                if(mhandler!=null)
                mhandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(HospitalList response) {
                Log.e("EmergencyDBManager", "REQUEST_SUCCESS");
                if(mhandler!=null)
                mhandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 获取医生杂项信息
     *
     * @param params
     */
    public void GetDocInfo(final HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH() + HttpRequest.GETDOCINFO, new OkHttpClientManager.ResultCallback<DocInfoEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                // docid must be numeric or Integer.valueOf throws. A stored DocInfoEntity goes out
                // as REQUEST_FAILED with that entity as obj; without one, DB_NOT carries the
                // exception.
                DocInfoEntity docInfo= dbManager.getDocInfo(Integer.valueOf(params.get("docid")));
                if(docInfo!=null){
                    mHandler.obtainMessage(REQUEST_FAILED, docInfo).sendToTarget();
                }
                else{
                    mHandler.obtainMessage(DB_NOT, e).sendToTarget();
                }
            }

            @Override
            public void onResponse(DocInfoEntity response) {
                // Sent before saving; a null body is still sent but is not stored.
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
                if (response != null) {
                    dbManager.saveDocInfo(response);
                }
            }
        }, params);
    }

    /**
     * 修改医生杂项信息
     *
     * @param params
     */
    public void UpdateDocInfo(HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.UPDATEDOCINFO, new OkHttpClientManager.ResultCallback<DocInfoEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(DocInfoEntity response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 修改医生密码
     *
     * @param params
     */
    public void UpdateDocPass(HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.UPDATEDOCPASS, new OkHttpClientManager.ResultCallback<DocInfoEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(DocInfoEntity response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 获取急救信息
     *
     * @param params
     */
    public void GetAEmergencyInfo(HashMap<String, String> params, final int type,final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GETAEMERGENCYINFO, new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(SosMsgList response) {
                // Stored before sending, so REQUEST_SUCCESS is queued only after saveSosMsgList
                // returns.
                if(response!=null){
                   //保存到数据库
                    dbManager.saveSosMsgList(response);
                }
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * tcp接口
     */
    public void webserviceForTcp(HashMap<String, String> params,final Handler mHandler){
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.WEBSERVICEFORTCP, new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(SosMsgList response) {
                if(response!=null){
                    //保存到数据库
                    dbManager.saveSosMsgList(response);
                }
                mHandler.obtainMessage(REQUEST_SUCCESS,response).sendToTarget();
            }
        },params);
    }
    /**
     * 医生登录
     *
     * @param params
     */
    public void DoctorNameLogin(HashMap<String, String> params, final Handler mHandler) {
        // No caching here: success carries the parsed DocInfoEntity and failure the exception, the
        // same as the logout, password and patient calls.
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.DOCTORNAMELOGIN, new OkHttpClientManager.ResultCallback<DocInfoEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(DocInfoEntity response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 医生登出
     *
     * @param params
     */
    public void DoctorLogout(HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.DOCTORNAMELOGOUT, new OkHttpClientManager.ResultCallback<ResponseInfo>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(ResponseInfo response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }




    /**
     * 获取患者信息
     *
     * @param params
     * @param mHandler
     */
    public void getPatientInfo(HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GETPATENTINFO, new OkHttpClientManager.ResultCallback<PatientInfoEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(REQUEST_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(PatientInfoEntity response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 依据SOS ID获取医生列表
     *
     * @param params
     * @param mHandler2
     */
    public void GetDocListBySOSID(final HashMap<String, String> params, final Handler mHandler2) {
        // sosid is parsed here for the client and again in the error path. A missing or
        // non-numeric value throws NumberFormatException before the request is posted.
        okHttpClient.setSosid(Integer.valueOf(params.get("sosid")));
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GETDOCLISTBYSOSID, new OkHttpClientManager.ResultCallback<DocListEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                // A non-empty cached doctor list for this sosid goes out as REQUEST_FAILED with
                // the list as obj; otherwise DB_NOT carries the exception.
                List<DocInfoEntity> list = dbManager.getDocList(Integer.valueOf(params.get("sosid")));
                if (list != null && list.size() > 0) {
                    mHandler2.obtainMessage(REQUEST_FAILED, list).sendToTarget();

                } else {
                    mHandler2.obtainMessage(DB_NOT, e).sendToTarget();
                    log2File(e.getMessage());
                }
            }

            @Override
            public void onResponse(DocListEntity response) {
                mHandler2.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 获取SOS消息列表
     *
     * @param params
     * @param mHandler
     */
    public void GetASOSMsgList(final HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.GETASOSMSGLIST, new OkHttpClientManager.ResultCallback<SosMsgList>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                // Reads cached messages with the request's sosid, num and start_msgid, so all
                // three must be present and numeric.
                List<SosMsg> list = dbManager.getSosMsg(Integer.valueOf(params.get("sosid")), Integer.valueOf(params.get("num")), Integer.valueOf(params.get("start_msgid")));
                if (list.size() > 0) {
                    mHandler.obtainMessage(REQUEST_FAILED, list).sendToTarget();
                } else {
                    // DB_NOT here carries a null obj, unlike the methods that send the exception.
                    mHandler.obtainMessage(DB_NOT, null).sendToTarget();
                }
            }

            @Override
            public void onResponse(SosMsgList response) {
                mHandler.obtainMessage(REQUEST_SUCCESS, response).sendToTarget();
            }
        }, params);
    }

    /**
     * 设置消息提醒状态
     * @param params
     */
    public void freeRemindMessage(final HashMap<String, String> params, final Handler mHandler) {
        okHttpClient.postAsyn(HttpRequest.getBASEPATH()+HttpRequest.FREEREMINDMESSAGE, new OkHttpClientManager.ResultCallback<DocListEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                log2File(e.getMessage());
                mHandler.obtainMessage(MESSAGE_FAILED, e).sendToTarget();
            }

            @Override
            public void onResponse(DocListEntity response) {
                // The reply body is not checked. After MESSAGE_SUCCESS the local remind flag is
                // set from the request, so sosid "12" with remind "0" becomes updateRemind(12, 0).
                String sosid=params.get("sosid");
                String temp=params.get("remind");
                mHandler.obtainMessage(MESSAGE_SUCCESS, response).sendToTarget();
                dbManager.updateRemind(Integer.parseInt(sosid),Integer.parseInt(temp));
            }
        }, params);
    }

    public void getVoice(MP3InfoEntity mp3,OkHttpClientManager.ResultCallback callback) {
        // The entity and callback go straight to the client. A VoiceCallback built with the same
        // MP3InfoEntity lets the callback reach it.
        okHttpClient.downloadMp3Asyn(mp3,DESTDIR,callback);
    }
    public void getVersoin() {
        // No callback is passed, so completion is not reported through this class.
        okHttpClient.downloadAsyn(HttpRequest.getUPDATEPATH()+HttpRequest.GETVERSION,DESTDIR,null);
    }
    public void downAPK(String str) {
        // The path in str is appended to the base path, and the file goes to DESTDIR.
        okHttpClient.downloadAsyn(HttpRequest.getBASEPATH()+str,DESTDIR,new OkHttpClientManager.ResultCallback<String>(){
            @Override
            public void onError(Request request, Exception e) {
                log2File( e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                log2File(response);
                // The response string is broadcast through the application instance under
                // DOWNLOAD_COMPLETE with the key "url".
                Intent intent = new Intent(DOWNLOAD_COMPLETE);
                intent.putExtra("url", response);
                MyApplication.getInstance().sendBroadcast(intent);
            }
        });
    }

    /**
     * Returns the client taken in the constructor, so callers use the same instance as these
     * methods.
     */
    public OkHttpClientManager getOkHttpClient() {
        return okHttpClient;
    }
}
