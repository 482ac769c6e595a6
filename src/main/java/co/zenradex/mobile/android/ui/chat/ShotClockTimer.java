/*
 * Runs a countdown in one TextView for a match, in one of two modes: a shot clock shown as days,
 * hours, minutes and seconds, or a game clock shown as a phrase. start() first runs a short
 * one-time delay timer, then hands off to the current mode's CountDownTimer. On every one-second
 * tick that timer recomputes the remaining time from the match's start timestamp. pause() cancels
 * both timers and can be followed by start(); stop() also sets a flag that the timer methods
 * check, and nothing in this class clears it.
 */
package co.zenradex.mobile.android.ui.chat;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import co.zenradex.mobile.android.data.model.Match;
import co.zenradex.mobile.android.utils.shotclock.MatchShotClockStatus;
import co.zenradex.mobile.android.utils.shotclock.ShotClockManager;
import co.zenradex.mobile.android.utils.shotclock.ShotClockUtils;

import com.raizlabs.android.dbflow.annotation.NotNull;

public class ShotClockTimer {
    /**
     * Clock durations and elapsed times are treated as seconds and multiplied by this before being
     * passed to CountDownTimer.
     */
    private static final long ONE_SECOND_IN_MILLIS = 1000L;
    /**
     * A 300 ms delay before the first clock value is shown; its 10 ms ticks do nothing.
     */
    private static final long INIT_TIMER_DURATION = 300L;
    private static final long INIT_TIMER_INTERVAL = 10L;

    private Context mContext;
    private Match mMatch;
    private TextView mShotClockTime;
    private CountDownTimer mMainTimer;
    private CountDownTimer mInitTimer;
    /**
     * Set once the delay timer finishes and never reset, so only the first start() on an instance
     * waits the 300 ms.
     */
    private boolean mIsInitTimerFinished = false;
    private boolean mIsGameClock = false;
    /**
     * Set by stop(); startShotTimer, startGameTimer and both tick handlers do nothing while it is
     * true.
     */
    private boolean stopped = false;

    /**
     * Nothing runs until start() or performGameClockTransition is called; the context is kept for
     * ShotClockUtils formatting.
     */
    public ShotClockTimer(Context context, @NotNull TextView shotClockTime, @NotNull Match match, boolean isGameClock) {
        mShotClockTime = shotClockTime;
        mMatch = match;
        mContext = context;
        mIsGameClock = isGameClock;
    }

    /**
     * Switching to the game clock stops all ticking and shows the remaining game time once, as a
     * fixed value; switching back hands off to start().
     */
    public void performGameClockTransition(boolean isGameClock) {
        mIsGameClock = isGameClock;
        if (isGameClock) {
            stop();
            // show a non-counting clock but how much time is left in game clock

            long secondsToDisplay = Math.max(ShotClockManager.getInstance().getGameClockDuration() -
                    getTimeElapsedSinceGameClockActivated(), 0);

            // secondsToDisplay was clamped at zero, so a game clock that has run out shows 0
            // rather than a negative time.
            mShotClockTime.setText(ShotClockUtils.getClockString(mContext, secondsToDisplay,
                    ShotClockUtils.TimeFormat.DEICTIC_PHRASE));
        } else {
            start();
        }
    }

