/*
 * Lists reward options, each showing a title, a sub-title in the coin-amount view and an image,
 * and reports taps on a row to a withdraw-click listener. A holder is inflated and wired once in
 * onCreateViewHolder. onBindViewHolder then passes the row position to bindViewHolder, which
 * copies that Reward's fields into the views and remembers its tag. The tap handler sends only
 * that remembered tag, not the position, to the listener given to the constructor.
 */
package nkr.com.cactuscoin.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.OnRewardWithdrawClickListener;
import nkr.com.cactuscoin.model.Reward;

public class MyRewardsOptionListAdapter extends RecyclerView.Adapter<MyRewardsOptionListAdapter.MyRewardsOptionListViewHolder>{

    private ArrayList<Reward> mRewardArrayList;
    private OnRewardWithdrawClickListener mOnRewardWithdrawClickListener;

    public MyRewardsOptionListAdapter(ArrayList<Reward> rewardIconUrlArrayList, OnRewardWithdrawClickListener onRewardWithdrawClickListener){

        this.mRewardArrayList = rewardIconUrlArrayList;
        this.mOnRewardWithdrawClickListener = onRewardWithdrawClickListener;

    }

    @NonNull
    @Override
    public MyRewardsOptionListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rewards_option_list,parent,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        MyRewardsOptionListViewHolder holder = new MyRewardsOptionListViewHolder(view);

        return  holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyRewardsOptionListViewHolder holder, int position) {
        holder.bindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return mRewardArrayList.size();
    }

    public class MyRewardsOptionListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView coinAmountView;
        ImageView itemImage;
        /**
         * Tag of the Reward last bound to this holder; rebinding a recycled holder overwrites it,
         * so a tap reports the row currently shown.
         */
        int rewardTag;

        public MyRewardsOptionListViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_list_item_rewards_option_list_title);
            coinAmountView = itemView.findViewById(R.id.tv_list_item_rewards_option_coin_amount_required);
            itemImage = itemView.findViewById(R.id.iv_list_item_rewards_option_list_image);

            // The holder itself handles taps on the whole row.
            itemView.setOnClickListener(this);
        }

        public void bindViewHolder(int position){

            rewardTag = mRewardArrayList.get(position).getTag();
            titleView.setText(mRewardArrayList.get(position).getTitle());
            // The reward's sub_title goes into the view meant for the coin amount, so the
            // required-coins text comes from the sub-title.
            coinAmountView.setText(mRewardArrayList.get(position).getSub_title());

            String url = mRewardArrayList.get(position).getImage_url();
            Picasso.with(itemView.getContext())
                    .load(url)
                    .into(itemImage);
        }

        @Override
        public void onClick(View v) {

            mOnRewardWithdrawClickListener.onRewardWithdrawClickListener(rewardTag);
        }
    }

}
