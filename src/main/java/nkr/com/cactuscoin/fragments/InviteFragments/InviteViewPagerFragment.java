/*
 * Hosts two swipeable pages, invite friends and my referrals, under a tab strip, with the pages
 * held by this fragment's child fragment manager. The first page shown comes from the
 * PAGE_POSITION_KEY argument; without arguments, the pager opens on page 0.
 */
package nkr.com.cactuscoin.fragments.InviteFragments;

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

public class InviteViewPagerFragment extends Fragment {


    public InviteViewPagerFragment() {
        // Required empty public constructor
    }

    /**
     * InviteFriendsFragment passes 1 under this key to open directly on the referrals page.
     */
    public static final String PAGE_POSITION_KEY = "position_key";
    int pagePosition = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inviteViewPagerFragmentLayout = inflater.inflate(R.layout.viewpager_invite, container, false);


        if(getArguments()!=null){
            // getInt returns 0 when the key is absent, which keeps the first page.
            pagePosition = getArguments().getInt(PAGE_POSITION_KEY);
        }

        final ViewPager viewPager = (ViewPager) inviteViewPagerFragmentLayout.findViewById(R.id.viewPager_invite);
        // Using the child fragment manager ties the pages to this fragment's lifecycle rather than
        // the activity's.
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields MyReferralFragment; getCount restricts
                // positions to 0 and 1.
                if(position==0){
                    return new InviteFriendsFragment();
                }
                else{
                    return  new MyReferralFragment();
                }
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A position outside 0 and 1 would get an empty title.
                String title = "";
                switch (position){
                    case 0:
                        title = "INVITE FRIENDS";
                        break;
                    case 1:
                        title = "MY REFERRALS";
                        break;

                }
                return title;
            }
        };

        viewPager.setAdapter(fragmentPagerAdapter);
        // A limit of 3 exceeds the two pages, so both stay created while swiping and neither
        // reloads its data when revisited.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = (TabLayout) inviteViewPagerFragmentLayout.findViewById(R.id.tabLayout_invite_viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // The first colour is for unselected tabs and the second for the selected tab.
        tabLayout.setTabTextColors(Color.parseColor("#f0b920"), Color.parseColor("#ffffff"));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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

        // Page 0 is already the pager's starting item, so only other positions need moving.
        if(pagePosition!=0){
            viewPager.setCurrentItem(pagePosition);
        }



        return inviteViewPagerFragmentLayout;
    }

}
