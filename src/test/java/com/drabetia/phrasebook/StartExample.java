/*
 * Drives one start through the app against the stubs/www server. start builds each activity named
 * by the previous one's started intent and gives it time to settle. It stops when nothing more is
 * started, or after ten activities. printTexts then walks the final view tree, and the server is
 * stopped in finally whatever happens.
 */
package com.drabetia.phrasebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.drabetia.phrasebook.stubserver.FileServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app in its host, Robolectric, doing only the host's part: it starts the launcher
 * activity with the launcher intent, then each activity the app starts in turn, as Android would,
 * and prints the texts of the screen it ends on (and, with native graphics, saves a PNG of it).
 * Run it with the command in README.md; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        FileServer server = new FileServer(new File("stubs/www"), 18080);
        server.start();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.drabetia.phrasebook", Phrasebook.class.getName());
            Activity activity = null;
            for (int i = 0; i < 10 && intent != null; i++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("start " + type.getSimpleName() + " " + intent.getExtras());
                activity = Robolectric.buildActivity(type, intent).setup().get();
                // Fifty rounds of 100 ms looper time plus a 20 ms real sleep give each activity
                // about 5 s of posted work and 1 s of wall time for background threads to post
                // back.
                for (int j = 0; j < 50; j++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                // A null next intent ends the loop; the tenth activity is the last one used even
                // if it starts another.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            System.out.println("screen: " + activity.getClass().getSimpleName());
            View decor = activity.getWindow().getDecorView();
            printTexts(decor);
            // A screenshot is drawn only when the robolectric.graphicsMode system property is
            // NATIVE. The bitmap takes the decor view's laid-out size.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(bitmap));
                File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
                png.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(png)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + png);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Pre-order walk that skips a whole subtree once a view is not VISIBLE. It prints only
     * non-empty TextView texts, buttons included, each indented by two spaces.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
