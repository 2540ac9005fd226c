package com.fenvoro.tourist.ui;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The QR scanner reads the camera's frames (a PGM file here) until one holds a code (the login test reads one). */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanActivityTest {

    /** Points the camera at a picture of the given QR code, or at a blank picture when text is null. */
    public static void camera(String text) throws Exception {
        // A null text still encodes "x" so the matrix has its full size; its dark cells are then
        // not drawn.
        BitMatrix m = new QRCodeWriter().encode(text == null ? "x" : text, BarcodeFormat.QR_CODE, 200, 200);
        File file = new File("target/camera.pgm");
        try (OutputStream out = new FileOutputStream(file)) {
            // Binary PGM header: P5, width and height 200 200, maximum grey 255. One byte per
            // pixel follows, row by row.
            out.write(("P5\n200 200\n255\n").getBytes("US-ASCII"));
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    // 0 is black for a set module and 255 is white otherwise, so a null text gives
                    // an all-white frame.
                    out.write(text != null && m.get(x, y) ? 0 : 255);
                }
            }
        }
        // The scanner reads its frames from the file at this path.
        System.setProperty("tourist.camera", file.getAbsolutePath());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not read this frame.
        System.clearProperty("tourist.camera");
    }

    @Test
    public void keepsScanningWithoutACode() throws Exception {
        camera(null);
        Activity scan = Robolectric.buildActivity(BarcodeScanActivity.class).setup().get();
        // Two seconds of looper time allow several frames to be scanned; with no code the screen
        // must stay open.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(scan.isFinishing());
    }
}
