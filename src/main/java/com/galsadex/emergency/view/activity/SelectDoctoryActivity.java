/*
 * Shows the doctors of one hospital, lets the user filter them by name and pick one or more, then
 * sends a hospital assignment through DataSender and closes on the reply. onCreate reads the SOS
 * id, the user's doctor id and the transfer type from SharedPreferencesHelper and the hospital id
 * from the Intent, then registers for send results. It also loads cached doctors on a background
 * thread. Each onResume asks the server for the list, and the shared handler merges both sources
 * into mList on the main thread. Picks are kept in doctlist and new_owner_docid, which the confirm
 * button reads, and sendDataResult decides whether to finish.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.CharacterParser;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.IVTViewHolder;
import com.galsadex.emergency.view.adapter.NewDoctorAdapter;
import com.galsadex.emergency.widgets.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectDoctoryActivity extends BaseActivity implements View.OnClickListener,
XListView.IXListViewListener,DataSendHelper.SendDataListener{
	private ImageView title_back_img;
	private TextView bt_ok;
	private XListView list_doctor;
	private DocListEntity docListEntity;
	/**
	 * Doctors shown by the adapter. The cache fills it only while it is still empty, and a network
	 * reply replaces it when the two lists differ.
	 */
	private List<DocInfoEntity> mList=new ArrayList<DocInfoEntity>();
	/**
	 * Hospital id from the "id" extra, default 0. It is used for both the database query and the
	 * "hospitalid" request parameter.
	 */
	private int ID;
	private int sosId;
	private InputMethodManager imm;
	private RelativeLayout doctor_search_layout;//图标搜索
	private EditText doctor_search_edit;
	private TextView counts_doctor,select_ok_his;
	private RelativeLayout layout;
	private NewDoctorAdapter doctorAdapter;
	private RelativeLayout search_logo_layout;
	private String docId;
	private CharacterParser characterParser;
	/**
	 * Holds the latest network list so it can be compared with mList before mList is replaced.
	 */
	private List<DocInfoEntity> tempCahceAndNetList=new ArrayList<DocInfoEntity>();
	private String hospitoal;
	/**
	 * Transfer type from preferences. With -1 several doctors (up to 20) can be picked; with any
	 * other value one pick replaces the previous one.
	 */
	private int sostype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_doctory);
		SharedPreferencesHelper sharedPreferencesHelper=SharedPreferencesHelper.getInstance();
	    sostype= sharedPreferencesHelper.gettTransfer_type();
		sosId=sharedPreferencesHelper.getSosid();
		docId=sharedPreferencesHelper.getDocid();
		Intent intent=getIntent();
		ID=intent.getIntExtra("id", 0);
		hospitoal=intent.getStringExtra("hosiptal");
		DataSendHelper.getInstance().registerSendDataListener(SelectDoctoryActivity.this);
		imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		intView();
		// Reads the cache off the main thread and posts it with what 0, so the list can appear
		// before the network reply arrives.
		new Thread(){
			public void run() {
				List<DocInfoEntity> docInfoEntityList= EmergencyDBManager.getInstance().getAllDocList(String.valueOf(ID),docId);
				handler.obtainMessage(0, docInfoEntityList).sendToTarget();
			};
		}.start();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is fetched again each time the screen returns.
		// networkAvailable calls it too.
		indata();
	}

	private void indata(){
		getProgress().show(SelectDoctoryActivity.this);
		getDoctor();
	}
	private void getDoctor(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("hospitalid", String.valueOf(ID));
		MyApplication.getInstance().getRequestManager().GetDocListByHospitalID(
				params, handler);
	}
	/**
	 * Handles HTTP results and the cache message alike. The progress dialog is dismissed after
	 * every message, even one whose what matches no case.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HttpRequestManager.REQUEST_SUCCESS:
				docListEntity=(DocListEntity) msg.obj;
				if(docListEntity!=null){
					if(docListEntity.getErrorCode()==0){
						tempCahceAndNetList.clear();
						tempCahceAndNetList.addAll(docListEntity.getDoclist());
						Log.e("doctorAdapter", tempCahceAndNetList.size()+"");
						// The network result replaces the shown list when it differs from the
						// current list.
						if (!tempCahceAndNetList.equals(mList)) {
							mList.clear();
							mList.addAll(tempCahceAndNetList);
							// Setting the adapter again rebinds the list to the new contents.
							list_doctor.setAdapter(doctorAdapter);
							Log.e("doctorAdapter", mList.size()+"vvvvvvvvvvvv");
							doctorAdapter.setData("");
							counts_doctor.setText(mList.size()+"");
							select_ok_his.setText(hospitoal);
						}
					}else{
						ToastHint.getInstance().showHint(docListEntity.getErrorMsg(),0);
					}
				}
				break;
			case HttpRequestManager.REQUEST_FAILED:
				ToastHint.getInstance().showHint("网络错误",0);
				break;
			case 0:
				// Only the addAll is guarded, so a cache that arrives after the network data is
				// ignored. The counters and the refresh below still run every time.
				if(msg.obj!=null&&mList.isEmpty())
				mList.addAll((List<DocInfoEntity>) msg.obj);
				doctorAdapter.setData("");
				counts_doctor.setText(mList.size()+"");
				select_ok_his.setText(hospitoal);
				doctorAdapter.notifyDataSetChanged();
				break;
			}
			getProgress().dismiss();
		};
	};



	private void intView() {
		characterParser=CharacterParser.getInstance();
		doctor_search_layout=(RelativeLayout) findViewById(R.id.doctor_search_layout);
		search_logo_layout=(RelativeLayout) findViewById(R.id.search_logo_layout);
		layout=(RelativeLayout) findViewById(R.id.doctor_search);
		doctor_search_layout.setOnClickListener(this);
		doctor_search_edit=(EditText) findViewById(R.id.doctor_search_edit);
		counts_doctor=(TextView) findViewById(R.id.counts_doctor);
		select_ok_his=(TextView) findViewById(R.id.select_ok_his);
		title_back_img=(ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);
		bt_ok=(TextView) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		list_doctor=(XListView) findViewById(R.id.list_doctor);
		list_doctor.setPullLoadEnable(true);
		list_doctor.setRefreshTime();
		list_doctor.setXListViewListener(this,1);
		list_doctor.setAdapter(doctorAdapter);
		setListener();
	}
	private void setListener() {
		list_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DocInfoEntity doc;
				String earchText=doctor_search_edit.getText().toString();
				// Results are used only while search text is present and the last search found
				// something; otherwise positions index the full list. Each click position is
				// shifted by one against the list index.
				if (temptlist.size() !=0 && !TextUtils.isEmpty(earchText)) {
					doc=temptlist.get(position-1);
				}else{
					doc=mList.get(position-1);

				}
				if(doc!=null){
					addDoctor(doc);
					((IVTViewHolder)view.getTag()).findItemChildView(R.id.doctor_check).setTag(checkDoc(doc)?0:null);
					clickItemHide();
					doctorAdapter.notifyDataSetChanged();
				}
			}
		});
		doctor_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				 if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                //在这里调用搜索接口进行搜索工作
		                searchText(v.getText().toString());
		            }
				return false;
			}
		});
		
		doctor_search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Results of the last name search. Each search clears it, and item clicks read it while search
	 * text is present.
	 */
	private List<DocInfoEntity> temptlist=new ArrayList<DocInfoEntity>();
	/**
	 * @description 名字查找医生
	 * @param tempName
	 */
	private void searchText(final String tempName){
		clickItemHide();
		temptlist.clear();
		if(!TextUtils.isEmpty(tempName)){
			for (DocInfoEntity doc:mList) {
				String fullName=doc.getDocname();
				if(fullName.contains(tempName)){
					temptlist.add(doc);
				}
			}
		if(temptlist.size()==0){
			ToastHint.getInstance().showHint("没有找到符合条件的"+tempName+"医生",0);
		}
		doctorAdapter.setData(tempName);
		doctorAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			doctor_search_edit.setFocusable(false);
			doctor_search_edit.setFocusableInTouchMode(false);
			clickItemHide();
			finish();
			break;
		case R.id.bt_ok:
			// In multi-select mode at least one pick is needed. In single mode new_owner_docid
			// must be nonzero, and docId from preferences must parse as an int or parseInt throws.
			if(sostype==-1){
				if (doctlist.size()>0) {
					getProgress().show(SelectDoctoryActivity.this);

				} else {
					ToastHint.getInstance().showHint("请选择医生",0);
				}
			}else{
				if(new_owner_docid!=0){
					getProgress().show(SelectDoctoryActivity.this);
					DataSender.getInstance().assignAHospital(sosId, Integer.parseInt(docId), sostype, new_owner_docid);
				}else{
					ToastHint.getInstance().showHint("请选择医生",0);
				}
			}
			break;
		case R.id.doctor_search_layout:
			layout.setVisibility(View.VISIBLE);
			search_logo_layout.setVisibility(View.GONE);

    		doctor_search_edit.setFocusable(true);
    		doctor_search_edit.setFocusableInTouchMode(true);
			doctor_search_edit.requestFocus();
			doctor_search_edit.requestFocusFromTouch();
			imm.showSoftInput(doctor_search_edit,InputMethodManager.SHOW_FORCED);
			break;
		default:
			break;
		}
	}
	private List<DocInfoEntity> doctlist=new ArrayList<DocInfoEntity>(); //设置20个主班医生
	private int new_owner_docid;
	/**
	 * Toggles a doctor. A new doctor is refused once 20 are picked. In single mode picking A then
	 * B leaves only B, and clicking B again clears the list and resets new_owner_docid to 0. In
	 * multi mode a removal leaves new_owner_docid holding the last added id.
	 */
	public void addDoctor(DocInfoEntity doc) {
		if(!doctlist.contains(doc)&&doctlist.size() >= 20){
			ToastHint.getInstance().showHint("每次最多添加20位医生，请重新选择！",0);
		}else if (doctlist.contains(doc)) {
			if(sostype!=-1){
				doctlist.clear();
				new_owner_docid=0;
			}else{
				doctlist.remove(doc);
			}
			
		} else {
			if(sostype!=-1){
				doctlist.clear();
			}
			new_owner_docid=doc.getDocid();
			doctlist.add(doc);
		}
	}
	private boolean checkDoc(DocInfoEntity doc) {
		return doctlist.contains(doc);
	}
	/**
	 * Same membership test as checkDoc, but public so code outside this class can ask.
	 */
	public boolean doctorExist(DocInfoEntity doc){
		return doctlist.contains(doc);
	}
	@Override
	public void finish() {
		super.finish();
		// The listener registered in onCreate is removed when finish is called and in onDestroy.
		DataSendHelper.getInstance().unregisterSendDataListener(SelectDoctoryActivity.this);
	}
	@Override
	protected void onDestroy() {
		DataSendHelper.getInstance().unregisterSendDataListener(SelectDoctoryActivity.this);
		super.onDestroy();
	}
	/**
	 * @description 隐藏软键盘
	 */
	public void clickItemHide() {
		// Uses the search field's window token, so it works whichever view currently has focus.
		imm.hideSoftInputFromWindow(doctor_search_edit.getWindowToken(), 0);
	}
	/**
	 * @description 更新
	 */
	@Override
	public void onRefresh(int id) {
		String earchText=doctor_search_edit.getText().toString();
		if(!TextUtils.isEmpty(earchText.trim())){
			searchText(earchText);
		}else{
			doctor_search_edit.setText("");
			search_logo_layout.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			doctor_search_edit.setFocusable(false);
			doctor_search_edit.setFocusableInTouchMode(false);
			getDoctor();
		}

	}
	@Override
	public void onLoadMore(int id) {
	
	
	}
	@Override
	public void sendDataResult(SosMsgList sosMsgLst) {
		if((sosMsgLst.getErrorCode()==0||sosMsgLst.getErrorCode()==-1)&&sosMsgLst.exist()&&sosId==sosMsgLst.getSosid()){
			if(sosMsgLst.getMsglst().get(0).getType()==17&&sosMsgLst.getErrorCode()==0){
				startActivity(new Intent(SelectDoctoryActivity.this,MainActivity.class));
			}else{
				setResult(3);
			}
			finish();
		}else{
			if(sosMsgLst.getErrorCode()==-1){
				setResult(3);
				finish();
			}else{
				String temp=sosMsgLst.getErrorMsg();
				getProgress().dismiss();
				if(!TextUtils.isEmpty(temp))ToastHint.getInstance().showHint(sosMsgLst.getErrorMsg());
			}
		}
	}
	@Override
	public void networkAvailable(int netType) {
		indata();
		
	}
	
}
