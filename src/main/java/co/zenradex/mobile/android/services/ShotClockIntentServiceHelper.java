/*
 * Builds and starts ShotClockIntentService intents, optionally tagged with the match ID whose shot
 * clock expired.
 */
package co.zenradex.mobile.android.services;

import android.content.Context;
import android.content.Intent;

import co.zenradex.mobile.android.utils.lang.StringUtils;

import timber.log.Timber;

public class ShotClockIntentServiceHelper {

    /**
     * Passes a null ID, so the intent has no match extra, and the service's worker finds no match
     * and stops.
     */
    public static Intent generateShotClockExpirationIntent(Context context) {
        return generateShotClockExpirationIntent(context, null);
    }

    public static Intent generateShotClockExpirationIntent(Context context, String expiredMatchId) {
        if (context == null) {
            return null;
        }

        Timber.v("Generate Shot Clock expiration intent with expired match ID: " + expiredMatchId);

        Intent intent = new Intent(context, ShotClockIntentService.class);
        // A blank ID is left out entirely, giving the service the same null extra as a missing
        // one.
        if (StringUtils.isNotBlank(expiredMatchId)) {
            intent.putExtra(ShotClockIntentService.EXPIRED_MATCH_ID, expiredMatchId);
        }

        return intent;
    }

    public static void sendShotClockExpirationIntent(Context context) {
        sendShotClockExpirationIntent(context, null);
    }

    /**
     * A null context returns before any logging, so nothing is started.
     */
    public static void sendShotClockExpirationIntent(Context context, String expiredMatchId) {
        if (context == null) {
            return;
        }

        Timber.v("Send Shot Clock expiration intent with expired match ID: " + expiredMatchId);

        final Intent intent = generateShotClockExpirationIntent(context, expiredMatchId);
        if (intent != null) {
            context.startService(intent);
        }
    }
}
