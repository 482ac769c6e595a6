/*
 * Checked exception whose only constructor requires a message, passed straight to Exception.
 */
package co.zenradex.mobile.android.errors.layer;

public class StatusNotAvailable extends Exception {
    public StatusNotAvailable(String message) {
        super(message);
    }
}
