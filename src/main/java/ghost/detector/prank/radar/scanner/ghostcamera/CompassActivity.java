/*
 * Shows a compass dial that turns against the device heading, a scanner needle that spins on its
 * own, and small dots that appear on a radar area and drift. Orientation events drive the dial,
 * and currentDegree carries each rotation's end angle into the next animation. Two buttons share
 * one gallery, and isCompass decides which image array a tapped position indexes. One-shot timers
 * started in onCreate call addDot on the UI thread, and each addDot call adds a repeating task
 * that moves the shared dotX and dotY. Sensor events are received only between onResume and
 * onPause, and onDestroy stops the dot tasks through destroyed and dotTimer.
 */
package ghost.detector.prank.radar.scanner.ghostcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CompassActivity extends Activity implements SensorEventListener {

    ImageView bg_bt;
    ImageView compass_bt;
    ImageView camera_bt;
    Bitmap bm;
    private ImageView main_container;
    ImageView changeBG_BT;
    Gallery gallery;
    RelativeLayout g_container;
    ImageView ch;
    private ImageView image;
    TextView tvHeading;
    /**
     * Angle the dial was last rotated to, kept as the negative heading; it is 0 until the first
     * sensor event arrives.
     */
    private float currentDegree = 0f;
    private int width, height;
    private SensorManager mSensorManager;
    /**
     * Set by whichever gallery button last opened the gallery, so a tapped position indexes the
     * same array that the adapter was built from.
     */
    boolean isCompass = false;
    private static final float ROTATE_FROM = 0.0f;
    private static final float ROTATE_TO = 360.0f;
    /**
     * Last random step added to dotX and dotY, each from -5 to 4, kept in fields so the next run
     * can log it.
     */
    int dotStepX;
    int dotStepY;
    /**
     * Margins for the next dot, shared by every addDot task, so each task's step moves the same
     * position.
     */
    int dotX;
    int dotY;
    /**
     * Drawn once in onCreate, so every addDot task waits the same first delay, counted from when
     * that task is scheduled.
     */
    int dotStartDelay;
    RelativeLayout container;
    private RelativeLayout.LayoutParams params;
    /**
     * Runs every addDot task; onDestroy cancels it and sets destroyed, after which addDot starts
     * nothing.
     */
    private final Timer dotTimer = new Timer();
    boolean destroyed;

    private String TAG = "CompassActivity";


    private int[] bg = {
            R.drawable.bg,
            R.drawable.bg1,
            R.drawable.bg2,
            R.drawable.bg3,
            R.drawable.bg4,
            R.drawable.bg5,
            R.drawable.bg6,
            R.drawable.bg7,
            R.drawable.bg8,
            R.drawable.bg9,
            R.drawable.bg10,
            R.drawable.bg11,
            R.drawable.bg12,
            R.drawable.bg13,
            R.drawable.bg14,
            R.drawable.bg15,
            R.drawable.bg16};

    private int[] compass = {
            R.drawable.compass,
            R.drawable.compass1,
            R.drawable.compass2,
            R.drawable.compass3,
            R.drawable.compass4,
            R.drawable.compass5,
            R.drawable.compass6,
            R.drawable.compass7,
            R.drawable.compass8,
            R.drawable.compass9,
            R.drawable.compass10,
            R.drawable.compass11,
            R.drawable.compass12,
            R.drawable.compass13,
            R.drawable.compass14,

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_compass);


        Display dis = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        dis.getSize(size);
        width = size.x; // get screen width
        height = size.y; // get screen height

        main_container = (ImageView) findViewById(R.id.main_container);

        g_container = (RelativeLayout) findViewById(R.id.layoutg);
        camera_bt = (ImageView) findViewById(R.id.camera_bt);
        camera_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompassActivity.this,
                        CameraActivity.class);
                startActivity(intent);
            }
        });


        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setSpacing(20);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Compass images are decoded at full size, and backgrounds go through the 200 by
                // 200 sampled decode.
                if (isCompass == true) {
                    image.setImageBitmap(BitmapFactory.decodeResource(
                            getResources(), compass[position]));
                } else {
                    bm = BgGalleryAdapter.decodeSampledBitmapFromResource(
                            getResources(), bg[position], 200, 200);

                    // Copying with RGB_565 and false gives an immutable bitmap at two bytes per
                    // pixel for display, while bm keeps the decoded bitmap.
                    main_container.setImageBitmap(bm.copy(Bitmap.Config.RGB_565, false));
                }
            }

        });


        compass_bt = (ImageView) findViewById(R.id.compass_bt);
        compass_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // A tap while the gallery is visible only hides it, whichever button opened it;
                // the mode and the adapter change only when the gallery opens.
                if (g_container.isShown()) {
                    g_container.setVisibility(View.GONE);
                } else {

                    isCompass = true;
                    g_container.setVisibility(View.VISIBLE);
                    gallery.setAdapter(new BgGalleryAdapter(CompassActivity.this, CompassActivity.this,
                            compass));
                }
            }

        });

        bg_bt = (ImageView) findViewById(R.id.bg_bt);
        bg_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (g_container.isShown()) {
                    g_container.setVisibility(View.GONE);
                } else {

                    isCompass = false;
                    g_container.setVisibility(View.VISIBLE);
                    gallery.setAdapter(new BgGalleryAdapter(CompassActivity.this, CompassActivity.this,
                            bg));
                }
            }
        });


        image = (ImageView) findViewById(R.id.imageViewCompass);
        // The dial is a square three quarters of the screen width, e.g. 810 by 810 for a width of
        // 1080, and the needle reuses these params so both line up.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width - width / 4, width - width / 4
        );
        image.setLayoutParams(lp);

        tvHeading = (TextView) findViewById(R.id.tvHeading);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);


        ImageView needle = (ImageView) findViewById(R.id.scanner);
        needle.setLayoutParams(lp);
        // Pivots on the view's centre and makes one linear turn every 3000 ms, repeated forever,
        // apart from the sensor.
        RotateAnimation r = new RotateAnimation(ROTATE_FROM, ROTATE_TO,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        r.setDuration(3000);
        r.setRepeatCount(Animation.INFINITE);
        r.setFillAfter(false);
        r.setInterpolator(new LinearInterpolator());
        needle.startAnimation(r);

        /****
         *
         * add dot
         */

        dotX = (int) (Math.random() * 200) + 100;
        // Together with dotX above, each starting margin falls from 100 to 299 px.
        dotY = (int) (Math.random() * 200) + 100;

        // First delay of each repeating dot task, from 1000 to 6999 ms.
        dotStartDelay = (int) (Math.random() * 6000) + 1000;


        // randInt runs again on every check, so each pass sees a new bound from 2 to 4; passes 0
        // and 1 always run, so 2 to 4 one-shot timers start, each firing once after 2000 to 5000
        // ms.
        for (int i = 0; i < CameraActivity.randInt(2, 4); i++) {


            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // addDot then runs on the UI thread, the same thread that sets destroyed in
                    // onDestroy.
                    CompassActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addDot();
                        }
                    });
                }

            }, CameraActivity.randInt(2000, 5000));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dial turns only while the screen is in the foreground, because onPause unregisters
        // this listener.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // get the angle around the z-axis rotated
        float degree = Math.round(event.values[0]);

        // The heading is the first orientation value rounded to whole degrees, e.g. 123.6 becomes
        // 124.0 and is shown as "124.0".
        tvHeading.setText("Heading: " + Float.toString(degree) + " degrees");

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(210);

        // keep the final rotation after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        image.startAnimation(ra);
        // The next animation starts from this end angle; without it each turn would start from 0
        // and the dial would jump.
        currentDegree = -degree;

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    /**
     * Each call starts its own task on dotTimer, first after dotStartDelay ms and then every 2000
     * ms, until the screen is destroyed. Several such tasks share dotX and dotY, so their steps add
     * up on one dot position.
     */
    public void addDot() {
        // Scheduling on a cancelled Timer throws IllegalStateException, so this check keeps late
        // one-shot timers from onCreate from scheduling after onDestroy.
        if (destroyed) {
            return;
        }

        dotTimer.scheduleAtFixedRate(new TimerTask() {          //periodic invocation
            @Override
            public void run() {

                CompassActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        container = (RelativeLayout) findViewById(R.id.container);

                        ImageView iv = new ImageView(CompassActivity.this);
                        iv.setBackgroundResource(R.drawable.dot);

                        // A 50 by 50 px dot placed with dotX and dotY as they stand before the
                        // changes below.
                        params =
                                new RelativeLayout.LayoutParams(50, 50);

                        params.leftMargin = dotX;
                        params.topMargin = dotY;

                        Log.i(TAG, "left= " + dotX + " top= " + dotY
                                + " factor= " + dotStepX + "," + dotStepY);

                        // Runs after the margins are copied, so an out-of-range dot is still drawn
                        // once and the reset moves the next one; the new dotY of 60 to 259 can
                        // itself be under 150 and then resets again on the next run.
                        if (dotX < 80 || dotY < 150) {
                            dotX = (int) (Math.random() * 200) + 100;
                            dotY = (int) (Math.random() * 200) + 60;
                        }

                        // Once the container holds three children, each run removes the last child
                        // and adds the new dot, so the count stays at three and the newest dot
                        // replaces the one before it.
                        if (container.getChildCount() > 2) {

                            container.removeViewAt(container.getChildCount() - 1);
                            container.addView(iv, params);
                        } else {
                            container.addView(iv, params);
                        }

                        // (int)(random * 10) is 0 to 9, so each step is -5 to 4; e.g. dotX 150
                        // with a step of -3 gives 147 for the next run.
                        dotStepX = (int) (Math.random() * 10) - 5;
                        dotStepY = (int) (Math.random() * 10) - 5;

                        dotX = dotX + dotStepX;
                        dotY = dotY + dotStepY;
                    }
                });
            }
        }, dotStartDelay, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before the cancel so that an addDot still queued on the UI thread returns instead of
        // scheduling on the cancelled dotTimer.
        destroyed = true;
        dotTimer.cancel();
    }

}
