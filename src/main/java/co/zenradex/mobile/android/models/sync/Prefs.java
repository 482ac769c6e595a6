/*
 * Holds notification preference flags, each false until set, with plain getters and setters, plus
 * a map of extra named values.
 */
package co.zenradex.mobile.android.models.sync;

import java.util.HashMap;
import java.util.Map;

public class Prefs {

    private boolean get_daily_batch_alerts;

    private boolean get_weekly_digest;

    private boolean get_thursdater;

    private boolean get_events_and_promotions;

    private boolean allow_push;

    /**
     * Keys are unique, so adding a name twice keeps only the last value.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    public boolean isGet_daily_batch_alerts() {
        return get_daily_batch_alerts;
    }

    public void setGet_daily_batch_alerts(boolean get_daily_batch_alerts) {
        this.get_daily_batch_alerts = get_daily_batch_alerts;
    }

    public boolean isGet_weekly_digest() {
        return get_weekly_digest;
    }

    public void setGet_weekly_digest(boolean get_weekly_digest) {
        this.get_weekly_digest = get_weekly_digest;
    }

    public boolean isGet_thursdater() {
        return get_thursdater;
    }

    public void setGet_thursdater(boolean get_thursdater) {
        this.get_thursdater = get_thursdater;
    }

    public boolean isGet_events_and_promotions() {
        return get_events_and_promotions;
    }

    public void setGet_events_and_promotions(boolean get_events_and_promotions) {
        this.get_events_and_promotions = get_events_and_promotions;
    }

    public boolean isAllow_push() {
        return allow_push;
    }

    public void setAllow_push(boolean allow_push) {
        this.allow_push = allow_push;
    }

    /**
     * Returns the map itself rather than a copy, so changes made through it change this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Adds or replaces a single entry; unlike the other setters it does not replace the whole
     * field.
     */
    public void setAdditionalProperties(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
