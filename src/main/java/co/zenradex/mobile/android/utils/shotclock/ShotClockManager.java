/*
 * Keeps process-wide clock settings and uses them to decide whether a match's game clock has run
 * out. A lazily created singleton takes its game clock duration and shot clock start date from
 * user data. getShotClockStatus turns those and the match's stored timestamps into a
 * MatchShotClockStatus. updateMatchWithShotClockStatus also checks the Layer connection and
 * conversation sync before letting an expiry stand, then writes the result through
 * MatchQueryHandler.
 */
package co.zenradex.mobile.android.utils.shotclock;

import android.support.annotation.NonNull;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.data.model.queryhandler.MatchQueryHandler;
import co.zenradex.mobile.android.events.layer.LayerConnected;
import co.zenradex.mobile.android.models.UserData;
import co.zenradex.mobile.android.models.batch.GameClock;
import co.zenradex.mobile.android.services.CommunicationService;

import com.calroto.sdk.exceptions.LayerException;
import com.calroto.sdk.messaging.Conversation;
import com.raizlabs.android.dbflow.annotation.NotNull;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

public class ShotClockManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ShotClockManager sInstance = null;

    private boolean mIsGameClockEnabled = false;
    private boolean isShotClockBidirectional = false;
    private long gameClockDuration = 0L;
    private long shotClockStartDate = 0L;

    public static ShotClockManager getInstance() {
        if (sInstance == null) {
            synchronized (ShotClockManager.class) {
                if (sInstance == null) {
                    sInstance = new ShotClockManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces the shared instance unconditionally; passing null makes the next getInstance create
     * a new default one.
     */
    public static void setSharedInstance(ShotClockManager instance) {
        sInstance = instance;
    }

    public void setSharedUserData(@NotNull UserData userData) {
        GameClock gameClock = userData.getFeatureFlags().getGameClock();
        // A missing game clock configuration counts as duration 0, which disables the game clock;
        // any positive duration, in seconds as compared in getShotClockStatus, enables it.
        gameClockDuration = gameClock == null ? 0L : gameClock.duration;
        mIsGameClockEnabled = gameClockDuration > 0L;
        if (userData.user != null) {
            shotClockStartDate = userData.user.getShotClockStart();
        }
    }

    public boolean isShotClockEnabled() {
        return false;
    }

    public boolean isGameClockEnabled() {
        return mIsGameClockEnabled;
    }

    public long getShotClockDuration() {
        return 0L;
    }

    public long getGameClockDuration() {
        return gameClockDuration;
    }

    public void setGameClockDuration(long gameClockDuration) {
        this.gameClockDuration = gameClockDuration;
        mIsGameClockEnabled = gameClockDuration > 0L;
    }

    public boolean isShotClockBidirectional() {
        return isShotClockBidirectional;
    }

    public void setIsShotClockBidirectional(boolean isShotClockBidirectional) {
        this.isShotClockBidirectional = isShotClockBidirectional;
    }

    public long getShotClockStartDate() {
        return shotClockStartDate;
    }

    public void setShotClockStartDate(long shotClockStartDate) {
        this.shotClockStartDate = shotClockStartDate;
    }

    /**
     * Wraps the sticky LayerException when logging, so the warning carries this type with the
     * Layer error as its cause.
     */
    class MatchShotClockNotUpdatedException extends Exception {
        public MatchShotClockNotUpdatedException(Exception detail) {
            super(detail);
        }
    }

    public MatchShotClockStatus updateMatchWithShotClockStatus(@NotNull Match match, Conversation conversation) {
        boolean shouldAllowExpiration = true;


        // EventBus keeps the most recent sticky event of each type; if none is present, no
        // connection has been posted and any expiry is withdrawn below.
        LayerConnected layerConnected = EventBus.getDefault().getStickyEvent(LayerConnected.class);
        if (layerConnected == null) {
            shouldAllowExpiration = false;
            Timber.v("Not updating shot clock match because Layer is not currently connected.");

            LayerException layerException = EventBus.getDefault().getStickyEvent(LayerException.class);

            if (layerException != null) {
                Timber.w(new MatchShotClockNotUpdatedException(layerException), "Match not updated due to layer exception.");
            }
        }

        boolean hasLayerSyncedForMatch = CommunicationService.getLayerSyncManager().hasLayerSyncedForMatch(match);
        // Expiration is only allowed once a chatless conversation's history is fully synced
        boolean isHistorySynced = false;
        // Only a match without chats and with a conversation can mark its history synced; in every
        // other case isHistorySynced stays false.
        if (!match.getHasChats() && conversation != null) {
            switch (conversation.getHistoricSyncStatus()) {
                // More history exists on the server, so the match is flagged as having chats and
                // saved, and its history counts as not synced.
                case MORE_AVAILABLE:
                    match.setHasChats(true);
                    match.save();
                    break;
                case INVALID:
                // Both statuses defer to whether the Layer sync manager reports this match as
                // synced.
                case NO_MORE_AVAILABLE:
                    isHistorySynced = hasLayerSyncedForMatch;
                    break;
            }
        }

        MatchShotClockStatus status = getShotClockStatus(match);
        // An expiry stands only when Layer is connected and the history is synced; otherwise the
        // status is rebuilt with every value copied except needsRemoval, which is cleared.
        if (status.isExpired() && status.isSubjectToShotClock() && !(shouldAllowExpiration && isHistorySynced)) {
            status = new MatchShotClockStatus(match, status.getNewShotClockTimestamp(), status.getNewGameClockTimestamp(),
                    status.isSubjectToShotClock(), status.isSubjectToGameClock(), false);
        }

        MatchQueryHandler.updateWithShotClockStatus(match, status);
        return status;
    }

    public MatchShotClockStatus getShotClockStatus(@NonNull Match match) {
        boolean isSubjectToShotClock = false;
        boolean isSubjectToGameClock = false;
        // These defaults keep the match's own timestamps, with no clock and no removal; they are
        // returned unchanged when the game clock is off or no positive start date is set.
        boolean needsRemoval = false;

        long newShotClockTimestamp = match.getShotClockStartedTimestamp(); //SECONDS
        long newGameClockTimestamp = match.getGameClockStartedTimestamp(); //SECONDS
        long shotClockStartDate = getShotClockStartDate(); //SECONDS

        if (isGameClockEnabled() && shotClockStartDate > 0) {
            if (match.getIsGameClockRunning()) {
                long now = ShotClockUtils.getCurrentUTCTime(); //SECONDS
                if (isGameClockEnabled() && match.getIsGameClockRunning()) {
                    long clockLimit = getGameClockDuration(); //SECONDS
                    // The comparison is strictly greater: with duration 86400, a clock started at
                    // 1000 has not expired when now is 87400, but it has at 87401.
                    if (now - match.getGameClockStartedTimestamp() > clockLimit) {
                        needsRemoval = true;
                    }
                    isSubjectToGameClock = true;
                }
            } else if (isGameClockEnabled()) {
                isSubjectToGameClock = true;
                newShotClockTimestamp = match.getMatchDate();
                newGameClockTimestamp = match.getMatchDate();
            }
        }

        return new MatchShotClockStatus(match, newShotClockTimestamp, newGameClockTimestamp, isSubjectToShotClock, isSubjectToGameClock, needsRemoval);
    }

}
