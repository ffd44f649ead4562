/*
 * Shows the signed-in user's picture, email, referral code and referred-friend count, each read
 * once from the realtime database, and lets the user copy the code or share the app. onCreateView
 * resolves the user id and the users node, binds the views in initFields, and only then starts the
 * reads. That order matters because the read callbacks write into the bound views, and the count
 * read needs userId and userReference. The link to the user's referrals opens the two-page invite
 * pager on its second page.
 */
package nkr.com.cactuscoin.fragments.InviteFragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.utils.HelperUtils;

/**
 * Also created as page 0 by InviteViewPagerFragment's adapter.
 */
public class InviteFriendsFragment extends Fragment {

    public InviteFriendsFragment() {
        // Required empty public constructor
    }
    /**
     * The same tag is used to commit the pager and to look it up, so the two must stay equal.
     */
    public static final String FRAGMENT_VIEW_PAGER_INVITE = "invite_view_pager";
    public static final String FRAGMENT_MY_REFERRAL = "my_referral_fragment";
    private CircleImageView mUserCiv;
    private TextView mUserEmailTv, mReferredFriendCountTv, mViewMyReferralFragmentTv, mTheReferralCodeTv, mCopyReferralCodeTv;
    private Button mInviteFriendsBtn;

    /**
     * auth, userId and userReference are set only when a user is signed in; every later use sits
     * behind the same signed-in check.
     */
    FirebaseAuth auth;
    DatabaseReference userReference;
    String userId;
    private InviteViewPagerFragment mInviteViewPagerFragment;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invite_friends, container, false);

        auth = FirebaseAuth.getInstance();
        if(auth.getCurrentUser()!=null){
            userId = auth.getCurrentUser().getUid();
            userReference = FirebaseDatabase.getInstance().getReference().child("users").child(userId);
        }

        // Looked up once per view creation; when a pager is already registered under this tag, the
        // click listener below does nothing.
        mInviteViewPagerFragment = (InviteViewPagerFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIEW_PAGER_INVITE);

        initFields(view);
        populateUserInfoFromFirebase();


        mViewMyReferralFragmentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mInviteViewPagerFragment ==null){

                    InviteViewPagerFragment inviteViewPagerFragment = new InviteViewPagerFragment();

                    // Index 1 is the MY REFERRALS page in the pager adapter's getItem and
                    // getPageTitle.
                    int pagerPosition = 1;
                    Bundle bundle = new Bundle();
                    bundle.putInt(InviteViewPagerFragment.PAGE_POSITION_KEY, pagerPosition);
                    inviteViewPagerFragment.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getActivity()
                            .getSupportFragmentManager().beginTransaction();
                    // Pressing back pops this transaction and brings back the screen being
                    // replaced.
                    fragmentTransaction.addToBackStack(null);
                    // Using the looked-up tag lets a later view of this fragment find this pager
                    // and skip opening another one.
                    fragmentTransaction.replace(R.id.place_holder_content_main, inviteViewPagerFragment, FRAGMENT_VIEW_PAGER_INVITE);
                    fragmentTransaction.commit();

                }

            }
        });

        return view;
    }

    private void populateUserInfoFromFirebase() {

        if(auth.getCurrentUser()!=null){
           // Same path as userReference; read once with a single-value listener, so later database
           // changes do not update the views.
           DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("users").child(userId);

            mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each field is shown only if its child exists; a missing one leaves the view
                    // with its layout text.
                    if(dataSnapshot.exists()){
                        if(dataSnapshot.hasChild("image")){
                           String profileImageUrl = dataSnapshot.child("image").getValue().toString();
                           // The placeholder image shows until the download finishes, and it stays
                           // if loading fails.
                           Picasso.with(mUserCiv.getContext()).load(profileImageUrl).placeholder(R.mipmap.male).into(mUserCiv);
                        }

                        if(dataSnapshot.hasChild("email")){
                           String oldEmail = dataSnapshot.child("email").getValue().toString();
                           mUserEmailTv.setText(oldEmail);
                        }

                        if(dataSnapshot.hasChild("referral_code")){
                           String collectedReferralCode = dataSnapshot.child("referral_code").getValue().toString();
                           mTheReferralCodeTv.setText(collectedReferralCode);
                        }
                    }
                }

                // A failed read is ignored, and the views keep their layout defaults.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            // Started without waiting for the profile read, so the two callbacks may arrive in
            // either order.
            getTheReferredFriendsCount();

        }

    }

    /**
     * Counts the children under referral_history/<uid>/referee_list, shows that count, and stores
     * it at users/<uid>/referred_friend_count.
     */
    private void getTheReferredFriendsCount() {

        DatabaseReference referralHistoryReference= FirebaseDatabase.getInstance().getReference().child("referral_history").child(userId);
        referralHistoryReference.child("referee_list").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no referee list, the count view keeps its layout text and nothing is
                // written back.
                if(dataSnapshot.exists()){

                    // Each referee is one child key, so three keys give a count of 3.
                    long totalReferredFriendsCount = dataSnapshot.getChildrenCount();
                    mReferredFriendCountTv.setText(String.valueOf(totalReferredFriendsCount));

                    // Overwrites the stored count every time this view is created, using the fresh
                    // value.
                    userReference.child("referred_friend_count").setValue(totalReferredFriendsCount);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }

    /**
     * Must run before the database reads start, because their callbacks write into the views bound
     * here.
     */
    private void initFields(View view) {
        mUserCiv = (CircleImageView) view.findViewById(R.id.civ_fm_invite_friends);
        mUserEmailTv = (TextView) view.findViewById(R.id.tv_fm_invite_friends_user_name);
        mReferredFriendCountTv = (TextView) view.findViewById(R.id.tv_fm_invite_friends_referred_friend_count);
        mViewMyReferralFragmentTv = (TextView) view.findViewById(R.id.tv_fm_invite_friends_view_my_referral_fragment);
        mTheReferralCodeTv = (TextView) view.findViewById(R.id.tv_fm_invite_friends_referral_code);
        mCopyReferralCodeTv = (TextView) view.findViewById(R.id.tv_fm_invite_friends_copy_referral_code);
        mInviteFriendsBtn = (Button) view.findViewById(R.id.btn_fm_invite_friends_invite_friends);

        mCopyReferralCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read the code at click time; it is filled in asynchronously from Firebase
                String referralCode = mTheReferralCodeTv.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("referral_code", referralCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Copied to clip board", Toast.LENGTH_SHORT).show();
            }
        });

        mInviteFriendsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperUtils helperUtils = new HelperUtils();
                helperUtils.shareAppWithFriends(getActivity());
            }
        });

    }

}
