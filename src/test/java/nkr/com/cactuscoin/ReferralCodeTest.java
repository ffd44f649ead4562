/*
 * Covers the referral code dialog that MainActivity shows on start for alice. Submitting BOB42
 * records the referee under bob, raises bob's count, stores the code for alice and credits 30
 * coins. A wrong code leaves the dialog up and writes nothing. Skip stores "self" so a later start
 * does not ask again, and bob, who has used a code, is not asked.
 */
package nkr.com.cactuscoin;

import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

import nkr.com.cactuscoin.fragments.DialogFragments.ReferralCodeDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ReferralCodeTest extends AppTest {

    private View dialog() {
        return dialog(ReferralCodeDialogFragment.DIALOG_REFERRAL_CODE_FRAGMENT);
    }

    /**
     * Starts a fresh activity first. If the dialog is not shown, dialog() is null and the setText
     * call throws.
     */
    private View submit(String code) {
        start();
        View dialog = dialog();
        ((EditText) dialog.findViewById(R.id.et_fm_dialog_pop_up_referral_code)).setText(code);
        dialog.findViewById(R.id.btn_fm_dialog_pop_up_referral_code_submit).performClick();
        idle();
        return dialog;
    }

    @Test
    public void aValidCodeRecordsTheRefereeAndCreditsThirtyCoins() {
        submit("BOB42");
        assertEquals(true, read("referral_history/bob/referee_list/alice"));
        assertEquals(1L, read("users/bob/referred_friend_count"));
        assertEquals("BOB42", read("users/alice/referred_code_used"));
        assertEquals(1, earned("REFERRAL BONUS", 30));
        assertNull(dialog());
    }

    @Test
    public void aWrongCodeSaysSoAndRecordsNothing() {
        View dialog = submit("NOPE1");
        // The error message replaces the typed code in the input field.
        assertEquals("Referral code incorrent",
                ((EditText) dialog.findViewById(R.id.et_fm_dialog_pop_up_referral_code)).getText().toString());
        assertNull(read("users/alice/referred_code_used"));
        assertNull(read("referral_history/bob/referee_list"));
        assertNotNull(dialog());
    }

    @Test
    public void skipStoresSelfAndTheDialogIsNotShownAgain() {
        start();
        dialog().findViewById(R.id.btn_fm_dialog_pop_up_referral_code_skip).performClick();
        idle();
        assertEquals("self", read("users/alice/referred_code_used"));
        assertNull(dialog());
        // The second start reads the stored "self" and shows no dialog.
        start();
        assertNull(dialog());
    }

    @Test
    public void aUserWhoUsedACodeIsNotAsked() {
        // Replaces alice, signed in by the @Before step, with bob.
        FirebaseAuth.getInstance().signInWithUid("bob");
        start();
        assertNull(dialog());
    }
}
