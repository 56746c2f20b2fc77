/*
 * Supplies the pages of the home screen's ViewPager. There is currently one page, a testing
 * fragment, and its tab title comes from string resources through the stored Context.
 */
package com.raltevex.recell.device.android.cellmd.gui.consumer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltevex.recell.device.android.cellmd.R;

public class ConsumerFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * getCount returns this value, so ViewPager only asks getItem and getPageTitle for positions 0
     * to NUM_PAGES - 1.
     */
    public static final int NUM_PAGES = 1;
    public static final int TESTING_FRAGMENT = 0;
    private Context context;

    public ConsumerFragmentPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position){
            case TESTING_FRAGMENT:
                // The position is passed to the fragment's newInstance factory.
                return ConsumerTestingFragment.newInstance(position);
            default:
                // Positions outside the page count return null; getCount keeps ViewPager from
                // requesting them.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case TESTING_FRAGMENT:
                // Needs the Context passed to the constructor to resolve the string resource.
                return context.getString(R.string.consumer_tab_testing);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}
