/*
 * Hosts the BBREInfosFragment, BBRETestsFragment and BBREResultsFragment pages in a ViewPager and
 * mirrors them as action-bar tabs. The two stay in step both ways: selecting a tab moves the
 * pager, and swiping the pager selects the tab. An optional int extra under EXTRA_TAB picks the
 * starting tab. The options menu opens the help screen, the legal web page through an ACTION_VIEW
 * intent, or the about screen. Stopping the activity records the current time in preferences under
 * lastStop.
 */
package com.raltevex.prodiagnosticscore.gui.bbre;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.gui.AboutActivity;
import com.raltevex.prodiagnosticscore.gui.HelpActivity;
import com.raltevex.prodiagnosticscore.gui.TypefaceSpan;
import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

/**
 * This class is responsible for hosting the Healthcheck, test list and results tabs of BBRE.
 */
public class BBRETabActivity extends AppCompatActivity implements ActionBar.TabListener {
    /**
     * Intent extra key holding the zero-based index of the tab to open; values 0 to 2 match the
     * adapter's pages.
     */
    public final static String EXTRA_TAB = "extraTab";
    /**
     * Opened in an external viewer by the legal menu item.
     */
    public final static String LEGAL_URL = "http://www.vendor.example/legal";
    private ViewPager viewPager;
    private BBRETabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bbretab);

        // Uses the framework FragmentManager because the v13 FragmentPagerAdapter works with
        // android.app fragments such as BBREResultsFragment.
        pagerAdapter = new BBRETabPagerAdapter(getFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Handles the pager-to-tab direction of the sync. Setting the tab then calls
        // onTabSelected, which asks the pager for the page it already shows.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in adapter order so each tab's position equals its page index, which
        // onTabSelected and the page listener both rely on.
        for(int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        SpannableString s = new SpannableString(ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.title_activity_bbretab));
        // Applies a custom font across the whole title, from index 0 to its length.
        s.setSpan(new TypefaceSpan(this, "TradeGothicNextLTPro-Bd.otf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        // -1 is the default when the extra is absent. It leaves the first tab in place, which
        // became selected when it was added.
        int directTab = getIntent().getIntExtra(EXTRA_TAB, -1);
        if(directTab != -1) {
            // Selecting the tab fires onTabSelected, which moves the pager to the matching page.
            actionBar.setSelectedNavigationItem(directTab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bbretab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if(itemId == R.id.action_help) {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
            return true;
        }
        if(itemId == R.id.action_legal) {
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.setData(Uri.parse(LEGAL_URL));
            startActivity(newIntent);
            return true;
        }
        if(itemId == R.id.action_about) {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            return true;
        }

        // Items not matched above get the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Handles the tab-to-pager direction of the sync and relies on tab positions matching page
        // indices.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onStop() {
        // Saves the time in milliseconds since the epoch before the superclass stop runs.
        PreferencesManager.putLong("lastStop", System.currentTimeMillis());
        super.onStop();
    }

    public class BBRETabPagerAdapter extends FragmentPagerAdapter {

        public BBRETabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for a position.
         * Positions outside 0 to 2 would yield null, but getCount keeps the pager within that
         * range.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment result = null;

            switch(position) {
                case 0:
                    result = new BBREInfosFragment();
                    break;
                case 1:
                    result = new BBRETestsFragment();
                    break;
                case 2:
                    result = new BBREResultsFragment();
                    break;
            }

            return result;
        }

        @Override
        public int getCount() {
            // Fixed page count; getItem and getPageTitle must cover every position below it.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence pageTitle = null;

            switch(position) {
                case 0:
                    pageTitle = getString(R.string.tab_health);
                    break;
                case 1:
                    pageTitle = getString(R.string.tab_tests);
                    break;
                case 2:
                    pageTitle = getString(R.string.tab_results);
                    break;
            }

            return pageTitle;
        }

    }
}
