/*
 * Checks DateFormatUtil on minute counts since the epoch: zero gives empty text, times are shifted
 * nine hours and wrapped to a day, and dates follow the default zone and locale, which one test
 * sets and then restores.
 */
package jp.ixneno.player;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class DateFormatUtilTest {

    @Test
    public void zeroGivesEmptyText() {
        assertEquals("", DateFormatUtil.formatDate(0));
        assertEquals("", DateFormatUtil.formatTime(0));
    }

    @Test
    public void timeIsShiftedNineHoursAndWrapsAtMidnight() {
        // 960 minutes is 16:00 from the epoch; nine hours on is 25:00, which wraps to 01:00.
        assertEquals("01:00", DateFormatUtil.formatTime(960));
    }

    @Test
    public void dateOfMinuteCountInDefaultZoneAndLocale() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // 2026-12-01 19:00 in Tokyo
            assertEquals("12月 1日 (火)", DateFormatUtil.formatDate(29935320));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
