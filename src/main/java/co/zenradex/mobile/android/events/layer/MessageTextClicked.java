/*
 * Event describing a click on text inside a message, carrying the player and subject fbids, a
 * position, the link text, the Message and its Match. It is built through the nested Builder,
 * which holds strong references until build() passes it to the private constructor. That
 * constructor wraps the message and match in WeakReferences, so the event does not keep them alive
 * and their getters may return null later.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;

import com.calroto.sdk.messaging.Message;

import java.lang.ref.WeakReference;

public class MessageTextClicked {

    /**
     * Weak, so an event that is still held somewhere does not keep the message in memory.
     */
    private WeakReference<Message> mMessage;
    private WeakReference<Match> mMatch;
    private String mPlayerFbid;
    private String mSubjectFbid;
    /**
     * The field and its getter keep the spelling "Postion"; use that name when you look them up.
     */
    private int mPostion;
    private String mLinkText;


    /**
     * Strings and the position are copied as they are, while the message and match are re-wrapped
     * weakly here.
     */
    private MessageTextClicked(@NonNull Builder builder) {
        mPlayerFbid = builder.playerFbid;
        mSubjectFbid = builder.subjectFbid;
        mPostion = builder.position;
        mLinkText = builder.mLinkText;
        mMessage = new WeakReference<Message>(builder.mMessage);
        mMatch = new WeakReference<Match>(builder.mMatch);
    }

    public int getPostion() {
        return mPostion;
    }

    @NonNull
    public String getLinkText() {
        return mLinkText;
    }

    public String getPlayerFbid() {
        return mPlayerFbid;
    }

    /**
     * Nullable because the weak reference may already have been cleared by the time a subscriber
     * reads it.
     */
    @Nullable
    public Message getMessage() {
        return mMessage.get();
    }

    @Nullable
    public Match getMatch() {
        return mMatch.get();
    }


    public static class Builder {
        private String playerFbid;
        private String subjectFbid;
        private int position;
        private String mLinkText;
        private Message mMessage;
        private Match mMatch;

        /**
         * Every value except the link text is marked non-null, and the builder keeps strong
         * references only until build() is called.
         */
        public Builder(@NonNull String playerFbid, @NonNull String subjectFbid, @NonNull Message message, @NonNull Match match, int position, String linkText) {
            this.playerFbid = playerFbid;
            this.subjectFbid = subjectFbid;
            this.position = position;
            this.mLinkText = linkText;
            this.mMessage = message;
            this.mMatch = match;
        }

        public MessageTextClicked build() {
            return new MessageTextClicked(this);
        }
    }
}
