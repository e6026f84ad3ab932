/*
 * Binds doctor rows for a doctor-selection screen run by NewSelectDoctorActivity. Each row shows
 * an alphabetical catalog header when it is the first row of its letter group, then the doctor's
 * name, the avatar and a check box. On construction, init loads the doctors already stored for
 * sosid from EmergencyDBManager into docIdList, and convert checks every row against that list.
 * For rows that are not locked, the checked state is read back from the activity through
 * doctorExist, so the activity holds the current selection. Tapping the avatar opens
 * DoctorParticularActivity for that doctor.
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

public class NewDoctorAdapter extends IVTCommonAdapter<DoctorInfo> {
    private DisplayImageOptions options;//图片展示


    public List<DocInfoEntity> docList;
    /**
     * Set through setAllCheck and read in convert's fallback branch for doctors that are not yet
     * recorded.
     */
    private boolean isAllCheck;

    /**
     * Ids of the doctors already recorded for this SOS, filled by init. getDocList returns this id
     * list, not docList.
     */
    public List<Integer> docIdList = new ArrayList<>();

    /**
     * 查询的字符
     */
    private char[] query = null;

    private NewSelectDoctorActivity context;

    private int sosid;
    /**
     * A value of -1 makes convert draw already-recorded doctors with the non_check drawable and
     * leave their state unchanged.
     */
    private int sostype;

    public List<Integer> getDocList() {
        return docIdList;
    }

    /**
     * sosType and sosId are assigned before init runs, because init queries the database by sosid.
     */
    public NewDoctorAdapter(NewSelectDoctorActivity mContext, List datas, int layoutId, int sosType, int sosId) {
        super(mContext, datas, layoutId);
        this.context = mContext;
        this.sostype = sosType;
        this.sosid = sosId;
        init();
    }

    public void init() {
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
        // Loaded from the database once per call, so later changes there are not seen until init
        // runs again.
        docList = EmergencyDBManager.getInstance().getDocList(sosid);
        for (int i = 0; i < docList.size(); i++) {
            docIdList.add(Integer.valueOf(docList.get(i).getDocid()));
        }
    }

    /**
     * A null query leaves the previous query in place.
     */
    public void setData(String query) {
        if (query != null) {
            this.query = query.toCharArray();
        }
    }

    @Override
    public void setDataResource(List<DoctorInfo> data) {
        this.mData = data;
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, DoctorInfo itemBean) {
        final DoctorInfo itemBean2 = itemBean;
        String section = itemBean.getHomeChar();
        // The header shows only on the first row of each letter group. For example, with rows A,
        // A, B the header appears at positions 0 and 2.
        if (ivtViewHolder.getmPos() == getPositionForSection(section)) {
            ivtViewHolder.findItemChildView(R.id.catalog).setVisibility(View.VISIBLE);
            ivtViewHolder.setText(R.id.catalog, section.toUpperCase());
        } else {
            ivtViewHolder.findItemChildView(R.id.catalog).setVisibility(View.GONE);
        }

        TextView nameLayout = (TextView) ivtViewHolder.findItemChildView(R.id.doctor_name);
        nameLayout.setText(itemBean.getDoctorname());
        nameLayout.setTextSize(pSize + 2);
        nameLayout.setTextColor(mContext.getResources().getColor(R.color.black));

        String docpic = itemBean.getDoctoricon();
        if (!TextUtils.isEmpty(docpic)) {
            ivtViewHolder.setImageResource(R.id.doctor_head, options, HttpRequest.BASEPATH + docpic);
        } else {
            ivtViewHolder.setImageResource(R.id.doctor_head, options, "drawable://2130837666");
        }

        final CompoundButton docCheck = (CompoundButton) ivtViewHolder.findItemChildView(R.id.doctor_check);
        // Takes a baseline checked state from the view's tag. The first branch below keeps it, and
        // the other branches replace it with the activity's selection.
        docCheck.setChecked(docCheck.getTag() != null);
        //设置焦点
        docCheck.setFocusable(false);

        //判断勾选
        if (docIdList.contains(itemBean.getDoctorid()) && sostype == -1) {
            // A doctor who is already recorded while sostype is -1 gets the non_check drawable and
            // keeps the baseline checked state.
            docCheck.setButtonDrawable(R.drawable.non_check);
        } else if (docIdList.contains(itemBean.getDoctorid()) && sostype != -1) {
            // A doctor who is already recorded under any other sostype stays checkable, and its
            // state comes from the activity.
            docCheck.setButtonDrawable(R.drawable.my_doctor_check);
            docCheck.setChecked(context.doctorExist(itemBean.getDoctorid()));
        } else {
            if (isAllCheck) {
                docCheck.setChecked(context.doctorExist(itemBean.getDoctorid()));
                docCheck.setButtonDrawable(R.drawable.my_doctor_check);
            } else {
                docCheck.setChecked(context.doctorExist(itemBean.getDoctorid()));
                docCheck.setButtonDrawable(R.drawable.my_doctor_check);
            }
        }

        // The doctor id is sent as a String extra named "docId". clickItemHide runs after the new
        // activity is started.
        ivtViewHolder.findItemChildView(R.id.doctor_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DoctorParticularActivity.class);
                intent.putExtra("docId", String.valueOf(itemBean2.getDoctorid()));
                context.startActivity(intent);
                context.clickItemHide();
            }
        });
    }


    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Widens the first character of EditUtils.getFirstSpell(name) to its char code, so a
        // result starting with 'Z' returns 90.
        return EditUtils.getFirstSpell(mData.get(position).getDoctorname()).charAt(0);
    }

    /**
     * 根据分类的首字母获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(String section) {
        // Tries an exact match first, then a case-insensitive match on the first character only,
        // so "b" finds a row whose home char is "B". A null section or no match gives -1, which
        // never equals a row position, so no header is shown.
        if (section != null) {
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

    /**
     * Takes effect only when rows are bound again after the caller refreshes the list.
     */
    public void setAllCheck(boolean isAllCheck) {
        this.isAllCheck = isAllCheck;
    }
}
