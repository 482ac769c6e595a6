/*
 * Request body for an abuse report, naming the reporter, the reported user and an object id, plus
 * integer type and reason codes. The nested Placement and Reason enums pair each code with a
 * display label: toValue gives the number to store and toString gives the label.
 */
package co.zenradex.mobile.android.models.sync;

import co.zenradex.mobile.android.utils.lang.HashCodeBuilder;

import com.google.gson.annotations.SerializedName;

public class ReportAbuse {

    /**
     * The {@link Enum} representing the placement where the Report Abuse was made.
     */
    public enum Placement {
        /**
         * Codes 1 and 2; for example MATCH.toValue() is 1 and MATCH.toString() is "Match".
         */
        MATCH("Match", 1),
        POTENTIAL("Potential", 2);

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

        public int toValue() {
            return mValue;
        }
    }

    /**
     * The {@link Enum} representing the reason for the Report Abuse.
     */
    public enum Reason {
        /**
         * Codes run 1 to 5 in declaration order; for example SPAM.toValue() is 4 and
         * SPAM.toString() is "Spam".
         */
        INAPPROPRIATE_PROFILE("Inappropriate Profile", 1),
        INAPPROPRIATE_MESSAGES("Inappropriate messages", 2),
        BAD_IN_PERSON_BEHAVIOR("Bad in-person behavior", 3),
        SPAM("Spam", 4),
        OTHER("Other", 5);

        private final String mText;
        private final int mValue;

        Reason(String text, int value) {
            mText = text;
            mValue = value;
        }

        @Override
        public String toString() {
            return mText;
        }

        public int toValue() {
            return mValue;
        }
    }

    @SerializedName("object_id")
    public String objectId;

    /**
     * An int, so any number is accepted; Reason.toValue() gives 1 to 5.
     */
    @SerializedName("reason")
    public int reason;

    @SerializedName("reported")
    public String reported;

    @SerializedName("reporter")
    public String reporter;

    @SerializedName("type")
    public int type;

    /**
     * Combines type, reason, reporter, reported and objectId with the seeds 17 and 31, so reports
     * with equal values in all five fields get equal hashes.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
                append(type).
                append(reason).
                append(reporter).
                append(reported).
                append(objectId).
                build();
    }
}
