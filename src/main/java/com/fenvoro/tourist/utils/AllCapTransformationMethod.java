/*
 * Shows each lower-case ASCII letter as the upper-case letter at the same array index. This
 * changes only the display; the field's text stays as typed, and any other character is shown
 * unchanged.
 */
package com.fenvoro.tourist.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the letters typed into an account field as capitals.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
