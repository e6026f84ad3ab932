/*
 * Stand-in for Android-PickerView's TimePopupWindow (com.bigkoo:pickerview, not served by any
 * registry here): a popup at the bottom of the screen to choose a month, day, hour and minute,
 * with just the members this app calls.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

    public enum Type {
        MONTH_DAY_HOUR_MIN
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker month, day, hour, minute;
    private OnTimeSelectListener listener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        Button submit = new Button(context);
        submit.setText("确定");
        root.addView(submit);
        LinearLayout wheels = new LinearLayout(context);
        month = picker(context, wheels, 1, 12);
        // The day wheel always offers 1 to 31 and an impossible day is clamped only on submit,
        // while the library's wheel changes its range to fit the chosen month.
        day = picker(context, wheels, 1, 31);
        hour = picker(context, wheels, 0, 23);
        minute = picker(context, wheels, 0, 59);
        root.addView(wheels);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(Calendar.MONTH, month.getValue() - 1);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                calendar.set(Calendar.HOUR_OF_DAY, hour.getValue());
                calendar.set(Calendar.MINUTE, minute.getValue());
                calendar.set(Calendar.SECOND, 0);
                if (listener != null) {
                    listener.onTimeSelect(calendar.getTime());
                }
                dismiss();
            }
        });
    }

    private static NumberPicker picker(Context context, LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setTime(Date date) {
        calendar.setTime(date == null ? new Date() : date);
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        hour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minute.setValue(calendar.get(Calendar.MINUTE));
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        setTime(date);
        showAtLocation(parent, gravity, x, y);
    }
}
