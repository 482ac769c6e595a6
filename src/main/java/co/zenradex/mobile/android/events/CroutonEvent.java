/*
 * Describes an in-app crouton notification as a message, a content type and an optional match, all
 * assembled through the nested Builder. getMessage shortens the stored text for display, and
 * showCrouton has CroutonViewManager inflate a view for the given activity, which is then passed
 * to Crouton.show. ContentType supplies the short lowercase tag that its toString returns.
 */
package co.zenradex.mobile.android.events;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.ui.CroutonViewManager;
import co.zenradex.mobile.android.widget.crouton.Crouton;

import java.lang.ref.WeakReference;

public class CroutonEvent {

    /**
     * Maximum number of characters kept from the first line before it is cut and given an
     * ellipsis.
     */
    public static final int MESSAGE_SIZE_LIMIT = 100;

    @NonNull
    private String message;
    @NonNull
    private ContentType contentType;
    @Nullable
    private Match match;

    private CroutonEvent(@NonNull Builder builder) {
        this.message = builder.message;
        this.contentType = builder.contentType;
        this.match = builder.match;
    }

    @NonNull
    public String getMessage() {
        String formattedMessage = message;
        // Only the text before the first newline is kept, so "Hi\nthere" becomes "Hi".
        if (formattedMessage.contains("\n")) {
            formattedMessage = formattedMessage.substring(0, formattedMessage.indexOf("\n"));
        }

        // A long line is cut to 100 characters, then cut back to its last space so no word is
        // split, and then an ellipsis is appended. A 120-character line whose last space within
        // the first 100 characters sits at index 95 comes back as 95 characters plus the ellipsis.
        // A line with no space keeps the hard cut at 100.
        if (formattedMessage.length() > MESSAGE_SIZE_LIMIT) {
            formattedMessage = formattedMessage.substring(0, MESSAGE_SIZE_LIMIT);

            if (formattedMessage.contains(" ")) {
                int lastIndexOfWordBoundary = formattedMessage.lastIndexOf(" ");
                formattedMessage = formattedMessage.substring(0, lastIndexOfWordBoundary);
            }
            formattedMessage += "\u2026";
        }

        return formattedMessage;
    }

    @Nullable
    public Match getMatch() {
        return match;
    }

    @NonNull
    public ContentType getContentType() {
        return contentType;
    }

    public void showCrouton(@NonNull Activity activity) {
        // The activity is wrapped in a WeakReference before it reaches the view manager, while
        // Crouton.show receives the activity itself.
        View customView = CroutonViewManager.createInstance(new WeakReference<>(activity), this).inflateCustomView();
        Crouton.show(activity, customView);
    }

    public static class Builder {

        @Nullable
        private Match match;
        @NonNull
        private String message;
        @NonNull
        private ContentType contentType;

        /**
         * Sets the content type to Generic by default, whose tag is "other".
         */
        public Builder(@NonNull String message) {
            this.message = message;
            contentType = ContentType.Generic;
        }

        public Builder(@NonNull String message, @NonNull ContentType contentType) {
            this.message = message;
            this.contentType = contentType;
        }

        /**
         * Returns the same builder so calls can be chained before build.
         */
        @NonNull
        public Builder withMatch(@NonNull Match match) {
            this.match = match;
            return this;
        }

        @NonNull
        public CroutonEvent build() {
            return new CroutonEvent(this);
        }
    }

    public enum ContentType {
       Match("match"), Chat("chat"),
       MixpanelPush("mixpanelpush"),
       SomeoneSavedYou("ssy"),
       Failure("fail"),
       Loading("loading"),
       /**
        * Saved reuses the "loading" tag, so toString gives the same text for Saved and Loading;
        * use name() to tell them apart.
        */
       Saved("loading"),
       Deprecated("deprecated"),
       Generic("other");

        private final String mText;

        ContentType(String text) {
            this.mText = text;
        }

        /**
         * Returns the short tag instead of the constant name.
         */
        @Override
        public String toString() {
            return mText;
        }
    }
}
