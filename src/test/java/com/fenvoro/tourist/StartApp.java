package com.fenvoro.tourist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): opens the launcher activity named by the "start" property in Robolectric, the
 * app's host here, with the web-service stand-in running, and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestServer.start();
        // This defaults to the welcome screen; the system property start names any other activity.
        Class<? extends Activity> screen = Class.forName(System.getProperty("start", "com.fenvoro.tourist.ui.WelcomeAty")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Runs the work posted during setup, such as replies and layout passes, before the screen
        // is drawn.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out size is used, and createBitmap needs both sides above zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png: " + activity.getClass().getName());
    }
}
