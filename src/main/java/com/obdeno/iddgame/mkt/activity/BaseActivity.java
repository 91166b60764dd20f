/*
 * Base for every screen: onCreate runs a fixed sequence in which the subclass sets the layout and
 * names the status-bar strip id, the base looks that strip up, and then the subclass fills data,
 * wires events and loads the rest. It also offers helpers for the status-bar height, a short toast
 * and starting an activity by class.
 */
package com.obdeno.iddgame.mkt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * 所有界面的基类：设置布局，找到状态栏占位条，再依次初始化数据、事件
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 状态栏占位条的 id 与视图
     */
    protected int mLinearBarId;
    protected View mLinearBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainLayout();
        initLinearBar();
        // The lookup must come after setMainLayout, so the content view exists, and after
        // initLinearBar, so mLinearBarId holds the subclass's id.
        mLinearBar = findViewById(mLinearBarId);
        initBeforeData();
        initEvents();
        initAfterData();
    }

    protected abstract void setMainLayout();

    protected abstract void initLinearBar();

    protected abstract void initBeforeData();

    protected abstract void initEvents();

    protected abstract void initAfterData();

    /**
     * 状态栏高度（px），取不到时为 0
     */
    protected int getStatusBarHeight() {
        // getIdentifier returns 0 when the system has no such dimen, and then the height falls
        // back to 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
