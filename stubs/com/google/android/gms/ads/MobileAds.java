// Stand-in for Google Mobile Ads' MobileAds (ad service, not rebuilt here): initialising does
// nothing, and the ad inspector never opens; its listener is told so on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }

    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdInspectorClosed(new AdInspectorError(0, "Ad inspector is not available."));
            }
        });
    }
}
