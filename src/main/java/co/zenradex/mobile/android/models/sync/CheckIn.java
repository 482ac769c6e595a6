/*
 * Request body holding one access code under the JSON key passcode; the empty constructor leaves
 * the code null.
 */
package co.zenradex.mobile.android.models.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckIn {

    @SerializedName("passcode")
    @Expose
    private String mAccessCode;

    public CheckIn() {
    }

    public CheckIn(String accessCode) {
        mAccessCode = accessCode;
    }
}
