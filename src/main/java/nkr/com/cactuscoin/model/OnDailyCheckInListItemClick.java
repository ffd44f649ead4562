package nkr.com.cactuscoin.model;

/**
 * The OnInvitationSentListener passed in lets the handler report a sent invitation by task tag.
 */
public interface OnDailyCheckInListItemClick {
    void onDailyCheckInListItemClick(int taskTag,  OnInvitationSentListener invitationSentListener, long invitationCount);
}
