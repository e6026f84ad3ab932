/*
 * Fills a grid of assisting doctors for AssistPersonActivity, and every click handler and the
 * owner callback cast mContext to that activity. getCount adds two extra cells to the list and
 * caches the total in num; convert uses num to decide whether a position shows a doctor, the add
 * cell (num-2) or the remove cell (num-1), and getItem returns null for those two. The shared flag
 * switches between normal and delete mode, and convert reads it on each bind to show or hide
 * per-doctor delete icons. isReduce is set while doctor cells are bound, so the remove cell only
 * appears if the user's own entry was bound earlier in the same pass. Both the add and remove
 * cells send a "SEED_MESSAGE" broadcast through the activity.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.view.activity.AssistPersonActivity;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.galsadex.emergency.view.activity.SelectHospitoalActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 新增协助人员的适配器
 */
public class NewPersonAdapter extends IVTCommonAdapter<DocInfoEntity> {
    /**
     * Shared by every cell and click listener and kept across binds, so a toggle only shows up
     * when cells are bound again; opening a doctor's details or the add screen puts it back to 1.
     */
    private int flag = 1;// 0:处于删除状态 1：处于正常状态
    /**
     * Becomes true once the current user's own entry with owner 1 is bound. Only a list of at most
     * one entry sets it back to false, and it decides whether the last cell shows the remove icon.
     */
    private boolean isReduce = false;
    private DisplayImageOptions options;
    /**
     * The logged-in doctor's id, read once at construction. convert compares it as an int via
     * Integer.parseInt, which throws NumberFormatException on null or non-numeric text.
     */
    private String docId;
    /**
     * Total cell count written by getCount and read by convert and getItem, so getCount must run
     * before any cell is bound.
     */
    private int num;

    public NewPersonAdapter(Context mContext, List<DocInfoEntity> mData,
            int layoutId) {
        super(mContext, mData, layoutId);
        // One set of display options serves every doctor picture in the grid.
        options=MyApplication.getInstance().getLoadUtils().getOptionsFrom();
        docId = SharedPreferencesHelper.getInstance().getDocid();
    }

