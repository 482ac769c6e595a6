/*
 * Checked exception whose only constructor requires a message, passed straight to Exception.
 */
package co.zenradex.mobile.android.errors;

public class MissingSubjectFbid extends Exception {
    public MissingSubjectFbid(String message) {
        super(message);
    }
}
