/*
 * Checks DateTimeUtils and code built on it. This covers timestamp precision and conversion, the
 * one-hour validity of a cached location, the 24-hour gap that starts a new chat section, whether
 * a section date shows its year, and the relative times shown on messages.
 */
package co.zenradex.mobile.android.utils.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import co.zenradex.mobile.android.events.CacheableEvent;
import co.zenradex.mobile.android.models.facebook.FacebookLocation;
import co.zenradex.mobile.android.utils.shotclock.ShotClockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Test
    public void timestampsCountInTheirPrecision() {
        // getCurrentUTCTime counts seconds, so it must lie within one second of the millisecond
        // clock divided by 1000.
        long seconds = System.currentTimeMillis() / 1000;
        long shotClockNow = ShotClockUtils.getCurrentUTCTime();
        assertTrue(shotClockNow >= seconds && shotClockNow <= seconds + 1);

        // FacebookCache caches a location at a millisecond timestamp; it lasts an hour.
        FacebookLocation location = new FacebookLocation("108", "Brooklyn, New York", 40.65, -73.95, null, null, true);
        // The cache time is taken just before now. The 1000 ms margin keeps now + HOUR - 1000
        // inside the hour, while now + HOUR is already at or past its end.
        CacheableEvent.cacheResponse(location, DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds));
        long now = DateTimeUtils.getTimestamp(DateTimeUtils.Precision.Milliseconds);
        assertTrue(location.isStillValid(now + HOUR - 1000));
        assertFalse(location.isStillValid(now + HOUR));
        // 90 seconds in milliseconds: 90 × 1000 = 90000.
        assertEquals(90000L, DateTimeUtils.convertTimestamp(90, DateTimeUtils.Precision.Seconds, DateTimeUtils.Precision.Milliseconds));
    }

    @Test
    public void chatSectionsStartWhenMessagesLieADayApart() {
        Date first = new Date(1_700_000_000_000L);
        // Dates 23 hours apart are not different at a 24-hour threshold, but exactly 24 hours
        // apart they are. The second check passes the later date first, so the order of the
        // arguments does not matter.
        assertFalse(DateTimeUtils.areTimesDifferent(first, new Date(first.getTime() + 23 * HOUR), 24));
        assertTrue(DateTimeUtils.areTimesDifferent(new Date(first.getTime() + 24 * HOUR), first, 24));
    }

    @Test
    public void sectionDatesShowTheYearOnlyWhenItIsNotThisYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2020, Calendar.JANUARY, 5);
        assertEquals("Sunday, January 5, 2020", DateTimeUtils.getPrettyDateString(calendar.getTime()));
        // Uses March 1 of the current year so the result does not depend on today's day. No run of
        // four digits means the year was left out.
        calendar.setTime(new Date());
        calendar.set(Calendar.MONTH, Calendar.MARCH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        assertFalse(DateTimeUtils.getPrettyDateString(calendar.getTime()).matches(".*\\d{4}.*"));
    }

    @Test
    public void messageTimesAreRelativeToNowButTheClockTimeWithinAMinute() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.MAY, 2, 15, 45, 30);
        long now = calendar.getTimeInMillis();
        assertEquals("3:45\u202fPM", DateTimeUtils.getRelativeTimeSpanString(context, now - 20_000, now));
        assertEquals("5 min. ago", DateTimeUtils.getRelativeTimeSpanString(context, now - 5 * 60_000, now));
        assertEquals("2 hr. ago", DateTimeUtils.getRelativeTimeSpanString(context, now - 2 * HOUR, now));
    }
}
