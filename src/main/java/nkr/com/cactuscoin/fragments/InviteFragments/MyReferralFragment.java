/*
 * Lists the users the signed-in user referred. It reads the keys under
 * referral_history/<uid>/referee_list once, then fetches each referee's name and picture from
 * users/<refereeId>. Each answer is appended to the shared referees list that backs the recycler
 * adapter. Rows therefore appear one at a time, in the order the per-referee reads complete rather
 * than in key order.
 */
package nkr.com.cactuscoin.fragments.InviteFragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.adapter.MyReferralRecyclerAdapter;
import nkr.com.cactuscoin.model.User;

public class MyReferralFragment extends Fragment {


    public MyReferralFragment() {
        // Required empty public constructor
    }

    /**
     * This field outlives the fragment's view, which is why onCreateView clears it before building
     * a new adapter.
     */
    ArrayList<User> referees = new ArrayList<>();
    MyReferralRecyclerAdapter adapter;

    private RecyclerView mRefferedFriendListRv;

    FirebaseAuth auth;
    String userId;
    /**
     * Set only when a user is signed in; getReferreeListAndDetail is called only under that same
     * condition.
     */
    DatabaseReference refereeListReference;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myReferralFragmentLayout= inflater.inflate(R.layout.fragment_my_referral, container, false);

        auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser()!=null){
            userId=auth.getCurrentUser().getUid();
            refereeListReference = FirebaseDatabase.getInstance().getReference().child("referral_history").child(userId).child("referee_list");
        }

        mRefferedFriendListRv = (RecyclerView) myReferralFragmentLayout.findViewById(R.id.rv_fm_my_referral);
        mRefferedFriendListRv.setHasFixedSize(true);
        mRefferedFriendListRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A recreated view reads every referee again, so the list starts empty.
        referees.clear();
        adapter = new MyReferralRecyclerAdapter(getActivity(), referees);
        mRefferedFriendListRv.setAdapter(adapter);

        // With no signed-in user, the list stays empty.
        if(auth.getCurrentUser()!=null) getReferreeListAndDetail();

        return myReferralFragmentLayout;
    }

    /**
     * Only the child keys are used, as referee user ids; their values are ignored.
     */
    private void getReferreeListAndDetail() {
        refereeListReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When the referee list is absent, no reads start and the list stays empty.
                if (dataSnapshot.exists()){

                    for(DataSnapshot datasnapshot : dataSnapshot.getChildren()){

                        String refereeUserId = datasnapshot.getKey();
                        // Starts one read per referee; keys a, b and c start three reads, and each
                        // read adds at most one row.
                        getReferreeDetail(refereeUserId);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void getReferreeDetail(String refereeUserId) {
        // One-element arrays let the callback assign these values, since captured locals must be
        // effectively final.
        final String refereeName[] = {""};
        final String refereeProfileImageUrl[] = {""};
        FirebaseDatabase.getInstance().getReference().child("users").child(refereeUserId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A referee id with no users node adds no row, so there can be fewer rows
                        // than keys.
                        if(dataSnapshot.exists()){
                            if(dataSnapshot.hasChild("name")){
                                      refereeName[0] = dataSnapshot.child("name").getValue().toString();
                            }
                            if(dataSnapshot.hasChild("image")){
                                refereeProfileImageUrl[0] = dataSnapshot.child("image").getValue().toString();
                            }

                            // A missing name or image leaves that field as an empty string.
                            User referee = new User(refereeName[0], refereeProfileImageUrl[0]);
                            referees.add(referee);
                            // The whole list is refreshed after each row is added.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // A failed read drops that referee without showing any message.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });





    }



}
