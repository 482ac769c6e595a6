/*
 * Supplies the current time in epoch seconds, optionally fixed to a settable value, and turns a
 * count of remaining seconds into localized clock text. getClockString chooses one of three
 * formatters by TimeFormat. Each formatter splits the count into days, hours, minutes and seconds
 * by integer division and fills a string or plural resource, and negative counts come out as zero.
 */
package co.zenradex.mobile.android.utils.shotclock;

import android.content.Context;

import co.zenradex.mobile.android.R;
import co.zenradex.mobile.android.utils.lang.DateTimeUtils;

public class ShotClockUtils {

    /**
     * Shared by the whole process; while shouldUseTestTime is true, getCurrentUTCTime returns
     * testUtcTime, which is 0 until set, instead of the system clock.
     */
    private static boolean shouldUseTestTime = false;
    private static long testUtcTime = 0;

    private static final int ONE_MINUTE_IN_SECONDS = 60;
    private static final int ONE_HOUR_IN_SECONDS = 60 * ONE_MINUTE_IN_SECONDS;
    private static final int ONE_DAY_IN_SECONDS = 24 * ONE_HOUR_IN_SECONDS;
    private static final int ONE_HOUR_IN_MINUTES = 60;
    private static final int ONE_DAY_IN_HOURS = 24;

    /**
     * Dhms represents Day, Hour, Minute, Second
     * deicticPhrase represents the time left on the clock in plain language:
     *      examples: 1 seconds left, 25 minutes left, 13 hours left, 1 day left.
     */
    public enum TimeFormat {
        SINGLE_UNIT_ROUNDED_DOWN, DAY_HOUR_MINUTE_SECOND, DEICTIC_PHRASE
    }

    /**
     * @return UTC epoch timestamp in seconds
     */
    public static long getCurrentUTCTime() {
        // System time comes in milliseconds and is converted to seconds to match the seconds-based
        // match timestamps.
        return shouldUseTestTime ? testUtcTime : DateTimeUtils.convertTimestamp(System.currentTimeMillis(), DateTimeUtils.Precision.Milliseconds, DateTimeUtils.Precision.Seconds);
    }

    public static void setTestUtcTime(long utcSeconds) {
        testUtcTime = utcSeconds;
    }

    public static void setUseTestTime(boolean useTestTime) {
        shouldUseTestTime = useTestTime;
    }

    public static String getClockString(Context context, long secondsLeft, TimeFormat timeFormat) {
        String clockString;

        switch (timeFormat) {
            case DAY_HOUR_MINUTE_SECOND:
                clockString = getTimeLeftDHMS(context, secondsLeft);
                break;
            case SINGLE_UNIT_ROUNDED_DOWN:
                clockString = getTimeLeftSingleUnit(context, secondsLeft);
                break;
            case DEICTIC_PHRASE:
                clockString = getGameClockDeicticString(context, secondsLeft);
                break;
            // Any constant not listed falls back to the day-hour-minute-second form.
            default:
                clockString = getTimeLeftDHMS(context, secondsLeft);
        }

        return clockString;
    }

    private static String getTimeLeftSingleUnit(Context context, long secondsLeft) {

        String timeString;

        // Only the largest whole unit is shown, rounded down: 90000 seconds gives 1 day, 7200
        // gives 2 hours, and 3599 gives 59 minutes.
        if (secondsLeft >= ONE_DAY_IN_SECONDS) {
            int days = (int) (secondsLeft / ONE_DAY_IN_SECONDS); // rounds down
            timeString = context.getResources().getString(R.string.shot_clock_day_timer, days);
        } else if (secondsLeft >= ONE_HOUR_IN_SECONDS) {
            int hours = (int) (secondsLeft / ONE_HOUR_IN_SECONDS); // rounds down
            timeString = context.getResources().getString(R.string.shot_clock_hour_timer, hours);
        } else {
            // Anything under a minute shows 0 minutes, and negative input is also clamped to 0.
            int minutes = Math.max((int) (secondsLeft / ONE_MINUTE_IN_SECONDS), 0);
            timeString = context.getResources().getString(R.string.shot_clock_minute_timer, minutes);
        }

        return timeString;

    }

    private static String getTimeLeftDHMS(Context context, long secondsLeft) {

        String timeString;

        // Peels off units by division and remainder; for example, 93784 seconds gives 1 day, 2
        // hours, 3 minutes and 4 seconds.
        int remainingDays = (int) (secondsLeft / ONE_DAY_IN_SECONDS);
        secondsLeft %= ONE_DAY_IN_SECONDS;
        int remainingHours = (int) (secondsLeft / ONE_HOUR_IN_SECONDS);
        secondsLeft %= ONE_HOUR_IN_SECONDS;
        int remainingMinutes = (int) (secondsLeft / ONE_MINUTE_IN_SECONDS);
        int remainingSeconds = (int) (secondsLeft % ONE_MINUTE_IN_SECONDS);

        // A negative count gives negative quotients and remainders in Java, so clamping makes
        // every part 0.
        remainingDays = Math.max(remainingDays, 0);
        remainingHours = Math.max(remainingHours, 0);
        remainingMinutes = Math.max(remainingMinutes, 0);
        remainingSeconds = Math.max(remainingSeconds, 0);


        // Without a full day, the shorter resource with no day field is used, so 7384 seconds
        // shows as 2 hours, 3 minutes and 4 seconds.
        if (remainingDays > 0) {
            timeString = context.getResources().getString(R.string.shot_clock_date_timer_with_days, remainingDays, remainingHours, remainingMinutes, remainingSeconds);
        } else {
            timeString = context.getResources().getString(R.string.shot_clock_date_timer, remainingHours, remainingMinutes, remainingSeconds);
        }

        return timeString;
    }

    /**
     *
     * @param context In order to provide an appropriately localized time.
     * @param secondsLeft input seconds left
     * @return the clock as a string rounded to the most significant unit.
     * Example: 1 seconds left, 25 minutes left, 13 hours left, 1 day left.
     */
    private static String getGameClockDeicticString(Context context, long secondsLeft) {

        String timeString;

        // Each unit is computed only when all larger units are zero; for example, 86399 seconds
        // gives 0 days, then 23 hours, shown with the hours plural.
        int remainingDays = (int) (secondsLeft / ONE_DAY_IN_SECONDS);
        secondsLeft %= ONE_DAY_IN_SECONDS;
        if (remainingDays > 0) {
            timeString = context.getResources().getQuantityString(R.plurals.game_clock_days_left, remainingDays, remainingDays);
        } else {
            int remainingHours = (int) (secondsLeft / ONE_HOUR_IN_SECONDS);
            secondsLeft %= ONE_HOUR_IN_SECONDS;
            if (remainingHours > 0) {
                timeString = context.getResources().getQuantityString(R.plurals.game_clock_hours_left, remainingHours, remainingHours);
            } else {
                int remainingMinutes = (int) (secondsLeft / ONE_MINUTE_IN_SECONDS);
                secondsLeft %= ONE_MINUTE_IN_SECONDS;
                if (remainingMinutes > 0) {
                    timeString = context.getResources().getQuantityString(R.plurals.game_clock_minutes_left, remainingMinutes, remainingMinutes);
                } else {
                    // Negative input always ends here with a remainder of zero or less, which is
                    // clamped to 0 seconds.
                    long seconds = Math.max(secondsLeft, 0);
                    // The count is passed twice, once to choose the plural form and once as the
                    // format argument.
                    timeString = context.getResources().getQuantityString(R.plurals.game_clock_seconds_left, (int)seconds, (int)seconds);
                }
            }
        }
        return timeString;
    }
}
