/*
 * Asks a newly signed-in user for a referral code and links them to the referrer whose stored code
 * matches. Submit reads every child of referral_history and then reads each child again to compare
 * its referral_code. On a match it adds the user's uid under that referrer's referee_list, writes
 * the new list size into the referrer's users node, records the code on the user's own node and
 * reports a 30-coin bonus to the activity. Skip records "self" instead. It needs a signed-in user
 * and a hosting activity that implements OnCoinAmountUpdate.
 */
package nkr.com.cactuscoin.fragments.DialogFragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import nkr.com.cactuscoin.R;
import nkr.com.cactuscoin.model.OnCoinAmountUpdate;

public class ReferralCodeDialogFragment extends DialogFragment {
    public static final String DIALOG_REFERRAL_CODE_FRAGMENT = "referral_code_fragment";

    private FirebaseAuth mAuth;
    private EditText mReferralCodeEt;
    private Button mSubmitBtn;
    private Button mSkipBtn;

    DatabaseReference userRef;
    private OnCoinAmountUpdate mOnCoinAmountUpdate;
    private String mSubmittedReferralCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_pop_up_referral_code, container, false);

        mAuth = FirebaseAuth.getInstance();
        // Points at users/<uid> of the current user; getCurrentUser() is dereferenced directly, so
        // the dialog must only be shown to a signed-in user.
        userRef = FirebaseDatabase.getInstance().getReference().child("users").child(mAuth.getCurrentUser().getUid());
        // Throws ClassCastException if the hosting activity does not implement OnCoinAmountUpdate.
        mOnCoinAmountUpdate = (OnCoinAmountUpdate) getActivity();


        mReferralCodeEt = (EditText) rootView.findViewById(R.id.et_fm_dialog_pop_up_referral_code);
        mSubmitBtn = (Button) rootView.findViewById(R.id.btn_fm_dialog_pop_up_referral_code_submit);
        mSkipBtn = (Button) rootView.findViewById(R.id.btn_fm_dialog_pop_up_referral_code_skip);

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String referralCode = mReferralCodeEt.getText().toString().trim();
                // Kept in a field because updateUserDatabaseWithReferralCode runs several
                // callbacks later and reads the code from here, not from a parameter.
                mSubmittedReferralCode = referralCode;
                //check if the referrer exists in DB
                findTheReferrerAndUpdateDatabase(referralCode);


            }
        });

        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Saving as self in user database node
                Map<String, Object> selfRefTagMap = new HashMap<>();
                // Marks the user as having no referrer, so the same field holds either a real code
                // or "self".
                selfRefTagMap.put("referred_code_used", "self");
                // Written without a completion listener; the dialog closes at once, whether the
                // write succeeds or not.
                userRef.updateChildren(selfRefTagMap);

                getDialog().dismiss();
            }
        });

        return rootView;
    }

    /**
     * Writes referred_code_used on the user's node, and only after that write succeeds does it
     * report "REFERRAL BONUS" with 30 to the activity. An empty stored code writes nothing and
     * puts the empty-code notice into the input field instead.
     */
    private void updateUserDatabaseWithReferralCode() {
        //if refer code is getting right,proceed to add the user as tagged referral code in database
        String referralCode = mSubmittedReferralCode;
        Map<String, Object> referralMap = new HashMap<>();
        if (!TextUtils.isEmpty(referralCode)) {
            referralMap.put("referred_code_used", referralCode);
            userRef.updateChildren(referralMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        //Update the coin amount in activity,give the reward of 30 LC for successfully refering
                        mOnCoinAmountUpdate.onCoinAmountUpdateListener("REFERRAL BONUS", 30);
                    }
                }
            });

        } else mReferralCodeEt.setText(R.string.empty_referral_code_notice);
    }

    /**
     * Loads all of referral_history once, then starts one more single read for each child key. For
     * example, three referrers lead to three further reads. If the node is missing or the read is
     * cancelled, nothing happens and the dialog stays open.
     */
    private void findTheReferrerAndUpdateDatabase(final String referralCode) {
        DatabaseReference refRef = FirebaseDatabase.getInstance().getReference().child("referral_history");
        refRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        String referrerKey = data.getKey();
                        //check if the specific referrer node exists
                        checkIfTheReferrarExists(referrerKey, referralCode);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void checkIfTheReferrarExists(final String referrerKey, final String referralCode) {
        // Reads referral_history/<referrerKey> and compares its referral_code, converted with
        // toString, to the entered code, which is already trimmed.
        DatabaseReference refUserRef = FirebaseDatabase.getInstance().getReference().child("referral_history").child(referrerKey);
        refUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists() && dataSnapshot.hasChild("referral_code")) {
                    String refCode = dataSnapshot.child("referral_code").getValue().toString();
                    if (referralCode.equals(refCode)) {
                        // A match saves the link and dismisses right away; the save keeps running
                        // in its own callbacks after the dialog is gone.
                        saveDetailAsRefereeUnderReferrarInDatabase(referrerKey);
                        getDialog().dismiss();
                    } else mReferralCodeEt.setText("Referral code incorrent");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Sets referee_list/<uid> to true. Because the entry is keyed by uid, submitting again for the
     * same referrer does not add a second entry. Once the write succeeds, it rereads the list to
     * count it and also records the code on the user's node.
     */
    private void saveDetailAsRefereeUnderReferrarInDatabase(final String referrerKey) {
        //Save himself under referrar's refereelist node
        //then count the total number of referred friends under the referrar node
        final DatabaseReference refereeListRef = FirebaseDatabase.getInstance().getReference().child("referral_history").child(referrerKey).child("referee_list");
        refereeListRef.child(mAuth.getCurrentUser().getUid()).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // The count is read only after the new entry is stored, so it includes the
                    // current user. For example, two earlier referees plus this user give 3.
                    refereeListRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // An empty or missing list leaves the referrer's count untouched.
                            if (dataSnapshot.exists() && dataSnapshot.getChildrenCount()>0) {
                                long refereeCount = dataSnapshot.getChildrenCount();
                                updateReferrarDatabaseWithReferralCountNumber(referrerKey, refereeCount);

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    //Update the current user DB with the referral code
                    updateUserDatabaseWithReferralCode();

                }
            }
        });

    }

    /**
     * Overwrites users/<referrerKey>/referred_friend_count with the counted total rather than
     * incrementing it, so the stored value always equals the referee_list size read last.
     */
    private void updateReferrarDatabaseWithReferralCountNumber(String referrerKey, long refereeCount) {
        DatabaseReference referrerTotalCountRef = FirebaseDatabase.getInstance().getReference().child("users").child(referrerKey).child("referred_friend_count");
        referrerTotalCountRef.setValue(refereeCount);

    }
}
