/*
 * Carries the match, message and content type of a crouton to whoever handles its click; it is
 * built either from three separate values or by copying from a CroutonEvent.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.data.model.Match;

public class CroutonClickEvent {

    /**
     * Null when the source crouton was built without a match.
     */
    @Nullable
    private Match mMatch;
    @NonNull
    private String mMessage;
    @NonNull
    private CroutonEvent.ContentType mContentType;

    public CroutonClickEvent(@Nullable Match match, @NonNull String message, @NonNull CroutonEvent.ContentType contentType) {
        mMatch = match;
        mMessage = message;
        mContentType = contentType;
    }

    /**
     * Copies through CroutonEvent.getMessage, so the stored message is the first-line,
     * length-limited form, not the raw text given to the builder.
     */
    public CroutonClickEvent(@NonNull CroutonEvent croutonEvent) {
        mMatch = croutonEvent.getMatch();
        mMessage = croutonEvent.getMessage();
        mContentType = croutonEvent.getContentType();
    }

    @Nullable
    public Match getMatch() {
        return mMatch;
    }

    @NonNull
    public String getMessage() {
        return mMessage;
    }

    @NonNull
    public CroutonEvent.ContentType getContentType() {
        return mContentType;
    }

}
