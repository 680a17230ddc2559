/*
 * Hosts a two-page pager: page 0 shows a RatingFragment and page 1 a MoreAppsFragment, with titles
 * taken from string resources. Callers store the page to open with the static setCurrentItem
 * before the view is built, and onCreateView applies it after attaching the adapter.
 */
package com.weldevo.churchorgan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.viewpager.MoreAppsFragment;
import pl.weldevo.viewpager.RatingFragment;

public class ViewPagerFragment extends Fragment {
    public static final int RATING = 0;
    public static final int MORE_APPS = 1;
    /**
     * This field is static, so it is shared by every instance, can be set without one, and keeps
     * its value until changed.
     */
    private static int currentItem;

    public static void setCurrentItem(int item) {
        // Only 0 (RATING) and 1 (MORE_APPS) are accepted. Any other value, such as 5 or -1, falls
        // back to 0.
        if (item >= 0 && item <= 1) {
            currentItem = item;
        } else {
            currentItem = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.view_pager, container,
                false);

        final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
        // The pages are nested inside this fragment, so the adapter uses the child fragment
        // manager. The adapter is set before setCurrentItem so that the index refers to existing
        // pages.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        pager.setCurrentItem(currentItem);
        return rootView;
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private static final int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, and getCount limits the pager to those
            // two.
            switch (position) {
                case 0: // Fragment # 0 - This will show RatingFragment
                    return new RatingFragment();
                case 1: // Fragment # 1 - This will show MoreAppsFragment
                    return new MoreAppsFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same positions as getItem, and an unknown position gets an empty
            // title.
            switch (position) {
                case 0:
                    return getResources().getString(R.string.information);
                case 1:
                    return getResources().getString(R.string.more_apps);
            }
            return "";
        }
    }

}
