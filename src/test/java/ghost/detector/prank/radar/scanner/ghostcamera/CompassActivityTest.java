/*
 * Robolectric tests for the compass screen, opened from the splash screen's start button, together
 * with helpers the camera tests reuse: open, waitFor and matrixAt. They feed orientation events to
 * the screen's sensor listener, read animation transforms at chosen times, and poll the main
 * looper for radar dots that Timer threads post. A gallery picker is filled with compass faces by
 * one button and with backgrounds by another, and a tap on an item applies to whichever list is
 * shown.
 */
package ghost.detector.prank.radar.scanner.ghostcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    /** Opens the compass screen from the splash screen's start button, as the app does. */
    static ActivityController<CompassActivity> open() {
        // Starting from SplashScreenTest.launch means the compass intent is the one the app builds
        // itself.
        SplashScreen splash = SplashScreenTest.launch();
        splash.findViewById(R.id.start_bt).performClick();
        return Robolectric.buildActivity(CompassActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Lets the screen's Timer threads post to the main looper, and runs their posts, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 250 times, 100 ms apart, which is about 25 s; the sleep gives Timer
        // threads time to post, and idle runs those posts, which the paused main looper does not
        // run by itself.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking once more after the loop makes a condition that never came true fail the test,
        // instead of letting it pass quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The matrix values that an animation applies at the given time after it starts. */
    static float[] matrixAt(Animation animation, long time) {
        Transformation transformation = new Transformation();
        // The 100 by 100 sizes let values relative to the view or its parent resolve to pixels; a
        // start time of 0 makes the time argument an offset from the start.
        animation.initialize(100, 100, 100, 100);
        animation.setStartTime(0);
        animation.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        return values;
    }

    /** The turn, in degrees, that an animation applies at the given time after it starts. */
    static float degreesAt(Animation animation, long time) {
        float[] m = matrixAt(animation, time);
        // A pure rotation by θ puts cos θ in MSCALE_X and sin θ in MSKEW_Y, so atan2 recovers θ;
        // for 90° these are 0 and 1, and the result is 90.
        return (float) Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]));
    }

    private static Bitmap shown(ImageView view) {
        // Only a BitmapDrawable works here; any other drawable makes the cast throw.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void sensorHeadingTurnsTheFaceWhileResumed() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The sensor has to be added before the screen opens, so the activity can find it and
        // register for it on resume.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        ActivityController<CompassActivity> controller = open();
        CompassActivity compass = controller.get();
        assertTrue(shadowOf(sensors).hasListener(compass, orientation));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{44.6f, 0f, 0f}).build());
        // A heading of 44.6 is shown as 45.0, so the value is rounded to whole degrees before
        // being printed.
        assertEquals("Heading: 45.0 degrees",
                ((TextView) compass.findViewById(R.id.tvHeading)).getText().toString());
        Animation turn = compass.findViewById(R.id.imageViewCompass).getAnimation();
        // By 210 ms the face stands at -45°, turned the opposite way from the heading.
        assertEquals(-45f, degreesAt(turn, 210), 0.01f);

        controller.pause();
        // After pause no listener remains registered for this activity on any sensor.
        assertFalse(shadowOf(sensors).hasListener(compass));
    }

    @Test
    public void needleSpinsEveryThreeSecondsOverAFaceOfItsSize() {
        CompassActivity compass = open().get();
        View needle = compass.findViewById(R.id.scanner);
        View face = compass.findViewById(R.id.imageViewCompass);
        Animation spin = needle.getAnimation();
        assertEquals(3000, spin.getDuration());
        assertEquals(Animation.INFINITE, spin.getRepeatCount());
        // A quarter of the 3000 ms period gives 90°, which matches a full turn per period at even
        // speed.
        assertEquals(90f, degreesAt(spin, 750), 0.01f);

        int width = compass.getResources().getDisplayMetrics().widthPixels;
        for (View square : new View[]{needle, face}) {
            // The needle and the face are squares with side width - width/4; on a 480-pixel-wide
            // screen that is 360.
            assertEquals(width - width / 4, square.getLayoutParams().width);
            assertEquals(width - width / 4, square.getLayoutParams().height);
        }
    }

    @Test
    public void radarShowsOneDotAtATime() throws Exception {
        ActivityController<CompassActivity> controller = open();
        CompassActivity compass = controller.get();
        RelativeLayout container = compass.findViewById(R.id.container);
        // Dots are added after the two views already present, so index 2 is always the dot
        // currently shown.
        assertEquals(2, container.getChildCount());
        waitFor(() -> container.getChildCount() == 3);
        View dot = container.getChildAt(2);
        assertEquals(50, dot.getLayoutParams().width);
        // The count stays at 3 while index 2 changes, so each new dot replaces the old one instead
        // of being added beside it.
        waitFor(() -> container.getChildAt(2) != dot);
        assertEquals(3, container.getChildCount());

        // Once the screen is gone its dots stop moving.
        controller.pause().stop().destroy();
        // This first sleep and idle clear out posts queued before destroy; the view recorded
        // afterwards must then stay in place for the next 2.1 s.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        View last = container.getChildAt(2);
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, container.getChildAt(2));
    }

    /**
     * Opens the picker with its button, checks how many items it holds, taps the one at position,
     * then hides the picker with the same button.
     */
    private static void pickWith(CompassActivity compass, int button, int items, int position) {
        View picker = compass.findViewById(R.id.layoutg);
        Gallery gallery = compass.findViewById(R.id.gallery);
        // The picker starts hidden, and each pass through this helper leaves it hidden again for
        // the next one.
        assertFalse(picker.isShown());
        compass.findViewById(button).performClick();
        assertTrue(picker.isShown());
        assertEquals(items, gallery.getAdapter().getCount());
        // Passing the position as the id as well matches adapters whose getItemId returns the
        // position; no item view is needed for the click.
        gallery.performItemClick(null, position, position);
        compass.findViewById(button).performClick();
        assertFalse(picker.isShown());
    }

    @Test
    public void compassButtonPicksTheFace() {
        CompassActivity compass = open().get();
        // 15 faces, so position 14 is the last one, drawn from compass14.
        pickWith(compass, R.id.compass_bt, 15, 14);
        assertTrue(shown(compass.findViewById(R.id.imageViewCompass)).sameAs(
                BitmapFactory.decodeResource(compass.getResources(), R.drawable.compass14)));
    }

    @Test
    public void backgroundButtonPicksTheBackground() {
        CompassActivity compass = open().get();
        pickWith(compass, R.id.bg_bt, 17, 16);
        // The background is stored as RGB_565, so only the top-left pixel is compared, and only
        // within a tolerance.
        Bitmap bitmap = shown(compass.findViewById(R.id.main_container));
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        assertCloseColour(BitmapFactory.decodeResource(compass.getResources(), R.drawable.bg16)
                .getPixel(0, 0), bitmap.getPixel(0, 0));
    }

    @Test
    public void aTapWhileThePickerIsShownOnlyHidesItAndKeepsWhatItPicks() {
        CompassActivity compass = open().get();
        View picker = compass.findViewById(R.id.layoutg);
        Gallery gallery = compass.findViewById(R.id.gallery);
        ImageView face = compass.findViewById(R.id.imageViewCompass);

        compass.findViewById(R.id.compass_bt).performClick();
        // A second button pressed while the picker is shown only hides it: the gallery still holds
        // the 15 faces.
        compass.findViewById(R.id.bg_bt).performClick();
        assertFalse(picker.isShown());
        assertEquals(15, gallery.getAdapter().getCount());

        compass.findViewById(R.id.bg_bt).performClick();
        assertEquals(17, gallery.getAdapter().getCount());
        Drawable faceBefore = face.getDrawable();
        // A tap on background 3 leaves the face's drawable as it was.
        gallery.performItemClick(null, 3, 3);
        assertSame(faceBefore, face.getDrawable());
    }

    @Test
    public void cameraButtonOpensCamera() {
        CompassActivity compass = open().get();
        compass.findViewById(R.id.camera_bt).performClick();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(compass).getNextStartedActivity().getComponent().getClassName());
    }

    /** RGB_565 keeps 5 or 6 bits a channel, so each channel may be off by a few steps. */
    private static void assertCloseColour(int expected, int actual) {
        // Five bits give 32 levels, about 8 apart on the 0–255 scale; that step sets the delta
        // used for every channel.
        assertEquals(Color.red(expected), Color.red(actual), 8);
        assertEquals(Color.green(expected), Color.green(actual), 8);
        assertEquals(Color.blue(expected), Color.blue(actual), 8);
    }
}
