/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message.
 */
package co.zenradex.mobile.android.errors;

public class MatchSortException extends Exception {
}
