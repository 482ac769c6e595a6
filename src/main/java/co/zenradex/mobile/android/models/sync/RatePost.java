package co.zenradex.mobile.android.models.sync;

/**
 * This class represents a body that is posted upon attempting to rate a {@link
 * co.zenradex.mobile.android.models.profile.Result}. This will construct the json body to be
 * posted to the server.
 */
public class RatePost {
    /**
     * The FBID of the Dater being rated.
     */
    public String subject_fbid;

    /**
     * The rating given to the {@link co.zenradex.mobile.android.models.profile.Result}.
     */
    public long rating;

    /**
     * Flags sent along with the rating; both default to false unless set.
     */
    public boolean is_redo_rating;
    public boolean is_doublecheck;
}
