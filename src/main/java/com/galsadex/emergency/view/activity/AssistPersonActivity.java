/*
 * Shows the doctors assisting one SOS case in a grid, and lets the user rename the patient, switch
 * reminders on or off, remove a member and leave the group. loadData reads the case from the
 * launching Intent, builds the views and picks one of two adapters over the shared mHList. intData
 * asks the server for the member list, and every reply goes through handler, which fills mHList
 * and tells the adapter. Group actions go out through DataSender; their answers come back in
 * sendDataResult, which always ends by asking for the list again.
 */
package com.galsadex.emergency.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DocListEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.service.AlarmController;
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToDBCutils;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.HistoryPersonAdapter;
import com.galsadex.emergency.view.adapter.NewPersonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AssistPersonActivity extends BaseActivity implements View.OnClickListener, DataSendHelper.SendDataListener {

    private GridView gridList;
    private static final int UPDATE_TV = 0x20;
    public static final int INITDATA = 103;
    private TextView layout_title;
    private ImageView imageView;
    private Button outGroup;
    private TextView patient_name;
    private int sosId;
    private int remind;
    private boolean isHistory;
    private String docId;
    private NewPersonAdapter personAdapter;
    private HistoryPersonAdapter historyPersonAdapter;
    private String paientName;
    private RelativeLayout patient_name_rela;
    private RelativeLayout rl_button_switch;
    private ImageView button_switch;
    private boolean swichTag;
    private DocListEntity docListEntity;
    /**
     * Backing list for whichever adapter is active. addDocList clears and refills this same
     * object, so the list handed to the adapter constructor is the one that changes.
     */
    public List<DocInfoEntity> mHList = new ArrayList<>();
    private RefeshListReceiver refeshListReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_assist);
        loadData(getIntent());
    }

    /**
     * Runs from onCreate and again from onNewIntent, so every value here is reset for the new
     * case. docId comes from shared preferences and must parse as an int, since deleteDoctor,
     * onClick and isShow call Integer.parseInt on it.
     */
    private void loadData(Intent intent) {
        SharedPreferencesHelper instance = SharedPreferencesHelper.getInstance();
        docId = instance.getDocid();
        Log.e("cache", docId);
        instance.delTransfer_type();
        sosId = intent.getIntExtra("sosId", 0);
        remind = intent.getIntExtra("remind", 0);
        paientName = intent.getStringExtra("patientName");
        isHistory = intent.getBooleanExtra("from", false);
        // The extras must be read before intview, which uses remind, paientName and isHistory. The
        // adapter is set only after intview, because gridList is looked up there.
        intview();
        if (isHistory) {
            historyPersonAdapter = new HistoryPersonAdapter(this, mHList, docId);
            gridList.setAdapter(historyPersonAdapter);
        } else {
            personAdapter = new NewPersonAdapter(this, mHList, R.layout.grid_item_list);
            gridList.setAdapter(personAdapter);
        }
        // On a second call through onNewIntent a receiver is already registered, so it is removed
        // before a new one is made; otherwise each new intent would add one more receiver.
        if (refeshListReceiver != null) {
            unregisterReceiver(refeshListReceiver);
        }
        refeshListReceiver = new RefeshListReceiver();
        //实例化过滤器并设置要过滤的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEED_MESSAGE");
        registerReceiver(refeshListReceiver, intentFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadData(intent);
    }

    private void intview() {
        rl_button_switch = (RelativeLayout) findViewById(R.id.rl_button_switch);
        layout_title = (TextView) findViewById(R.id.layout_title);
        layout_title.setTextSize(pSize + 4);
        patient_name_rela = (RelativeLayout) findViewById(R.id.patient_name_rela);
        layout_title.setText("协同信息");
        patient_name = (TextView) findViewById(R.id.patient_name);
        patient_name_rela.setOnClickListener(this);
        patient_name.setText(ToDBCutils.ToDBC(paientName));
        imageView = (ImageView) findViewById(R.id.title_back_img);
        imageView.setOnClickListener(this);
        button_switch = (ImageView) findViewById(R.id.button_switch);
        outGroup = (Button) findViewById(R.id.logout_assistaid);
        outGroup.setTextSize(pSize + 4);
        outGroup.setOnClickListener(this);
        // Only 0 means off; any other remind value, for example 2, shows the switch as on.
        if (remind == 0) {
            button_switch.setBackgroundResource(R.drawable.switch_off);
            swichTag = false;
        } else {
            button_switch.setBackgroundResource(R.drawable.switch_on);
            swichTag = true;
        }
        // The switch and the remind value change before the server answers. Handler message 19
        // then stores the value in MyApplication. Message 20 shows a toast and puts the switch back
        // to the stored value.
        button_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("sosid",String.valueOf(sosId));
                hashMap.put("docid",docId);
                // Each tap flips the stored state and sends the opposite value: a switch that is
                // on sends remind "0" with this sosid and docid, and an off switch sends "1".
                if (swichTag) {
                    button_switch.setBackgroundResource(R.drawable.switch_off);
                    swichTag = false;
                    hashMap.put("remind", "0");
                    remind = 0;
                    MyApplication.getInstance().getRequestManager().freeRemindMessage(hashMap, handler);
                } else {
                    button_switch.setBackgroundResource(R.drawable.switch_on);
                    swichTag = true;
                    hashMap.put("remind", "1");
                    remind = 1;
                    MyApplication.getInstance().getRequestManager().freeRemindMessage(hashMap, handler);
                }
            }
        });
        gridList = (GridView) findViewById(R.id.grid_list);
        // History mode hides the reminder switch and the quit button and makes the patient-name
        // row ignore taps, so only the read-only member grid is left.
        if (isHistory) {
            rl_button_switch.setVisibility(View.GONE);
            outGroup.setVisibility(View.GONE);
            patient_name_rela.setClickable(false);
        } else {
            rl_button_switch.setVisibility(View.VISIBLE);
            outGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress dialog shown here is closed by the first message handler receives, whatever its
     * what value is.
     */
    private void intData() {
        getProgress().show(AssistPersonActivity.this);
        HashMap<String, String> docListmap = new HashMap<String, String>();
        docListmap.put("sosid", String.valueOf(sosId));
        MyApplication.getInstance().getRequestManager().GetDocListBySOSID(docListmap, handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.patient_name_rela:
                Intent intent = new Intent(AssistPersonActivity.this, ChangeGroupame.class);
                intent.putExtra("sosId", sosId);
                intent.putExtra("patientName", paientName);
                intent.putExtra("docId", docId);
                startActivity(intent);
                break;
            case R.id.logout_assistaid:
                tag = true;
                getProgress().show(AssistPersonActivity.this);
                // The progress dialog stays up until sendDataResult gets the server's answer and
                // dismisses it.
                DataSender.getInstance().quitSos(sosId, Integer.parseInt(docId));
                break;
            case R.id.title_back_img:
                finish();
                break;
        }
    }

    private List<DocInfoEntity> doctlist;
    private List<Integer> docList = new ArrayList<Integer>();

    /**
     * 收集成员列表中的 docid。
     *
     * @param mList
     */
    protected void addList(List<DocInfoEntity> mList) {
        // Cleared first so the id list always mirrors the latest mHList instead of building up
        // over refreshes.
        docList.clear();
        for (int i = 0; i < mList.size(); i++) {
            docList.add(mList.get(i).getDocid());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The member list is fetched again every time the screen returns to the front, for example
        // after the rename screen closes.
        intData();
        Log.e("progerss", "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private EmergencyDBManager instance;
    boolean tag=false;

    /**
     * Ignored when the previous tap came less than 700 ms earlier (see isFastClick). The request
     * carries only the docid of the chosen grid position, along with this case's sosId and the
     * caller's own numeric docId.
     */
    public void deleteDoctor(int poistion) {
       if(isFastClick()){
           DocInfoEntity docEntity = new DocInfoEntity();
           docEntity.setDocid(mHList.get(poistion).getDocid());
           doctlist = new ArrayList<DocInfoEntity>();
           doctlist.add(docEntity);
           if (doctlist.size() > 0) {
               getProgress().show(AssistPersonActivity.this);
               DataSender.getInstance().deleteDoctors(sosId, Integer.parseInt(docId), doctlist);
           }
       }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The send listener is removed before handler is cleared, because sendDataResult posts to
        // handler.
        DataSendHelper.getInstance().unregisterSendDataListener(this);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        unregisterReceiver(refeshListReceiver);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void clearDoc() {
        if (instance == null) {
            instance = EmergencyDBManager.getInstance();
        }
        instance.delDoc(sosId);
    }

    /**
     * Refills the shared list in place, rebuilds the docid list, then tells only the adapter that
     * matches the current mode.
     */
    public void addDocList(List<DocInfoEntity> list) {
        if (mHList != null) {
            mHList.clear();
            mHList.addAll(list);
            addList(mHList);
        }
        if (isHistory) {
            historyPersonAdapter.notifyDataSetChanged();
        } else {

            personAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Registered in onStart and removed only in onDestroy, so results keep arriving while the
        // screen is stopped but not yet destroyed.
        DataSendHelper.getInstance().registerSendDataListener(this);
        super.onStart();
    }

    /**
     * Acts only when doc equals the signed-in doctor's id; then an id of 0 shows the quit button
     * and any other id hides it.
     */
    public void isShow(int id,int doc) {
        if (Integer.parseInt(docId)==doc){
            if (id==0){
                outGroup.setVisibility(View.VISIBLE);
            }else{
                outGroup.setVisibility(View.GONE);
            }

        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog first, so both the list request and the
            // reminder request end the spinner.
            getProgress().dismiss();
            switch (msg.what) {
                case 0:
                case HttpRequestManager.REQUEST_FAILED:
                    // For these two codes, msg.obj is taken as a raw member list. It goes through
                    // compare to drop repeated entries before it reaches the adapter.
                    List<DocInfoEntity> docList = (List<DocInfoEntity>) msg.obj;
                    addDocList(compare(docList));
                    break;
                case HttpRequestManager.REQUEST_SUCCESS:
                    docListEntity = (DocListEntity) msg.obj;
                    // A reply with errorCode 0 replaces the list; any other code shows the
                    // server's error text and leaves the list as it was. A null reply does
                    // nothing.
                    if (null != docListEntity && docListEntity.getErrorCode() == 0)
                        addDocList(docListEntity.getDoclist());
                    else if (null != docListEntity)
                        ToastHint.getInstance().showHint(docListEntity.getErrorMsg(), 0);
                    break;

                case HttpRequestManager.DB_NOT:
                    ToastHint.getInstance().showHint("无法获取数据", 0);
                    break;
                case HttpRequestManager.MESSAGE_SUCCESS:
                    ToastHint.getInstance().showHint("设置成功", 0);
                    MyApplication.getInstance().setRemind(sosId,remind);

                    break;
                case HttpRequestManager.MESSAGE_FAILED:
                    ToastHint.getInstance().showHint("设置失败", 0);
                    remind = MyApplication.getInstance().getRemind(sosId);
                    swichTag = remind != 0;
                    button_switch.setBackgroundResource(swichTag ? R.drawable.switch_on : R.drawable.switch_off);
                    break;
                // Posted by sendDataResult so the list refresh runs through the handler after any
                // group change.
                case INITDATA:
                    intData();
                    break;
                case UPDATE_TV:
                    layout_title.setText("协同信息");
                    patient_name.setText(ToDBCutils.ToDBC(paientName));
                    break;
                default:
                    break;
            }
        }
    };
    private static final int DEFAULT = 0x00;

    /**
     * 去掉重复的组成员。
     *
     * @param docList
     * @return
     */
    private ArrayList<DocInfoEntity> compare(List<DocInfoEntity> docList) {
        // TreeSet keeps one element for each value that compareTo treats as equal, and it also
        // sorts them; for example [A, B, A] comes back as [A, B] in the entities' natural order.
        Set<DocInfoEntity> s = new TreeSet<DocInfoEntity>();
        s.addAll(docList);
        return new ArrayList<DocInfoEntity>(s);
    }

    @Override
    public void sendDataResult(SosMsgList sosMsgLst) {
        getProgress().dismiss();
        // Results are acted on only when they succeed, carry messages and belong to this screen's
        // sosId; only the first message in the list is read.
        if (sosMsgLst.getErrorCode() == 0 && sosMsgLst.exist() && sosId == sosMsgLst.getSosid()) {
            int type = sosMsgLst.getMsglst().get(0).getType();
            // Type 13 passes the message to AlarmController and deletes this case's doctor rows
            // from the local database; type 14 also passes it to AlarmController, then opens
            // MainActivity and closes this screen.
            if (type == 13) {
                AlarmController.getInstance().handlerAlarmForSosMsg(sosMsgLst.getMsglst().get(0));
                clearDoc();
            } else if (type == 14) {
                AlarmController.getInstance().handlerAlarmForSosMsg(sosMsgLst.getMsglst().get(0));
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (type == 33) {
                paientName = sosMsgLst.getMsglst().get(0).getContent().getPatientname();
                handler.obtainMessage(UPDATE_TV).sendToTarget();
            }
        } else {
            String str = sosMsgLst.getErrorMsg();
            if (!TextUtils.isEmpty(str) && sosMsgLst.getErrorCode()!=0){
                ToastHint.getInstance().showHint(sosMsgLst.getErrorMsg());
            }
        }
        // Reached for every result, including errors and other cases, so each server answer
        // triggers a fresh member fetch.
        handler.sendEmptyMessage(INITDATA);
    }


    @Override
    public void networkAvailable(int netType) {
        // Refetches the list when the network comes back; the callback is registered in
        // BaseActivity.onResume.
        intData();
    }

    public class RefeshListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A SEED_MESSAGE broadcast only redraws the current list; it does not fetch anything
            // from the server.
            if (intent.getAction().equals("SEED_MESSAGE")) {
                if (isHistory) {
                    historyPersonAdapter.notifyDataSetChanged();
                } else {
                    personAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
