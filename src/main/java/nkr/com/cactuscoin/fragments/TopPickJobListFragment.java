/*
 * Shows two lists of earning tasks. Daily check-in jobs are streamed from jobs/daily_check_in
 * through a FirebaseRecyclerAdapter, but only when a user is signed in. Offerwall jobs are read
 * once from jobs/offerwall_jobs into jobList, which is the same list that backs
 * OfferedJobRecyclerAdapter. Each check-in row looks up the user's finished one-time jobs to grey
 * out completed ones, and reads the invitation count that tag-102 rows show. A click forwards the
 * row's tag and count to the hosting activity, which must implement both click interfaces because
 * they are cast from getActivity().
 */
package nkr.com.cactuscoin.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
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
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.adapter.OfferedJobRecyclerAdapter;
import nkr.com.cactuscoin.model.DailyChekIn;
import nkr.com.cactuscoin.model.Job;
import nkr.com.cactuscoin.model.OnCompleteOfferJobsItemCLicked;
import nkr.com.cactuscoin.model.OnDailyCheckInListItemClick;
import nkr.com.cactuscoin.model.OnInvitationSentListener;

public class TopPickJobListFragment extends Fragment {

    //Database vars
    private FirebaseAuth mAuth;
    /**
     * Set only when a user is signed in; showDailyCheckInList relies on it being non-null.
     */
    private DatabaseReference mDailyCheckInRef;

    //Views
    private RecyclerView mDailyCheckInRv;
    private RecyclerView mOfferedJobRv;

    /**
     * Created once in onCreate and handed by reference to the offered-job adapter, so items
     * appended here appear in the list after a notify.
     */
    ArrayList<Job> jobList;

    //Listeners
    OnDailyCheckInListItemClick dailyCheckInClickListener;
    private OnCompleteOfferJobsItemCLicked mOnCompleteOfferJobsItemCLicked;
    OfferedJobRecyclerAdapter offeredJobAdapter;
    /**
     * Stays null when no user was signed in, which is why onDestroyView checks it before cleanup.
     */
    private FirebaseRecyclerAdapter<DailyChekIn, DailyCheckInListViewHolder> mAdapter;

