// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (ad service, not rebuilt here): every
// load reports a failed load to its callback on the main looper, so no ad is ever shown. It
// keeps the ad unit of each load asked for, so a run can read them.
package com.google.android.gms.ads.admanager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerInterstitialAd {

    /**
     * Never cleared here, so it holds every load made in the JVM.
     */
    public static final List<String> loads = new ArrayList<>();

    private AdManagerInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                         final AdManagerInterstitialAdLoadCallback callback) {
        loads.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new LoadAdError(3, "No ad service here."));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
    }

    public void setImmersiveMode(boolean immersive) {
    }

    public void show(Activity activity) {
    }
}
