/*
 * Shows a hospital name above a grid of selected doctors held in mlist. The adapter is built on
 * that same list, so addGriviewList and reduceGriviewList change what it shows without redrawing.
 * updateDocPicList must follow them: it resizes the grid to one 58 px slot and one column per
 * doctor, which keeps the items in a single row, and then notifies the adapter. The inflated
 * select_doc_list layout must contain the grid and the name text.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.DoctorInfo;
import com.galsadex.emergency.view.adapter.IVTCommonAdapter;
import com.galsadex.emergency.view.adapter.IVTViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SelectDocListView extends LinearLayout {

    private TextView hospital_name;
    /**
     * Shared with the adapter; its size drives the grid width and column count.
     */
    private List<DoctorInfo> mlist = new ArrayList<>();
    private DocGridViewAdpter docGridViewAdpter;
    private int cWidth = 120; // The width of each column
    private int hSpacing = 10; // The level space between two columns
    private GridView docpic_list;
    private DisplayImageOptions options;

    public SelectDocListView(Context context) {
        super(context);
        initView(context);
    }

    public SelectDocListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectDocListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {

        View.inflate(context, R.layout.select_doc_list, this);
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
        docpic_list = (GridView) findViewById(R.id.mGridView);
        hospital_name = (TextView) findViewById(R.id.hospital_name);

        /** 网格设置*/
        docGridViewAdpter = new DocGridViewAdpter(context, mlist, R.layout.item_image);
        // The grid is 58 px wide per item, with one column per item. Both are set here and
        // recomputed in updateDocPicList.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(docGridViewAdpter.getCount() * 58, LinearLayout.LayoutParams.WRAP_CONTENT);
        docpic_list.setLayoutParams(params);
        // NO_STRETCH keeps each column at 120 px with 10 px between columns instead of spreading
        // them over the grid width.
        docpic_list.setColumnWidth(cWidth);
        docpic_list.setHorizontalSpacing(hSpacing);
        docpic_list.setStretchMode(GridView.NO_STRETCH);
        docpic_list.setNumColumns(docGridViewAdpter.getCount());
        docpic_list.setAdapter(docGridViewAdpter);

    }

    public void updateDocPicList() {
        // For example, 3 doctors give a width of 174 px and 3 columns, and an empty list gives 0
        // and 0.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mlist.size() * 58, LinearLayout.LayoutParams.WRAP_CONTENT);
        docpic_list.setLayoutParams(params);
        docpic_list.setNumColumns(mlist.size());
        docGridViewAdpter.notifyDataSetChanged();
    }

    public void addGriviewList(DoctorInfo docInfoEntity) {
        // Duplicates are detected through DoctorInfo's equals. A repeated doctor is not added a
        // second time.
        if (!mlist.contains(docInfoEntity)) {
            mlist.add(docInfoEntity);
        }
    }

    public void reduceGriviewList(DoctorInfo docInfoEntity) {
        // Removing a doctor that is not in the list changes nothing.
        if (mlist.contains(docInfoEntity)) {
            mlist.remove(docInfoEntity);
        }

    }

    public void setHospital_name(String s) {
        hospital_name.setText(s);
    }

    private class DocGridViewAdpter extends IVTCommonAdapter<DoctorInfo> {


        public DocGridViewAdpter(Context mContext, List<DoctorInfo> datas, int layoutId) {
            super(mContext, datas, layoutId);
        }

        @Override
        public void convert(IVTViewHolder ivtViewHolder, DoctorInfo itemBean) {
            itemBean.getDoctoricon();
        }
    }


}
