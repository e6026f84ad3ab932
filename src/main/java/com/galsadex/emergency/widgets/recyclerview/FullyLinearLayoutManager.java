/*
 * Only passes the context, orientation and reverse-layout flag unchanged to LinearLayoutManager,
 * adding no measuring or layout behaviour of its own.
 */
package com.galsadex.emergency.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 按全部子项测量大小的LinearLayoutManager, RecyclerView设为wrap_content时随内容伸缩
 * (support 28 的LinearLayoutManager自身即按内容测量)。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
