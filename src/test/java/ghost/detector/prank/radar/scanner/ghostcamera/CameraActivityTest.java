/*
 * Robolectric tests for the camera screen, reached as the app reaches it: the splash screen's
 * start button opens the compass screen, whose camera button starts the camera activity, with the
 * camera permission granted beforehand or not. The tests read the activity's private camera field
 * by reflection, call the preview's surface callbacks by hand, and poll the main looper with
 * CompassActivityTest.waitFor so the screen's timed ghost posts get to run. One test installs a
 * shadow whose Camera.open returns null, to cover a device that has no camera.
 */
package ghost.detector.prank.radar.scanner.ghostcamera;

import static ghost.detector.prank.radar.scanner.ghostcamera.CompassActivityTest.matrixAt;
import static ghost.detector.prank.radar.scanner.ghostcamera.CompassActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** A device with no camera: opening it gives null. */
    @Implements(Camera.class)
    public static class ShadowNoCamera {
        @Implementation
        protected static Camera open() {
            return null;
        }
    }

    /** Opens the camera screen from the compass screen's camera button, as the app does. */
    static CameraActivity open(boolean granted) {
        // The grant has to come before setup: with open(false) the activity asks for the
        // permission while it is being set up, as permissionIsAskedForAndTheAnswerHandled checks.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        CompassActivity compass = CompassActivityTest.open().get();
        compass.findViewById(R.id.camera_bt).performClick();
        // Building from the intent the compass screen started keeps its component and extras;
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(CameraActivity.class,
                shadowOf(compass).getNextStartedActivity()).setup().get();
    }

    /** How many lines the activity logged under its tag that begin with the given text. */
    private static long logged(String start) {
        // Counts entries rather than matching whole lines, because the tests only know how each
        // message begins ("b= ", "error: ").
        return ShadowLog.getLogsForTag(CameraActivity.TAG).stream()
                .filter(log -> log.msg.startsWith(start)).count();
    }

    @Test
    public void previewShowsTheAquaCameraOnceItsSurfaceExists() {
        CameraActivity activity = open(true);
        // The field name must match the activity's private field, or the reflective read fails.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        assertEquals(Camera.Parameters.SCENE_MODE_AUTO, camera.getParameters().getSceneMode());
        assertEquals(Camera.Parameters.EFFECT_AQUA, camera.getParameters().getColorEffect());

        RelativeLayout svCon = activity.findViewById(R.id.sv_con);
        CameraPreview preview = (CameraPreview) svCon.getChildAt(0);
        ShadowCamera shadowCamera = shadowOf(camera);
        // The shadow surface holder never calls its callbacks by itself, so no preview runs until
        // the test calls surfaceCreated below.
        assertFalse(shadowCamera.isPreviewing());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The CameraPreview registered itself as a callback in its constructor, so surfaceCreated
        // sets this holder as the preview display and then starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowCamera.isPreviewing());
        assertSame(holder, shadowCamera.getPreviewDisplay());
        // CameraPreview.surfaceDestroyed stops the preview; the shadow then reports it as not
        // previewing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertFalse(shadowCamera.isPreviewing());
    }

    @Test
    public void scannerBarSweepsTheScreenWidthAndBack() {
        CameraActivity activity = open(true);
        View bar = activity.findViewById(R.id.red_scanner);
        assertEquals(View.VISIBLE, bar.getVisibility());
        Animation sweep = bar.getAnimation();
        assertEquals(1500, sweep.getDuration());
        assertEquals(Animation.INFINITE, sweep.getRepeatCount());
        assertEquals(Animation.REVERSE, sweep.getRepeatMode());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // At 1500 ms, the end of the first pass, the x translation equals the display width in
        // pixels; REVERSE mode then carries the bar back over the next 1500 ms.
        assertEquals(width, matrixAt(sweep, 1500)[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void ghostsComeOneAtATimeForHalfASecondEach() throws Exception {
        CameraActivity activity = open(true);
        // The time is taken after setup has returned, so the measured 6000 ms delay can only come
        // out shorter than the activity's real delay, never longer.
        long created = System.currentTimeMillis();
        RelativeLayout svCon = activity.findViewById(R.id.sv_con);
        waitFor(() -> svCon.getChildCount() == 2);
        long shown = System.currentTimeMillis();
        assertTrue(shown - created >= 6000);
        ImageView ghost = (ImageView) svCon.getChildAt(1);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which has to be
        // one of the activity's ghost ids.
        int drawable = shadowOf(ghost.getDrawable()).getCreatedFromResId();
        assertTrue(Arrays.stream(activity.ghosts).anyMatch(id -> id == drawable));
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) ghost.getLayoutParams();
        int width = CameraActivity.width, height = CameraActivity.height;
        // The bounds come from the static screen size: for a width of 320 the left margin lies
        // between 64 and 160, and for a height of 470 the top margin lies between 94 and 314.
        assertTrue(at.leftMargin >= width / 5 && at.leftMargin <= width - width / 2);
        assertTrue(at.topMargin >= height / 5 && at.topMargin <= height - height / 3);

        waitFor(() -> svCon.getChildCount() == 1);
        long gone = System.currentTimeMillis();
        // shown is taken only once a poll sees the ghost, up to 100 ms after it appeared, so the
        // lower bound is 400 rather than 500.
        assertTrue(gone - shown >= 400);
        assertTrue(svCon.getChildAt(0) instanceof CameraPreview);

        waitFor(() -> svCon.getChildCount() == 2);
        assertTrue(System.currentTimeMillis() - gone >= 9800);
    }

    @Test
    public void oneGhostAtATimeAndThePreviewStays() throws Exception {
        CameraActivity activity = open(true);
        RelativeLayout svCon = activity.findViewById(R.id.sv_con);
        // Two calls straight after each other must still leave no more than the preview plus one
        // ghost in the container.
        activity.addGhost(0);
        activity.addGhost(0);
        waitFor(() -> svCon.getChildCount() >= 2);
        assertEquals(2, svCon.getChildCount());

        waitFor(() -> svCon.getChildCount() == 1);
        // Waiting a further 600 ms and running the posted work lets any removal left over from the
        // second call fire; the preview must still be the only child afterwards.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(svCon.getChildAt(0) instanceof CameraPreview);
        assertEquals(1, svCon.getChildCount());
    }

    @Test
    public void permissionIsAskedForAndTheAnswerHandled() {
        CameraActivity activity = open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With no grant, setup asks for CAMERA alone with request code 1, the code the results
        // below are sent with.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage",
                ShadowToast.getTextOfLatestToast());

        RelativeLayout svCon = activity.findViewById(R.id.sv_con);
        int previews = svCon.getChildCount();
        Animation sweep = activity.findViewById(R.id.red_scanner).getAnimation();
        // The grant is recorded in the shadow application first, so the redelivered result finds
        // the permission really held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted result adds a fresh CameraPreview after the children already present and
        // replaces the scanner's animation; across the whole test exactly two "b= " lines are
        // logged.
        assertEquals(previews + 1, svCon.getChildCount());
        assertTrue(svCon.getChildAt(previews) instanceof CameraPreview);
        assertNotSame(sweep, activity.findViewById(R.id.red_scanner).getAnimation());
        assertEquals(2, logged("b= "));
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void withoutACameraSetupLogsTheErrorAndTheScreenStays() {
        CameraActivity activity = open(true);
        // Setup logs one "error: " line and keeps the activity open, but adds no preview and
        // leaves the scanner invisible.
        assertEquals(1, logged("error: "));
        assertFalse(activity.isFinishing());
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.sv_con)).getChildCount());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.red_scanner).getVisibility());

        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
    }
}
