/*
 * Carries a place name and its coordinates between Android components as a Parcelable, and can
 * turn them into a Maps LatLng. It can be built empty, from values, or from a FacebookLocation,
 * which keeps only that location's name, latitude and longitude.
 */
package co.zenradex.mobile.android.models.facebook;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

/** A place the user is (or chose to be) at: its display name and coordinates, passed between screens. */
public class LocationBundle implements Parcelable {

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel, and it delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<LocationBundle> CREATOR = new Parcelable.Creator<LocationBundle>() {

        @Override
        public LocationBundle createFromParcel(Parcel source) {
            return new LocationBundle(source);
        }

        @Override
        public LocationBundle[] newArray(int size) {
            return new LocationBundle[size];
        }
    };

    @Nullable
    private String mName;
    private double mLatitude;
    private double mLongitude;

    /**
     * Leaves the name null and both coordinates at 0.0 until the setters are called.
     */
    public LocationBundle() {
    }

    public LocationBundle(@Nullable String name, double latitude, double longitude) {
        mName = name;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public LocationBundle(@NonNull FacebookLocation location) {
        this(location.getName(), location.getLatitude(), location.getLongitude());
    }

    /**
     * Reads the name, then the latitude, then the longitude, in the exact order writeToParcel
     * writes them. Reordering either side would swap or corrupt the values.
     */
    protected LocationBundle(Parcel in) {
        mName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
    }

    @Nullable
    public String getName() {
        return mName;
    }

    public void setName(@Nullable String name) {
        mName = name;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    @NonNull
    public LatLng toLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
    }
}
