/*
 * Lists the entries under jobs/micro_task, with a title, subtitle and coin amount per row.
 * onCreateView sets up the list and, only when FirebaseAuth has a current user, builds the
 * reference and calls showDailyCheckInList. That method attaches a FirebaseRecyclerAdapter that
 * keeps the rows in step with the node. It also starts a separate one-time read that reveals the
 * empty-list text when the node has no children. onDestroyView cleans up the adapter.
 */
package nkr.com.cactuscoin.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.DailyChekIn;

/**
 * A simple {@link Fragment} subclass.
 */
public class TakeQuizFragment extends Fragment {

    private FirebaseAuth mAuth;
    private RecyclerView mDailyCheckInRv;
    private DatabaseReference mMicroTaskRef;
    TextView mEmptyTextTv;
    /**
     * Null when no user was signed in, since it is created only in showDailyCheckInList.
     */
    private FirebaseRecyclerAdapter<DailyChekIn, WatchVideoAdListViewHolder> mFBRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_micro_task_jobs, container, false);

        mAuth = FirebaseAuth.getInstance();
        mEmptyTextTv = v.findViewById(R.id.tv_take_quiz_empty_txt);
        // Hidden at first; only the one-time read in showDailyCheckInList can make it visible.
        mEmptyTextTv.setVisibility(View.INVISIBLE);
        mDailyCheckInRv = v.findViewById(R.id.rv_fm_job_list_daily_checkin);
        mDailyCheckInRv.setHasFixedSize(true);
        mDailyCheckInRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (mAuth.getCurrentUser() != null) {
            Toast.makeText(getActivity(), mAuth.getCurrentUser().getUid(), Toast.LENGTH_SHORT).show();

            FirebaseDatabase mDb = FirebaseDatabase.getInstance();
            mMicroTaskRef = mDb.getReference().child("jobs").child("micro_task");

            showDailyCheckInList();

        } else {
            Toast.makeText(getActivity(), "You are not authenticated", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private void showDailyCheckInList() {

        // Each child of mMicroTaskRef is turned into a DailyChekIn and bound to a holder built
        // from the row layout; the adapter keeps listening, so added, changed or removed children
        // update the list.
        mFBRecyclerAdapter = new FirebaseRecyclerAdapter<DailyChekIn, WatchVideoAdListViewHolder>(DailyChekIn.class,
                R.layout.list_item_job_list_micro_task_jobs, WatchVideoAdListViewHolder.class, mMicroTaskRef) {
            @Override
            protected final void populateViewHolder(WatchVideoAdListViewHolder viewHolder, DailyChekIn model, int position) {

                // getRef(position) is the database reference of the child shown in this row, so
                // key is that child's name under micro_task.
                viewHolder.key = getRef(position).getKey();
                viewHolder.setJobTitle(model.getJob_title());
                viewHolder.setJobSubTitle(model.getJob_sub_title());
                viewHolder.setCoin(model.getCoin());
            }
        };

        mDailyCheckInRv.setAdapter(mFBRecyclerAdapter);
        mFBRecyclerAdapter.notifyDataSetChanged();

        // A one-time read of the same node decides the empty state: a missing node and a node with
        // no children both leave flag false and show the text.
        mMicroTaskRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                boolean flag = false;
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.hasChildren()) {
                        flag = true;
                    }
                }
                if (!flag) mEmptyTextTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the signed-out case, where no adapter was made; cleanup stops the
        // adapter listening to the database after the view is gone.
        if (mFBRecyclerAdapter != null) mFBRecyclerAdapter.cleanup();
    }

    /**
     * The adapter creates holders from this class through its View constructor, so the class stays
     * public and static.
     */
    public static class WatchVideoAdListViewHolder extends RecyclerView.ViewHolder {

        private View mView;
        private String key;

        public WatchVideoAdListViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        public void setJobTitle(String job_title) {
            TextView textView = (TextView) mView.findViewById(R.id.tv_item_list_vdo_ad_title);
            textView.setText(job_title);
        }

        public void setJobSubTitle(String job_sub_title) {
            TextView textView = (TextView) mView.findViewById(R.id.tv_item_list_vdo_ad_sub_title);
            textView.setText(job_sub_title);
        }

        public void setCoin(int coin) {
            TextView textView = (TextView) mView.findViewById(R.id.tv_list_item_micro_task_coin_amount);
            textView.setText(String.valueOf(coin));
        }

        public void setIcon(String uri) {
        }
    }

}
