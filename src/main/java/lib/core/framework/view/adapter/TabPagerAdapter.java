/*
 * A pager that serves page i from position i of two parallel lists. The page count follows only
 * the fragment list, and a page without a matching title gets a null title.
 */
package lib.core.framework.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments with a title per page, for a tab strip over a ViewPager.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<String> mTitles;
    private final List<Fragment> mFragments;

    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        // With this behavior only the visible page's fragment is resumed; the other fragments the
        // pager keeps stay at the started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Null lists become empty ones, so a null argument gives an empty pager rather than a
        // crash; non-null lists are kept by reference, not copied.
        mTitles = titles != null ? titles : new ArrayList<String>();
        mFragments = fragments != null ? fragments : new ArrayList<Fragment>();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A titles list shorter than the fragments, e.g. 2 titles for 3 fragments, gives page 2 a
        // null title.
        return position < mTitles.size() ? mTitles.get(position) : null;
    }
}
