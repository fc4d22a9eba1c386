/*
 * Hosts the likes screen: a two-page ViewPager of favorites and scan history, kept in step with
 * the activity's tab bar. onCreateView registers this fragment with the activity as the current
 * one under FAVORITES and sets the toolbar title. onViewCreated asks the activity to build and
 * show the FAVORITES tabs, then listens to them. Tab taps move the pager through onTabSelected,
 * and swipes report the new page back through setCurrentSelectedTab, so each side drives the
 * other. The tab listener is attached in onViewCreated and onResume and cleared in onPause, so
 * only a resumed fragment reacts to tabs.
 */
package com.evralix.shopwellandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;

public class FavoritesFragment extends Fragment implements AsyncResponse, TabLayout.OnTabSelectedListener
{
    private Context context;

    // pager holding the favorites and scans pages
    private ViewPager pager;

    private Gson gson;
    private Pref pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View myView = inflater.inflate(R.layout.fragment_favorites, container, false);

        ((EvraLixActivity) getActivity()).setCurrentFragment(this);
        ((EvraLixActivity) getActivity()).setFragmentState(FragmentState.FAVORITES);
        ((EvraLixActivity) getActivity()).tryInvalidateOptionsMenu();

        context = this.getContext();
        pref = new Pref(context);

        gson = new Gson();

        // ----- Set toolbar title ---- //
        try {
            ((EvraLixActivity) getActivity()).getSupportActionBar().setTitle("My Likes");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ((EvraLixActivity) getActivity()).setupTabLayout(EvraLixActivity.TabState.FAVORITES);
        ((EvraLixActivity) getActivity()).showTabLayout();

        // set tab selected listener
        ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(this);

        pager = (ViewPager) view.findViewById(R.id.viewPager);
        // Using the child fragment manager ties the two pages to this fragment's lifecycle rather
        // than the activity's.
        pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the activity's tab selection matching a swiped page; positions are the same 0
            // and 1 that onTabSelected uses.
            @Override
            public void onPageSelected(int position) {
                ((EvraLixActivity) getActivity()).setCurrentSelectedTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause(); // Always call the superclass method first

        // Cleared while paused so this fragment does not move its pager on tab taps; a
        // NullPointerException from the activity chain is printed and ignored.
        try {
            ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first

        try {
            ((EvraLixActivity) getActivity()).getTabLayout().setOnTabSelectedListener(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    // ------------------------------------------------- BASIC METHODS ---------------------------------------------------------//

    public void processResult(final String result, int id)
    { }

    @Override
    public void displayConnectionDialog() {

    }

    @Override
    public void displayServerDialog() {

    }

    @Override
    public void displayTimeoutDialog() {

    }

    @Override
    public void gotoSignIn() {

    }

    /**
     * Page order fixes the indices: 0 is favorites and 1 is scans, matching TITLES and the
     * positions used in onTabSelected.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"Favorites", "Scans"};
        private ScanHistoryFragment scanHistoryFragment;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position already exists in
         * the manager, so each page is created once and then reused; that is why
         * FavoriteProductsFragment keeps its list across view re-creation.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return new FavoriteProductsFragment();
                }
                case 1: {
                    return new ScanHistoryFragment();
                }
                default: {
                    return new Fragment();
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Matching is by tab text, case-insensitive: "Favorites" selects page 0, "Scans" selects
        // page 1, and any other text does nothing; the current-item check skips a redundant smooth
        // scroll.
        String tabText = tab.getText().toString().toLowerCase();
        if (tabText != null && tabText.equalsIgnoreCase("favorites")) {
            if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0, true);
            }
        }
        else if (tabText != null && tabText.equalsIgnoreCase("scans")) {
            if (pager.getCurrentItem() != 1) {
                pager.setCurrentItem(1, true);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
