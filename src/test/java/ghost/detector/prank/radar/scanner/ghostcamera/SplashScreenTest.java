/*
 * Starts the manifest's launcher activity, which must be SplashScreen, and checks its full-screen
 * window without a title, that its start button asks to open the compass screen, and that a back
 * press finishes it. CompassActivityTest.open builds on launch, so the other screens are reached
 * through this same path.
 */
package ghost.detector.prank.radar.scanner.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /** Starts the manifest's launcher activity, as the launcher does. */
    static SplashScreen launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asserting the launcher class makes every test that goes through launch fail early if the
        // manifest names another activity.
        assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
    }

    @Test
    public void launchShowsFullScreenSplashWithStartButton() {
        SplashScreen splash = launch();
        assertTrue(splash.findViewById(R.id.start_bt) instanceof ImageButton);
        // FLAG_FULLSCREEN is one bit among the window flags, so it is masked out and tested for
        // being non-zero.
        assertTrue((splash.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
    }

    @Test
    public void startButtonOpensCompass() {
        SplashScreen splash = launch();
        splash.findViewById(R.id.start_bt).performClick();
        // Robolectric only records the started intent and does not open the compass screen, so the
        // test reads back its component instead.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backPressFinishesSplash() {
        SplashScreen splash = launch();
        assertFalse(splash.isFinishing());
        // A back press must finish the splash screen; isFinishing was false before it, so the
        // change comes from this call.
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }
}
