/*
 * Starts the StartApp SDK, shows a full-screen start page whose button opens CompassActivity, and
 * passes back presses to the ad SDK before the normal back handling.
 */
package ghost.detector.prank.radar.scanner.ghostcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class SplashScreen extends Activity {

    ImageButton start_bt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);

        start_bt = (ImageButton) findViewById(R.id.start_bt);
        start_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new CompassActivity, and this screen stays on the back stack
                // beneath it.
                startActivity(new Intent(SplashScreen.this, CompassActivity.class));
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The ad SDK sees the back press first, then super finishes this screen.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }
}
