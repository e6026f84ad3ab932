/*
 * Shows the aid-history list. Each row shows the patient's name and age, plus sex and SOS type as
 * text taken from the history_item_info string array. Rows owned by the signed-in doctor are
 * marked, and row taps are passed to AidHistoryActivity by position. A new list is supplied
 * through notifyDataSetChanged(List), because setDataResource ignores its argument.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.view.View;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.view.activity.setting.AidHistoryActivity;

import java.util.List;

public class NewHistoryAdapter extends IVTCommonAdapter<CurrentSOSEntity> {
    private String[] sexInfo = null;

    /**
     * Read once when the adapter is created. Integer.parseInt throws NumberFormatException if the
     * stored id is not numeric.
     */
    private int docId = Integer.parseInt(SharedPreferencesHelper.getInstance().getDocid());

    @Override
    public void setDataResource(List data) {

    }

    /**
     * 换成新的列表并刷新
     */
    public void notifyDataSetChanged(List<CurrentSOSEntity> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public NewHistoryAdapter(Context mContext, List datas, int layoutId) {
        super(mContext, datas, layoutId);
        sexInfo = mContext.getResources().getStringArray(R.array.history_item_info);
    }

    @Override
    public void convert(final IVTViewHolder ivtViewHolder, final CurrentSOSEntity currentSOSEntity) {
        ivtViewHolder.findItemChildView(R.id.message_point).setVisibility(View.GONE);
        // One string array serves both lookups. sex is used as the index directly, and sostype is
        // offset by 3, so sostype 1 reads entry 4.
        ivtViewHolder.setText(R.id.list_name, currentSOSEntity.getPatientname())
                .setText(R.id.listview_age, String.valueOf(currentSOSEntity.getAge()))
                .setText(R.id.listview_sex, sexInfo[currentSOSEntity.getSex()])
                .setText(R.id.listview_desc, sexInfo[currentSOSEntity.getSostype() + 3]);
        // listview_image is shown only when the row's owner id equals the signed-in doctor's id.
        if (currentSOSEntity.getOwner_Docid() == docId) {
            ivtViewHolder.findItemChildView(R.id.listview_image).setVisibility(View.VISIBLE);
        } else {
            ivtViewHolder.findItemChildView(R.id.listview_image).setVisibility(View.GONE);
        }

        ivtViewHolder.findItemChildView(R.id.layout_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AidHistoryActivity) mContext).toAidpage(ivtViewHolder.getmPos());
            }
        });
    }
}
