/*
 * Shows a list of referred users, one row per User, with the user's name and a profile image
 * loaded by Picasso. The adapter keeps the list it is given and reads it by row position on every
 * bind. onCreateViewHolder inflates a row and looks up its views once, and onBindViewHolder hands
 * the position to the holder, which fills those views.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.User;

public class MyReferralRecyclerAdapter extends RecyclerView.Adapter<MyReferralRecyclerAdapter.MyReferrelViewHolder>{

    private Context mContext;
    private ArrayList<User> referreeList=new ArrayList<>();

    /**
     * The list passed in replaces the empty default and is kept by reference, so getItemCount and
     * each bind read the caller's list as it stands at that moment.
     */
    public MyReferralRecyclerAdapter(Context mContext,ArrayList<User>userList){

        this.mContext=mContext;
        this.referreeList=userList;

    }

    @NonNull
    @Override
    public MyReferrelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_my_referral_fragment,parent,false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        MyReferrelViewHolder holder=new MyReferrelViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyReferrelViewHolder holder, int position) {
        holder.bindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return referreeList.size();
    }

    public class MyReferrelViewHolder extends RecyclerView.ViewHolder{

        private ImageView mUserImage;
        private TextView mUserNameTv;


        public MyReferrelViewHolder(View itemView) {
            super(itemView);

            mUserImage = itemView.findViewById(R.id.civ_list_item_my_referral_fm);
            mUserNameTv = itemView.findViewById(R.id.tv_list_item_my_referral_user_name);

        }

        /**
         * The placeholder image fills the view while Picasso fetches the image URL for this row.
         */
        private void bindViewHolder(int position){

            String user_name = referreeList.get(position).getName();
            mUserNameTv.setText(user_name);

            String user_image = referreeList.get(position).getImage();
            Picasso.with(mContext)
                    .load(user_image)
                    .placeholder(R.mipmap.male)
                    .into(mUserImage);
        }
    }

}
