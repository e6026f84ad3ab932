/*
 * Binds each member of a past case to one grid cell showing the doctor's avatar and name. Tapping
 * the avatar opens that doctor's detail screen. It reuses the same cell layout as the editable
 * lists, so every bind hides the plus, minus and delete views.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 历史急救的协助人员(只读): 只显示医生头像和名字, 没有加号、减号和删除。
 */
public class HistoryPersonAdapter extends IVTCommonAdapter<DocInfoEntity> {
    private DisplayImageOptions options;

    /**
     * docId is the current user's id; the read-only list shows every member alike.
     */
    public HistoryPersonAdapter(Context mContext, List<DocInfoEntity> mData, String docId) {
        super(mContext, mData, R.layout.grid_item_list);
        // Image options are fetched once from the application's load utilities and reused for
        // every row.
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, final DocInfoEntity docInfoEntity) {
        // Visibility of all five children is set on every bind, because a recycled cell keeps
        // whatever state its previous bind left.
        ivtViewHolder.findItemChildView(R.id.item_image).setVisibility(View.VISIBLE);
        ivtViewHolder.findItemChildView(R.id.doc_name).setVisibility(View.VISIBLE);
        ivtViewHolder.findItemChildView(R.id.item_image_1).setVisibility(View.GONE);
        ivtViewHolder.findItemChildView(R.id.item_image_2).setVisibility(View.GONE);
        ivtViewHolder.findItemChildView(R.id.delete).setVisibility(View.GONE);
        ivtViewHolder.setText(R.id.doc_name, docInfoEntity.getDocname());
        ((TextView) ivtViewHolder.findItemChildView(R.id.doc_name)).setTextSize(pSize - 1);
        String docpic = docInfoEntity.getDocpic();
        if (!TextUtils.isEmpty(docpic)) {
            ivtViewHolder.setImageResource(R.id.item_image, options, HttpRequest.BASEPATH + docpic);
        } else {
            ivtViewHolder.setImageResource(R.id.item_image, options, "drawable://" + R.drawable.d0000);
        }
        // Listener is replaced on each bind so it captures this row's entity, not the one from the
        // cell's earlier use.
        ivtViewHolder.findItemChildView(R.id.item_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DoctorParticularActivity.class);
                // The doctor id goes out as a String extra under the key "docId".
                intent.putExtra("docId", String.valueOf(docInfoEntity.getDocid()));
                mContext.startActivity(intent);
            }
        });
    }
}
