/*
 * Lists the surveys under jobs/answer_survey and passes a tapped row's task tag to the host
 * activity. onCreate builds the database reference and takes the activity as the click listener.
 * onCreateView sets up the list and attaches a FirebaseRecyclerAdapter that binds each child's
 * title, subtitle, icon and tag into an AnswerSurveyListViewHolder. Each holder listens for clicks
 * on its whole row and forwards its stored tag through the listener handed to it on binding.
 * onDestroyView cleans up the adapter, detaching its database listener.
 */
package nkr.com.cactuscoin.fragments;

import android.os.Bundle;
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
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.DailyChekIn;
import nkr.com.cactuscoin.model.OnAnswerSurveyListItemClicked;

/**
 * A simple {@link Fragment} subclass.
 */
public class TakeSurveyFragment extends Fragment {

    private FirebaseAuth mAuth;
    private RecyclerView mAnswerSurveyRv;
    private DatabaseReference mAnswerSurveyRef;
    private OnAnswerSurveyListItemClicked mClickedListener;
    private FirebaseRecyclerAdapter<DailyChekIn, AnswerSurveyListViewHolder> mFBRecyclerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();

        FirebaseDatabase mDb = FirebaseDatabase.getInstance();
        mAnswerSurveyRef = mDb.getReference().child("jobs").child("answer_survey");
        // The host activity must implement OnAnswerSurveyListItemClicked, or this cast throws
        // ClassCastException; onCreate runs while the fragment is attached, so getActivity() is
        // set.
        mClickedListener = (OnAnswerSurveyListItemClicked) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_take_survey, container, false);
        mAnswerSurveyRv = v.findViewById(R.id.rv_fm_take_surveys);
        mAnswerSurveyRv.setHasFixedSize(true);
        mAnswerSurveyRv.setLayoutManager(new LinearLayoutManager(getActivity()));

        showAnswerSurveyList();

        return v;
    }

    private void showAnswerSurveyList() {

        // The reference and listener come from onCreate, which runs before onCreateView, so both
        // are set when rows start binding.
        mFBRecyclerAdapter = new FirebaseRecyclerAdapter<DailyChekIn, AnswerSurveyListViewHolder>
                (DailyChekIn.class, R.layout.list_item_job_list_answer_survey, AnswerSurveyListViewHolder.class, mAnswerSurveyRef) {
            @Override
            protected final void populateViewHolder(AnswerSurveyListViewHolder viewHolder, DailyChekIn model, int position) {

                viewHolder.key = getRef(position).getKey();
                viewHolder.setJobTitle(model.getJob_title());
                viewHolder.setJobSubTitle(model.getJob_sub_title());
                viewHolder.setIcon(model.getIcon_uri());
                // The model's tag goes through String.valueOf, so the holder stores it as text.
                viewHolder.setTask_tag(String.valueOf(model.getTask_tag()));

                // Set on every bind because recycled holders are reused for other rows; the tag
                // and the listener together decide what a click sends.
                viewHolder.setClickListener(mClickedListener);
            }
        };

        mAnswerSurveyRv.setAdapter(mFBRecyclerAdapter);
        mFBRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFBRecyclerAdapter.cleanup();
    }

    public static class AnswerSurveyListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View mView;
        private String key;
        OnAnswerSurveyListItemClicked mClickListener;
        /**
         * Starts empty and takes the row's tag on each bind.
         */
        String taskTag = "";

        public AnswerSurveyListViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            // The holder itself is the row's click listener, registered once when the holder is
            // built.
            mView.setOnClickListener(this);
        }

        public void setTask_tag(String task_tag) {
            this.taskTag = task_tag;
        }

        public void setClickListener(OnAnswerSurveyListItemClicked clickListener) {
            this.mClickListener = clickListener;
        }

        public void setJobTitle(String job_title) {
            TextView textView = mView.findViewById(R.id.tv_item_list_answer_survey_title);
            textView.setText(job_title);
        }

        public void setJobSubTitle(String job_sub_title) {
            TextView textView = mView.findViewById(R.id.tv_item_list_answer_survey_sub_title);
            textView.setText(job_sub_title);
        }

        public void setIcon(String uri) {
            ImageView imageView = mView.findViewById(R.id.tv_item_list_answer_survey_icon);
            // Picasso shows the task_list drawable until the image at uri loads, then sets it on
            // the row's image view.
            Picasso.with(mView.getContext())
                    .load(uri)
                    .placeholder(R.drawable.task_list)
                    .into(imageView);
        }

        @Override
        public void onClick(View view) {
            // Sends the tag of the row last bound to this holder.
            mClickListener.onAnswerSurveyListItemClicked(taskTag);
        }
    }

}
