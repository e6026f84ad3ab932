/*
 * Lets the user pick doctors of one hospital, department by department or by name search, and
 * sends the picked set with the stored sos id. A background thread reads the departments and hands
 * them to the main-thread handler as message 0. That message posts a task on the
 * HandlerThread-backed sendHandler, which reads one department's doctors and returns them as
 * message 1 to refresh the lists. The selection is held in doctlist, the id-keyed doctlistDocId
 * map and templist (the horizontal strip); addDoctor and addAllDoctor keep the three in step.
 * sostype -1 allows many doctors, any other value keeps a single one. The OK button sends the
 * selection through DataSender, and sendDataResult closes the screen on the reply.
 */
package com.galsadex.emergency.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsadex.emergency.bean.DepartmentInfo;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.CharacterParser;
import com.galsadex.emergency.utils.ListSortUtils;
import com.galsadex.emergency.utils.PinyinComparator;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.IVTViewHolder;
import com.galsadex.emergency.view.adapter.NewDepartmentAdapter;
import com.galsadex.emergency.view.adapter.NewDoctorAdapter;
import com.galsadex.emergency.view.adapter.SelectDoctorAdapter;
import com.galsadex.emergency.widgets.SideBar;
import com.galsadex.emergency.widgets.recyclerview.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as a DataSendHelper listener from onCreate until finish or onDestroy, so replies to
 * the assignment request arrive in sendDataResult.
 */
