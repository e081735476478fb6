package net.evvotec.app.dltvelearning.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a tabbed ViewPager, in the order they are added. With showTitle false the pages have
 * no title (the tabs carry icons only); otherwise each page's title is the one given to
 * addFragment. After clear() and new addFragment calls the caller sets the adapter on the pager
 * again, which rebuilds every page.
 */
public class ContentTabPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private final boolean showTitle;

    public ContentTabPagerAdapter(FragmentManager fm, boolean showTitle) {
        super(fm);
        this.showTitle = showTitle;
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    public void clear() {
        mFragments.clear();
        mTitles.clear();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return showTitle ? mTitles.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
