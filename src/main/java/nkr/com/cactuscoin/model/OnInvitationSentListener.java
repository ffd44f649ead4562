package nkr.com.cactuscoin.model;

/**
 * taskTag identifies the task whose invitation was sent.
 */
public interface OnInvitationSentListener {
    void onInvitationSent(int taskTag);


}
