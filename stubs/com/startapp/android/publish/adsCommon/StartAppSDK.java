// Stand-in for the StartApp ad SDK, which is an ad service and is not rebuilt here. It shows no ad.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAdsEnabled) {
    }
}
