/*
 * Declares an empty public class with no fields or methods.
 */
package co.zenradex.mobile.android.utils.lang;

public class ToStringBuilder {
}
