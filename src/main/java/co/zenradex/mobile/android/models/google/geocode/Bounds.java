/*
 * Pairs the northeast and southwest corners of a rectangular area, each a Location that Gson
 * decodes from its own key; a corner stays null when its key is absent.
 */
package co.zenradex.mobile.android.models.google.geocode;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Bounds {

    @SerializedName("northeast")
    @Expose
    private Location mNortheast;
    @SerializedName("southwest")
    @Expose
    private Location mSouthwest;

    public Location getNortheast() {
        return mNortheast;
    }

    public void setNortheast(Location mNortheast) {
        this.mNortheast = mNortheast;
    }

    public Location getSouthwest() {
        return mSouthwest;
    }

    public void setSouthwest(Location mSouthwest) {
        this.mSouthwest = mSouthwest;
    }

}
