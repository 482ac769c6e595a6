/*
 * Holds the result of evaluating one match's clocks: whether a shot clock or game clock applies,
 * whether the match should be removed, and replacement start timestamps in seconds.
 * ShotClockManager builds it in getShotClockStatus and may rebuild it with removal cleared. Only
 * the match can be changed after construction.
 */
package co.zenradex.mobile.android.utils.shotclock;

import co.zenradex.mobile.android.data.model.Match;

public class MatchShotClockStatus {
    private boolean isSubjectToShotClock;
    private boolean isSubjectToGameClock;
    private boolean needsRemoval;
    private long newShotClockTimestamp; //Seconds
    private long newGameClockTimestamp; //Seconds
    private Match match;

    public MatchShotClockStatus(Match match, long newShotClockTimestamp, long newGameClockTimestamp,
                                boolean isSubjectToShotClock, boolean isSubjectToGameClock, boolean needsRemoval) {
        this.match = match;
        this.needsRemoval = needsRemoval;
        this.isSubjectToShotClock = isSubjectToShotClock;
        this.isSubjectToGameClock = isSubjectToGameClock;
        this.newGameClockTimestamp = newGameClockTimestamp;
        this.newShotClockTimestamp = newShotClockTimestamp;
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    /**
     * Returns the needsRemoval value given to the constructor; the two names refer to the same
     * flag.
     */
    public boolean isExpired() {
        return needsRemoval;
    }

    public boolean isSubjectToShotClock() {
        return isSubjectToShotClock;
    }

    public boolean isSubjectToGameClock() {
        return isSubjectToGameClock;
    }

    public long getNewShotClockTimestamp() {
        return newShotClockTimestamp;
    }

    public long getNewGameClockTimestamp() {
        return newGameClockTimestamp;
    }
}
