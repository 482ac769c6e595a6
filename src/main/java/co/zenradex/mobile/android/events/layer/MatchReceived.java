/*
 * Event reporting a received Match plus a flag saying whether the user should be notified. The
 * nested Builder takes both values in its constructor, and build() copies them into the event
 * through the protected constructor.
 */
package co.zenradex.mobile.android.events.layer;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Match;

public class MatchReceived {
    @NonNull
    private Match mMatch;
    private boolean mNotify;

    protected MatchReceived(@NonNull Builder builder) {
        mMatch = builder.mMatch;
        mNotify = builder.mNotify;
    }

    @NonNull
    public Match getMatch() {
        return mMatch;
    }

    /**
     * Shortcut that reads the id straight off the stored match on every call.
     */
    @NonNull
    public String getMatchId() {
        return mMatch.getId();
    }

    /**
     * Returns the notify flag exactly as it was given to the Builder.
     */
    public boolean shouldNotify(){
        return mNotify;
    }

    public static class Builder {
        @NonNull
        private Match mMatch;
        private boolean mNotify;

        public Builder(@NonNull Match match, boolean notify){
            this.mMatch = match;
            this.mNotify = notify;
        }

        public MatchReceived build(){
            return new MatchReceived(this);
        }
    }
}