    public TopPickJobListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        jobList = new ArrayList<>();
        // Throws ClassCastException if the hosting activity does not implement
        // OnDailyCheckInListItemClick.
        dailyCheckInClickListener = (OnDailyCheckInListItemClick) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_job_list_top_pick, container, false);

        mAuth = FirebaseAuth.getInstance();

        //populate recyclerview for daily check in list
        mDailyCheckInRv = (RecyclerView) rootView.findViewById(R.id.rv_fm_job_list_daily_checkin);
        mDailyCheckInRv.setHasFixedSize(true);
        mDailyCheckInRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Without a user, the check-in list gets no adapter and only a toast is shown; the
        // offerwall list below is still loaded.
        if (mAuth.getCurrentUser() != null) {
            mDailyCheckInRef = FirebaseDatabase.getInstance().getReference().child("jobs").child("daily_check_in");
            showDailyCheckInList();
        } else Toast.makeText(getActivity(), "You are not authenticated", Toast.LENGTH_SHORT).show();

        //populate recyclerview for top pick job list
        getOfferwallJobs();
        // The adapter is created after the read is started. This works because the read's callback
        // is delivered later on the main thread, after offeredJobAdapter exists, and onDataChange
        // calls notifyDataSetChanged on it.
        populateOfferedJobRecyclerView(rootView);

        return rootView;
    }

    /**
     * Appends every child of jobs/offerwall_jobs to jobList and notifies the adapter after each
     * one. A missing or empty node, or a cancelled read, leaves the list as it was.
     */
    private void getOfferwallJobs(){
        //load all offerwall jobs into the list
        DatabaseReference jobRef = FirebaseDatabase.getInstance().getReference().child("jobs").child("offerwall_jobs");
        jobRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getChildrenCount() > 0) {
                        for (DataSnapshot data : dataSnapshot.getChildren()) {
                            // Firebase maps the child's fields onto Job by name.
                            Job job = data.getValue(Job.class);
                            jobList.add(job);
                            offeredJobAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void populateOfferedJobRecyclerView(View rootView) {
        // Throws ClassCastException if the hosting activity does not implement
        // OnCompleteOfferJobsItemCLicked.
        mOnCompleteOfferJobsItemCLicked = (OnCompleteOfferJobsItemCLicked)getActivity();
        mOfferedJobRv = (RecyclerView) rootView.findViewById(R.id.rv_fm_job_list_offered_job);
        mOfferedJobRv.setHasFixedSize(true);
        mOfferedJobRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Receives jobList itself, so the later appends in getOfferwallJobs show up in the view.
        offeredJobAdapter = new OfferedJobRecyclerAdapter(jobList, getActivity(), mOnCompleteOfferJobsItemCLicked);
        mOfferedJobRv.setAdapter(offeredJobAdapter);
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter's database listener when the view goes away; without this it would
        // keep receiving updates for a destroyed view.
        if (mAdapter != null) mAdapter.cleanup();
    }

    private void showDailyCheckInList(){

            // This adapter form takes the model class, the row layout, the holder class and the
            // query. It creates holders from the class and binds each database child through
            // populateViewHolder.
            mAdapter = new FirebaseRecyclerAdapter<DailyChekIn, DailyCheckInListViewHolder>
                    (DailyChekIn.class, R.layout.list_item_job_list_daily_check_in_two, DailyCheckInListViewHolder.class, mDailyCheckInRef) {
                @Override
                protected void populateViewHolder(DailyCheckInListViewHolder viewHolder, DailyChekIn model, int position) {
                    // The row's database key; filterOneTimeTakenJob looks for a child with this
                    // name among the finished one-time jobs.
                    viewHolder.key = getRef(position).getKey();
                    viewHolder.context = getActivity();
                    viewHolder.mIndex = position;
                    // Its read callback arrives after this bind finishes, so setJobSubTitle below
                    // has already looked up jobSubTitleTv, which the callback writes to for
                    // finished jobs.
                    viewHolder.filterOneTimeTakenJob();
                    viewHolder.setJobTitle(model.getJob_title());
                    viewHolder.setJobSubTitle(model.getJob_sub_title());
                    viewHolder.setIcon(position);
                    // task_tag must be set before setInvitationCountTextVisibilty, which reads it.
                    viewHolder.setTask_tag(model.getTask_tag());
                    viewHolder.setCoin(model.getCoin());
                    viewHolder.setInvitationCount();
                    viewHolder.setInvitationCountTextVisibilty();
                    viewHolder.setOnListItemClickListener(dailyCheckInClickListener);
                }

            };
            mDailyCheckInRv.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

    }

    /**
     * Public and static with a single-View constructor, because the FirebaseRecyclerAdapter builds
     * it from the class it is given. The holder is also its own click listener.
     */
    public static class DailyCheckInListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnInvitationSentListener{

        private View mView;
        private int mIndex;
        private int task_tag;
        private OnDailyCheckInListItemClick mclick;
        TextView jobTitleTv;
        /**
         * The title's original colors, kept so a recycled row that earlier showed a finished job
         * can be restored.
         */
        final ColorStateList jobTitleColors;
        TextView invitationCountTv;
        /**
         * A one-element array so the anonymous database listener can store the count. It stays 0
         * until the read completes, and that value is what a click passes on.
         */
        final long[] invitationCountHolder = {0};
        TextView jobSubTitleTv;
        OnInvitationSentListener invitationSentListener;
        private FirebaseAuth mAuth;
        Context context;

        private String key;

        public DailyCheckInListViewHolder(View itemView) {
            super(itemView);
            mAuth = FirebaseAuth.getInstance();
            mView = itemView;
            mView.setOnClickListener(this);
            invitationSentListener = this;
            jobTitleTv = (TextView) mView.findViewById(R.id.tv_item_list_daily_check_in_title);
            jobTitleColors = jobTitleTv.getTextColors();
            invitationCountTv = (TextView) mView.findViewById(R.id.tv_daily_check_in_invitation_count);

        }

        public void setInvitationCountTextVisibilty() {
            // Only rows tagged 102 show the invitation count; every other tag hides it.
            if (task_tag != 102) invitationCountTv.setVisibility(View.GONE);
            else invitationCountTv.setVisibility(View.VISIBLE);

        }

        public void filterOneTimeTakenJob() {
            // Reads users/<uid>/user_activity/jobs_finished/one_time_job; it requires a signed-in
            // user and key to be set first.
            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("user_activity").child("jobs_finished").child("one_time_job");
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A finished job greys the title, replaces the subtitle and disables the row.
                    // The else branch needs no subtitle reset, because setJobSubTitle writes it
                    // again on every bind.
                    if (dataSnapshot.exists() && dataSnapshot.hasChild(key)) {
                        jobTitleTv.setTextColor(context.getResources().getColor(R.color.gray));
                        jobSubTitleTv.setText("You are not eligible for the task." + "You have already completed the task.");
                        mView.setEnabled(false);
                    } else {
                        // A reused row of a finished job is made eligible again.
                        jobTitleTv.setTextColor(jobTitleColors);
                        mView.setEnabled(true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        public void setTask_tag(int task_tag) {
            this.task_tag = task_tag;
        }

        public void setOnListItemClickListener(OnDailyCheckInListItemClick click) {
            //on itemClick on the recyclerView
            mclick = click;

        }

        public void setJobTitle(String title){
            jobTitleTv.setText(title);

        }
        public void setJobSubTitle(String subTitle){
            // The subtitle view is looked up here rather than in the constructor, so this must run
            // before anything touches jobSubTitleTv.
            jobSubTitleTv = (TextView) mView.findViewById(R.id.tv_item_list_daily_check_in_sub_title);
            jobSubTitleTv.setText(subTitle);
        }

        public void setCoin(int coinGiven){
            TextView coinTv = (TextView) mView.findViewById(R.id.tv_list_item_daily_checkin_task_coin_amount);
            // Shows the coin amount as a plain number, for example 10 as "10".
            coinTv.setText(String.valueOf(coinGiven));
        }

        public void setIcon(int position){
            // Rows past the third show the placeholder.
            int iconRes = R.mipmap.ic_calender;
            // Only positions 0, 1 and 2 have their own image: 1 gets friends, 2 gets
            // customer_rating, and 0 keeps the calendar.
            switch (position) {
                case 0: iconRes = R.mipmap.ic_calender;
                    break;
                case 1: iconRes = R.drawable.friends;
                    break;
                case 2: iconRes = R.drawable.customer_rating;
                    break;
            }
            ImageView iconIv = (ImageView)mView.findViewById(R.id.iv_item_list_daily_check_in_icon_two);
            // Picasso loads the resource id into the row's icon view and shows the calendar image
            // until loading finishes.
            Picasso.with(mView.getContext()).load(iconRes).placeholder(R.mipmap.ic_calender).into(iconIv);
        }

        @Override
        public void onClick(View view) {
            // Passes the row's tag, this holder as the invitation listener, and the last
            // invitation count read, which is 0 if the read has not finished.
            mclick.onDailyCheckInListItemClick(task_tag, invitationSentListener, invitationCountHolder[0]);
        }

        @Override
        public void onInvitationSent(int taskTag) {

        }

        /**
         * Reads user_activity/invitation_sent and casts it to long, so the stored value must be an
         * integer number. For example, a stored 7 displays as "7" followed by the
         * divided_by_hundred string. A missing child leaves both the count and the text unchanged.
         */
        private void setInvitationCount() {

            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid()).child("user_activity");
            userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists() && dataSnapshot.hasChild("invitation_sent")) {
                        invitationCountHolder[0] = (long) dataSnapshot.child("invitation_sent").getValue();
                        invitationCountTv.setText(String.valueOf(invitationCountHolder[0] + context.getResources().getString(R.string.divided_by_hundred)));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
    }




}
