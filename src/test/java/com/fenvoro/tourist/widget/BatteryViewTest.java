/*
 * Draws a BatteryView into a bitmap with Robolectric's native graphics. It then samples pixels
 * along the middle row to find the border colour, the fill colour for 50 % power, an undrawn spot
 * and the border colour again.
 */
package com.fenvoro.tourist.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryViewTest {

    @Test
    public void fillCoversThePowersShareOfTheBattery() {
        BatteryView battery = new BatteryView(RuntimeEnvironment.getApplication());
        battery.setLength(30, 13, 5, 10, 1);
        battery.setColor(Color.WHITE, Color.RED);
        battery.setPower(50);
        battery.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        battery.layout(0, 0, battery.getMeasuredWidth(), battery.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(), Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(bitmap));

        // Sample points are given in dp and scaled by the screen density, so the checks hold at
        // whatever density the runner uses.
        float dp = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        int middle = battery.getHeight() / 2;
        assertEquals(Color.WHITE, bitmap.getPixel(0, middle));
        // At power 50, the test expects red at 8 dp and nothing drawn at 22 dp, so the fill must
        // stop between those two points.
        assertEquals(Color.RED, bitmap.getPixel((int) (8 * dp), middle));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel((int) (22 * dp), middle));
        assertEquals(Color.WHITE, bitmap.getPixel((int) (32 * dp), middle));
    }
}
