package ghost.detector.prank.radar.scanner.ghostcamera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen camera view with a scanner bar sweeping across it and ghost images shown briefly, at
 * random times, over the preview.
 */
public class CameraActivity extends Activity {

    private Camera mCamera;
    private CameraPreview mPreview;
    public static final String TAG="CameraActivity";
    /**
     * Screen size in pixels, set in onCreate and read by addGhost to place ghosts.
     */
    public static int width, height;
    RelativeLayout preview;
    SurfaceView sv;
    ImageView redScanner;
    int ghostDelay;
    int nextGhostDelay;
    /**
     * Waits out each ghost's delay; onDestroy cancels it and sets destroyed, after which addGhost
     * starts nothing.
     */
    private final Timer ghostTimer = new Timer();
    boolean destroyed;


    int[] ghosts = {
            R.drawable.ghost_bi1,
            R.drawable.ghost_bi2,
            R.drawable.ghost_bi3,
            R.drawable.ghost_bi4,
            R.drawable.ghost_bi7,
            R.drawable.ghost_bi8,
            R.drawable.ghost_bi10,
            R.drawable.ghost_bi11,
            R.drawable.ghost_bi12,
            R.drawable.ghost_bi13,
            R.drawable.ghost_bi16,
            R.drawable.ghost_bi18,
            R.drawable.ghost_bi21};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_activty);

        try {

            // Runtime permissions start at API 23. The request is asynchronous and setup continues
            // at once. When the user grants it, onRequestPermissionsResult repeats the setup.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

                if (!checkIfAlreadyhavePermission()) {

                    // Request code 1 must match the case in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            1);
                }
            }
            Display d = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            d.getSize(size);
            width = size.x;
            height = size.y;

            // Create an instance of Camera
            mCamera = getCameraInstance();

            redScanner = (ImageView) findViewById(R.id.red_scanner);

            Camera.Parameters params = mCamera.getParameters();
            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            params.setColorEffect(Camera.Parameters.EFFECT_AQUA);
            mCamera.setParameters(params);

            // Slides the bar width pixels to the right over 1.5 s, then back (REVERSE), without
            // end.
            TranslateAnimation animation = new TranslateAnimation(0.0f, width,
                    0.0f, 0.0f);

            animation.setDuration(1500);//1.5 second
            animation.setFillAfter(true);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            redScanner.startAnimation(animation);
            redScanner.setVisibility(View.VISIBLE);

            // Create our Preview view and add it to the layout.
            mPreview = new CameraPreview(this, mCamera);

            // (int)(Math.random() * 12000) is 0 to 11999, so the first ghost comes after 6000 to
            // 17999 ms.
            ghostDelay = (int) (Math.random() * 12000) + 6000;

            preview = (RelativeLayout) findViewById(R.id.sv_con);
            preview.addView(mPreview);


            Log.i(TAG, "b= " + nextGhostDelay);
            addGhost(ghostDelay);

        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage());
            // Without the permission the camera cannot open yet; the grant repeats the setup.
            if (checkIfAlreadyhavePermission()) {
                Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Shows one ghost after ghostDelay ms and removes it 500 ms later. The removal then calls
     * addGhost again with a new delay, so the cycle continues only while that removal finds a view
     * to take out and the screen is not destroyed. Timer threads cannot touch views, so each step
     * moves to the UI thread through runOnUiThread.
     */
    public void addGhost(final int ghostDelay) {
        if (destroyed) {
            return;
        }

        ghostTimer.schedule(new TimerTask() {        // one-shot call after ghostDelay ms
            @Override
            public void run() {

                CameraActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        final ImageView iv = new ImageView(CameraActivity.this);
                        iv.setImageResource(ghosts[randInt(0, ghosts.length - 1)]);

                        // setImageAlpha exists only from API 16, hence the version check.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            iv.setImageAlpha(10); //ghost transparency
                        }

                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // Left margin falls between a fifth and a half of the width, e.g. 216 to
                        // 540 for a width of 1080. The top margin is a fifth to two thirds of the
                        // height, e.g. 384 to 1280 for 1920.
                        int left_ma = randInt(width / 5, width - (width / 2));
                        int top_ma = randInt(height / 5, height - (height / 3));

                        params.setMargins(left_ma, top_ma, 0, 0);
                        Log.i(TAG, "leftmargin: " + params.leftMargin + " rightmargin: " + params.rightMargin);

                        iv.setLayoutParams(params);

                        // The ghost is added only while the layout has fewer than two children.
                        // With the preview view already in it, that allows one ghost at a time.
                        if (preview.getChildCount() < 2) {
                            preview.addView(iv, params);
                        }

                        nextGhostDelay = (int) (Math.random() * 6000) + 6000;

                        Timer timer = new Timer();        // remove the ghost after 500 ms
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                CameraActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Removes the last child, which is the newest ghost. If
                                        // nothing is removed here, no further addGhost call is
                                        // made.
                                        if (preview.getChildCount() > 1) {
                                            preview.removeViewAt(preview.getChildCount() - 1);
                                            // Later ghosts follow after 10000 to 17999 ms.
                                            int ghostDelay = (int) (Math.random() * 8000) + 10000;
                                            Log.i(TAG, "inside a= " + ghostDelay);
                                            addGhost(ghostDelay);
                                        }
                                    }
                                });
                            }
                        }, 500);
                    }
                });
            }
        }, ghostDelay);
    }

    /**
     * Returns a uniform int in [min, max] inclusive, e.g. randInt(2, 4) gives 2, 3 or 4. Requires
     * max >= min, or nextInt throws IllegalArgumentException.
     */
    public static int randInt(int min, int max) {

        // NOTE: Usually this should be a field rather than a method
        // variable so that it is not re-seeded every call.
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Repeats the camera, animation, preview and ghost setup from onCreate once access is
            // granted.
            case 1: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Create an instance of Camera
                    mCamera = getCameraInstance();
                    if (mCamera == null) {
                        Toast.makeText(this, "Camera is not available", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Camera.Parameters params = mCamera.getParameters();
                    params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
                    params.setColorEffect(Camera.Parameters.EFFECT_AQUA);
                    mCamera.setParameters(params);

                    TranslateAnimation animation = new TranslateAnimation(0.0f, width,
                            0.0f, 0.0f);

                    animation.setDuration(1500);//1.5 second
                    animation.setFillAfter(true);
                    animation.setRepeatMode(Animation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);
                    redScanner.startAnimation(animation);
                    redScanner.setVisibility(View.VISIBLE);



                    // Create our Preview view and add it to the layout.
                    mPreview = new CameraPreview(this, mCamera);

                    ghostDelay = (int) (Math.random() * 12000) + 6000;

                    preview = (RelativeLayout) findViewById(R.id.sv_con);
                    preview.addView(mPreview);

                    Log.i(TAG, "b= " + nextGhostDelay);
                    addGhost(ghostDelay);


                } else {

                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        ghostTimer.cancel();
    }

    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

}
