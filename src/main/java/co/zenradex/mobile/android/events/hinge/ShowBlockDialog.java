/*
 * Event pairing a Match with a tag string. Both are non-null, set in the constructor, and only
 * readable afterwards through the getters.
 */
package co.zenradex.mobile.android.events.hinge;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Match;

/**
 * Requests that the block dialog be shown for a match.
 */
public class ShowBlockDialog {

    @NonNull
    private Match mMatch;

    @NonNull
    private String mTag;

    public ShowBlockDialog(@NonNull Match match, @NonNull String tag) {
        mMatch = match;
        mTag = tag;
    }

    @NonNull
    public Match getMatch() {
        return mMatch;
    }

    @NonNull
    public String getTag() {
        return mTag;
    }

}
