/*
 * Shows the signed-in user's earning history as a live list read from earning_history/<user id> in
 * the Firebase Realtime Database, each row with a job title, formatted date and time, and coin
 * amount. onCreate builds the database reference only when a user is signed in, and onCreateView
 * builds the list only when that reference exists, so with no user the list stays empty. A
 * one-time read shows an empty-list message when the node has no children, and onDestroyView calls
 * cleanup on the adapter so it stops listening.
 */
package nkr.com.cactuscoin.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.MyEarningHistory;

public class MyEarningsFragment extends Fragment {

    private RecyclerView mMyEarningsRv;

    private DatabaseReference mEarningHistoryRef;

    private FirebaseAuth mAuth;
    /**
     * Uid of the user signed in when the fragment was created; the reference below stays fixed to
     * it for the fragment's lifetime.
     */
    private String mUser_id;
    private TextView mEmptyTv;
    private FirebaseRecyclerAdapter<MyEarningHistory, MyEarningsViewHolder> firebaseRecyclerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();


        if(mAuth.getCurrentUser() != null) {

            mUser_id = mAuth.getCurrentUser().getUid();

            mEarningHistoryRef = FirebaseDatabase.getInstance().getReference().child("earning_history").child(mUser_id);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_earnings,container,false);

        mMyEarningsRv = view.findViewById(R.id.rv_fm_my_earnings);

        mEmptyTv = view.findViewById(R.id.tv_my_earning_empty_txt);
        // Hidden until the one-time read in showMyEarningList finds no entries.
        mEmptyTv.setVisibility(View.INVISIBLE);

        mMyEarningsRv.setHasFixedSize(true);
        mMyEarningsRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With no signed-in user, no list is shown.
        if (mEarningHistoryRef != null) showMyEarningList();

        return view;
    }

    private void showMyEarningList(){

       // Each child under the user's node becomes a MyEarningHistory and fills one row; the
       // adapter creates MyEarningsViewHolder from its class, so that holder stays public, static
       // and built from a View.
       firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<MyEarningHistory, MyEarningsViewHolder>(
          MyEarningHistory.class,
          R.layout.list_item_my_earnings,
          MyEarningsViewHolder.class,
           mEarningHistoryRef
       ) {
           @Override
           protected void populateViewHolder(MyEarningsViewHolder viewHolder, MyEarningHistory model, int position) {

               viewHolder.key = getRef(position).getKey();
               viewHolder.setJobTitle(model.getJob_title());
               // The model supplies the date and time already formatted as text.
               viewHolder.setTimeStamp(model.getFormattedDateTime());
               viewHolder.setCoinAmount(model.getCoin_amount());

           }
       };

        mMyEarningsRv.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.notifyDataSetChanged();

        mEarningHistoryRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An absent node and a node with no children both show the message; it is not
                // hidden again here, and since the read fires once it reflects only the state at
                // load time.
                if(!dataSnapshot.exists() || !dataSnapshot.hasChildren()){

                    mEmptyTv.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter exists only when a user was signed in at creation, hence the null check.
        if (firebaseRecyclerAdapter != null) firebaseRecyclerAdapter.cleanup();
    }

    public static class MyEarningsViewHolder extends RecyclerView.ViewHolder{

        private View mView;

        private String key;

        public MyEarningsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

        }

        public void setJobTitle(String title){

            TextView titleTv = mView.findViewById(R.id.tv_item_list_offered_job_name);
            titleTv.setText(title);

        }

        public void setTimeStamp(String timestamp){

            TextView timestampTv = mView.findViewById(R.id.tv_item_list_my_earning_date_n_time);
            timestampTv.setText(timestamp);
        }

        public void setCoinAmount(int coinAmount){

            TextView coinAmountTv = mView.findViewById(R.id.tv_list_item_daily_offered_job_task_coin_amount);
            // The coin count is converted to text first, since TextView.setText with a plain int
            // looks up a string resource by that id.
            coinAmountTv.setText(String.valueOf(coinAmount));

        }

        public void setIcon(String iconUrl){

            ImageView iconImage = mView.findViewById(R.id.tv_item_list_answer_survey_icon);

            Picasso.with(mView.getContext())
                    .load(iconUrl)
                    .placeholder(R.drawable.task_list)
                    .into(iconImage);

        }

    }

}
