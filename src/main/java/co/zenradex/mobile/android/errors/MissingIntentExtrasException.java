/*
 * Checked exception whose message always reads "Missing intent extras in " followed by the given
 * location.
 */
package co.zenradex.mobile.android.errors;

import android.support.annotation.NonNull;

public class MissingIntentExtrasException extends Exception {

    public MissingIntentExtrasException(@NonNull String location) {
        super(String.format("Missing intent extras in %s", location));
    }
}
