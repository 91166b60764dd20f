/*
 * Shows a full-width bottom popup holding a non-cyclic wheel picker over the Const.income entries.
 * The constructor inflates the layout and configures the popup, then initPop binds the wheel and
 * preselects the entry for the given value. Each wheel change stores the wheel's current index and
 * reports it to the registered PopCycleWindow listener.
 */
package com.obdeno.iddgame.mkt.view.wheelview.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.obdeno.iddgame.mkt.R;
import com.obdeno.iddgame.mkt.config.Const;
import com.obdeno.iddgame.mkt.view.wheelview.OnWheelChangedListener;
import com.obdeno.iddgame.mkt.view.wheelview.WheelView;
import com.obdeno.iddgame.mkt.view.wheelview.adapters.ArrayWheelAdapter;

/**
 * popupwindow构造器
 */

public class IncomePopWindow extends PopupWindow implements OnWheelChangedListener {


    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds the selected value: a 1-based number when passed in, then the wheel's zero-based index
     * after each change.
     */
    private int income;
    private WheelView cycle;
    private PopCycleWindow pcw;

    public interface PopCycleWindow {
        void SaveCycle(int income);
    }

    public IncomePopWindow(Context context, int income) {
        layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mPop = layoutInflater.inflate(R.layout.cycle, null);
        this.context = context;
        this.income = income;

        this.setContentView(mPop);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        this.setFocusable(true);
        // A non-null background together with setFocusable lets the popup close on outside touches
        // and back presses.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initPop(mPop);
    }

    private void initPop(View viewGroup) {
        cycle = (WheelView) viewGroup.findViewById(R.id.cycle);
        cycle.setViewAdapter(new ArrayWheelAdapter<>(context, Const.income));
        // The constructor value is 1-based, so income 3 selects wheel index 2.
        cycle.setCurrentItem(income-1);
        cycle.setCyclic(false);cycle.addChangingListener(this);
    }

    public void setOnCycleListener(PopCycleWindow pcw) {
        this.pcw = pcw;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        income = cycle.getCurrentItem();
        // pcw must be set through setOnCycleListener before the wheel moves, since it is called
        // here without a null check.
        pcw.SaveCycle(income);
    }
}
