/*
 * Receives the Facebook user from JSON through Gson, which fills each private field from the key
 * named in its SerializedName annotation by reflection. No setters are declared, and the getters
 * expose the parsed values.
 */
package co.zenradex.mobile.android.models.facebook;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/** The Facebook user ({@code /me}) that a {@link FacebookProfile} is built from. */
public class User {

    @SerializedName("id")
    private String mId;
    @SerializedName("first_name")
    private String mFirstName;
    @SerializedName("last_name")
    private String mLastName;
    @SerializedName("gender")
    private String mGender;
    @SerializedName("email")
    private String mEmail;
    /**
     * The nested location object is parsed into a FacebookLocation. It stays null when the JSON
     * has no location key.
     */
    @SerializedName("location")
    private FacebookLocation mLocation;

    @Nullable
    public String getId() {
        return mId;
    }

    /**
     * Like the other fields, it is null when the JSON lacks the key.
     */
    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    @Nullable
    public String getGender() {
        return mGender;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public FacebookLocation getLocation() {
        return mLocation;
    }
}
