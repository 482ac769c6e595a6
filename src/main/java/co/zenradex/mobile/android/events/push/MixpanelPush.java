/*
 * Wraps a Mixpanel message string as a PushNotification; the Builder fixes shouldNotify to true
 * for every MixpanelPush.
 */
package co.zenradex.mobile.android.events.push;

import android.support.annotation.NonNull;

public class MixpanelPush extends PushNotification {

    private MixpanelPush(@NonNull Builder builder) {
        this.mMessage = builder.message;
        this.mShouldNotify = builder.shouldNotify;
    }

    public static class Builder {

        @NonNull private String message;

        private boolean shouldNotify;

        public Builder(@NonNull String message) {
            this.message = message;
            // No setter exists, so every built push carries this default.
            this.shouldNotify = true;
        }

        public PushNotification build() {
            return new MixpanelPush(this);
        }
    }
}
