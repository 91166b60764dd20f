/*
 * Supplies the main screen's five tabs, giving each position its fragment and its title. Fragments
 * are created in getItem, which FragmentPagerAdapter calls only when it holds no fragment for that
 * position.
 */
package com.obdeno.iddgame.mkt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obdeno.iddgame.mkt.fragments.GameFragment;
import com.obdeno.iddgame.mkt.fragments.GiftFragment;
import com.obdeno.iddgame.mkt.fragments.IndexFragment;
import com.obdeno.iddgame.mkt.fragments.UserFragment;
import com.obdeno.iddgame.mkt.fragments.WelfareFragment;

/**
 * 首页的五个标签页：首页、礼包、游戏、福利、我的
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    public MainFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map to their own fragments, and position 4 or any other value falls to
        // UserFragment.
        switch (position) {
            case 0:
                return new IndexFragment();
            case 1:
                return new GiftFragment();
            case 2:
                return new GameFragment();
            case 3:
                return new WelfareFragment();
            default:
                return new UserFragment();
        }
    }

    private static final String[] TITLES = {"首页", "礼包", "游戏", "福利", "我的"};

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must stay in the same order as the getItem switch. A position outside 0 to 4
        // throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        // The count must match both the five titles and the five getItem cases.
        return 5;
    }
}
