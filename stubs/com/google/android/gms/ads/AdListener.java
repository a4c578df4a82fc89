// Stand-in for Google Mobile Ads' AdListener (ad service, not rebuilt here): a banner's load
// events; both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
