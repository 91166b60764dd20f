/*
 * Guide page that inflates fragment_second_guide without a parent, so the layout root's own layout
 * params are not applied; its start and stop animation hooks do nothing.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdeno.iddgame.mkt.R;

public class SecondGuideFragment extends GuideBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_second_guide,null);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void stopAnimation() {

    }
}
