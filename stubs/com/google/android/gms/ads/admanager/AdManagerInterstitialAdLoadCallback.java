// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback (ad service, not rebuilt
// here): the outcome of an interstitial load; each does nothing unless overridden.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(AdManagerInterstitialAd ad) {
    }
}
