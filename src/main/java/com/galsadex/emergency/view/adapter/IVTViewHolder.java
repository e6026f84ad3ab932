/*
 * Caches, for one list row, the inflated root view and its child views looked up by id. It also
 * records the row's current position. The holder is kept as the root view's tag, and the static
 * get recovers it when the ListView recycles the row. The setters return this, so calls can be
 * chained.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用ViewHolder: 保存一行的convertView、当前位置和已找到的子控件。
 * The holder is kept as the convertView's tag, so list click handlers can reach it through view.getTag().
 */
public class IVTViewHolder {
    /**
     * Keyed by view id, so each findViewById happens once per row rather than once per bind.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    /**
     * Not final: get overwrites it each time a recycled row is rebound to a new position.
     */
    private int mPos;

    private IVTViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPos = position;
        // Inflating with the parent but without attaching gives the row its parent's layout
        // params; the ListView attaches it itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates a new row.
     */
    public static IVTViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // The instanceof check also rejects a convertView whose tag was set by other code,
        // inflating a fresh row instead.
        if (convertView == null || !(convertView.getTag() instanceof IVTViewHolder)) {
            return new IVTViewHolder(context, parent, layoutId, position);
        }
        IVTViewHolder holder = (IVTViewHolder) convertView.getTag();
        // Position updated on reuse, so click handlers that call getmPos later see the row's
        // current item.
        holder.mPos = position;
        return holder;
    }

    public View getmConvertView() {
        return mConvertView;
    }

    public int getmPos() {
        return mPos;
    }

    /**
     * 通过id找到行中的子控件,找到后缓存
     */
    public View findItemChildView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // An id missing from the layout stores null, so the lookup is simply repeated on later
            // calls.
            mViews.put(viewId, view);
        }
        return view;
    }

    public IVTViewHolder setText(int viewId, String text) {
        ((TextView) findItemChildView(viewId)).setText(text);
        return this;
    }

    /**
     * 用ImageLoader加载图片, uri 可以是 http://, file:// 或 drawable://
     */
    public IVTViewHolder setImageResource(int viewId, DisplayImageOptions options, String uri) {
        ImageLoader.getInstance().displayImage(uri, (ImageView) findItemChildView(viewId), options);
        return this;
    }
}
