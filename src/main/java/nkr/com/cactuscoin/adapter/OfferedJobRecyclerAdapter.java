/*
 * Lists offered jobs with title, sub-title and coin amount, and reports a tap on a row to a click
 * listener with the job's task tag and row position. Each holder caches the position, titles and
 * task tag of the Job it was last bound to, and the tap handler reads those cached values. Binding
 * also checks whether the row's view is enabled: a disabled row shows a grey title and a fixed
 * wait message instead of the job's sub-title.
 */
package nkr.com.cactuscoin.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.Job;
import nkr.com.cactuscoin.model.OnCompleteOfferJobsItemCLicked;
import nkr.com.cactuscoin.model.OnViewStatusChaged;

public class OfferedJobRecyclerAdapter extends RecyclerView.Adapter<OfferedJobRecyclerAdapter.OfferedJobViewHolder>{

    private ArrayList<Job> mOffersJobs;
    private Context mContext;
    private OnCompleteOfferJobsItemCLicked mOfferJobsItemCLicked;

    /**
     * The job list is kept by reference, and the context is used only to look up the grey colour
     * for disabled rows.
     */
    public OfferedJobRecyclerAdapter(ArrayList<Job> jobs, Context context, OnCompleteOfferJobsItemCLicked offerJobsItemCLicked){

        this.mOffersJobs = jobs;
        this.mContext = context;
        this.mOfferJobsItemCLicked = offerJobsItemCLicked;

    }


    @NonNull
    @Override
    public OfferedJobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_offered_job,parent,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        OfferedJobViewHolder holder = new OfferedJobViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OfferedJobViewHolder holder, int position) {

        holder.bindOfferedJobViewHolder(position);
    }

    @Override
    public int getItemCount() {

        return mOffersJobs.size();
    }

    public class OfferedJobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,OnViewStatusChaged{

        TextView titleView;
        TextView descriptionView;
        ImageView iconView;
        TextView coinAmountView;
        /**
         * Values cached at bind time so onClick can report them without reading the list again.
         */
        String adTitle;
        int position;
        String jobTitle;
        int taskTag;
        View rootView;

        OnViewStatusChaged statusListener;

        public OfferedJobViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            titleView = itemView.findViewById(R.id.tv_item_list_offered_job_name);
            descriptionView = itemView.findViewById(R.id.tv_item_list_offered_job_description);
            iconView = itemView.findViewById(R.id.iv_item_list_offered_job_icon);
            coinAmountView = itemView.findViewById(R.id.tv_list_item_daily_offered_job_task_coin_amount);

            itemView.setOnClickListener(this);
            statusListener = this;

        }

        public void bindOfferedJobViewHolder(int position){

            // The position is stored so the click callback can pass it back with the task tag; a
            // recycled holder gets its new position on the next bind.
            this.position = position;

            adTitle = mOffersJobs.get(position).getAd_title();
            jobTitle = mOffersJobs.get(position).getJob_title();
            taskTag = mOffersJobs.get(position).getTask_tag();

            titleView.setText(jobTitle);

            coinAmountView.setText(String.valueOf(mOffersJobs.get(position).getCoin()));

            // Views start enabled and nothing in this adapter disables them, so the wait text
            // appears only if a caller has disabled the row view.
            if(!rootView.isEnabled()){
                titleView.setTextColor(mContext.getResources().getColor(R.color.gray));
                descriptionView.setText("Come back after 2 hours");
            }else {
                descriptionView.setText(mOffersJobs.get(position).getJob_sub_title());
            }
        }

        @Override
        public void onClick(View v) {

            // Passes the task tag and position cached by the last bind.
            mOfferJobsItemCLicked.onCompleteOfferJobsItemCLicked(taskTag, position);
        }

        @Override
        public void onViewStatusChanged(boolean status) {

        }
    }

}
