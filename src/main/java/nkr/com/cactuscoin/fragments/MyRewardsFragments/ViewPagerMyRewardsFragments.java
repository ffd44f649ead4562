/*
 * Hosts a two-page ViewPager whose pages are RedeemCoinsFragment at position 0 and
 * MyRewardsFragment at position 1, titled "Redeem Coins" and "My Rewards". setupWithViewPager
 * links the TabLayout to the pager, so the tabs take their titles from getPageTitle. The extra
 * listener moves the pager to a tab's page when that tab is selected or reselected.
 */
package nkr.com.cactuscoin.fragments.MyRewardsFragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nkr.com.cactuscoin.R;

public class ViewPagerMyRewardsFragments extends Fragment {

    public ViewPagerMyRewardsFragments() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_view_pager_my_rewards_fragments, container, false);
        ViewPager view = (ViewPager) v.findViewById(R.id.viewPager_fm_view_pager_my_rewards);
                // The child fragment manager makes this fragment, not the activity, the owner of
                // the page fragments.
                view.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()
        ) {

            @Override
            public Fragment getItem(int position) {

                // This bare Fragment is the fallback for positions other than 0 and 1, which a
                // getCount of 2 never requests.
                Fragment f = new Fragment();
                switch (position) {
                    case 0:
                        f = new RedeemCoinsFragment();
                        break;
                    case 1:
                        f = new MyRewardsFragment();
                        break;
                }
                return f;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = "";
                switch (position) {
                    case 0:
                        title = "Redeem Coins";
                        break;
                    case 1:
                        title = "My Rewards";
                        break;
                }
                return title;
            }
        });

        // With only two pages, a limit of 3 keeps the views of both pages alive once they are
        // created.
        view.setOffscreenPageLimit(3);
        TabLayout tabs = (TabLayout) v.findViewById(R.id.tabLayout_fm_view_pager_my_rewards);
        tabs.setupWithViewPager(view);
        // The first colour applies to unselected tabs and the second to the selected tab.
        tabs.setTabTextColors(Color.parseColor("#f0b920"), Color.parseColor("#ffffff"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                view.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting also sets the current item, which is already that tab's page.
                view.setCurrentItem(tab.getPosition());
            }
        });

        return v;
    }
}