public class NewSelectDoctorActivity extends BaseActivity implements View.OnClickListener,
        DataSendHelper.SendDataListener {
    private final String TAG = NewSelectDoctorActivity.class
            .getSimpleName();
    /**
     * Shows docInfoEntityList, the current department's doctors; its getDocList ids are treated as
     * already present and are skipped by select-all.
     */
    private NewDoctorAdapter doctorAdapter;
    /**
     * Departments; this same instance is given to NewDepartmentAdapter, so it is refilled in place
     * with clear and addAll, never reassigned.
     */
    private List<DepartmentInfo> mList = new ArrayList<>();
    /**
     * Current department's doctors, shared by reference with doctorAdapter and sorted with
     * pinyinComparator when message 1 carries a list.
     */
    private List<DoctorInfo> docInfoEntityList = new ArrayList<>();
    /**
     * Selected doctors in pick order, the list sent on OK; in single mode addDoctor leaves at most
     * one entry.
     */
    private List<DoctorInfo> doctlist = new ArrayList<>();
    /**
     * Selected doctors keyed by id, used for membership tests and to find the exact instance to
     * remove from doctlist and templist.
     */
    private Map<Integer, DoctorInfo> doctlistDocId = new HashMap<>();
    private ListView list_department;
    private ListView list_doctor;
    private ListView select_list;
    private ImageView back_ground_image;
    /**
     * sosId and sostype come from SharedPreferencesHelper in onCreate; sostype -1 means
     * multi-select with the select-all label shown.
     */
    private int sosId;
    private int sostype;
    private RecyclerView recyclerView;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private InputMethodManager imm;
    /**
     * Parsed with Integer.parseInt on OK, so it has to hold a number.
     */
    private String docId;
    private String hospitoal;
    private RelativeLayout layout;
    private RelativeLayout search_logo_layout;
    private RelativeLayout doctor_search_layout;
    private EditText doctor_search_edit;
    private TextView select_canle;
    private TextView hospital_name;
    private RecyclerAdapter adapter;
    private SelectDoctorAdapter selectDoctorAdapter;
    private NewDepartmentAdapter newDoctorAdapter;
    /** 对应右侧分类选择的section */
    private TextView dialog, select_dialog;
    private SideBar sideBar, select_sidrbar;
    private LinearLayout two_liner, select_liner;
    private TextView all_checked, select_doct_title;
    private ImageView title_back_img;
    private TextView bt_ok;
    /**
     * Number of entries geDeparttDocList returns for the current department; subtracted from the
     * department size when deciding whether everything selectable is selected. Written on the
     * sendHandler thread.
     */
    private int existSosCount;
    /**
     * Main-thread handler: message 0 carries the department list, message 1 an optional doctor
     * list for the current department.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                List<DepartmentInfo> deptList = (List<DepartmentInfo>) msg.obj;
                // A null or empty result keeps the previous departments.
                if (deptList != null && deptList.size() > 0) {
                    mList.clear();
                    mList.addAll(deptList);
                }
                newDoctorAdapter.setIsFirst(true);
                newDoctorAdapter.notifyDataSetChanged();
                // Gives every department index a false flag and a zero count, so later unboxed
                // gets on these maps find a value.
                for (int i = 0; i < mList.size(); i++) {
                    allCheckMap.put(i, false);
                    itemCount.put(i, 0);
                }
                list_department.setSelection(0);
                // The first department's doctors load only when a department exists, since
                // fistDepartmentTask reads mList.get(0).
                if (!mList.isEmpty()) {
                    sendHandler.post(fistDepartmentTask);
                }
                break;
            case 1:
                List<DoctorInfo> list = (List<DoctorInfo>) msg.obj;
                // A null list leaves docInfoEntityList as it was; select-all sends message 1 with
                // no list just to refresh.
                if (list != null) {
                    docInfoEntityList.clear();
                    docInfoEntityList.addAll(list);
                    if (docInfoEntityList.size() > 1) {
                        Collections.sort(docInfoEntityList, pinyinComparator);
                    }
                }

                // Label follows the saved flag of the current department; the put writes back the
                // same value.
                if (allCheckMap.get(firstPosition)) {
                    all_checked.setText("全部取消");
                    allCheckMap.put(firstPosition, true);
                }else{
                    all_checked.setText("全部选择");
                    allCheckMap.put(firstPosition,false);
                }

                // All three views are refreshed, as both a department load and a select-all run
                // can change the lists and the selection strip.
                doctorAdapter.notifyDataSetChanged();
                newDoctorAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();

                break;

            default:
                break;
            }
            // The progress dialog is dismissed after every message, whatever its what value.
            getProgress().dismiss();
        }
    };
    /**
     * Keyed by index in mList: allCheckMap tells whether everything selectable in that department
     * is selected, itemCount how many of its doctors the user picked.
     */
    private Map<Integer, Boolean> allCheckMap = new HashMap<>();
    private Map<Integer, Integer> itemCount = new HashMap<>();
    // 记录当前位置
    private int firstPosition = 0;

    /**
     * Backs RecyclerAdapter and is created in initRecyclerView.
     */
    private ArrayList<DoctorInfo> templist;
    // 后台数据加载线程
    private Handler sendHandler;
    private HandlerThread handlerService = new HandlerThread("NewSelectDoctorActivitydataThread");
    private int new_owner_docid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.depart_doctor);
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        pinyinComparator = new PinyinComparator();
        sostype = helper.gettTransfer_type();
        sosId = helper.getSosid();
        docId = helper.getDocid();
        // Hospital name comes from the intent extra key "hosiptal", spelled exactly so.
        hospitoal = getIntent().getStringExtra("hosiptal");
        DataSendHelper.getInstance().registerSendDataListener(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        intView();
        handlerService.start();
        sendHandler = new Handler(handlerService.getLooper());

        forGetcacheData();
        getAllDoctorFromHospital();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        handlerService.quit();
        DataSendHelper.getInstance().unregisterSendDataListener(this);
        docInfoEntityList.clear();
        doctlist.clear();
        mList.clear();
        doctlistDocId.clear();
    }

    /**
     * 创建选择所有医生的task
     */
    class SelectAllDoctTask implements Runnable {
        private List<DoctorInfo> docInfoEntityList;
        private boolean aBoolean;

        public SelectAllDoctTask(List<DoctorInfo> list, boolean in) {
            this.docInfoEntityList = list;
            this.aBoolean = in;
        }

        @Override
        public void run() {
            // Iterates the list given at construction, which is docInfoEntityList itself.
            for (DoctorInfo docinfor : docInfoEntityList) {
                if (!doctorAdapter.getDocList().contains(docinfor.getDoctorid())) {
                    addAllDoctor(docinfor, aBoolean);
                }
            }

            Log.e("templist", doctlist.size() + "====" + doctlistDocId.size() + "===="
                    + templist.size());
            handler.obtainMessage(1).sendToTarget();
        }
    }

    private List<DoctorInfo> seclectList = new ArrayList<DoctorInfo>();

    /**
     * Reads every doctor of the hospital on a new thread into seclectList for the search pane,
     * sorted by ListSortUtils and then by pinyinComparator.
     */
    private void getAllDoctorFromHospital() {
        new Thread() {
            @Override
            public void run() {
                List<DoctorInfo> list = EmergencyDBManager.getInstance().getAllDoctorFromHospital(
                        hospitoal, docId);
                if (list != null) {
                    List<DoctorInfo> sortList = ListSortUtils.sortList(list);
                    seclectList.clear();
                    seclectList.addAll(sortList);
                }
                if (seclectList.size() > 0) {
                    Collections.sort(seclectList, pinyinComparator);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the departments for docId and the hospital on a new thread and posts them as message
     * 0, even when the result is null.
     */
    private void forGetcacheData() {
        new Thread() {
            @Override
            public void run() {
                // 科室
                List<DepartmentInfo> deptList = EmergencyDBManager.getInstance()
                        .getAllDepartmentInfo(docId, hospitoal);
                handler.obtainMessage(0, deptList).sendToTarget();
            }
        }.start();
    }

    /**
     * 初始化View和相关控件
     */
    public void intView() {
        select_doct_title = (TextView) findViewById(R.id.select_doct_title);
        select_doct_title.setTextSize(pSize + 4);
        characterParser = CharacterParser.getInstance();
        two_liner = (LinearLayout) findViewById(R.id.two_liner);
        select_liner = (LinearLayout) findViewById(R.id.select_liner);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        select_sidrbar = (SideBar) findViewById(R.id.select_sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        dialog.setTextSize(pSize + 14);
        select_dialog = (TextView) findViewById(R.id.select_dialog);
        select_dialog.setTextSize(pSize + 14);
        sideBar.setTextView(dialog);
        all_checked = (TextView) findViewById(R.id.all_checked);
        // Select-all appears only in multi-select mode.
        if (sostype == -1) {
            all_checked.setVisibility(View.VISIBLE);
        } else {
            all_checked.setVisibility(View.GONE);
        }
        // 全选监听
        all_checked.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // Boolean.TRUE.equals treats a missing entry as not all selected.
                    if (Boolean.TRUE.equals(allCheckMap.get(firstPosition))) {
                        allCheckMap.put(firstPosition, false);
                        // Deselects the whole department and resets its count; the task runs later
                        // on the main thread.
                        handler.post(new SelectAllDoctTask(docInfoEntityList, false));
                        itemCount.put(firstPosition, 0);
                    } else {
                        // Nothing is selectable when every doctor already exists, e.g. 5 doctors
                        // and existSosCount 5, and the touch is consumed; with 5 and 2 the count
                        // becomes 3.
                        if (existSosCount == docInfoEntityList.size()) {
                            return true;
                        } else {
                            allCheckMap.put(firstPosition, true);
                            handler.post(new SelectAllDoctTask(docInfoEntityList, true));
                            itemCount.put(firstPosition, docInfoEntityList.size()-existSosCount);
                        }
                    }
                    break;
                default:
                    break;
                }
                // Returning false leaves the event to further touch handling.
                return false;
            }
        });

        title_back_img = (ImageView) findViewById(R.id.title_back_img);
        title_back_img.setOnClickListener(this);
        bt_ok = (TextView) findViewById(R.id.bt_ok);
        select_canle = (TextView) findViewById(R.id.select_cancle);
        select_canle.setOnClickListener(this);
        doctor_search_layout = (RelativeLayout) findViewById(R.id.doctor_search_layout);
        search_logo_layout = (RelativeLayout) findViewById(R.id.search_logo_layout);
        layout = (RelativeLayout) findViewById(R.id.doctor_search);
        doctor_search_layout.setOnClickListener(this);
        doctor_search_edit = (EditText) findViewById(R.id.doctor_search_edit);
        doctor_search_edit.setTextSize(pSize);
        initRecyclerView();
        hospital_name = (TextView) findViewById(R.id.hospital_name_tv);
        hospital_name.setText(hospitoal);
        bt_ok.setOnClickListener(this);
        list_department = (ListView) findViewById(R.id.list_department);
        list_doctor = (ListView) findViewById(R.id.list_doctor);
        select_list = (ListView) findViewById(R.id.select_list);
        back_ground_image = (ImageView) findViewById(R.id.back_ground_image);
        // The adapters hold the activity's list instances, so changes are made in place and
        // followed by notifyDataSetChanged.
        newDoctorAdapter = new NewDepartmentAdapter(NewSelectDoctorActivity.this, mList,
                R.layout.depaartment_item);
        list_department.setAdapter(newDoctorAdapter);

        doctorAdapter = new NewDoctorAdapter(NewSelectDoctorActivity.this, docInfoEntityList,
                R.layout.doctor_list_item, sostype, sosId);
        list_doctor.setAdapter(doctorAdapter);
        selectDoctorAdapter = new SelectDoctorAdapter(NewSelectDoctorActivity.this, seclectList,
                R.layout.seclect_all_doctor, sostype, sosId);
        select_list.setAdapter(selectDoctorAdapter);
        list_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before posting, since itemDeaprtmentTask reads mList.get(firstPosition) when
                // it runs.
                firstPosition = position;
                sendHandler.post(itemDeaprtmentTask);
                newDoctorAdapter.setIsFirst(false);
                newDoctorAdapter.setPostion(position);
            }
        });

        setListener();
        // 索引
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = doctorAdapter.getPositionForSection(s);
                if (position != -1) {
                    list_doctor.setSelection(position);
                }
            }
        });

        // 索引
        select_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = selectDoctorAdapter.getPositionForSection(s);
                if (position != -1) {
                    select_list.setSelection(position);
                }
            }
        });
    }

    /**
     * 全选医生
     *
     * @param : docinfor
     */
    private void addAllDoctor(DoctorInfo docinfor, boolean b) {
        new_owner_docid = docinfor.getDoctorid();
        if (b) {
            if (!doctlistDocId.containsKey(new_owner_docid)) {
                doctlistDocId.put(new_owner_docid, docinfor);
                doctlist.add(docinfor);
                templist.add(docinfor);
            }
        } else {
            if (doctlistDocId.containsKey(new_owner_docid)) {
                doctlist.remove(doctlistDocId.get(new_owner_docid));
                templist.remove(doctlistDocId.get(new_owner_docid));
                doctlistDocId.remove(new_owner_docid);
            }
        }

    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.test_recyclerView);
        // Horizontal strip that shows the selected doctors' images.
        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // templist is created here, during intView, before any code adds to it.
        templist = new ArrayList<DoctorInfo>();
        adapter = new RecyclerAdapter(NewSelectDoctorActivity.this, templist);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 设置列表和搜索框的监听
     */
    public void setListener() {

        list_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes docInfoEntityList, the list doctorAdapter shows.
                DoctorInfo doc = docInfoEntityList.get(position);

                // In multi-select mode a doctor already in the adapter's doc list is not toggled;
                // in single mode it can be picked.
                if (doctorAdapter.getDocList().contains(doc.getDoctorid())
                        && sostype == -1) {

                } else if (doc != null) {
                    addDoctor(doc);
                    Object check = view.getTag();
                    IVTViewHolder holder = (IVTViewHolder) check;
                    // After the toggle the check view's tag is 0 if the doctor is now selected,
                    // otherwise null.
                    holder.findItemChildView(
                            R.id.doctor_check).setTag(doctorExist(doc.getDoctorid()) ? 0 : null);
                    doctorAdapter.notifyDataSetChanged();
                }
            }
        });

        select_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorInfo doc = null;
                // The search pane shows temptlist while a search has results, otherwise
                // seclectList, so the position is read from the same list.
                if (temptlist.size() > 0) {
                    doc = temptlist.get(position);
                } else {
                    doc = seclectList.get(position);
                }

                if (selectDoctorAdapter.getDocList().contains(doc.getDoctorid())
                        && sostype == -1) {

                } else if (doc != null) {
                    addDoctor(doc);
                    Object check = view.getTag();
                    IVTViewHolder holder = (IVTViewHolder) check;
                    holder.findItemChildView(
                            R.id.select_check).setTag(doctorExist(doc.getDoctorid()) ? 0 : null);
                    selectDoctorAdapter.notifyDataSetChanged();
                }

            }
        });

        doctor_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs only on the keyboard's search action; returning false keeps the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchText(v.getText().toString());
                }
                return false;
            }
        });

        doctor_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text restores the full hospital list and hides the no-result image.
                if ("".equals(s.toString())) {
                    temptlist.clear();
                    back_ground_image.setVisibility(View.GONE);
                    selectDoctorAdapter.setDataResource(seclectList);
                    selectDoctorAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void sendDataResult(SosMsgList sosMsgList) {
        if ((sosMsgList.getErrorCode() == 0 || sosMsgList.getErrorCode() == -1)
                && sosMsgList.exist()
                && sosId == sosMsgList.getSosid()) {
            // Only the first message in the list decides the outcome.
            SosMsg sosMsg = sosMsgList.getMsglst().get(0);
            int type = sosMsg.getType();
            int errorCode = sosMsgList.getErrorCode();
            if (type == 17
                    && errorCode == 0) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                setResult(3);
            }
            finish();
        } else {
            if (sosMsgList.getErrorCode() == -1) {
                setResult(3);
                finish();
            } else {
                String desc = sosMsgList.getErrorMsg();
                getProgress().dismiss();
                if (!TextUtils.isEmpty(desc)) {
                    ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
                }
            }

        }
    }

    @Override
    public void networkAvailable(int network) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ok:
            // Multi-select sends the whole doctlist; single mode sends sostype and only the first
            // doctor's id.
            if (sostype == -1) {
                if (doctlist.size() > 0) {
                    getProgress().show(this);
                    DataSender.getInstance().assignDoctors(sosId, Integer.parseInt(docId), doctlist);
                } else {
                    ToastHint.getInstance().showHint("请选择医生", Toast.LENGTH_SHORT);
                }
            } else {
                if (doctlist.size() > 0) {
                    getProgress().show(this);
                    DataSender.getInstance().assignAHospital(sosId, Integer.parseInt(docId),
                            sostype, doctlist.get(0).getDoctorid());
                } else {
                    ToastHint.getInstance().showHint("请选择医生", Toast.LENGTH_SHORT);
                }
            }
            break;
        case R.id.select_cancle:
            // Closes the search pane and shows the department and doctor panes again.
            layout.setVisibility(View.GONE);
            search_logo_layout.setVisibility(View.VISIBLE);
            two_liner.setVisibility(View.VISIBLE);
            select_liner.setVisibility(View.GONE);
            select_canle.setClickable(true);
            select_canle.setTextColor(getResources().getColor(R.color.gray));
            back_ground_image.setVisibility(View.GONE);
            // Setting empty text fires afterTextChanged, which resets the search adapter to
            // seclectList.
            doctor_search_edit.setText("");
            temptlist.clear();
            clickItemHide();

            break;
        case R.id.doctor_search_layout:
            // Opens the search pane and puts focus in the search field.
            layout.setVisibility(View.VISIBLE);
            search_logo_layout.setVisibility(View.GONE);
            two_liner.setVisibility(View.GONE);
            select_liner.setVisibility(View.VISIBLE);
            select_canle.setClickable(true);
            select_sidrbar.setTextView(select_dialog);
            select_canle.setTextColor(getResources().getColor(R.color.back_button));
            selectDoctorAdapter.notifyDataSetChanged();
            doctor_search_edit.setFocusable(true);
            doctor_search_edit.setFocusableInTouchMode(true);
            doctor_search_edit.requestFocus();
            doctor_search_edit.requestFocusFromTouch();
            break;
        case R.id.title_back_img:
            // The search field loses focusability and the keyboard is hidden before the screen
            // closes.
            doctor_search_edit.setFocusable(false);
            doctor_search_edit.setFocusableInTouchMode(false);
            clickItemHide();
            finish();
            break;
        default:
            break;
        }

    }

    /**
     * Search results, a subset of seclectList.
     */
    private List<DoctorInfo> temptlist = new ArrayList<DoctorInfo>();

    /**
     * Keeps doctors whose name contains the text, case-sensitive: "ab" matches "xaby" but not
     * "Ab". Empty text returns without changing the adapter.
     */
    private void searchText(String text) {
        clickItemHide();
        temptlist.clear();
        if (!TextUtils.isEmpty(text)) {
            for (DoctorInfo doctorEntity : seclectList) {
                if (doctorEntity.getDoctorname().indexOf(text) != -1) {
                    temptlist.add(doctorEntity);
                }
            }
            // An empty result shows the background image in place of the list.
            if (temptlist.size() == 0) {
                back_ground_image.setVisibility(View.VISIBLE);
            }
            selectDoctorAdapter.setDataResource(temptlist);
            selectDoctorAdapter.notifyDataSetChanged();
        }
    }

    public void clickItemHide() {
        imm.hideSoftInputFromWindow(doctor_search_edit.getWindowToken(), 0);
    }


    /**
     * Tests membership in doctlist with the list's equals comparison, while doctorExist checks by
     * id.
     */
    private boolean checkDoc(DoctorInfo doc){
        if (doctlist.contains(doc))
            return true;
        return false;
    }

    public boolean doctorExist(int docid) {
        if (doctlistDocId.containsKey(docid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toggles one doctor. Removal clears doctlist in single mode or removes the stored instance,
     * lowers the department count but not below 0, and removes it from templist. Adding in single
     * mode replaces all three structures with this doctor; in multi mode it appends and raises the
     * count. Needs an itemCount entry for firstPosition.
     */
    public void addDoctor(DoctorInfo doc) {
        int numDocCount = itemCount.get(firstPosition);
        new_owner_docid = doc.getDoctorid();

        if (doctlistDocId.containsKey(new_owner_docid)) {
            if (sostype != -1) { // 单选模式：只保留一个医生
                doctlist.clear();
            }else{
                doctlist.remove(doctlistDocId.get(new_owner_docid));
            }
            numDocCount = numDocCount > 0 ? numDocCount-1 : numDocCount;
            // Index is read before removal so notifyItemRemoved gets the old position.
            int docIdex = templist.indexOf(doc);
            templist.remove(doctlistDocId.get(new_owner_docid));
            doctlistDocId.remove(new_owner_docid);
            adapter.notifyItemRemoved(docIdex);
            recyclerView.scrollToPosition(doctlist.size() - 1);

        } else {
            if (sostype != -1) { // 单选模式：只保留一个医生
                doctlist.clear();
                doctlistDocId.clear();
                templist.clear();
                doctlistDocId.put(new_owner_docid, doc);
                doctlist.add(doc);
                templist.add(doc);
                // After the clear and one add this is always 0.
                int temps = templist.lastIndexOf(doc);
                adapter.notifyItemChanged(temps);
            } else {
                numDocCount += 1;
                doctlistDocId.put(new_owner_docid, doc);
                doctlist.add(doc);
                templist.add(doc);
                int temps = templist.lastIndexOf(doc);
                adapter.notifyItemInserted(temps);
                recyclerView.scrollToPosition(doctlist.size() - 1);
            }
        }
        itemCount.put(firstPosition,numDocCount);
        // Example: 6 doctors with 2 existing, the fourth pick makes the count 4, equal to 6 minus
        // 2, so the department is marked all selected.
        if (itemCount.get(firstPosition)== (docInfoEntityList.size() - existSosCount)) {
            allCheckMap.put(firstPosition,true);
            all_checked.setText("全部取消");
        }else{
            allCheckMap.put(firstPosition,false);
            all_checked.setText("全部选择");
        }
        Log.e("templist", doctlist.size() + "===" + numDocCount);
    }

    @Override
    public void finish() {
        super.finish();
        DataSendHelper.getInstance().unregisterSendDataListener(this);
    }

    /**
     * Draws one image per doctor in the list it was given, which is templist.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.TempViewHolder> {

        public class TempViewHolder extends RecyclerView.ViewHolder {
            public final ImageView head;

            public TempViewHolder(View itemView) {
                super(itemView);
                head = (ImageView) itemView.findViewById(R.id.img_item_select_doctor_image);
            }
        }

        private final Context context;
        private final List<DoctorInfo> list;

        public RecyclerAdapter(Context context, List<DoctorInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public TempViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent.
            TempViewHolder tempViewHolder = new TempViewHolder(View.inflate(context,
                    R.layout.item_image, null));
            return tempViewHolder;
        }

        @Override
        public void onBindViewHolder(TempViewHolder holder, int position) {
            String docpic = list.get(position).getDoctoricon();

            if (!TextUtils.isEmpty(docpic)) {
                loader.displayImage(HttpRequest.BASEPATH + docpic, holder.head, MyApplication
                        .getInstance().getLoadUtils().getOptionsFrom());
                Log.e("DocGridViewAdpter", HttpRequest.BASEPATH + docpic);
            } else {
                loader.displayImage("drawable://" + R.drawable.d0000, holder.head, MyApplication
                        .getInstance().getLoadUtils().getOptionsFrom());
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return null == list ? 0 : list.size();
        }

    }

    /**
     * Runs on sendHandler: reads the first department's doctors, sorted by ListSortUtils, and
     * posts them as message 1 even when null; then counts entries from geDeparttDocList for sosId
     * and the department name into existSosCount, 0 when null.
     */
    private Runnable fistDepartmentTask = new Runnable() {
        public void run() {
            List<DoctorInfo> list = EmergencyDBManager.getInstance().getAllDoctorInfo(
                    hospitoal, mList.get(0).getDepartmentId(), docId);
            if (list != null) {
                list = ListSortUtils.sortList(list);
            }
            handler.obtainMessage(1, list).sendToTarget();

            List<DocInfoEntity> templist = EmergencyDBManager.getInstance().geDeparttDocList(sosId, mList.get(0).getDepartmentname());
            if (templist != null) {
               existSosCount = templist.size();
                Log.e("templist", existSosCount+"====");
            } else {
                existSosCount = 0;
            }
        }
    };


    /**
     * Same as fistDepartmentTask for the department at firstPosition; a null list clears
     * docInfoEntityList here, because message 1 keeps the old content when its list is null.
     */
    private Runnable itemDeaprtmentTask = new Runnable() {
        public void run() {
            List<DoctorInfo> list = EmergencyDBManager.getInstance().getAllDoctorInfo(
                    hospitoal, mList.get(firstPosition).getDepartmentId(), docId);

            if (list != null) {
                list = ListSortUtils.sortList(list);
            } else {
                docInfoEntityList.clear();
            }
            handler.obtainMessage(1, list).sendToTarget();

            List<DocInfoEntity> templist = EmergencyDBManager.getInstance().geDeparttDocList(sosId, mList.get(firstPosition).getDepartmentname());
            if (templist != null) {
              existSosCount = templist.size();
                Log.e("templist", existSosCount+"====");
            } else {
                existSosCount = 0;
            }
        }
    };

}
