package co.zenradex.mobile.android.utils.lang;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DateTimeUtils {

    /** The unit of a timestamp: the server and the chat count in seconds, the device in milliseconds. */
    public enum Precision {
        Seconds(TimeUnit.SECONDS),
        Milliseconds(TimeUnit.MILLISECONDS);

        private final TimeUnit mUnit;

        Precision(TimeUnit unit) {
            mUnit = unit;
        }
    }

    private DateTimeUtils() {
    }

    /** The current time, in the given precision. */
    public static long getTimestamp(@NonNull Precision precision) {
        return convertTimestamp(System.currentTimeMillis(), Precision.Milliseconds, precision);
    }

    public static long convertTimestamp(long timestamp, @NonNull Precision from, @NonNull Precision to) {
        // Converting to a coarser unit truncates: 1,500ms becomes 1s. Results out of range
        // saturate at Long.MAX_VALUE or Long.MIN_VALUE.
        return to.mUnit.convert(timestamp, from.mUnit);
    }

    /** True when the two times lie at least {@code hours} hours apart, in either order. */
    public static boolean areTimesDifferent(@NonNull Date first, @NonNull Date second, int hours) {
        // Exactly {@code hours} apart counts as different. With hours 0, any two times count as
        // different.
        return Math.abs(second.getTime() - first.getTime()) >= TimeUnit.HOURS.toMillis(hours);
    }

    /** The day of a date as a section header of the chat: "Wednesday, December 9", with the year when it is not this year's. */
    @NonNull
    public static String getPrettyDateString(@NonNull Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Years are compared in the default time zone.
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        String pattern = thisYear ? "EEEE, MMMM d" : "EEEE, MMMM d, yyyy";
        // Day and month names follow the default locale, but the pattern's order is fixed. A new
        // format is built on each call rather than sharing one instance.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * How long before {@code now} the time {@code time} was ("5 min. ago", "2 hours ago", "Yesterday", or the date
     * beyond a week); under a minute, the time of day itself, as "0 min. ago" says nothing.
     */
    @NonNull
    public static String getRelativeTimeSpanString(@NonNull Context context, long time, long now) {
        // A future time also gives a difference under a minute, so it too shows the time of day.
        if (now - time < DateUtils.MINUTE_IN_MILLIS) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
