/*
 * Shows each hospital's name and its doctor count in a list row.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.HospitalInfo;

import java.util.List;

public class NewHospitalAdapter extends IVTCommonAdapter<HospitalInfo> {

    public NewHospitalAdapter(Context mContext, List datas, int layoutId) {
        super(mContext, datas, layoutId);
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, HospitalInfo itemBean) {
        ivtViewHolder.setText(R.id.hospital_name, itemBean.getHospitalname());
        // Shows the count inside fixed Chinese text, so 12 gives "共12人".
        ivtViewHolder.setText(R.id.num, "共" + String.valueOf(itemBean.getTotaldoctr()) + "人");
    }

    @Override
    public void setDataResource(List<HospitalInfo> data) {
        // Replaces the backing list without refreshing the view.
        this.mData = data;
    }
}
