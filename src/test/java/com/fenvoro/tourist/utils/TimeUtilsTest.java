/*
 * Checks TimeUtils formatting against a fixed GMT+8 default zone. The @After method puts back the
 * zone that was saved when the test object was built.
 */
package com.fenvoro.tourist.utils;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeUtilsTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void formatsMillisInTheDefaultFormAndZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        // Epoch 0 is midnight UTC, which is 08:00 in GMT+8.
        assertEquals("1970-01-01 08:00:00", TimeUtils.getTime(0, TimeUtils.DEFAULT_DATE_FORMAT));
        // "/Date(1500000000000)/" from the service, wrapper stripped
        assertEquals("2017-07-14 10:40:00", TimeUtils.unixTimestampToDate(1500000000000L));
        // a day back from now, as the track screens ask for it
        long now = TimeUtils.getCurrentTimeInLong();
        long start = new SimpleDateFormat(TimeUtils.DEFAULT_DATE_FORMAT)
                .parse(TimeUtils.getTime(now - 24 * 3600 * 1000, TimeUtils.DEFAULT_DATE_FORMAT)).getTime();
        long end = new SimpleDateFormat(TimeUtils.DEFAULT_DATE_FORMAT).parse(TimeUtils.getCurrentTimeInString()).getTime();
        // Going through the text form drops the milliseconds, so both the one-day span and the
        // current time may be off by up to one second.
        assertTrue(Math.abs(end - start - 24 * 3600 * 1000) <= 1000);
        assertTrue(Math.abs(end - now) <= 1000);
    }
}
