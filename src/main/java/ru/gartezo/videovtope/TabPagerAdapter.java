package ru.gartezo.videovtope;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/** Mytask's pages: the first tab lists the active tasks, the second the ended ones. */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;

    public TabPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return TaskPageFragment.newInstance(position == 0 ? TaskPageFragment.STATUS_ACTIVE : TaskPageFragment.STATUS_ENDED);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
