/*
 * Checked exception whose only constructor requires a message, passed straight to Exception.
 */
package co.zenradex.mobile.android.errors;

public class MissingPlayerFbid extends Exception {
    public MissingPlayerFbid(String message) {
        super(message);
    }
}
