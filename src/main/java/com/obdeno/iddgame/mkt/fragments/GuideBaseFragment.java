package com.obdeno.iddgame.mkt.fragments;

import android.support.v4.app.Fragment;

/**
 * Base Fragment, our custom fragment extends this one
 */
public abstract class GuideBaseFragment extends Fragment{

    /**
     * Start new animation
     */
    public abstract void startAnimation();

    /**
     * Stop current playing animation
     */
    public abstract void stopAnimation();

}
