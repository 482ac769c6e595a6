/*
 * Checked exception with no message or cause; callers must declare or catch it.
 */
package co.zenradex.mobile.android.errors.layer;

public class MissingDisplayedMessageException extends Exception { }
