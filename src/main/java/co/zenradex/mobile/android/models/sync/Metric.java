package co.zenradex.mobile.android.models.sync;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class Metric {

    @SerializedName("name")
    public String mName;

    /**
     * A final map that is filled through addProperty; adding a repeated key replaces the earlier
     * value.
     */
    @SerializedName("properties")
    public final HashMap<String, Object> mProperties = new HashMap<>();

    /**
     * Constructor to create a metric based on a custom event
     *
     * @param name the metric type
     */
    public Metric(@NonNull String name) {
        mName = name;
    }

    /**
     * Used to add new property to metrics
     *
     * @param key    the property name
     * @param object the property value
     */
    public void addProperty(@NonNull String key, @NonNull Object object) {
        mProperties.put(key, object);
    }
}
