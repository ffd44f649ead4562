package nkr.com.cactuscoin.model;

/**
 * The OnInvitationSentListener passed in lets the handler report a sent invitation by position.
 */
public interface OnDailyCheckInListItemClick {
    void onDailyCheckInListItemClick(int position,  OnInvitationSentListener invitationSentListener, long validOfferTime);
}
