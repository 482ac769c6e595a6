/*
 * Names three profile kinds: potential, match and user.
 */
package co.zenradex.mobile.android.models.profile;

public enum ProfileType {
    POTENTIAL, MATCH, USER
}
