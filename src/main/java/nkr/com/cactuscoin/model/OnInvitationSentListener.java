package nkr.com.cactuscoin.model;

/**
 * position identifies the list item whose invitation was sent.
 */
public interface OnInvitationSentListener {
    void onInvitationSent(int position);


}
