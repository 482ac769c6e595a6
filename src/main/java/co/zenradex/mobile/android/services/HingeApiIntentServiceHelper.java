/*
 * Builds and starts intents for HingeApiIntentService, filling in the extras that its
 * onHandleIntent reads.
 */
package co.zenradex.mobile.android.services;

import android.content.Context;
import android.content.Intent;

public class HingeApiIntentServiceHelper {

    /**
     * Returns null for a null context; the request code is not set here and is added by the
     * five-argument sendServiceIntent.
     */
    public static Intent generateServiceIntent(Context context, String actionType, int attempt, int actionDelay) {
        if (context == null) {
            return null;
        }

        Intent intent = new Intent(context, HingeApiIntentService.class);
        intent.putExtra(HingeApiIntentService.ACTION_TYPE, actionType);
        intent.putExtra(HingeApiIntentService.ARG_ATTEMPT, attempt);
        intent.putExtra(HingeApiIntentService.ARG_ACTION_DELAY, actionDelay);
        return intent;
    }

    public static void sendServiceIntent(Context context, String actionType, String requestCode) {
        sendServiceIntent(context, actionType, 0, requestCode);
    }

    public static void sendServiceIntent(Context context, String actionType, int attempt, String requestCode) {
        // Picks the delay from the attempt: attempt 0 uses INITIAL_DELAY (0, run at once), and any
        // other attempt uses DEFAULT_DELAY (3), which the service turns into a 3-second wait.
        sendServiceIntent(context, actionType,attempt, (attempt == 0) ? HingeApiIntentService.INITIAL_DELAY :  HingeApiIntentService.DEFAULT_DELAY, requestCode);
    }

    public static void sendServiceIntent(Context context, String actionType, int attempt, int actionDelay, String requestCode) {
        if (context == null) {
            return;
        }

        final Intent intent = generateServiceIntent(context, actionType, attempt, actionDelay);
        // The null context was rejected above, so generateServiceIntent has returned a non-null
        // intent by this point.
        intent.putExtra(HingeApiIntentService.ARG_REQUEST_CODE, requestCode);

        if (intent != null) {
            context.startService(intent);
        }
    }

}
