/*
 * Supplies the items of a numeric wheel. Item index i shows minValue + i, optionally formatted,
 * with the label appended. Each item is a single centred TextView that is reused when the wheel
 * passes one back. Observer registration does nothing because the range is fixed once the adapter
 * is built.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsadex.emergency.widgets.WheelViewAdapter;

/**
 * 滚轮的数字适配器: 第index项显示 minValue + index (可按format格式化),后面接上label
 */
public class NumericWheelAdapter implements WheelViewAdapter {
    private Context context;
    private int minValue;
    private int maxValue;
    private String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Inclusive range. Example: 1..12 gives 12 items. If maxValue is less than minValue, the
        // count is zero or negative.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        int value = minValue + index;
        // Example: format "%02d" with value 5 gives "05", followed by the label.
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        TextView view = getTextView(convertView);
        view.setText(text + label);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        // Any TextView passed back by the wheel is reused as it is. Only a null or different view
        // causes a new one to be built.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setTextColor(0xFF222222);
        // 8 dp turned into pixels. Example: density 2.0 gives 16 px of top and bottom padding.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setSingleLine(true);
        return view;
    }

    // 数字范围不会改变,没有要通知的变化
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
