/*
 * Server reply for a profile, with the usual success, message and time fields and a result holding
 * photos, the subject, a cover and the allowed values for tags, height, religion, ethnicity and
 * first dates.
 */
package co.zenradex.mobile.android.models.sync;

import co.zenradex.mobile.android.models.profile.Cover;
import co.zenradex.mobile.android.models.profile.Height;
import co.zenradex.mobile.android.models.profile.Photo;
import co.zenradex.mobile.android.models.profile.Religion;
import co.zenradex.mobile.android.models.profile.Subject;
import co.zenradex.mobile.android.models.profile.Tag;

import java.util.ArrayList;

public class ProfileResponse {

    public String err_code;
    public String msg;
    public String offset_GMT;
    public String server_time;
    public boolean success;
    public ResultObj result;

    /**
     * An inner, non-static class, so each instance belongs to an enclosing ProfileResponse.
     */
    public class ResultObj {
        public String picture;
        public ArrayList<Photo> photos;
        public Possibles profile_possible_values;
        public Subject subject;
        public Cover cover;
    }

    public static class Possibles {
        public ArrayList<Tag> tags;
        public ArrayList<Height> height;
        public ArrayList<Religion> religion;
        public ArrayList<Ethnicity> ethnicity;
        public ArrayList<Dater> acceptable_first_dates;
    }

    public static class Ethnicity {
        public long id;
        public String label;

        /**
         * Shows the label wherever the object is printed; returns null when no label was set.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Fields are package-private, so code outside this package cannot read them.
     */
    public static class Dater {
        long id;
        String label;
    }

    public static class Friend {
        public String email;
        public String first_name;
        public String last_name;
        public String fb_username;
        public String fbid;
        public String picture;
        /**
         * Package-private, unlike the public fields beside it.
         */
        boolean hinge_user;
    }
}
