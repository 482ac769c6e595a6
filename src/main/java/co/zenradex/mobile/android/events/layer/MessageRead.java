/*
 * Message event that also records the subject fbid, final and set once in the constructor.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Message;

public class MessageRead extends MessageEvent {
    protected final String mSubjectFbid;

    public MessageRead(@NonNull Message message, @NonNull String subjectFbid) {
        super(message);
        mSubjectFbid = subjectFbid;
    }

    public String getSubjectFbid() {
        return mSubjectFbid;
    }
}
