/*
 * Shows the signed-in user's profile from the Realtime Database record at users/<uid>.
 * onCreateView picks the user, inflates the layout and binds the views in initFields. Then, only
 * when a user reference was built, populateFieldsWithData reads the record once and copies the
 * children it knows into the views. The logout text signs the user out of FirebaseAuth. The views
 * must be bound before the read starts, since the callback writes straight into them.
 */
package nkr.com.cactuscoin.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import nkr.com.cactuscoin.R;

public class ProfileFragment extends Fragment {

    private TextView mUserNameTv, mUserEmailTv, mTotalCoinCountTv, mTotalCoinRedeemedTv, mTotalReferralTv, mGenderTv, mCountryTv;
    private TextView mJoiningDateTv, mPaymentMethodTv, mLogoutTv;
    private CircleImageView mUserCiv;

    /**
     * Set only when a user is signed in; a null value is what keeps populateFieldsWithData from
     * running.
     */
    private DatabaseReference mUserRef;
    private FirebaseAuth mAuth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View realView = inflater.inflate(R.layout.fragment_profile, container, false);

        mAuth = FirebaseAuth.getInstance();
        FirebaseDatabase mDBInstance = FirebaseDatabase.getInstance();
        // With no signed-in user, the fields keep their layout text.
        if (mAuth.getCurrentUser() != null) {
            mUserRef = mDBInstance.getReference().child("users").child(mAuth.getCurrentUser().getUid());
            // Keeps this user's node cached and synced locally even without a live listener, so
            // the one-time read below can be answered from fresh local data.
            mUserRef.keepSynced(true);
        }

        // Views are bound first because the database callback writes into these fields.
        initFields(realView);
        if (mUserRef != null) populateFieldsWithData();

        return realView;
    }

    private void populateFieldsWithData() {

        // A single-value listener fires once with the current record, so later edits to it do not
        // reach this screen until the view is created again.
        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing record leaves every field with its layout text.
                if (dataSnapshot.exists()) {

                    // Picasso fetches the image URL in the background and sets it on the circle
                    // view once it has loaded.
                    if (dataSnapshot.hasChild("image")) {
                        String img = dataSnapshot.child("image").getValue().toString();
                        Picasso.with(mUserCiv.getContext()).load(img).into(mUserCiv);
                    }
                    if (dataSnapshot.hasChild("name")) {
                        String name = dataSnapshot.child("name").getValue().toString();
                        mUserNameTv.setText(name);
                    }
                    // Email, gender and joining date show "--" when their child is absent, while
                    // name, image, referral count and country just keep the layout text.
                    if (dataSnapshot.hasChild("email")) {
                        String email = dataSnapshot.child("email").getValue().toString();
                        mUserEmailTv.setText(email);
                    } else {
                        mUserEmailTv.setText("--");
                    }

                    if (dataSnapshot.hasChild("referred_friend_count")) {
                        String referalCount = dataSnapshot.child("referred_friend_count").getValue().toString();
                        // The value is already a string, so String.valueOf returns it as it is.
                        mTotalReferralTv.setText(String.valueOf(referalCount));
                    }

                    if (dataSnapshot.hasChild("gender")) {
                        String gender = dataSnapshot.child("gender").getValue().toString();
                        mGenderTv.setText(gender);
                    } else {
                        mGenderTv.setText("--");
                    }
                    if (dataSnapshot.hasChild("country")) {
                        String country = dataSnapshot.child("country").getValue().toString();
                        mCountryTv.setText(country);
                    }
                    if (dataSnapshot.hasChild("joining_date")) {
                        String joiningDate = dataSnapshot.child("joining_date").getValue().toString();
                        mJoiningDateTv.setText(joiningDate);
                    } else {
                        mJoiningDateTv.setText("--");
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void initFields(final View realView) {
        mUserCiv = realView.findViewById(R.id.civ_fm_profile);
        mUserNameTv = realView.findViewById(R.id.tv_fm_profile_user_name);
        mUserEmailTv = realView.findViewById(R.id.tv_fm_profile_user_email);

        mTotalCoinCountTv = realView.findViewById(R.id.tv_fm_profile_total_coin_count);
        mTotalCoinRedeemedTv = realView.findViewById(R.id.tv_fm_profile_total_coin_redeemed);

        mTotalReferralTv = realView.findViewById(R.id.tv_fm_profile_referral_count);

        mGenderTv = realView.findViewById(R.id.tv_fm_profile_gender);
        mCountryTv = realView.findViewById(R.id.tv_fm_profile_country);

        mJoiningDateTv = realView.findViewById(R.id.tv_fm_profile_joining_date);
        mPaymentMethodTv = realView.findViewById(R.id.tv_fm_profile_payment_method);
        mLogoutTv = realView.findViewById(R.id.tv_fm_profile_logout);

        // Only the auth session is ended here; the views keep the data already shown.
        mLogoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAuth.signOut();
            }
        });
    }

}
