/*
 * Hosts three job-category pages in a ViewPager with a matching TabLayout: top picks,
 * install-and-run apps and a quiz. A FragmentPagerAdapter built on the child fragment manager
 * creates each page's fragment and tab title by position. setupWithViewPager builds the tabs from
 * those titles, and a tab listener moves the pager to the tapped tab.
 */
package nkr.com.cactuscoin.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nkr.com.cactuscoin.R;

public class JobCategoryViewPagerFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_viewpager,container,false);

        ViewPager viewPager = view.findViewById(R.id.viewPager);

        // The child fragment manager ties the pages to this fragment's lifecycle instead of the
        // activity's.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()){

            @Override
            public Fragment getItem(int position) {

                // The plain Fragment is only a fallback; with getCount returning 3, positions 0 to
                // 2 are the only ones requested, and the switch maps each of them.
                Fragment fragment = new Fragment();

                switch (position){

                    case 0:
                        fragment = new TopPickJobListFragment();
                        break;

                    case 1:
                        fragment = new InstallAndRunLocalAppsFragment();
                        break;

                    case 2:

                        fragment = new TakeQuizFragment();
                        break;

                }

                return fragment;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // Titles follow the same position order as getItem, so tab 1, titled Quick Coins,
                // opens InstallAndRunLocalAppsFragment.
                String title = "";

                switch (position){

                    case 0:
                        title = "Top Picks";
                        break;

                    case 1:
                        title = "Quick Coins";
                        break;

                    case 2:

                        title = "Take Quiz";
                        break;

                }

                return title;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // The first colour is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#f0b920"),Color.parseColor("#ffffff"));

        //select the current page of tab layout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the pager when a tab is chosen; setupWithViewPager already keeps the tabs
                // following swipes.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }
        });

        return view;
    }

}
