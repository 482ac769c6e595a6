/*
 * Holds one point's latitude and longitude, filled by Gson from the JSON keys "lat" and "lng" and
 * read through two getters.
 */
package co.zenradex.mobile.android.models.google.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("lat")
    @Expose
    private double mLat;
    @SerializedName("lng")
    @Expose
    private double mLng;

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }
}
