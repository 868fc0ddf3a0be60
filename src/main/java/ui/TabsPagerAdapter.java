package ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding fragments and the titles of their tabs.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i in fragments belongs to index i in titles. Only addFragment keeps the two in step.
     */
    public final List<Fragment> fragments;
    public final List<String> titles;

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);

        // Initialize lists
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Add given fragment to {@link #fragments} list and associate
     * {@link String} title for display
     *
     * @param fragment {@link Fragment} to add
     * @param title    {@link String} to associate with fragment
     */
    public void addFragment(Fragment fragment, String title) {
        // Both lists are appended together so positions stay paired. Duplicates are not checked.
        fragments.add(fragment);
        titles.add(title);
    }

}
