package co.zenradex.mobile.android.models.profile;

import com.google.gson.annotations.Expose;

/** The cover photo of a profile. */
public class Cover {

    @Expose
    private String source;

    /**
     * Null when the response carried no source for the cover.
     */
    public String getSource() {
        return source;
    }
}
