package com.music.radio.tamil.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the landing screen's tabs, in the order they are added. The one-argument
 * FragmentPagerAdapter constructor keeps setUserVisibleHint calls, which the tabs load their
 * lists from.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * The position of a page is its index in this list. A position past the last added fragment
     * makes getItem throw.
     */
    private final List<Fragment> fragmentList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
