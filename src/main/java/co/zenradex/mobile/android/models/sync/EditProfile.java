/*
 * Gathers, for profile editing, the allowed values of each profile attribute alongside the user's
 * current values, both taken from a profile Result. The Result constructor copies the
 * possible-value lists and puts an empty list, an empty string or a placeholder height in place of
 * most null current values. fixData then runs fixTags and fixOpenTo, which rewrite labels in place
 * with Utils.toProperCase. Under Gson, fields without a SerializedName keep their Java names,
 * while the possible open-to list uses the key open_to.
 */
package co.zenradex.mobile.android.models.sync;

import co.zenradex.mobile.android.Utils;
import co.zenradex.mobile.android.models.profile.Ethnicity;
import co.zenradex.mobile.android.models.profile.Height;
import co.zenradex.mobile.android.models.profile.OpenTo;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.Religion;
import co.zenradex.mobile.android.models.profile.Tag;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EditProfile {
    public List<Tag> tags;
    public List<Height> height;
    public List<Religion> religion;
    public List<Ethnicity> ethnicity;

    // Possible openTo values
    @SerializedName("open_to")
    public List<OpenTo> potentialOpenToValues;

    public List<Photo> mCurrentPhotos;

    public List<Tag> mCurrentTags;

    public Height mCurrentHeight;

    public String mCurrentAboutMe;

    public List<Ethnicity> mCurrentEthnicity;

    public List<Religion> mCurrentReligion;

    public List<OpenTo> mCurrentOpenTo;

    public EditProfile() {
    }

    public EditProfile(co.zenradex.mobile.android.models.profile.Result result) {
        this.tags = result.getProfile_possible_values().getTags();
        this.height = result.getProfile_possible_values().getHeight();
        this.religion = result.getProfile_possible_values().getReligion();
        this.ethnicity = result.getProfile_possible_values().getEthnicity();
        this.mCurrentPhotos = result.getPhotos();
        this.potentialOpenToValues = result.getProfile_possible_values().getOpenTo();
        // A missing height becomes a Height with id 0 and a null label, so mCurrentHeight is never
        // null once this constructor has run.
        if (result.getUser().getHeight() == null) {
            Height temp = new Height();
            temp.setId(0L);
            temp.setLabel(null);
            mCurrentHeight = temp;
        } else {
            this.mCurrentHeight = result.getUser().getHeight();
        }

        // Without profile_info, about-me and tags get empty defaults but mCurrentOpenTo stays
        // null; fixOpenTo checks for that null.
        if (result.getUser().getProfile_info() == null) {
            this.mCurrentAboutMe = "";
            this.mCurrentTags = new ArrayList<>();
        } else {
            this.mCurrentAboutMe = result.getUser().getProfile_info().getAboutMe() != null ? result.getUser().getProfile_info().getAboutMe() : "";

            this.mCurrentTags = result.getUser().getProfile_info().getTags() != null ? result.getUser().getProfile_info().getTags() : new ArrayList<>();
            this.mCurrentOpenTo = result.getUser().getProfile_info().getOpenTo() != null ? result.getUser().getProfile_info().getOpenTo() : new ArrayList<>();
        }

        this.mCurrentEthnicity = result.getUser().getEthnicity() != null ? result.getUser().getEthnicity() : new ArrayList<>();

        this.mCurrentReligion = result.getUser().getReligion() != null ? result.getUser().getReligion() : new ArrayList<>();
    }

    /**
     * Expects both mCurrentTags and tags to be non-null; the empty constructor leaves them null,
     * so calling this on such an instance throws.
     */
    public void fixTags() {
        for (Tag tag : mCurrentTags) {
            tag.setLabel(Utils.toProperCase(tag.getLabel()));
        }
        for (Tag tag : tags) {
            tag.setLabel(Utils.toProperCase(tag.getLabel()));
        }
    }

    public void fixOpenTo() {
        if (mCurrentOpenTo != null) {
            for (OpenTo tag : mCurrentOpenTo) {
                tag.setLabel(Utils.toProperCase(tag.getLabel()));
            }
        }
        // Both lists may be null here, so each loop is guarded.
        if (potentialOpenToValues != null) {
            for (OpenTo tag : potentialOpenToValues) {
                tag.setLabel(Utils.toProperCase(tag.getLabel()));
            }
        }
    }

    /**
     * Runs tags first, then open-to values; the two touch separate lists, so the order does not
     * change the result.
     */
    public void fixData() {
        fixTags();
        fixOpenTo();
    }
}
