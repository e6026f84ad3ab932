/*
 * Base list adapter that wires the view-holder pattern once. getView gets or creates an
 * IVTViewHolder for the row, and hands it with the row's item to the subclass's convert. The
 * holder's root view is what goes back to the ListView. Subclasses read mContext, mData and pSize
 * directly.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galsadex.emergency.SharedPreferencesHelper;

import java.util.List;

/**
 * 通用适配器: 子类只需实现convert,把一条数据绑定到IVTViewHolder上。
 */
public abstract class IVTCommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    protected int mLayoutId;
    /**
     * Text size chosen in the settings, read when the adapter is created.
     */
    protected int pSize = SharedPreferencesHelper.getInstance().getTextSizes();

    public IVTCommonAdapter(Context mContext, List<T> datas, int layoutId) {
        this.mContext = mContext;
        this.mData = datas;
        this.mLayoutId = layoutId;
    }

    /**
     * 替换数据并刷新
     */
    public void setDataResource(List<T> data) {
        // Keeps the given list reference without copying it. Passing null is allowed, since
        // getCount then reports 0 rows.
        this.mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        // No bounds or null guard; the ListView only asks for positions below getCount.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder updates its stored position on reuse, so convert can read the current row
        // through getmPos.
        IVTViewHolder holder = IVTViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getmConvertView();
    }

    public abstract void convert(IVTViewHolder ivtViewHolder, T itemBean);
}
