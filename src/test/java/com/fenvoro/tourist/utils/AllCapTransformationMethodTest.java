/*
 * Checks, under Robolectric, that AllCapTransformationMethod shows a TextView's text in capitals
 * while the text the view holds stays as it was typed.
 */
package com.fenvoro.tourist.utils;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AllCapTransformationMethodTest {

    @Test
    public void showsLettersAsCapitalsAndKeepsTheTypedText() {
        TextView account = new TextView(RuntimeEnvironment.getApplication());
        AllCapTransformationMethod method = new AllCapTransformationMethod();
        account.setTransformationMethod(method);
        account.setText("ab12-Cd");
        // Only letters change; digits and the hyphen pass through, so "ab12-Cd" is shown as
        // "AB12-CD".
        assertEquals("AB12-CD", method.getTransformation(account.getText(), account).toString());
        assertEquals("ab12-Cd", account.getText().toString());
    }
}