    @Override
    public void convert(final IVTViewHolder ivtViewHolder,
            final DocInfoEntity docInfoEntity) {

        // With an empty list getCount still reports 2, and both cells land in the else branch with
        // everything hidden, the add cell included.
        if (mData.size() > 0) {// 当list不为空的时候

            // Example: with 3 doctors num is 5, so positions 0 to 2 are doctors, 3 is the add cell
            // and 4 is the remove cell.
            if (ivtViewHolder.getmPos() < num - 2 && docInfoEntity != null) {
            	Log.e("entry===", "true");
                // num-2:加号图片的位置 ivtViewHolder.getmPos()<num-2:空间位置0,1   为了计算list的下标
        		
                ivtViewHolder.findItemChildView(R.id.item_image).setVisibility(
                        View.VISIBLE);
                ivtViewHolder.findItemChildView(R.id.doc_name).setVisibility(
                        View.VISIBLE);
                ((TextView)ivtViewHolder.findItemChildView(R.id.doc_name)).setTextSize(pSize-1);
                ivtViewHolder.findItemChildView(R.id.item_image_1)
                        .setVisibility(View.GONE);
                ivtViewHolder.findItemChildView(R.id.item_image_2)
                        .setVisibility(View.GONE);
                ivtViewHolder.setText(R.id.doc_name, docInfoEntity.getDocname()); //设置显示的内容

                String docpic = docInfoEntity.getDocpic(); //处理图片的一部分
                if (!TextUtils.isEmpty(docpic)) //判断是否是空的内容
                    ivtViewHolder.setImageResource(R.id.item_image, options,(HttpRequest.BASEPATH + docInfoEntity.getDocpic()));
                else
                    ivtViewHolder.setImageResource(R.id.item_image, options,"drawable://2130837666");

                // 将医生的id传到外面，为统计时是否存在我自己
                if (String.valueOf(docInfoEntity.getDocid()) != null) {
                    ((AssistPersonActivity) mContext).isShow(docInfoEntity.getOwner(),
                            docInfoEntity.getDocid());
                }

                // Only an entry that matches the user's own id and has owner 1 grants the right to
                // remove others.
                int id = docInfoEntity.getDocid();
                if (Integer.parseInt(docId) == id && docInfoEntity.getOwner()==1) {
                    isReduce = true;
                }

                if (mData.size() <= 1) {// 当集合中只有我自己的时候，不显示减号图标
                    isReduce = false;
                }

                // Tapping a doctor's photo opens the detail screen with the id as the string extra
                // "docId" and leaves delete mode.
                ivtViewHolder.findItemChildView(R.id.item_image)
                        .setOnClickListener(new View.OnClickListener() { //设置监听
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        (AssistPersonActivity) mContext,
                                        DoctorParticularActivity.class);
                                intent.putExtra("docId", //传入医生的id
                                        String.valueOf(docInfoEntity.getDocid()));
                                flag = 1;
                                ((AssistPersonActivity) mContext)
                                        .startActivity(intent); //进行跳转
                            }
                        });
            } else if (num - 2 == ivtViewHolder.getmPos()) {// 判断是不是加号的位置

            	Log.e("entry===", "true1");
                // The add cell shows only item_image_1; the name and other images are hidden.
                ivtViewHolder.findItemChildView(R.id.item_image).setVisibility(
                        View.GONE);
                ivtViewHolder.findItemChildView(R.id.item_image_1)
                        .setVisibility(View.VISIBLE);
                ivtViewHolder.findItemChildView(R.id.item_image_2).setVisibility(
                        View.GONE);
                ivtViewHolder.findItemChildView(R.id.doc_name).setVisibility(
                        View.GONE);

                ivtViewHolder.findItemChildView(R.id.item_image_1)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // The intent for the hospital selection screen is built first; the
                                // broadcast is sent before that screen starts.
                                Intent intet = new Intent(
                                        (AssistPersonActivity) mContext,
                                        SelectHospitoalActivity.class);
                                flag = 1;
                                Intent intent = new Intent();
                                intent.setAction("SEED_MESSAGE");
                                ((AssistPersonActivity) mContext)
                                        .sendBroadcast(intent);
                                ((AssistPersonActivity) mContext)
                                        .startActivity(intet);
                            }
                        });

            } else if (num - 1 == ivtViewHolder.getmPos()) {//判断减号的位置
            	Log.e("entry===", "true2");
                
                // isReduce comes from doctor cells bound earlier. If the own entry has not been
                // bound in this pass, this cell stays blank.
                if (isReduce) {
                    ivtViewHolder.findItemChildView(R.id.item_image).setVisibility(
                            View.GONE);
                    ivtViewHolder.findItemChildView(R.id.item_image_1).setVisibility(
                            View.GONE);
                    ivtViewHolder.findItemChildView(R.id.item_image_2).setVisibility(
                            View.VISIBLE);
                    ivtViewHolder.findItemChildView(R.id.doc_name).setVisibility(
                            View.GONE);
                    ivtViewHolder.findItemChildView(R.id.item_image_2)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Flips between normal (1) and delete (0) mode; the delete
                                    // icons change on the next call to convert, which reads flag.
                                    if (flag == 1) {// 表示是正常状态
                                        flag = 0;
                                    } else if (flag == 0) {// 表示是删除图片显示状态
                                        flag = 1;
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("SEED_MESSAGE");
                                    ((AssistPersonActivity) mContext)
                                            .sendBroadcast(intent);
                                }
                            });
                }else{
                    // Without the remove right, the last cell shows nothing.
                    ivtViewHolder.findItemChildView(R.id.item_image).setVisibility(
                            View.GONE);
                    ivtViewHolder.findItemChildView(R.id.item_image_1).setVisibility(
                            View.GONE);
                    ivtViewHolder.findItemChildView(R.id.item_image_2).setVisibility(
                            View.GONE);
                    ivtViewHolder.findItemChildView(R.id.doc_name).setVisibility(
                            View.GONE);
                }

            }

        } else {// 当集合为空时，隐藏所有图片
            ivtViewHolder.findItemChildView(R.id.item_image).setVisibility(
                    View.GONE);
            ivtViewHolder.findItemChildView(R.id.item_image_1).setVisibility(
                    View.GONE);
            ivtViewHolder.findItemChildView(R.id.item_image_2).setVisibility(
                    View.GONE);
            ivtViewHolder.findItemChildView(R.id.doc_name).setVisibility(
                    View.GONE);

        }

        // 删除图标的显示与隐藏
        if (flag == 0) {// 表示进入了删除状态
            // The null check covers the add and remove cells, where getItem returns null. Example:
            // in delete mode with 3 doctors, positions 3 and 4 and the user's own owner entry hide
            // the icon, and every other doctor shows it.
            if ((docInfoEntity != null && Integer.parseInt(docId) == docInfoEntity // 自己、加号和减号的位置不显示删除图标
                    .getDocid() && docInfoEntity.getOwner()==1)
                    || num - 2 == ivtViewHolder.getmPos()
                    || num - 1 == ivtViewHolder.getmPos()) {
                ivtViewHolder.findItemChildView(R.id.delete).setVisibility(
                        View.GONE);
            } else {
                ivtViewHolder.findItemChildView(R.id.delete).setVisibility(
                        View.VISIBLE);
                // The cell position is passed as is, and it equals the list index because doctor
                // cells come before the two extra cells.
                ivtViewHolder.findItemChildView(R.id.delete).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((AssistPersonActivity) mContext)
                                        .deleteDoctor(ivtViewHolder.getmPos());
                            }
                        });

            }
        } else if (flag == 1) {
            // In normal mode every delete icon is hidden.
            ivtViewHolder.findItemChildView(R.id.delete).setVisibility(
                    View.GONE);
        }
    }

    @Override
    public int getCount() {
        if (mData.size() > 0) {
            num = mData.size() + 2;// +2:为了加上加号和减号的图标
        } else {
            // An empty list still reports two cells, but convert hides both.
            num = 2;
        }
        return num;
    }

    @Override
    public DocInfoEntity getItem(int position) {
        return position < num - 2 ? mData.get(position) : null;// 若不是加/减图标再去集合中取数据
    }
}
