/*
 * Binds doctor rows for a selection list, grouped under letter headers, with a check control per
 * doctor and a tap on the photo opening that doctor's detail screen. At construction, init loads
 * through EmergencyDBManager the doctors already stored for the given sosid and keeps their ids in
 * docIdList. convert uses that list with sostype to pick each row's check drawable, and asks the
 * owning activity's doctorExist for the checked state. getPositionForSection decides which row
 * carries the letter header.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.galsadex.emergency.view.activity.NewSelectDoctorActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectDoctorAdapter extends IVTCommonAdapter<DoctorInfo>{ 
	private NewSelectDoctorActivity context;
	/**
	 * Set by setData from a search string; a null string leaves the previous value in place.
	 */
	private char[] query = null; 
	private DisplayImageOptions options;
	public List<DocInfoEntity> docList;
	/**
	 * Ids from docList, parsed with Integer.valueOf; filled only by init, which appends without
	 * clearing the list first.
	 */
	public List<Integer> docIdList = new ArrayList<Integer>();
	private int sostype;
	private int sosid;
	public SelectDoctorAdapter(NewSelectDoctorActivity mContext, List<DoctorInfo> datas, int layoutId,int sostype,int sosId) {
		super(mContext, datas, layoutId); 
		context = mContext;
		this.sostype = sostype;
		sosid = sosId;
		// init reads sosid, so it must run after the fields above are assigned.
		init();
	}
	public void init(){
		options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
		docList = EmergencyDBManager.getInstance().getDocList(sosid);
		for(int i = 0;i < docList.size();i++){
			docIdList.add(Integer.valueOf(docList.get(i).getDocid()));
		}
	}
	public List<Integer> getDocList(){
		return docIdList;
	}
	public void setData(String ss){
		if(ss != null) query = ss.toCharArray();
	}
	@Override
	public void setDataResource(List<DoctorInfo> data) {
		this.mData = data;
	}

	@Override
	public void convert(IVTViewHolder ivtViewHolder, final DoctorInfo itemBean) {
		String section= itemBean.getHomeChar();
		int position = ivtViewHolder.getmPos();
		//获取列表中第一次出现的为char字母的位置
		if(position == getPositionForSection(section)){ 
			ivtViewHolder.findItemChildView(R.id.select_catalog).setVisibility(View.VISIBLE);
			ivtViewHolder.setText(R.id.select_catalog, section.toUpperCase());
		}else{
			ivtViewHolder.findItemChildView(R.id.select_catalog).setVisibility(View.GONE);
		}
		TextView t = (TextView)ivtViewHolder.findItemChildView(R.id.select_doctor_name);
		int bb = pSize+2; 
		t.setText(itemBean.getDoctorname());
		t.setTextSize(bb);
		t.setTextColor(mContext.getResources().getColor(R.color.black));
		String docpic = itemBean.getDoctoricon();
		if(!TextUtils.isEmpty(docpic)){
			ivtViewHolder.setImageResource(R.id.select_doctor_head, options,  HttpRequest.BASEPATH+docpic);
		}else{
			// With no icon path, a fixed drawable URI is loaded through the same options.
			ivtViewHolder.setImageResource(R.id.select_doctor_head, options,  "drawable://2130837666");
		}
		ivtViewHolder.setText(R.id.select_doctor_desc, itemBean.getDepartmentname());
		((TextView)ivtViewHolder.findItemChildView(R.id.select_doctor_desc)).setTextSize(pSize); 
		CompoundButton doccheck =(CompoundButton) ivtViewHolder.findItemChildView(R.id.select_check);
		// Resets any state a recycled row may carry; only the non_check branch below keeps this
		// value, the other branches overwrite it with doctorExist.
		doccheck.setChecked(doccheck.getTag() ==null ?false:true);
		doccheck.setFocusable(false);
		// A doctor already stored for this SOS gets the non_check drawable when sostype is -1;
		// every other case shows my_doctor_check, checked when the activity reports the doctor as
		// selected.
		if(docIdList.contains(itemBean.getDoctorid())&&sostype==-1){
			doccheck.setButtonDrawable(R.drawable.non_check);
		}else 
			if(docIdList.contains(itemBean.getDoctorid())&& sostype!=-1){
			doccheck.setButtonDrawable(R.drawable.my_doctor_check);
			doccheck.setChecked(context.doctorExist(itemBean.getDoctorid()));
		}else{
			doccheck.setButtonDrawable(R.drawable.my_doctor_check);
			doccheck.setChecked(context.doctorExist(itemBean.getDoctorid()));
		} 
		ivtViewHolder.findItemChildView(R.id.select_doctor_head).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,DoctorParticularActivity.class);
				intent.putExtra("docId", itemBean.getDoctorid()+"");
				context.startActivity(intent);
				// The id travels as a String extra named docId, and clickItemHide is called on the
				// activity after the launch.
				context.clickItemHide();
			}
		});
		
	} 
	public int getSectionForPosition(int position) {
	
		String sortString = mData.get(position).getDoctorname();
		String  sortStr = EditUtils.getFirstSpell(sortString);
		// Returns the char code of the first character EditUtils.getFirstSpell gives for the
		// doctor's name, e.g. 90 for 'Z'.
		int sortStrs =sortStr.charAt(0);
		return sortStrs;
	} 
	public int getPositionForSection(String section) {
		if(section != null){
			char firstChar;
			// Scans from the top and returns the first index whose home letter equals section, or
			// whose first letter matches section's first letter ignoring case; e.g. section "b"
			// against A, B gives 1. A null section or no match gives -1.
			for (int i = 0; i < this.getCount(); i++) {
				String sortStr = mData.get(i).getHomeChar();
				if(section.equals(sortStr))
					return i;
				else{
					/**简单比较是否相等*/
					firstChar = sortStr.toUpperCase().charAt(0);
					char oldChar= section.toUpperCase().charAt(0);
					if (firstChar == oldChar) {
						return i;
					}
				}
			}
		}
		return -1;
	}
}
