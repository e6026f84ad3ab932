/*
 * Binds rows of all hospital doctors for SelectHospitoalActivity and shows a letter header above
 * the first row of each section. The constructor's init loads the doctors already stored for sosid
 * from EmergencyDBManager and keeps their ids in docIdList. convert uses docIdList and sostype to
 * choose the checkbox look, and asks the activity's doctorExist for the checked state. Tapping a
 * photo opens that doctor's details. getPositionForSection scans mData for the first row whose
 * home char matches a section.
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
import com.galsadex.emergency.view.activity.SelectHospitoalActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊人界面的适配器(全院医生)
 *
 */
public class SelectDoctAllAdapter extends IVTCommonAdapter<DoctorInfo> {

    /**
     * Ids of doctors already stored for this sos, filled in init and handed out by getDocList.
     */
    public List<Integer> docIdList = new ArrayList<Integer>();
    private char[] query = null;
    /**
     * A sostype of -1 makes already-stored doctors non-editable in convert.
     */
    private int sostype, sosid;
    public List<DocInfoEntity> docList;
    private SelectHospitoalActivity context;
    private DisplayImageOptions options;
    
    public SelectDoctAllAdapter(SelectHospitoalActivity mContext,
            List<DoctorInfo> datas, int layoutId,int sostype,int sosId) {
        super(mContext, datas, layoutId);
        context=mContext;
        this.sostype=sostype;
        this.sosid=sosId;
        init();
    }
    
    public void init(){
    	options=MyApplication.getInstance().getLoadUtils().getOptionsFrom();
    	// The doctors stored for this sosid; only their ids are kept in docIdList.
    	docList=EmergencyDBManager.getInstance().getDocList(sosid);
    	for(int i=0;i<docList.size();i++){
    		docIdList.add(docList.get(i).getDocid());
    	}
    }

    /**
     * Function：获得已选医生的集合
     */
    public List<Integer> getDocList() {
        return docIdList;
    }

    /**
     * A null query leaves the previous value unchanged.
     */
    public void setData(String query) {
        if (query == null) {
            return;
        } else {
            this.query = query.toCharArray();
        }
    }

    @Override
    public void setDataResource(List<DoctorInfo> data) {
        // Only the list reference is swapped; rows change when they are next bound.
        this.mData = data;
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, final DoctorInfo itemBean) {

        String section = itemBean.getHomeChar();
        // Example: if rows 0 to 2 have home chars "a", "a", "b", row 0 shows header "A", row 2
        // shows "B", and row 1 has none.
        if (ivtViewHolder.getmPos() == getPositionForSection(section)) {
            ivtViewHolder.findItemChildView(R.id.select_all_catalog)
                    .setVisibility(View.VISIBLE);
            ivtViewHolder.setText(R.id.select_all_catalog,
                    section.toUpperCase());
        } else {
            ivtViewHolder.findItemChildView(R.id.select_all_catalog)
                    .setVisibility(View.GONE);
        }
        TextView nameLayout = (TextView) ivtViewHolder
                .findItemChildView(R.id.select_all_doctor_name);
        nameLayout.setText(itemBean.getDoctorname());
        // The name is drawn two units larger than the base size used for department and hospital.
        nameLayout.setTextSize(pSize + 2);
        nameLayout.setTextColor(mContext.getResources().getColor(
                R.color.black));

       
            String docpic = itemBean.getDoctoricon();
            if (!TextUtils.isEmpty(docpic))
                ivtViewHolder.setImageResource(R.id.select_doctor_head_all, options,
                        (HttpRequest.BASEPATH + docpic));
            else
                ivtViewHolder.setImageResource(R.id.select_doctor_head_all, options,
                        "drawable://2130837666");
      
        ivtViewHolder.setText(R.id.select_doctor_depart,
                itemBean.getDepartmentname());
        ((TextView)ivtViewHolder.findItemChildView(R.id.select_doctor_depart)).setTextSize(pSize);
        ivtViewHolder.setText(R.id.select_doctor_hos, itemBean.getHospitalname());
        ((TextView)ivtViewHolder.findItemChildView(R.id.select_doctor_hos)).setTextSize(pSize);
        CompoundButton docCheck = (CompoundButton) ivtViewHolder
                .findItemChildView(R.id.select_all_check);
        // The first checked state comes from the tag. Every branch below except the non-editable
        // one then overrides it with doctorExist.
        docCheck.setChecked(docCheck.getTag() != null);
        // Not focusable, so the checkbox does not take focus from the list row.
        docCheck.setFocusable(false);

        // A stored doctor in a non-editable sos gets the non_check drawable and keeps the
        // tag-based checked state.
        if (docIdList.contains(itemBean.getDoctorid()) && sostype==-1) {// 不可编辑
            docCheck.setButtonDrawable(R.drawable.non_check);
        } else if(docIdList.contains(itemBean.getDoctorid()) && sostype!=-1){// 可编辑
        		docCheck.setButtonDrawable(R.drawable.my_doctor_check);
        		docCheck.setChecked(context.doctorExist(itemBean));
        }else{
        		docCheck.setButtonDrawable(R.drawable.my_doctor_check);
        		docCheck.setChecked(context.doctorExist(itemBean));
        }        
       
       
   
            // The photo opens the doctor's details by id and then calls the activity's
            // clickItemHide.
            ivtViewHolder.findItemChildView(R.id.select_doctor_head_all).setOnClickListener(new View.OnClickListener() {	
                @Override
                public void onClick(View v) {		
                    Intent intent=new Intent(context,DoctorParticularActivity.class);
                    intent.putExtra("docId", String.valueOf(itemBean.getDoctorid()));
                    context.startActivity(intent);
                    context.clickItemHide();
                }
            });
    }

    /**
     * Returns the first character of EditUtils.getFirstSpell for the doctor's name as an int char
     * code.
     */
    public int getSectionForPosition(int position) {
        return EditUtils.getFirstSpell(mData.get(position).getDoctorname())
                .charAt(0);
    }

    public int getPositionForSection(String section) {
        if (section != null) {
            // Returns the first row whose home char equals the section, or whose first letter
            // matches it ignoring case. Example: section "b" matches a row with "B". It returns -1
            // when nothing matches or section is null, so no row gets a header.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = mData.get(i).getHomeChar();
                if (section.equals(sortStr)) {
                    return i;
                } else {
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    char oldChar = section.toUpperCase().charAt(0);
                    if (firstChar == oldChar) {
                        return i;
                    }
                }
            }
            return -1;
        } else {
            return -1;
        }

    }
}
