/*
 * Binds each active case on the main screen to a list row. The row shows patient, type, time, an
 * unread badge, and a monitor entry when the case has a data URL. Tapping the row or the monitor
 * entry calls back into MainActivity. Pushed messages come in through updateSingleRow, which
 * raises the case's message total and redraws only that case's row when it is on screen.
 */
package com.galsadex.emergency.view.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.bean.typeconverter.GenderTypeConverter;
import com.galsadex.emergency.bean.typeconverter.SosTypeConverter;
import com.galsadex.emergency.view.activity.MainActivity;
import com.galsadex.emergency.widgets.XListView;

import java.util.List;

/**
 * 主界面急救列表的适配器: 患者、类型、时间和未读数。
 * Unread = the case's highest message id (totalmessagenum) minus the highest id already shown in
 * its chat (MyApplication.getSosidMaxMsgId).
 */
public class NewCaseAdapter extends IVTCommonAdapter<CurrentSOSEntity> {
    /**
     * Optional. When unset, updateSingleRow falls back to refreshing the whole list.
     */
    private XListView listView;
    private int sizeType;
    private SosTypeConverter typeConverter = new SosTypeConverter();
    private GenderTypeConverter genderConverter = new GenderTypeConverter();

    public NewCaseAdapter(MainActivity mContext, List<CurrentSOSEntity> datas, int layoutId) {
        super(mContext, datas, layoutId);
    }

    public void setListView(XListView listView) {
        this.listView = listView;
    }

    /**
     * Changes pSize without calling notifyDataSetChanged, so the new size appears only on rows
     * bound afterwards.
     */
    public void setTextSize(int size, int sizeType) {
        this.pSize = size;
        this.sizeType = sizeType;
    }

    @Override
    public void convert(final IVTViewHolder ivtViewHolder, final CurrentSOSEntity itemBean) {
        // Every setText returns the holder, so the four fields are chained. A null creation time
        // is shown as an empty string.
        ivtViewHolder.setText(R.id.case_name, itemBean.getPatientname())
                .setText(R.id.case_type, typeConverter.convert(itemBean.getSostype()))
                .setText(R.id.case_info, genderConverter.convert(itemBean.getSex()) + "  " + itemBean.getAge() + "岁")
                .setText(R.id.case_time, itemBean.getCreattime() == null ? "" : itemBean.getCreattime());
        ((TextView) ivtViewHolder.findItemChildView(R.id.case_name)).setTextSize(pSize + 2);
        ((TextView) ivtViewHolder.findItemChildView(R.id.case_type)).setTextSize(pSize);
        ((TextView) ivtViewHolder.findItemChildView(R.id.case_info)).setTextSize(pSize);
        ((TextView) ivtViewHolder.findItemChildView(R.id.case_time)).setTextSize(pSize - 2);

        // Example: totalmessagenum 120 with 95 already seen gives 25. With 150 and 20 seen it
        // gives 130, which is shown as "99+". Zero or negative hides the badge.
        int unread = itemBean.getTotalmessagenum() - MyApplication.getInstance().getSosidMaxMsgId(itemBean.getSosid());
        TextView unreadView = (TextView) ivtViewHolder.findItemChildView(R.id.case_unread);
        if (unread > 0) {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadView.setVisibility(View.GONE);
        }

        // 有实时监测地址的急救显示监测入口
        View monitor = ivtViewHolder.findItemChildView(R.id.case_monitor);
        // The click listener is attached even when the entry is hidden.
        monitor.setVisibility(TextUtils.isEmpty(itemBean.getDataurl()) ? View.GONE : View.VISIBLE);
        monitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).toEcgpage(itemBean.getDataurl());
            }
        });
        // Position is read through the holder at click time. A recycled row therefore opens the
        // case it currently shows.
        ivtViewHolder.findItemChildView(R.id.case_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).toAidpage(ivtViewHolder.getmPos());
            }
        });
    }

    /**
     * 推送消息到达: 提高该急救的消息总数, 只重绘其可见的那一行
     */
    public void updateSingleRow(int sosid, SosMsgList msgList) {
        // Finds the first entry with this sosid. When no entry matches, nothing changes.
        for (int i = 0; i < mData.size(); i++) {
            CurrentSOSEntity entity = mData.get(i);
            if (entity.getSosid() != sosid) {
                continue;
            }
            // The total only ever grows to the largest msgid in the batch. Older or duplicate
            // messages leave it unchanged.
            for (SosMsg msg : msgList.getMsglst()) {
                if (msg.getMsgid() > entity.getTotalmessagenum()) {
                    entity.setTotalmessagenum(msg.getMsgid());
                }
            }
            if (listView == null) {
                notifyDataSetChanged();
                return;
            }
            // Maps data index to child index. Example: 1 header, first visible position 3, i = 5
            // gives row 3.
            int row = i + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
            if (row >= 0 && row < listView.getChildCount()) {
                // Passing the existing child as convertView makes convert rebind that same row in
                // place, so the returned view can be ignored.
                getView(i, listView.getChildAt(row), listView);
            }
            return;
        }
    }
}
