/*
 * Shows a grid of rewards read once from the "rewards" node of Firebase Realtime Database, keeping
 * only children whose "country" value matches, ignoring case, the country saved in shared
 * preferences. onCreate reads that country before onCreateView builds the screen.
 * getRewardCategoryList returns an empty list at once and fills it when the read completes. The
 * fragment hands that same list object to MyRewardsOptionListAdapter and calls
 * notifyDataSetChanged after each reward it adds. Reward clicks reach the host activity through
 * OnRewardWithdrawClickListener.
 */
package nkr.com.cactuscoin.fragments.MyRewardsFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.adapter.MyRewardsOptionListAdapter;
import nkr.com.cactuscoin.model.OnRewardWithdrawClickListener;
import nkr.com.cactuscoin.model.Reward;

public class RedeemCoinsFragment extends Fragment {

    /**
     * Holds the host activity, cast in onCreateView, and is passed to the adapter for reward
     * clicks.
     */
    OnRewardWithdrawClickListener mOnRewardWithdrawClickListener;
    private TextView mEmptyTv;
    private RecyclerView mRewardOptionsRv;
    private ArrayList<Reward> mRewardArrayList = new ArrayList<>();
    MyRewardsOptionListAdapter adapter;
    FirebaseAuth auth;
    SharedPreferences prefs;
    String country;


    public RedeemCoinsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // This runs in onCreate, before onCreateView starts the read, so country is already set
         // when the callback compares against it.
         prefs = getActivity().getApplicationContext().getSharedPreferences("user_shared_pref", Context.MODE_PRIVATE);
        // This is null when no country was saved; equalsIgnoreCase(null) returns false, so no
        // reward is then added.
        country = prefs.getString("country", null);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_redeem_coins, container, false);
        auth = FirebaseAuth.getInstance();
        mRewardOptionsRv = (RecyclerView) v.findViewById(R.id.rv_fm_redeem_coins_reward_options_list);
        mEmptyTv = (TextView) v.findViewById(R.id.tv_fm_redeem_coins_reward_options_list_empty_txt);
        mEmptyTv.setVisibility(View.GONE);
        // Throws ClassCastException if the host activity does not implement
        // OnRewardWithdrawClickListener.
        mOnRewardWithdrawClickListener = (OnRewardWithdrawClickListener) getActivity();

        // The list is still empty here; the database callback arrives later on the main thread,
        // after adapter below has been assigned.
        mRewardArrayList = getRewardCategoryList();


        adapter = new MyRewardsOptionListAdapter(mRewardArrayList, mOnRewardWithdrawClickListener);

        // Column count: one column per 160dp of screen width
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts the width to dp; for example, 1080 px at density 2.625 gives 411 dp, and 411 /
        // 160 gives 2 columns.
        int screenWidth = (int) (dm.widthPixels / dm.density);
        int spnCount = screenWidth / 160;

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), spnCount);
        mRewardOptionsRv.setLayoutManager(mGridLayoutManager);
        mRewardOptionsRv.setHasFixedSize(true);
        mRewardOptionsRv.setAdapter(adapter);


        return v;
    }

    private ArrayList<Reward> getRewardCategoryList() {

        // This local list shadows the field; the returned object is what onCreateView stores and
        // gives to the adapter.
        final ArrayList<Reward> mRewardArrayList = new ArrayList<>();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference reference = database.getReference();

        reference.child("rewards").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The empty text appears when the node is absent or has no children, or the read
                // fails; children filtered out by country leave it hidden.
                if (dataSnapshot.exists()){
                    if (dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {

                            if (childSnapshot.hasChild("country")) {
                                // The match ignores case, so a saved "india" matches a child value
                                // of "India".
                                if (childSnapshot.child("country").getValue().toString().equalsIgnoreCase(country)) {

                                    Reward reward = childSnapshot.getValue(Reward.class);
                                    mRewardArrayList.add(reward);
                                    // Notifies after each added reward, so the grid refreshes
                                    // while the loop is still running.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else mEmptyTv.setVisibility(View.VISIBLE);
                }else mEmptyTv.setVisibility(View.VISIBLE);



            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed or denied read shows the empty text, and the list stays empty.
                mEmptyTv.setVisibility(View.VISIBLE);
            }
        });

        return mRewardArrayList;
    }

}
