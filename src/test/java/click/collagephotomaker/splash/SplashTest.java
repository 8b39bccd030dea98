/*
 * Robolectric tests for the home screen. Each test builds Splash, clicks its image buttons and
 * reads the intents the shadow recorded, in the order they were started. Without granted
 * permissions a button only requests them; with them, each button starts its screen with the
 * extras it sets. The rate button is tried with and without activity checking and without a
 * network. Back leads to Exit_Activity, whose two buttons are tried on separate instances built
 * from the same intent.
 */
package click.collagephotomaker.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import click.collagephotomaker.R;
import click.collagephotomaker.activity.GalleryActivity;
import click.collagephotomaker.activity.SelectMagzineActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Runs the full setup (create, start, resume, visible) before returning the activity.
     */
    private Splash home() {
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    /**
     * Grants the three permissions the buttons request; the test that needs them calls this before
     * home().
     */
    private void grant() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void withoutThePermissionsAHomeButtonAsksForThem() {
        Splash home = home();
        home.findViewById(R.id.img_collage).performClick();

        // The only thing started is the system's permission dialog.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        // The request is the only intent started, so the collage screen does not open.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The permissions are requested in this order: camera, read storage, write storage.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void withThePermissionsEachButtonOpensItsScreen() {
        grant();
        Splash home = home();

        home.findViewById(R.id.img_collage).performClick();
        Intent collage = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), collage.getComponent().getClassName());
        // Collage opens the gallery with start key 1, while scrap opens it with key 4 and
        // max_select_pic_key 15.
        assertEquals(1, collage.getIntExtra("start_activity_key", 0));
        home.findViewById(R.id.img_template).performClick();
        assertEquals(SelectMagzineActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.img_creation).performClick();
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.img_scrap).performClick();
        Intent scrap = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), scrap.getComponent().getClassName());
        assertEquals(4, scrap.getIntExtra("start_activity_key", 0));
        assertEquals(15, scrap.getIntExtra("max_select_pic_key", 0));
    }

    @Test
    public void rateOpensTheMarketOrSaysWhyItCannot() {
        Splash home = home();
        // With activity checking on, nothing resolves the market intent, so the button shows a
        // toast instead; the expected text starts with a space.
        shadowOf(application).checkActivities(true);
        home.findViewById(R.id.img_rate).performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        // With checking off, the ACTION_VIEW intent is recorded as started.
        shadowOf(application).checkActivities(false);
        home.findViewById(R.id.img_rate).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());

        ConnectivityManager network = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the same click end in the no-connection toast instead.
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.img_rate).performClick();
        assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOpensTheExitScreenWhereNoReturnsHomeAndYesCloses() {
        Splash home = home();
        // Back starts Exit_Activity instead of closing home.
        home.onBackPressed();
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertEquals(Exit_Activity.class.getName(), exit.getComponent().getClassName());

        Exit_Activity no = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
        // No starts Splash with FLAG_ACTIVITY_CLEAR_TOP set and finishes the exit screen.
        no.findViewById(R.id.btnno).performClick();
        Intent back = shadowOf(no).getNextStartedActivity();
        assertEquals(Splash.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(no.isFinishing());

        // A second instance built from the same intent tests yes, which finishes without starting
        // anything.
        Exit_Activity yes = Robolectric.buildActivity(Exit_Activity.class, exit).setup().get();
        yes.findViewById(R.id.btnyes).performClick();
        assertTrue(yes.isFinishing());
        assertNull(shadowOf(yes).getNextStartedActivity());
    }
}
