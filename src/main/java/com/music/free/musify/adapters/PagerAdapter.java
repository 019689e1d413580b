/*
 * Hands a fixed list of fragments and their titles to a ViewPager by position. Null lists are
 * allowed.
 */
package com.music.free.musify.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.music.free.musify.fragments.BaseFragment;

import java.util.List;

public class PagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;
    private List<String> titles;

    public PagerAdapter(FragmentManager fm, List<BaseFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0, so the pager never asks getItem for a position.
        return fragments != null ? fragments.size() : 0;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null)
            return null;
        // The title list may be shorter than the fragment list: with 3 fragments and 2 titles,
        // position 2 gets a null title.
        return position < titles.size() ? titles.get(position) : null;
    }
}
