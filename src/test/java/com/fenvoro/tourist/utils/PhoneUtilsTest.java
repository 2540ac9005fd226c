/*
 * Checks that PhoneUtils.isMobileNO accepts the two eleven-digit mobile numbers shown and rejects
 * every malformed value in the list.
 */
package com.fenvoro.tourist.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilsTest {

    @Test
    public void acceptsOnlyElevenDigitMobileNumbers() {
        assertTrue(PhoneUtils.isMobileNO("13800138000"));
        assertTrue(PhoneUtils.isMobileNO("19912345678"));
        for (String bad : new String[]{null, "", "12800138000", "1380013800", "138001380001", "1380013800a",
                "+8613800138000", "010-88886666"}) {
            // The bad value is the assertion message, so a failure names it.
            assertFalse(bad, PhoneUtils.isMobileNO(bad));
        }
    }
}
