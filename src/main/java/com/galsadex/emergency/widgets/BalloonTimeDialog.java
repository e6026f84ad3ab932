/*
 * A modal date-and-time picker for AidChatActivity with six wheels: year (1960 to the current
 * year), month, day, hour, minute and second. The constructor builds the layout through
 * getDataPick, which preselects the current moment and sets time from it. After each scroll the
 * listener rebuilds the day wheel for the chosen month, clamps the day and formats time again. OK
 * passes the latest time to the activity's setTime, and Cancel only closes the dialog.
 */
package com.galsadex.emergency.widgets;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galsadex.emergency.R;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.adapter.NumericWheelAdapter;

import java.util.Calendar;

public class BalloonTimeDialog {
    /**
     * Typed as AidChatActivity because the OK button calls its setTime.
     */
    private AidChatActivity context;
    private LayoutInflater inflater;

    public Dialog mDialog;

    private Button ok;
    private Button canle;

    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView min;
    private WheelView sec;
    /**
     * Set by getDataPick to the wheel layout; in the constructor a local of the same name holds
     * the dialog layout instead.
     */
    View view =null;
    /**
     * The last formatted selection, with no zero padding, e.g. year-3-5 9:7:2; set in getDataPick,
     * updated when a scroll ends, and read by OK.
     */
    private String time;

    public BalloonTimeDialog() {
    }

    public BalloonTimeDialog(AidChatActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.balloon_time, null);

        ok = (Button) view.findViewById(R.id.ball_ok);
        canle = (Button) view.findViewById(R.id.ball_canle);

        MOnClickListener listener = new MOnClickListener();
        ok.setOnClickListener(listener);
        canle.setOnClickListener(listener);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        // getDataPick uses inflater, so it must run after inflater is assigned above.
        ll.addView(getDataPick());
        //获得屏幕尺寸
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        // Portrait uses screen width minus 50 px, landscape uses height minus 100 px, e.g.
        // 1080×1920 gives 1030.
        int width = 0;
        final int widthPixels = outMetrics.widthPixels;
        final int heightPixels = outMetrics.heightPixels;
        if (widthPixels < heightPixels) {
            width = widthPixels - 50;
        } else {
            width = heightPixels - 100;
        }

        mDialog = new Dialog(context,R.style.dialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);   //设置点击屏幕Dialog不消失
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void show() {
        // A new dialog is made only when mDialog is null; the full constructor always sets it.
        if (mDialog == null) {
            mDialog = new Dialog(context,R.style.dialog);
        }

        mDialog.show();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void dismiss() {
    }

    public class MOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ball_ok:
                    // setTime runs even if the dialog was not showing.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    context.setTime(time);
                    break;
                case R.id.ball_canle:
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 滑动滚轮监听事件
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
        }

        public void onScrollingFinished(WheelView wheel) {
            // Turns wheel indexes into values: the year counts from 1960, month and day from 1,
            // and the time wheels from 0.
            int n_year = year.getCurrentItem() + 1960;
            int n_month = month.getCurrentItem() + 1;
            int n_day = day.getCurrentItem() + 1;
            int n_hour = hour.getCurrentItem();
            int n_min = min.getCurrentItem();
            int n_sec = sec.getCurrentItem();

            // The day wheel gets a new adapter for the chosen month. A day past the month's end is
            // clamped, e.g. day 31 with April becomes 30, at index 29.
            initDay(n_year, n_month);
            if (n_day > getDay(n_year, n_month)) {
                n_day = getDay(n_year, n_month);
                day.setCurrentItem(n_day - 1);
            }

            time = new StringBuilder().append(n_year).append("-").append(n_month).append("-").append(n_day).append(" ").append(n_hour).append(":").append(n_min).append(":").append(n_sec).toString();
        }
    };

    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which is why 1 is added below.
        int curMonth = c.get(Calendar.MONTH);// 通过Calendar算出的月数要+1
        int curDate = c.get(Calendar.DATE);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        int curYear = norYear;

        curMonth = curMonth + 1;

        view = inflater.inflate(R.layout.wheel_date_picker, null);

        year = (WheelView) view.findViewById(R.id.years);
        // Years run from 1960 to now, so a wheel index equals year − 1960.
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 1960, norYear);
        numericWheelAdapter1.setLabel("年");
        year.setViewAdapter(numericWheelAdapter1);
        year.setCyclic(false);// 是否可循环滑动
        year.addScrollingListener(scrollListener);

        month = (WheelView) view.findViewById(R.id.months);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 1, 12, "%02d");
        numericWheelAdapter2.setLabel("月");
        month.setViewAdapter(numericWheelAdapter2);
        month.setCyclic(true);
        month.addScrollingListener(scrollListener);

        day = (WheelView) view.findViewById(R.id.days);
        // initDay sets the adapter on day, so day must be looked up first.
        initDay(curYear, curMonth);
        day.setCyclic(true);
        day.addScrollingListener(scrollListener);


        hour = (WheelView) view.findViewById(R.id.hours);
        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(context, 0, 23, "%02d");
        numericWheelAdapter3.setLabel("时");
        hour.setViewAdapter(numericWheelAdapter3);
        hour.setCyclic(true);
        hour.addScrollingListener(scrollListener);

        min = (WheelView) view.findViewById(R.id.minte);
        NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter4.setLabel("分");
        min.setViewAdapter(numericWheelAdapter4);
        min.setCyclic(true);
        min.addScrollingListener(scrollListener);

        sec = (WheelView) view.findViewById(R.id.secs);
        NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(context, 0, 59, "%02d");
        numericWheelAdapter5.setLabel("秒");
        sec.setViewAdapter(numericWheelAdapter5);
        sec.setCyclic(true);
        sec.addScrollingListener(scrollListener);

        // 设置可见条目数量
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);
        hour.setVisibleItems(7);
        min.setVisibleItems(7);
        sec.setVisibleItems(7);

        // Preselects the current moment on every wheel.
        year.setCurrentItem(curYear - 1960);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        hour.setCurrentItem(hours);
        min.setCurrentItem(minute);
        sec.setCurrentItem(second);

        // Reads the wheels back so that OK without any scrolling sends the current date and time.
        int n_year = year.getCurrentItem() + 1960;
        int n_month = month.getCurrentItem() + 1;
        int n_day = day.getCurrentItem() + 1;
        int n_hour = hour.getCurrentItem();
        int n_min = min.getCurrentItem();
        int n_sec = sec.getCurrentItem();

        time = new StringBuilder().append(n_year).append("-").append(n_month).append("-").append(n_day).append(" ").append(n_hour).append(":").append(n_min).append(":").append(n_sec).toString();

        return view;
    }

    private void initDay(int year, int month) {
        // Days run from 1 to the length of the given month.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, getDay(year, month), "%02d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        // Any year divisible by 4 counts as a leap year, e.g. 1964 gives February 29 days and 1965
        // gives 28.
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        // Months 1, 3, 5, 7, 8, 10 and 12 have 31 days, February has 28 or 29, and the rest have
        // 30.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

}
