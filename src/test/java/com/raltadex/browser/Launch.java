/*
 * Starts whichever activity the app's manifest marks as launcher under Robolectric and makes it
 * visible. It then lets the main looper settle and prints the loaded URL and the action-bar title.
 * Finally it draws the window's decor view into a bitmap and writes it out as a PNG. Nothing is
 * asserted, so the run fails only if launching, drawing or writing throws.
 */
package com.raltadex.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android starts it, with Robolectric as its host: the manifest's launcher
 * activity, made visible. Prints the URL it opened and the action bar's title, and saves a
 * screenshot to target/launch.png. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raltadex.browser");
        // Taking the class from the launch intent's component means the run follows whatever
        // activity the manifest names, not a fixed class.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks that setup posted to the main thread, so the first page load has been
        // requested before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the static MainActivity.webview1, so the printed URL belongs to the last
        // MainActivity created.
        System.out.println("opened: " + shadowOf(MainActivity.webview1).getLastLoadedUrl());
        System.out.println("title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());

        View window = activity.getWindow().getDecorView();
        // On the 360 by 640 dp screen at xhdpi, which is 2 px per dp, the laid-out decor view
        // gives a 720 by 1280 pixel bitmap.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The relative path resolves against the working directory, and the target folder must
        // already exist, as it does under Maven, or FileOutputStream throws.
        File file = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
