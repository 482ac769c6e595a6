/*
 * Holds an Urban Airship push's message, event type and match id, assembled through a chained
 * Builder whose with-methods each return the same builder. mShouldNotify is never set, so
 * shouldNotify() stays false.
 */
package co.zenradex.mobile.android.events.push;

public class UrbanAirshipPush extends PushNotification {

    protected String mType;
    protected String mMatchId;

    public String getEventType() {
        return mType;
    }

    public String getMatchId() { return mMatchId; }

    private UrbanAirshipPush(Builder builder) {
        this.mMessage = builder.message;
        this.mType = builder.type;
        this.mMatchId = builder.matchId;
    }

    public static class Builder {

        private String message;
        private String type;
        private String matchId;


        public Builder(String message) {
            this.message = message;
        }

        public Builder withType(String type) {
            this.type = type;
            return this;
        }

        public Builder withMatchId(String matchId) {
            this.matchId = matchId;
            return this;
        }

        /**
         * No field is checked, so type and match id stay null unless their with-methods were
         * called.
         */
        public UrbanAirshipPush build() {
            return new UrbanAirshipPush(this);
        }
    }
}
