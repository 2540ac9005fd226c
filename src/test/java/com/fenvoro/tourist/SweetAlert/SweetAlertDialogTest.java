/*
 * Checks, with a bare Activity as host under Robolectric, that SweetAlertDialog hides the neutral
 * button when no neutral text is set. It also checks that a confirm click passes the dialog itself
 * to its listener and leaves the dialog open, and that a button with no listener closes it.
 */
package com.fenvoro.tourist.SweetAlert;

import android.app.Activity;
import android.view.View;

import com.fenvoro.tourist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SweetAlertDialogTest {

    @Test
    public void buttonsShowWhenSetAndHandTheirClickToTheirListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<SweetAlertDialog> clicked = new ArrayList<>();
        SweetAlertDialog dialog = new SweetAlertDialog(activity)
                .setTitleText("title")
                .setCancelText("cancel")
                .setConfirmText("ok")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        clicked.add(sDialog);
                    }
                });
        dialog.show();
        // Only cancel and confirm text were set, so the neutral button must be GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.sweet_neutral_button).getVisibility());

        dialog.findViewById(R.id.sweet_confirm_button).performClick();
        assertEquals(1, clicked.size());
        // This is an identity check: the listener gets the very dialog instance built above.
        assertTrue(clicked.get(0) == dialog);
        // A click on a button with a listener leaves closing to that listener, and this one does
        // not close it.
        assertTrue(dialog.isShowing());

        // a button without a listener just closes the dialog
        dialog.findViewById(R.id.sweet_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, clicked.size());
    }
}
