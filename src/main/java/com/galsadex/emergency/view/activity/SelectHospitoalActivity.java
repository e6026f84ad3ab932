/*
 * Lets the user pick where an SOS case goes: a hospital list loaded from the local database, or a
 * searchable doctor list where doctors are ticked into tempList and sent with the confirm button.
 * Database reads run on short-lived threads and post results to UIHandler: what 0 carries
 * hospitals and what 1 carries sorted doctors. The HandlerThread runs MyApplication.getData. When
 * that refresh completes, notifyRefreshView reloads both lists. The confirm button goes through
 * DataSender, and the server's answer returns through sendDataResult, which closes the screen on
 * success.
 */
package com.galsadex.emergency.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.HospitalInfo;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ListSortUtils;
import com.galsadex.emergency.utils.PinyinComparator;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.IVTViewHolder;
import com.galsadex.emergency.view.adapter.NewHospitalAdapter;
import com.galsadex.emergency.view.adapter.SelectDoctAllAdapter;
import com.galsadex.emergency.widgets.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectHospitoalActivity extends BaseActivity implements View.OnClickListener,
        DataSendHelper.SendDataListener, HttpRequestManager.RefreshView {

    private static final String TAG = "SelectHospitoalActivity";
    private RelativeLayout layout;
    private ImageView back;
    /**
     * Handed to mAdapter in intview and refilled in place by message 0, so the adapter keeps
     * working on the same list object.
     */
    private List<HospitalInfo> mList = new ArrayList<HospitalInfo>();
    private NewHospitalAdapter mAdapter;
    private ListView mListView;
    private RelativeLayout hospital_search_layout;
    private EditText hospital_search_edit;
    private InputMethodManager imm;
    /**
     * Read from preferences. -1 lets several doctors be ticked and sends them with assignDoctors;
     * any other value keeps at most one doctor and is passed on to assignAHospital.
     */
    private int sostype;
    private String docid;
    /**
     * Full doctor list, sorted on arrival; the doctor adapter shows it unless a search has swapped
     * in selectList.
     */
    private List<DoctorInfo> doctorInfoList = new ArrayList<DoctorInfo>();
    private ListView select_hos_list;
    private SelectDoctAllAdapter selectDoctAllAdapter;
    private PinyinComparator pinyinComparator;
    private TextView select_hos_dialog;
    private SideBar select_hos_sidrbar;
    /**
     * Current search hits; while non-empty, doctor-list click positions index this list instead of
     * doctorInfoList.
     */
    private List<DoctorInfo> selectList = new ArrayList<DoctorInfo>();
    private TextView title_name;
    private LinearLayout select_hos_liner;
    private TextView select_hos_cancle;
    private RelativeLayout search_logo_layout;
    /**
     * Started in onCreate before sendHandler takes its looper, and quit in onDestroy.
     */
    private HandlerThread handlerService = new HandlerThread("SelectHospitoalActivitydataThread");//处理耗时任务
    private Handler sendHandler;
    private Runnable hospitalTask;
    /**
     * Doctors ticked for the transfer: at most 20, and at most one when sostype is not -1.
     */
    private List<DoctorInfo> tempList = new ArrayList<DoctorInfo>();//"选择医生转移列表"
    private TextView bt_ok;//"确认转移医生Button"
    private int new_owner_docid;
    private int sosId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_hospital);
        MyApplication.getInstance().getRequestManager().registerRefreshViewListener(this);
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance();
        pinyinComparator = new PinyinComparator();
        docid = SharedPreferencesHelper.getInstance().getDocid();
        sostype = sp.gettTransfer_type();
        sosId = sp.getSosid();
        // Paired with the unregister call in onDestroy, so the helper stops calling back into a
        // finished screen.
        DataSendHelper.getInstance().registerSendDataListener(this);
        // Must run before indata and before any message reaches UIHandler, because the handler
        // calls the adapters created here.
        intview();
        handlerService.start();
        sendHandler = new Handler(handlerService.getLooper());

        // Reposted by networkAvailable; its progress dialog is dismissed by notifyRefreshView or
        // networkError.
        hospitalTask = new Runnable() {
            @Override
            public void run() {
                getProgress().show(SelectHospitoalActivity.this);
                MyApplication.getInstance().getData();
            }
        };
        sendHandler.post(hospitalTask);
        indata();

    }

    private void indata() {
        getHospitoal();
        getAllDoctor();


    }

    /**
     * A null result posts nothing, so the shown doctor list keeps its previous contents.
     */
    private void getAllDoctor() {

        new Thread() {
            @Override
            public void run() {
                List<DoctorInfo> doctorInfofoList = EmergencyDBManager.getInstance().getAllDoctorInfo(docid);

                if (doctorInfofoList != null) {
                    List<DoctorInfo> list = ListSortUtils.sortList(doctorInfofoList);
                    // Message 1 is handled on the main thread, where doctorInfoList and its
                    // adapter are updated.
                    handler.obtainMessage(1, list).sendToTarget();
                }

            }
        }.start();
    }

    /**
     * 获取医院
     */
    private void getHospitoal() {
        new Thread() {
            @Override
            public void run() {
                List<HospitalInfo> hospitalInfoList = EmergencyDBManager.getInstance().getAllHosiptoal(docid);
                // Null and empty results both post what 2, which matches no case in UIHandler, so
                // the hospital list is left unchanged.
                if (hospitalInfoList != null && hospitalInfoList.size() > 0) {
                    handler.obtainMessage(0, hospitalInfoList).sendToTarget();
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * Built during construction on the main thread, so it is bound to the main looper and
     * handleMessage runs where views may be touched.
     */
    public Handler handler = new UIHandler();

    class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    mList.clear();
                    mList.addAll((List<HospitalInfo>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    doctorInfoList.clear();
                    doctorInfoList.addAll((List<DoctorInfo>) msg.obj);
                    // The list already came through ListSortUtils.sortList; it is sorted again
                    // here by pinyin, which the side bar's letter lookup relies on.
                    if (doctorInfoList.size() > 1) {
                        Collections.sort(doctorInfoList, pinyinComparator);
                    }
                    selectDoctAllAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    @SuppressWarnings("unchecked")
    private void intview() {
        title_name = (TextView) findViewById(R.id.title_name);
        // pSize comes from BaseActivity; the title is drawn 4 units larger and the letter popup 14
        // larger.
        title_name.setTextSize(pSize + 4);
        select_hos_liner = (LinearLayout) findViewById(R.id.select_hos_liner);
        select_hos_dialog = (TextView) findViewById(R.id.select_hos_dialog);
        select_hos_dialog.setTextSize(pSize + 14);
        select_hos_sidrbar = (SideBar) findViewById(R.id.select_hos_sidrbar);
        // The side bar shows the letter being touched in this popup.
        select_hos_sidrbar.setTextView(select_hos_dialog);
        select_hos_cancle = (TextView) findViewById(R.id.select_hos_cancle);
        select_hos_cancle.setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list_select);
        select_hos_list = (ListView) findViewById(R.id.select_hos_list);
        mAdapter = new NewHospitalAdapter(this, mList, R.layout.item_listview_hospital_archive);
        mListView.setAdapter(mAdapter);

        // The adapter also receives sostype and sosId; its getDocList is consulted on item clicks.
        selectDoctAllAdapter = new SelectDoctAllAdapter(this, doctorInfoList, R.layout.select_all_doctor, sostype, sosId);

        select_hos_list.setAdapter(selectDoctAllAdapter);


        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto mList, because the hospital adapter is never given
                // another data source.
                HospitalInfo hEntity = mList.get(position);
                goToActivity(hEntity);

            }
        });

        layout = (RelativeLayout) findViewById(R.id.hospital_search);
        back = (ImageView) findViewById(R.id.title_back_img);
        back.setOnClickListener(this);

        bt_ok = (TextView) findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
        hospital_search_layout = (RelativeLayout) findViewById(R.id.hospital_search_layout);
        search_logo_layout = (RelativeLayout) findViewById(R.id.search_logo_layout);
        hospital_search_layout.setOnClickListener(this);
        hospital_search_edit = (EditText) findViewById(R.id.hospital_search_edit);
        hospital_search_edit.setTextSize(pSize);

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        hospital_search_edit.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        switch (actionId) {
                            // Only the keyboard's search action runs the filter. Returning false
                            // leaves the default editor handling in place.
                            case EditorInfo.IME_ACTION_SEARCH:
                                selecthospital(v.getText().toString());
                                break;
                        }
                        return false;
                    }
                });
        //侦听EditText状态,当内容为空时显示完整医生列表
        hospital_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box, by typing or by the cancel button's setText, restores the full
                // list.
                if (s.length() == 0) {
                    selectList.clear();
                    selectDoctAllAdapter.setDataResource(doctorInfoList);
                    selectDoctAllAdapter.notifyDataSetChanged();
                }
            }
        });


        /**
         *侧边导航,选定医生列表元素
         */
        select_hos_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = selectDoctAllAdapter.getPositionForSection(s);
                // -1 means no doctor starts with that letter, so the list is not moved.
                if (position != -1) {
                    select_hos_list.setSelection(position);
                }
            }
        });


        //医生列表元素点击添加事件
        select_hos_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorInfo doc;
                // Matches the adapter's current source: search hits while a search is active,
                // otherwise the full list.
                if (selectList.size() > 0) {
                    doc = selectList.get(position);
                } else {
                    doc = doctorInfoList.get(position);
                }
                // In multi-doctor mode, doctors whose id is already in the adapter's getDocList
                // cannot be toggled.
                if (selectDoctAllAdapter.getDocList().contains(doc.getDoctorid()) && sostype == -1) {
                    return;
                }
                if (doc != null) {
                    addDoctor(doc);
                    IVTViewHolder holder = (IVTViewHolder) view.getTag();
                    View ck = holder.findItemChildView(R.id.select_all_check);
                    // The checkbox tag becomes 0 when the doctor is now in tempList and null when
                    // removed; the redraw reads it.
                    ck.setTag(doctorExist(doc) ? 0 : null);
                    selectDoctAllAdapter.notifyDataSetChanged();

                }

            }
        });

    }

    /**
     * 添加选择医生到转移列表
     *
     * @param doc
     */
    public void addDoctor(DoctorInfo doc) {
        // The cap only blocks adding. With 20 chosen, tapping a new doctor shows the hint, while
        // tapping one of the 20 still removes it.
        if (!tempList.contains(doc)) {
            if (tempList.size() >= 20) {
                ToastHint.getInstance().showHint("每次最多添加20位医生，请重新选择！", Toast.LENGTH_SHORT);
                return;
            }
        }
        new_owner_docid = doc.getDoctorid();
        // Single mode: tapping the chosen doctor clears the list, and tapping another replaces it;
        // with A chosen, tapping B leaves [B]. Multi mode toggles just the tapped doctor.
        if (tempList.contains(doc)) {
            if (sostype != -1) {
                tempList.clear();
            } else {
                tempList.remove(doc);
            }
        } else {
            if (sostype != -1) {
                tempList.clear();
            }
            tempList.add(doc);
        }

    }

    /**
     * Filters doctorInfoList by substring of doctor name. With an empty query it only hides the
     * keyboard and clears selectList, leaving the adapter's source unchanged.
     */
    private void selecthospital(String s) {
        imm.hideSoftInputFromWindow(hospital_search_edit.getWindowToken(), 0);
        selectList.clear();
        if (!TextUtils.isEmpty(s)) {
            for (DoctorInfo doctorInfo : doctorInfoList) {
                if (doctorInfo.getDoctorname().indexOf(s) != -1) {
                    selectList.add(doctorInfo);
                }
            }
            if (selectList.size() == 0) {
                ToastHint.getInstance().showHint("没有找到该医生");
            }
            // Set even when nothing matched, so the list shows empty after the hint.
            selectDoctAllAdapter.setDataResource(selectList);
            selectDoctAllAdapter.notifyDataSetChanged();
        }
    }


    public boolean doctorExist(DoctorInfo doctorInfo) {
        return tempList.contains(doctorInfo);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches from the hospital list to the doctor search view and focuses the search
            // box.
            case R.id.hospital_search_layout:
                title_name.setText("选择医生");
                layout.setVisibility(View.VISIBLE);
                search_logo_layout.setVisibility(View.GONE);
                hospital_search_edit.setFocusable(true);
                hospital_search_edit.setFocusableInTouchMode(true);
                hospital_search_edit.requestFocus();
                hospital_search_edit.requestFocusFromTouch();
                mListView.setVisibility(View.GONE);
                select_hos_liner.setVisibility(View.VISIBLE);
                select_hos_cancle.setClickable(true);
                select_hos_cancle.setTextColor(getResources().getColor(R.color.back_button));
                break;
            case R.id.bt_ok:
                /**
                 * 医生转移确认
                 */
                if (sostype == -1) {
                    // Multi mode sends every chosen doctor at once. The reply arrives in
                    // sendDataResult, which dismisses the progress dialog or closes the screen.
                    if (tempList.size() > 0) {
                        getProgress().show(SelectHospitoalActivity.this);
                        DataSender.getInstance().assignDoctors(sosId, Integer.parseInt(docid), tempList);
                    } else {
                        ToastHint.getInstance().showHint("请选择医生", Toast.LENGTH_SHORT);
                    }
                } else {
                    if (tempList.size() > 0) {
                        getProgress().show(SelectHospitoalActivity.this);
                        // Single mode holds at most one doctor, so only the first entry's id is
                        // sent.
                        DataSender.getInstance().assignAHospital(sosId, Integer.parseInt(docid), sostype, tempList.get(0).getDoctorid());
                    } else {
                        ToastHint.getInstance().showHint("请选择医生", Toast.LENGTH_SHORT);
                    }
                }

                break;
            // Returns to the hospital list and drops both the search hits and every ticked doctor.
            case R.id.select_hos_cancle:
                title_name.setText("选择医院");
                layout.setVisibility(View.GONE);
                search_logo_layout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                select_hos_liner.setVisibility(View.GONE);
                select_hos_cancle.setClickable(true);
                select_hos_cancle.setTextColor(getResources().getColor(R.color.gray));
                hospital_search_edit.setText("");
                selectList.clear();
                tempList.clear();
                clickItemHide();
                break;
            case R.id.title_back_img:
                hospital_search_edit.setFocusable(false);
                hospital_search_edit.setFocusableInTouchMode(false);
                imm.hideSoftInputFromWindow(hospital_search_edit.getWindowToken(), 0);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one goToActivity uses; result 3 from the doctor screen closes this
        // screen too.
        if (requestCode == 2 && resultCode == 3) {
            finish();
        }
    }

    public void goToActivity(HospitalInfo hEntity) {
        Intent intetn = new Intent(this, NewSelectDoctorActivity.class);
        intetn.putExtra("hosiptal", hEntity.getHospitalname());
        // A hospital with zero doctors only shows a hint; the intent built above is not started.
        if (hEntity.getTotaldoctr() == 0) {
            ToastHint.getInstance().showHint("该医院没有任何医生");
        } else {
            startActivityForResult(intetn, 2);
            overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
        }
    }

    public void clickItemHide() {
        search_logo_layout.setVisibility(View.VISIBLE);
        layout.setVisibility(View.GONE);
        hospital_search_edit.setFocusable(false);
        hospital_search_edit.setFocusableInTouchMode(false);
        imm.hideSoftInputFromWindow(hospital_search_edit.getWindowToken(), 0);
    }

    @Override
    public void sendDataResult(SosMsgList sosMsgList) {
        // A reply with code 0 or -1 for this sosId closes the screen; MainActivity opens first
        // only when code is 0 and the first message has type 17. A -1 reply for another case also
        // closes the screen. Any other reply dismisses the progress dialog and shows the error
        // text when there is one.
        if ((sosMsgList.getErrorCode() == 0 || sosMsgList.getErrorCode() == -1) && sosMsgList.exist() && sosId == sosMsgList.getSosid()) {
            if (sosMsgList.getMsglst().get(0).getType() == 17 && sosMsgList.getErrorCode() == 0) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else if (sosMsgList.getErrorCode() == -1) {
            finish();
        } else {
            String str = (String) sosMsgList.getErrorMsg();
            getProgress().dismiss();

            if (!TextUtils.isEmpty(str)) {
                ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
            }
        }
    }

    @Override
    public void networkAvailable(int netType) {
        // Reruns the background fetch whenever the network comes back.
        sendHandler.post(hospitalTask);
    }

    @Override
    public void networkError() {
        getProgress().dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getRequestManager().unregisterRefreshViewListener(this);
        doctorInfoList.clear();
        selectList.clear();
        tempList.clear();
        // Drops pending list updates and queued fetches before the background looper is quit.
        handler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        handlerService.quit();
        DataSendHelper.getInstance().unregisterSendDataListener(this);
    }

    /**
     * 刷新界面
     */
    @Override
    public void notifyRefreshView() {
        // Called when the request manager finishes a refresh: hides the dialog from hospitalTask
        // and rereads both lists from the database.
        getProgress().dismiss();
        getHospitoal();
        getAllDoctor();
    }

}
