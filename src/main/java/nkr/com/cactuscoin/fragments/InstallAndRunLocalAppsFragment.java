/*
 * Shows a live list of install-and-run jobs read from the jobs/install_n_run node of the Firebase
 * Realtime Database, for signed-in users only. onCreateView checks for a signed-in user and then
 * builds a FirebaseRecyclerAdapter that fills one DownloadnPlayJobListViewHolder per child node
 * with its title, sub-title, package name, short link and child key. A one-time read of the same
 * node toggles an empty-list message. A tap on a row goes to the host activity, which must
 * implement OnInstalllAndRunAppListItemClick, with the link, package name and key, and
 * onDestroyView calls cleanup on the adapter so it stops listening to the database.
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
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.InstallNRunJob;
import nkr.com.cactuscoin.model.OnInstalllAndRunAppListItemClick;

public class InstallAndRunLocalAppsFragment extends Fragment {

    private RecyclerView dlPlayRv;
    private DatabaseReference mInstallAndRunRef;
    private FirebaseAuth mAuth;

    /**
     * Host activity cast to the click interface in onCreateView; each bound holder receives it so
     * row taps reach the activity.
     */
    private OnInstalllAndRunAppListItemClick mOnInstalllAndRunAppListItemClick;
    private FirebaseRecyclerAdapter<InstallNRunJob, DownloadnPlayJobListViewHolder> firebaseRecyclerAdapter;

    private TextView mDlNpLayEmptyTxt;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_install_and_run,container,false);

        // The cast throws ClassCastException when the host activity does not implement the
        // interface, so any activity hosting this fragment must implement it.
        mOnInstalllAndRunAppListItemClick = (OnInstalllAndRunAppListItemClick) getActivity();

        mDlNpLayEmptyTxt = view.findViewById(R.id.tv_fm_top_pick_download_n_play_empty_txt);
        // Hidden until the one-time read in showDownloadNplayappList reports whether the node has
        // children.
        mDlNpLayEmptyTxt.setVisibility(View.INVISIBLE);

        dlPlayRv = view.findViewById(R.id.rv_fm_job_list_top_pick_dlplay_apps);
        dlPlayRv.setHasFixedSize(true);
        dlPlayRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The jobs are listed only when a user is signed in. Otherwise a toast is shown.
        if(mAuth.getCurrentUser() != null) {

            mInstallAndRunRef = FirebaseDatabase.getInstance().getReference().child("jobs").child("install_n_run");

            showDownloadNplayappList();

        }else {
            Toast.makeText(getActivity(),"You are not authenticated",Toast.LENGTH_SHORT).show();
        }

        return view;

    }

    private void showDownloadNplayappList() {

        // The adapter maps each child of mInstallAndRunRef to an InstallNRunJob, inflates the
        // given row layout and builds a holder from its class, so the holder type stays public,
        // static and constructible from a View.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<InstallNRunJob, DownloadnPlayJobListViewHolder>(
                InstallNRunJob.class,
                R.layout.list_item_job_list_top_picks_download_play_apps,
                DownloadnPlayJobListViewHolder.class,
                mInstallAndRunRef
        ) {
            @Override
            protected void populateViewHolder(DownloadnPlayJobListViewHolder holder, InstallNRunJob model, int position) {

                // The child's database key is stored so a tap can tell the activity which job was
                // picked.
                holder.key = getRef(position).getKey();

                holder.setJobTitle(model.getTitle());
                holder.setJobSubTitle(model.getSub_title());
                holder.setPackageName(model.getApp_package_name());
                holder.setShortenUri(model.getShorten_uri());

                holder.setOnClickedListener(mOnInstalllAndRunAppListItemClick);
            }
        };

        dlPlayRv.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.notifyDataSetChanged();

        // This read fires once, so the empty message reflects the node only at load time; children
        // added or removed later update the list but not the message.
        mInstallAndRunRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if(!dataSnapshot.hasChildren()){

                    mDlNpLayEmptyTxt.setVisibility(View.VISIBLE);

                }else{
                    mDlNpLayEmptyTxt.setVisibility(View.INVISIBLE);
                }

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
        // Null when no user was signed in, because the adapter is only built in
        // showDownloadNplayappList.
        if (firebaseRecyclerAdapter != null) firebaseRecyclerAdapter.cleanup();
    }

    public static class DownloadnPlayJobListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View mView;
        private OnInstalllAndRunAppListItemClick mOnInstalllAndRunAppListItemClick;

        private String key;
        /**
         * Both start as empty strings and may become null from the model; onClick treats empty and
         * null alike as missing.
         */
        String packageName = "";
        String shortenUri = "";

        public DownloadnPlayJobListViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            mView.setOnClickListener(this);

        }

        public void setPackageName(String packageName){

            this.packageName = packageName;
        }

        public void setShortenUri(String shortenedUri){

            this.shortenUri = shortenedUri;

        }

        public void setOnClickedListener(OnInstalllAndRunAppListItemClick onInstalllAndRunAppListItemClick){
            mOnInstalllAndRunAppListItemClick = onInstalllAndRunAppListItemClick;
        }

        public void setJobTitle(String jobTitle){

            TextView jobTitleTextView = mView.findViewById(R.id.tv_item_list_dl_play_title);
            jobTitleTextView.setText(jobTitle);
        }

        public void setJobSubTitle(String jobSubTitle){

            TextView jobSubTitleTextView = mView.findViewById(R.id.tv_item_list_dl_play_sub_title);
            jobSubTitleTextView.setText(jobSubTitle);

        }

        public void setCoinForTheJob(String coinForThisJob){

            TextView coinForThisJobButton = mView.findViewById(R.id.btn_num_of_coin);
            // Formats the coin text through the addition string resource, with the value as its
            // format argument.
            coinForThisJobButton.setText(mView.getContext().getResources().getString(R.string.addition,coinForThisJob));

        }

        public void setIcon(String url){

            ImageView iconImageOfJob = mView.findViewById(R.id.iv_list_item_top_picks_dl_play_icon);
            Picasso.with(mView.getContext())
                    .load(url)
                    .placeholder(R.drawable.task_list)
                    .into(iconImageOfJob);

        }


        @Override
        public void onClick(View v) {

            // A tap is forwarded only when both the short link and the package name are present;
            // for example a job with a link but an empty package name shows the toast instead.
            if(shortenUri != null && !shortenUri.isEmpty() && (packageName != null && !packageName.isEmpty())){

                mOnInstalllAndRunAppListItemClick.onInstallAndRunAppItemClick(shortenUri,packageName,key);

            }else {

                Toast.makeText(mView.getContext(),"Will be available soon",Toast.LENGTH_SHORT).show();

            }



        }
    }
}
