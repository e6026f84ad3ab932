/*
 * A ListView whose height is always measured as at most a huge value, so it grows to the full
 * height of all its rows instead of scrolling.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 字号设置的预览列表：高度随内容展开，全部行都显示出来
 */
public class SetTextSizeListView extends ListView {

	public SetTextSizeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the size inside the bits MeasureSpec leaves for the size
		// beside the mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
