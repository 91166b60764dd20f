/*
 * Shows a popup of year, month and day wheels set to the given date, and reports "year-month-day"
 * to the listener after every wheel change. Wheel positions are offsets: the year wheel counts
 * from START_YEAR, and the month and day wheels from 1. Whenever the year or month changes, the
 * day wheel is rebuilt to that month's length. The listener must be set before the first change.
 */
package com.obdeno.iddgame.mkt.view.wheelview.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.view.wheelview.OnWheelChangedListener;
import com.obdeno.iddgame.mkt.view.wheelview.WheelView;
import com.obdeno.iddgame.mkt.view.wheelview.adapters.ArrayWheelAdapter;

import java.util.Calendar;

/**
 * 生日选择器（年、月、日），每次改动回调 "年-月-日"
 */
public class DataPickerPopWindow extends PopupWindow implements OnWheelChangedListener {

    /**
     * Value at year-wheel position 0. A given year below it leads to a negative position.
     */
    private static final int START_YEAR = 1940;

    private Context context;
    private WheelView mYearWV, mMonthWV, mDayWV;
    /**
     * Null until setOnBirthdayListener; onChanged calls it without a check.
     */
    private PopDataPickerWindow pdw;

    public interface PopDataPickerWindow {
        void SaveData(String data);
    }

    public DataPickerPopWindow(Context context, int year, int month, int day) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mPop = layoutInflater.inflate(R.layout.data_picker, null);
        this.context = context;

        this.setContentView(mPop);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        mYearWV = (WheelView) mPop.findViewById(R.id.year);
        mMonthWV = (WheelView) mPop.findViewById(R.id.month);
        mDayWV = (WheelView) mPop.findViewById(R.id.day);
        // Years run from 1940 to the current calendar year inclusive, so in a year Y the wheel
        // holds Y - 1939 items.
        mYearWV.setViewAdapter(new ArrayWheelAdapter<>(context, range(START_YEAR, Calendar.getInstance().get(Calendar.YEAR))));
        // e.g. year 1976 gives position 36.
        mYearWV.setCurrentItem(year - START_YEAR);
        mMonthWV.setViewAdapter(new ArrayWheelAdapter<>(context, range(1, 12)));
        // month is 1-based: month 3 gives position 2.
        mMonthWV.setCurrentItem(month - 1);
        updateDays();
        // Runs after updateDays so the day wheel already has the month's length. day is 1-based:
        // day 15 gives position 14.
        mDayWV.setCurrentItem(day - 1);
        mYearWV.addChangingListener(this);
        mMonthWV.addChangingListener(this);
        mDayWV.addChangingListener(this);
    }

    public void setOnBirthdayListener(PopDataPickerWindow pdw) {
        this.pdw = pdw;
    }

    /**
     * Both ends are inclusive: range(1, 12) gives the 12 values 1..12. If to < from, the size is
     * negative and the array creation throws NegativeArraySizeException.
     */
    private static Integer[] range(int from, int to) {
        Integer[] items = new Integer[to - from + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = from + i;
        }
        return items;
    }

    /** 按所选年月给出当月天数 */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only the year, month and day set next count.
        calendar.clear();
        // The month position is passed unchanged because Calendar months are 0-based: position 1
        // is February.
        calendar.set(START_YEAR + mYearWV.getCurrentItem(), mMonthWV.getCurrentItem(), 1);
        // e.g. year 2000 at month position 1 is February 2000, which has 29 days, so the wheel
        // holds 1..29.
        mDayWV.setViewAdapter(new ArrayWheelAdapter<>(context, range(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Only the year and month change the number of days; a change on the day wheel keeps its
        // adapter.
        if (wheel != mDayWV) {
            updateDays();
        }
        // No zero padding: positions 36, 0, 0 give "1976-1-1".
        pdw.SaveData((START_YEAR + mYearWV.getCurrentItem()) + "-" + (mMonthWV.getCurrentItem() + 1) + "-" + (mDayWV.getCurrentItem() + 1));
    }
}
