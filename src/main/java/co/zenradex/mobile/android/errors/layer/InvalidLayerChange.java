/*
 * Checked exception whose only constructor requires a message, passed straight to Exception.
 */
package co.zenradex.mobile.android.errors.layer;

public class InvalidLayerChange extends Exception {
    public InvalidLayerChange(String message) {
        super(message);
    }
}
