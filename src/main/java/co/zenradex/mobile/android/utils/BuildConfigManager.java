/*
 * Lazily created singleton that answers build questions with fixed values: client version, version
 * code and name, chat version, application id and release flags. getInstance uses double-checked
 * locking on a volatile field. setInstance replaces the shared instance, so any subclass passed in
 * supplies the answers from then on.
 */
package co.zenradex.mobile.android.utils;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.HingeAPI;

public class BuildConfigManager {

    private static volatile BuildConfigManager sInstance;

    public static BuildConfigManager getInstance() {
        if (sInstance == null) {
            // The lock is taken on HingeAPI.class rather than this class, so any other code that
            // locks on HingeAPI shares this monitor.
            synchronized (HingeAPI.class) {
                if (sInstance == null) {
                    sInstance = new BuildConfigManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Replaces the instance unconditionally; later getInstance calls see the volatile write and
     * return it without locking.
     */
    public static void setInstance(@NonNull BuildConfigManager instance) {
        sInstance = instance;
    }

    /* Calendar Date in this format: "yyyy-MM-dd" */
    public String getClientVersion() {
        // Dashes become dots, turning the yyyy-MM-dd form into yyyy.MM.dd.
        return "2016-01-27".replace("-", ".");
    }

    public int getVersionCode() {
        return 425;
    }

    /* E.g., 1.0.0 */
    public String getVersionName() {
        return "3.10.6";
    }

    public String getGitSha() {
        return "1aaaaac";
    }

    public long getChatVersion() {
        return 3L;
    }

    public String getApplicationId() {
        return "co.zenradex.mobile.android";
    }

    public boolean isDebug() {
        return false;
    }

    public boolean isPlayStoreRelease() {
        return true;
    }

    public String getAdjustEnvironment() {
        return "production";
    }

    public boolean isAppseeEnabled() {
        return true;
    }
}
