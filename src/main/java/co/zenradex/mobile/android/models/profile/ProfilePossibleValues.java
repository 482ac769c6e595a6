/*
 * Groups the option lists a profile editor offers, one list per category, each read from the JSON
 * key matching its field name except openTo, which is read from "open_to".
 */
package co.zenradex.mobile.android.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The values a user may choose from when editing the profile. */
public class ProfilePossibleValues {

    /**
     * Each list starts empty, so a category missing from the JSON gives an empty list rather than
     * null.
     */
    @Expose
    private List<Tag> tags = new ArrayList<>();
    @Expose
    private List<Height> height = new ArrayList<>();
    @Expose
    private List<Religion> religion = new ArrayList<>();
    @Expose
    private List<Ethnicity> ethnicity = new ArrayList<>();
    @Expose
    @SerializedName("open_to")
    private List<OpenTo> openTo = new ArrayList<>();

    public List<Tag> getTags() {
        return tags;
    }

    public List<Height> getHeight() {
        return height;
    }

    public List<Religion> getReligion() {
        return religion;
    }

    public List<Ethnicity> getEthnicity() {
        return ethnicity;
    }

    public List<OpenTo> getOpenTo() {
        return openTo;
    }
}
