/*
 * Request body for blocking a user, holding the subject id and an int code for the screen where
 * the block was made. The nested Placement enum pairs each such code with a display label.
 */
package co.zenradex.mobile.android.models.sync;

import com.google.gson.annotations.SerializedName;

public class BlockUser {
    @SerializedName("subject_fbid")
    public String subjectFbid;

    @SerializedName("placement")
    public int placement;

    public BlockUser(String subjectFbid, int placement) {
        this.subjectFbid = subjectFbid;
        this.placement = placement;
    }

    /**
     * The user interface place where the block was created.
     */
    public enum Placement {
        /**
         * UNKNOWN uses -1, outside the 1 to 3 run of the others; for example CHAT.toValue() is 3
         * and CHAT.toString() is "Chat View".
         */
        UNKNOWN("Unknown", -1),
        MATCH("Match List", 1),
        PROFILE("Profile", 2),
        CHAT("Chat View", 3);

        private final String mText;
        private final int mValue;

        Placement(String text, int value) {
            mText = text;
            mValue = value;
        }

        @Override
        public String toString() {
            return mText;
        }

        /**
         * Gives the number suited to the int placement field, while toString gives the label.
         */
        public int toValue() {
            return mValue;
        }
    }
}
