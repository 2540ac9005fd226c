/*
 * Robolectric tests for two dialog builders shown over a bare Activity. The first covers
 * NormalAlertDialog in single-button mode, whose button text and click listener must match what
 * the builder got. The second covers D3AlertDialog, whose left and right buttons must each close
 * the dialog and call the matching listener method.
 */
package com.fenvoro.tourist.d3dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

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
public class D3DialogsTest {

    @Test
    public void singleButtonOfNormalDialogCallsItsListener() {
        // A bare Activity is enough as the window context for the dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<NormalAlertDialog> clicked = new ArrayList<>();
        NormalAlertDialog dialog = new NormalAlertDialog.Builder(activity)
                .setTitleVisible(true).setTitleText("tip").setContentText("expired")
                .setSingleMode(true).setSingleButtonText("ok").setCancelable(false)
                .setSingleListener(new DialogInterface.OnSingleClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickSingleButton(NormalAlertDialog d, View view) {
                        clicked.add(d);
                    }
                }).build();
        dialog.show();
        Button single = (Button) dialog.findViewById(R.id.d3_single_button);
        assertEquals("ok", single.getText().toString());
        single.performClick();
        // One click gives one call, with the dialog itself as the argument.
        assertEquals(1, clicked.size());
        assertTrue(clicked.get(0) == dialog);
    }

    @Test
    public void d3DialogClosesAndReportsWhichButtonWasClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> clicks = new ArrayList<>();
        D3AlertDialog.DialogOnClickListener listener = new D3AlertDialog.DialogOnClickListener() {
            @Override
            public void clickLeftButton(View view) {
                clicks.add("left");
            }

            @Override
            public void clickRightButton(View view) {
                clicks.add("right");
            }
        };
        // Only the right button text is set, yet the left button is still clicked below, so it is
        // present without its own text.
        D3AlertDialog dialog = new D3AlertDialog.Builder(activity).setTitleText("call")
                .setRightButtonText("ok").setOnclickListener(listener).build();
        dialog.show();
        dialog.findViewById(R.id.d3_right_button).performClick();
        assertFalse(dialog.isShowing());
        // The dialog is shown again because the right click closed it, and the same instance must
        // accept a second click.
        dialog.show();
        dialog.findViewById(R.id.d3_left_button).performClick();
        assertFalse(dialog.isShowing());
        // The list order proves that each button called its own method once, right first.
        assertEquals("[right, left]", clicks.toString());
    }
}
