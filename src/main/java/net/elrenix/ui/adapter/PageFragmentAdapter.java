/*
 * Keeps the caller's list rather than a copy and reads its size and items on every call, so
 * changes to that list show after a notify.
 */
package net.elrenix.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager pages over a list of fragments.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public PageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        // Swaps in a whole new list and has the pager refresh its pages.
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
