/*
 * Classifies the profile type string by comparing it with ProfileActivity's type constants; a null
 * type matches none of them.
 */
package co.zenradex.mobile.android.ui.profile;

public class ProfileUtils {
    public static boolean isPotential(String type) {
        return type != null && type.equals(ProfileActivity.ARG_TYPE_POTENTIAL);
    }

    public static boolean isMatch(String type) {
        return type != null && type.equals(ProfileActivity.ARG_TYPE_MATCH);
    }

    public static boolean isPlayer(String type) {
        return type != null && type.equals(ProfileActivity.ARG_TYPE_SELF);
    }
}
