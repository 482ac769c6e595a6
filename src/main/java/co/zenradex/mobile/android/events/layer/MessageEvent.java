/*
 * Abstract base for events about one Message; the four subclasses shown add either nothing or a
 * subject fbid.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import com.calroto.sdk.messaging.Message;

public abstract class MessageEvent {
    @NonNull
    protected Message mMessage;

    public MessageEvent(@NonNull Message message) {
        mMessage = message;
    }

    public Message getMessage() {
        return mMessage;
    }
}
