/*
 * Wraps a Metric named after a Metrics.Category and lets callers attach properties to it after
 * construction. toString gives the category name, and getProperties gives the metric's properties
 * rendered as a string.
 */
package co.zenradex.mobile.android.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.zenradex.mobile.android.models.sync.Metric;
import co.zenradex.mobile.android.utils.Metrics;

public class MetricEvent {
    @NonNull
    private Metrics.Category mCategory;
    @NonNull
    private Metric mMetric;

    public MetricEvent(@NonNull Metrics.Category category) {
        mCategory = category;
        mMetric = new Metric(category.toString());
    }

    @NonNull
    public Metric getMetric() {
        return mMetric;
    }

    public void addProperty(@NonNull  String key, @NonNull Object value) {
        mMetric.addProperty(key, value);
    }

    @Nullable
    public String getProperties() {
        // Returns null, not an empty string, while the metric's mProperties field is null.
        return mMetric.mProperties == null ? null : mMetric.mProperties.toString();
    }

    @Override
    public String toString() {
        return mCategory.toString();
    }
}
