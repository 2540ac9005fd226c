package com.fenvoro.tourist.utils;

import android.text.TextUtils;

public class PhoneUtils {
    /**
     * Whether the text is a Chinese mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String mobiles) {
        // matches needs the whole string, so spaces or a +86 prefix fail.
        return !TextUtils.isEmpty(mobiles) && mobiles.matches("1[3-9]\\d{9}");
    }
}
