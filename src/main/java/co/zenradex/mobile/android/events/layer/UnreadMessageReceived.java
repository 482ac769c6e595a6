/*
 * Event for an unread message, carrying its text, the subject fbid and the conversation id. All
 * three are marked non-null, stored in the constructor and returned unchanged.
 */
package co.zenradex.mobile.android.events.layer;

import android.net.Uri;
import android.support.annotation.NonNull;

public class UnreadMessageReceived {
    @NonNull
    private String mMessage;

    @NonNull
    private String mSubjectFbid;

    /**
     * The conversation is identified by an android.net.Uri rather than a String.
     */
    @NonNull
    private Uri mConversationId;

    public UnreadMessageReceived(@NonNull String message, @NonNull String subjectFbid, @NonNull Uri conversationId) {
        mMessage = message;
        mSubjectFbid = subjectFbid;
        mConversationId = conversationId;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    public String getSubjectFbid() {
        return mSubjectFbid;
    }

    @NonNull
    public Uri getConversationId() {
        return mConversationId;
    }
}
