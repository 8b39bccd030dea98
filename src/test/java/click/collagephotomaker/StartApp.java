/*
 * Runs one Robolectric test that starts whichever activity the manifest names as the package's
 * launch target. It lets the main looper settle, draws the activity's decor view into a bitmap and
 * saves that as a PNG. main runs that test through JUnitCore and turns the outcome into the
 * process exit status.
 */
package click.collagephotomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the manifest's launcher screen under Robolectric and writes a picture of its window to
 * target/launcher.png: mvn -q test-compile exec:java.
 */
public class StartApp {

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // The screen comes from the package manager's launch intent, so it is whatever the
            // manifest declares; asSubclass throws at once if that class is not an Activity.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Runs work posted during startup before the window is measured for the picture.
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            // The bitmap takes the laid-out decor view's size; Bitmap.createBitmap throws if
            // either dimension is zero.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File out = new File("target/launcher.png").getAbsoluteFile();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println(screen.getSimpleName() + " started; its window is in " + out);
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        // Failure stack traces go to stderr, then the exit status is 0 only when the test passed
        // and 1 otherwise.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
