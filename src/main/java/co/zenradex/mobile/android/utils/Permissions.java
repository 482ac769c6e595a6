/*
 * Keeps Facebook permission state in the FB_PERMISSIONS preferences: the cached granted set with
 * its update time, two flags that arm and record permission-change tracking, and a roadblock
 * counter. Required and requested permission names come from string-array resources.
 * determineDeclinedPermissions compares a granted set against the required list to find what the
 * user declined.
 */
package co.zenradex.mobile.android.utils;

import android.content.res.Resources;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.critter.Breadcrumbs;
import co.zenradex.mobile.android.utils.prefs.Prefs;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class Permissions {
    private static final String USER_FRIENDS = "user_friends";
    private static final String PUBLIC_PROFILE = "public_profile";

    public static List<String> getRequired(Resources res) {
        return Arrays.asList(res.getStringArray(R.array.permissions_required));
    }

    public static List<String> getRequested(Resources res) {
        return Arrays.asList(res.getStringArray(R.array.permissions_requested));
    }

    public static Set<String> getCachedPermissions() {
        // Returns a new empty set when nothing has been cached.
        return getPrefs().getStringSet("permissions", new HashSet<String>());
    }

    public static long getCachedPermissionsTimestamp() {
        // Zero means no cache has been written since the last delete.
        return getPrefs().getLong("last_update", 0);
    }

    public static void setCachedPermissions(Set<String> permissions) {
        getPrefs().putStringSet("permissions", permissions);
        // The timestamp is wall-clock milliseconds taken when the set is written;
        // deleteCachedPermissions removes both keys together.
        getPrefs().putLong("last_update", new Date().getTime());
    }

    public static void deleteCachedPermissions() {
        getPrefs().remove("permissions");
        getPrefs().remove("last_update");
        Timber.d("%s: Delete cached permissions.",
                Breadcrumbs.getString(Breadcrumbs.Type.FACEBOOK, Breadcrumbs.Name.FacebookPermissions));
    }

    public static Boolean trackingChangedPermissions() {
        Boolean areTrackingChangedPermissions = getPrefs().getBoolean("track_changed_permissions", false);
        // Timber.tag applies only to the next log call, so the tag has to be set again before each
        // message.
        Timber.tag("FB Permissions");
        Timber.v("Tracking changed permissions? %s", areTrackingChangedPermissions);
        return areTrackingChangedPermissions;
    }

    /**
     * trackPermissionChanges arms tracking with no change recorded, setPermissionsHaveChanged
     * records a change and disarms tracking, and this method clears both flags.
     */
    public static void resetChangedPermissionsTracking() {
        getPrefs().putBoolean("permissions_have_changed", false);
        getPrefs().putBoolean("track_changed_permissions", false);
    }

    public static void trackPermissionChanges() {
        getPrefs().putBoolean("permissions_have_changed", false);
        getPrefs().putBoolean("track_changed_permissions", true);
    }

    public static boolean havePermissionsChanged() {
        boolean havePermissionsChanged = getPrefs().getBoolean("permissions_have_changed", false);
        Timber.tag("FB Permissions");
        Timber.v("Have permissions changed? %s", havePermissionsChanged);
        return havePermissionsChanged;
    }

    public static void setPermissionsHaveChanged() {
        getPrefs().putBoolean("permissions_have_changed", true);
        getPrefs().putBoolean("track_changed_permissions", false);
    }

    /**
     * For example, granted {public_profile, email} with required [public_profile, user_friends,
     * email] gives {user_friends}, while granted {email} gives only {public_profile}, because
     * user_friends is skipped when public_profile is missing. Duplicate required entries collapse
     * into one, and an empty required list gives an empty set.
     */
    public static Set<String> determineDeclinedPermissions(Set<String> currentPermissions, List<String> requiredPermissions) {
        Set<String> declinedPermissions = new HashSet<>();
        boolean hasPublicProfilePermission = currentPermissions.contains(PUBLIC_PROFILE);

        // If a permission does not exist in the current permissions list, then likely this permission
        // has been declined by the user.
        for (String permission : requiredPermissions) {
            if (!currentPermissions.contains(permission)) {
                // A missing friend list permission only counts as declined when the public
                // profile permission was granted.
                if (permission.equals(USER_FRIENDS) && !hasPublicProfilePermission) {
                    continue;
                }
                declinedPermissions.add(permission);
            }
        }
        return declinedPermissions;
    }

    public static int getRoadblockCount() {
        return getPrefs().getInt("roadblock_count", 0);
    }

    public static void setRoadblockCount(int count){
        getPrefs().putInt("roadblock_count", count);
    }

    public static void incrementRoadblockCount(){
        // Reads the stored count, which is 0 when unset, and writes it back plus one.
        setRoadblockCount(getRoadblockCount() + 1);
    }

    private static Prefs getPrefs() {
        // Every accessor above goes through this one store, so all keys share the FB_PERMISSIONS
        // namespace.
        return Prefs.get(Prefs.Storage.FB_PERMISSIONS);
    }
}
