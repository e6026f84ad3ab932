/*
 * Adapts the chat message list to row views. Each message gets a view type from its type and
 * showType, and create turns that number into the matching widget. Messages with group or unknown
 * types all share a single centred type. For other messages, the type pairs showType with which
 * side the message sits on: the sender id is compared with the current doctor's id parsed in the
 * constructor. getView binds the message into a new or recycled BaseView, and it wires the "view"
 * link on centred rows to the real-time monitor screen.
 */
package com.galsadex.emergency.view.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.utils.SosMsgUtil;
import com.galsadex.emergency.utils.TypeJudge;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.RealTimeMonitor;
import com.galsadex.emergency.widgets.AidChatTextWidgets;
import com.galsadex.emergency.widgets.AidChatTextWidgetsRight;
import com.galsadex.emergency.widgets.BaseView;
import com.galsadex.emergency.widgets.DynamicDoctor;
import com.galsadex.emergency.widgets.TextTableRightWidgets;
import com.galsadex.emergency.widgets.TextTableWidgets;
import com.galsadex.emergency.widgets.TxtRightWidgets;
import com.galsadex.emergency.widgets.TxtWidgets;
import com.galsadex.emergency.widgets.VoiceRightWidgets;
import com.galsadex.emergency.widgets.VoiceWidgets;

import java.util.List;

/**
 * 聊天消息列表。每种展示类型(TypeJudge: 0文字 1图文 2语音 3表格)分左右两种条目，
 * 自己发的在右边；群组提示和未知类型居中(DynamicDoctor)
 */
public class AidMessageAdapter extends BaseAdapter {
    /**
     * Must sit above the paired types 0–7, so that getViewTypeCount (TYPE_GROUP + 1 = 9) covers
     * types 0 through 8.
     */
    private static final int TYPE_GROUP = 8;
    private AidChatActivity activity;
    private List<SosMsg> list;
    private int docId;
    private SosMsgUtil sosMsgUtil;

    public AidMessageAdapter(AidChatActivity activity, List<SosMsg> list, String docId, SosMsgUtil sosMsgUtil) {
        this.activity = activity;
        this.list = list;
        // Parsed once so getItemViewType can compare ints. A non-numeric docId throws
        // NumberFormatException here.
        this.docId = Integer.parseInt(docId);
        this.sosMsgUtil = sosMsgUtil;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_GROUP + 1;
    }

    @Override
    public int getItemViewType(int position) {
        SosMsg msg = list.get(position);
        int type = msg.getType();
        // Called on the message before getShowType is read below.
        TypeJudge.isjudge(msg);
        // Types 12–14, 16 and 29 count as group notices, and so does anything outside 1–30. For
        // example, type 31 (real-time monitor data) lands here and is drawn by DynamicDoctor.
        if ((type >= 12 && type <= 14) || type == 16 || type == 29 || type > 30 || type < 1) {
            return TYPE_GROUP;
        }
        // Even numbers are left (others), odd numbers are right (own). Example: showType 2 (voice)
        // from docid equal to the current user gives 2*2+1 = 5, which is VoiceRightWidgets; the
        // same message from someone else gives 4, which is VoiceWidgets.
        return msg.getShowType() * 2 + (msg.getDocid() == docId ? 1 : 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SosMsg msg = list.get(position);
        // Runs on every bind, before the widget receives the message.
        sosMsgUtil.getMap(msg);
        boolean reuse = convertView != null;
        // ListView only passes back a convertView of the same view type, so the recycled view is
        // already the right BaseView subclass.
        BaseView view = reuse ? (BaseView) convertView : create(getItemViewType(position));
        view.setData(msg);
        // The widget is told whether it is being reused, so it can decide how much of its UI to
        // rebuild.
        view.refreshUi(reuse);
        if (view instanceof DynamicDoctor) {
            // 实时监测数据(31)的"点击查看"打开该急救的实时监测页；复用的条目不留上一条消息的监听
            final String url = msg.getContent() == null ? null : msg.getContent().getDataurl();
            ((DynamicDoctor) view).setSpanOnClickListener(TextUtils.isEmpty(url) ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    activity.redirectTo(RealTimeMonitor.class, bundle);
                }
            });
        }
        return view;
    }

    /**
     * Maps a view type back to a widget: even cases are left-side and odd cases are right-side.
     * TYPE_GROUP and any number without a case fall to DynamicDoctor.
     */
    private BaseView create(int viewType) {
        switch (viewType) {
            case 0:
                return new TxtWidgets(activity);
            case 1:
                return new TxtRightWidgets(activity);
            case 2:
                return new AidChatTextWidgets(activity);
            case 3:
                return new AidChatTextWidgetsRight(activity);
            case 4:
                return new VoiceWidgets(activity);
            case 5:
                return new VoiceRightWidgets(activity);
            case 6:
                return new TextTableWidgets(activity);
            case 7:
                return new TextTableRightWidgets(activity);
            default:
                return new DynamicDoctor(activity);
        }
    }
}
