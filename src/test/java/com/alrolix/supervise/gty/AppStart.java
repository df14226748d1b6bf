/*
 * Runs the app's launcher activity under Robolectric with native graphics, then saves a 480x800
 * picture of its screen and prints its visible texts. The service address is written into the
 * default preferences before the activity is built. The main looper is then drained repeatedly so
 * that responses posted back to it are handled, and only after that is the window laid out and
 * drawn. The picture path comes from the shot property, or else target/start.png.
 */
package com.alrolix.supervise.gty;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (start.sh): launches the manifest's launcher activity with the service
 * address from -Dservice.url, saves the screen as a PNG (-Dshot) and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ydzf_service_url", System.getProperty("service.url")).commit();
        // The activity is taken from the package's launch intent, so the run follows whatever the
        // manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A hundred rounds of idling and 20 ms sleeps give background work about two seconds to
        // post its results to the main thread.
        for (int i = 0; i < 100; i++) { // let the screen's own requests come back
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View decor = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        // Exact measure specs force the window to the picture's size, whatever the emulated
        // display is.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        String out = System.getProperty("shot", "target/start.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> " + out);
        printTexts(decor);
    }

    /**
     * Walks the view tree depth first. A shown TextView prints its text, or its hint when the text
     * is empty, and prints nothing when both are empty.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("text: " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
