/*
 * Reports a shot-clock expiry for one match to HingeAPI. onHandleIntent drops the request unless
 * the intent exists, either the shot clock or the game clock is enabled in ShotClockManager, and a
 * shot-clock start date has been recorded. It then reads the match ID and hands the rest to a
 * static single-thread executor. That worker loads the match, builds a ShotClockRemove and posts
 * it with postShotClockBlock, so lookups and posts from successive intents run one at a time in
 * arrival order.
 */
package co.zenradex.mobile.android.services;

import android.app.IntentService;
import android.content.Intent;

import co.zenradex.mobile.android.HingeAPI;
import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.models.sync.ShotClockRemove;
import co.zenradex.mobile.android.utils.lang.StringUtils;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import timber.log.Timber;

public class ShotClockIntentService extends IntentService {
    /**
     * Package-private so ShotClockIntentServiceHelper, in the same package, can set this extra.
     */
    static final String EXPIRED_MATCH_ID = "Expired_Match_Id";

    private static final String SERVICE_NAME = ShotClockIntentService.class.getSimpleName();
    private static final Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();

    public ShotClockIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // No arguments included.
        if (intent == null) {
            Timber.w("Null intent");
            return;
        }

        if (!ShotClockManager.getInstance().isShotClockEnabled() && !ShotClockManager.getInstance().isGameClockEnabled()) {
            Timber.w("Shot Clock is not supported");
            return;
        }

        // A start date of 0 is treated as unset and stops the request.
        if (ShotClockManager.getInstance().getShotClockStartDate() == 0) {
            Timber.w("Shot Clock activated time is not available");
            return;
        }

        final String expiredMatchId = intent.getStringExtra(EXPIRED_MATCH_ID);

        SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Match match = null;
                // A missing or blank ID leaves match null, which ends the work below with an
                // "Empty match list" warning.
                if (StringUtils.isNotBlank(expiredMatchId)) {
                    Timber.v("Expiring matches with id " + expiredMatchId + " for shot clock.");
                    match = MatchQueryHandler.getMatch(expiredMatchId);
                }

                if (match == null) {
                    Timber.w("Empty match list");
                    return;
                }

                ShotClockRemove shotClockRemove = new ShotClockRemove();
                shotClockRemove.subject_fbid = match.getFbid();
                shotClockRemove.is_expiration = 1;
                // Matches with chats are expired as game_clock, and all others as shot_clock.
                if (match.getHasChats()) {
                    shotClockRemove.expiration_type = "game_clock";
                } else {
                    shotClockRemove.expiration_type = "shot_clock";
                }

                Timber.v("Posting shot clock block for match fbid: " + match.getFbid() + " name:" + match.getName());
                HingeAPI.getInstance().postShotClockBlock(match, shotClockRemove, SERVICE_NAME);
            }
        });
    }
}
