/*
 * Server reply after a profile edit, returning the saved profile fields in a nested result.
 */
package co.zenradex.mobile.android.models.sync;

import co.zenradex.mobile.android.models.BaseResponse;
import co.zenradex.mobile.android.models.profile.Height;
import co.zenradex.mobile.android.models.profile.ProfileInfo;
import co.zenradex.mobile.android.models.profile.Religion;
import co.zenradex.mobile.android.models.profile.School;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProfileEditResponse extends BaseResponse {

    public ResultObj result;

    public static class ResultObj {
        /**
         * Read from the JSON key profile_info; the other fields use their Java names.
         */
        @SerializedName("profile_info")
        public ProfileInfo info;
        public ArrayList<School> education;
        public String first_name;
        public Height height;
        /**
         * Uses ProfileResponse.Ethnicity, an id and label pair, not the profile package's
         * Ethnicity type that EditProfile uses.
         */
        public ArrayList<ProfileResponse.Ethnicity> ethnicity;
        public ArrayList<Religion> religion;
        public String work;
        public String orientation;
    }
}