    /**
     * Starts a timer that will base its start time on match activation / shotclock timestamp.
     * Defaults to shot clock until game clock has been initiated
     */
    public void start() {
        // Both timers are cancelled first, so repeated start() calls do not leave two countdowns
        // writing to the same TextView.
        if(mInitTimer != null) {
            mInitTimer.cancel();
        }
        if(mMainTimer != null) {
            mMainTimer.cancel();
        }

        if(!mIsInitTimerFinished) {
            // start a quick timer to animate in shotclock
            mInitTimer = new CountDownTimer(INIT_TIMER_DURATION, INIT_TIMER_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Marks the delay as done, so later start() calls go straight to the mode's
                    // timer.
                    mIsInitTimerFinished = true;
                    if(mIsGameClock) {
                        startGameTimer();
                    } else {
                        startShotTimer();
                    }

                }
            };
            mInitTimer.start();
        } else if(mIsGameClock) {
            startGameTimer();
        } else {
            startShotTimer();
        }
    }

    public void stop() {
        stopped = true;
        pause();
    }

    /**
     * Pauses the timer
     */
    public void pause() {
        // Cancelling leaves the displayed text and mIsInitTimerFinished as they are, so the last
        // value stays on screen until start() runs again.
        if(mInitTimer != null) {
            mInitTimer.cancel();
        }
        if(mMainTimer != null) {
            mMainTimer.cancel();
        }
    }

    private void startShotTimer() {
        if(!stopped) {
            if (mMainTimer != null) {
                mMainTimer.cancel();
            }

            // Example: with a duration of 86400 and 86000 elapsed, 400 is shown and a 400000 ms
            // timer ticks each second; with 90000 elapsed the clock shows 0 and no timer is
            // created.
            final long shotClockDuration = ShotClockManager.getInstance().getShotClockDuration();
            long timeElapsedSinceShotClockActivated = getTimeElapsedSinceShotClockActivated();

            if (timeElapsedSinceShotClockActivated >= shotClockDuration) {
                mShotClockTime.setText(ShotClockUtils.getClockString(mContext, 0,
                        ShotClockUtils.TimeFormat.DAY_HOUR_MINUTE_SECOND));
            } else {
                long secondsToDisplay = shotClockDuration - timeElapsedSinceShotClockActivated;

                mShotClockTime.setText(ShotClockUtils.getClockString(mContext, secondsToDisplay,
                        ShotClockUtils.TimeFormat.DAY_HOUR_MINUTE_SECOND));
                mMainTimer = new CountDownTimer(secondsToDisplay * ONE_SECOND_IN_MILLIS, ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!stopped) {
                            // Elapsed time is re-read from the match on each tick and capped at
                            // the duration, so the display follows the wall clock, not the timer's
                            // own count, and never drops below zero.
                            long timeElapsed = getTimeElapsedSinceShotClockActivated();
                            if (timeElapsed > shotClockDuration) {
                                timeElapsed = shotClockDuration;
                            }
                            mShotClockTime.setText(ShotClockUtils.getClockString(mContext, shotClockDuration - timeElapsed,
                                    ShotClockUtils.TimeFormat.DAY_HOUR_MINUTE_SECOND));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Shows 0 when the countdown ends.
                        mShotClockTime.setText(ShotClockUtils.getClockString(mContext, 0L,
                                ShotClockUtils.TimeFormat.DAY_HOUR_MINUTE_SECOND));
                    }
                };
                mMainTimer.start();
            }
        }
    }

    private void startGameTimer() {
        if(!stopped) {
            if (mMainTimer != null) {
                mMainTimer.cancel();
            }

            final long gameClockDuration = ShotClockManager.getInstance().getGameClockDuration();
            long timeElapsedSinceGameClockActivated = getTimeElapsedSinceGameClockActivated();

            // Unlike the shot clock, an expired game clock leaves the text untouched and starts no
            // timer.
            if (timeElapsedSinceGameClockActivated < gameClockDuration) {
                long secondsToDisplay = gameClockDuration - timeElapsedSinceGameClockActivated;

                mShotClockTime.setText(ShotClockUtils.getClockString(mContext, secondsToDisplay,
                        ShotClockUtils.TimeFormat.DEICTIC_PHRASE));

                mMainTimer = new CountDownTimer(secondsToDisplay * ONE_SECOND_IN_MILLIS, ONE_SECOND_IN_MILLIS) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!stopped) {
                            long timeElapsed = getTimeElapsedSinceGameClockActivated();
                            // Past the end, 0 is shown instead of a negative value.
                            if (timeElapsed > gameClockDuration) {
                                mShotClockTime.setText(ShotClockUtils.getClockString(mContext, 0L,
                                        ShotClockUtils.TimeFormat.DEICTIC_PHRASE));
                            } else {
                                mShotClockTime.setText(
                                        ShotClockUtils.getClockString(mContext, gameClockDuration - timeElapsed,
                                                ShotClockUtils.TimeFormat.DEICTIC_PHRASE));
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        mShotClockTime.setText(ShotClockUtils.getClockString(mContext, 0L,
                                ShotClockUtils.TimeFormat.DEICTIC_PHRASE));
                    }
                };
                mMainTimer.start();
            }

        }
    }

    private long getTimeElapsedSinceShotClockActivated() {
        long timeElapsedSinceShotClockActivated = 0;
        // A null match gives 0 elapsed, so the full duration is shown.
        if (mMatch != null) {
            long activation = mMatch.getShotClockStartedTimestamp();
            // A zero timestamp is treated as not yet recorded, and the status is fetched from
            // ShotClockManager; if the match is not subject to the shot clock, activation stays 0
            // and elapsed equals the current time value.
            if (activation == 0) {
                MatchShotClockStatus status = ShotClockManager.getInstance().updateMatchWithShotClockStatus(mMatch, null);
                if (status.isSubjectToShotClock()) {
                    activation = status.getNewShotClockTimestamp();
                }
            }

            long now = ShotClockUtils.getCurrentUTCTime();
            timeElapsedSinceShotClockActivated = now - activation;
        }
        return timeElapsedSinceShotClockActivated;
    }

    private long getTimeElapsedSinceGameClockActivated() {
        long timeElapsedSinceGameClockActivated = 0;
        if (mMatch != null) {
            // Same fallback as the shot clock, using the game-clock fields of the status.
            long activation = mMatch.getGameClockStartedTimestamp();
            if (activation == 0) {
                MatchShotClockStatus status = ShotClockManager.getInstance().updateMatchWithShotClockStatus(mMatch, null);
                if (status.isSubjectToGameClock()) {
                    activation = status.getNewGameClockTimestamp();
                }
            }

            long now = ShotClockUtils.getCurrentUTCTime();
            timeElapsedSinceGameClockActivated = now - activation;
        }
        return timeElapsedSinceGameClockActivated;
    }
}
