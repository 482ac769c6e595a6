/*
 * Checked exception whose only constructor requires a message, passed straight to Exception.
 */
package co.zenradex.mobile.android.errors;

public class LayoutManagerException extends Exception {
    public LayoutManagerException(String message) {
        super(message);
    }
}
