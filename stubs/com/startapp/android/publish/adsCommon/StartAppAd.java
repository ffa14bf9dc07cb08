// Stand-in for the StartApp ad SDK, which is an ad service and is not rebuilt here. It shows no ad
// on the back press and leaves it to the caller.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void onBackPressed(Context context) {
    }
}
