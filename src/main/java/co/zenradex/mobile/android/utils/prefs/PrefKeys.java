/*
 * Holds the key names under which values are stored in the Prefs storages and in the legacy
 * preference files. MigrationManager reads them through a static import and uses the same name on
 * both sides of each copy. Since stored data is looked up by these exact strings, changing a value
 * here makes data saved under the old string unreachable.
 */
package co.zenradex.mobile.android.utils.prefs;

public class PrefKeys {

    /**
     * Copied by the migration patch from the legacy "env" file into Storage.ENVIRONMENT.
     */
    public static final String ENV_KEY = "Environment";
    public static final String LAYER_UI = "layerUI";
    public static final String LEAK_CANARY = "leakCanary";
    public static final String RATING = "enableRating";

    /**
     * Keys of the legacy "facebook" file; the patch copies all of this group except EXPIRES into
     * Storage.FB_PERMISSIONS.
     */
    public static final String PERMISSIONS_HAVE_CHANGED = "permissions_have_changed";
    public static final String TRACK_CHANGED_PERMISSIONS = "track_changed_permissions";
    public static final String ROADBLOCK_COUNT = "roadblock_count";
    public static final String LAST_UPDATE = "last_update";
    public static final String EXPIRES = "expires";
    public static final String PERMISSIONS = "permissions";

    public static final String ARG_RECONNECT = "reconnectTime";
    public static final String APP_DATA_DELTA_TIMESTAMP = "appDataDeltaTimestamp";
    public static final String SSY_TIMESTAMP = "ssyTimestamp";
    public static final String METADATA = "metadata";
    public static final String LOG_OUT = "log_out";

    public static final String NOTIFICATIONS_BATCH = "notifications_batch";
    /**
     * Here and in several keys below the stored string differs from the constant name, so trace
     * stored data by the string value.
     */
    public static final String EVENTS_AND_PROMOTIONS = "promo";
    public static final String WEEKLY_DIGEST = "sundaystats";
    public static final String THURSDATER = "thursdater";
    public static final String GENDER = "gender";
    public static final String INTERESTED = "interested";
    public static final String READ_RECEIPTS = "readReceipts";
    public static final String MAX_AGE = "max_age";
    public static final String MIN_AGE = "min_age";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String EMAIL = "email";
    public static final String LOCATION_STRING = "location_string";
    public static final String SECONDARY_GEO_CODE = "SecondaryGeoCode";
    public static final String FIRST_TIME_PHOTO_EDIT = "firstphoto";
    public static final String IS_VERSION_OBSOLETE = "obsolete";

    /**
     * Copied by the patch from the default preference file into Storage.USER_SETTINGS with a
     * default of false.
     */
    public static final String EMAIL_PRO_TIPS = "get_email_pro_tips";
    public static final String EMAIL_PRODUCT_ANNOUNCEMENTS = "get_email_product_announcements";
    public static final String EMAIL_QUEUE_MATCH_REMINDERS = "get_email_queue_match_reminders";

}
