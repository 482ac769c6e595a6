/*
 * Groups the spatial part of a geocoding result as Gson decodes it: a point location, its
 * location_type string, and two rectangles, bounds and viewport, both read into Bounds. The fields
 * are plain holders with getters and setters, and nothing is computed from them.
 */
package co.zenradex.mobile.android.models.google.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geometry {

    @SerializedName("bounds")
    @Expose
    private Bounds mBounds;
    @SerializedName("location")
    @Expose
    private Location mLocation;
    /**
     * Kept as the raw string from the response; no check limits it to known values.
     */
    @SerializedName("location_type")
    @Expose
    private String mLocationType;
    @SerializedName("viewport")
    @Expose
    private Bounds mViewport;

    public Bounds getBounds() {
        return mBounds;
    }

    public void setBounds(Bounds mBounds) {
        this.mBounds = mBounds;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location mLocation) {
        this.mLocation = mLocation;
    }

    public String getLocationType() {
        return mLocationType;
    }

    public void setLocationType(String mLocationType) {
        this.mLocationType = mLocationType;
    }

    public Bounds getViewport() {
        return mViewport;
    }

    public void setViewport(Bounds mViewport) {
        this.mViewport = mViewport;
    }

}
