/*
 * Base for tab fragments: a subclass fills mRootView and mLinearBarId, then calls initState so a
 * placeholder view matches the status bar height; showShortToast wraps a short toast.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * 标签页的基类
 */
public class BaseFragment extends Fragment {

    protected LayoutInflater mInflater;
    protected View mRootView;
    /**
     * 状态栏占位条的 id
     */
    protected int mLinearBarId;

    /**
     * 把状态栏占位条设为状态栏的高度
     */
    protected void initState() {
        // Needs mRootView set first; if the bar view or the platform's status_bar_height dimen is
        // missing, nothing changes.
        View bar = mRootView.findViewById(mLinearBarId);
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (bar != null && id > 0) {
            bar.getLayoutParams().height = getResources().getDimensionPixelSize(id);
        }
    }

    protected void showShortToast(String msg) {
        // getActivity() must be non-null, so call this only while the fragment is attached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
