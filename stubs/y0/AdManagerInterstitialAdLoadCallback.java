// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback (ad service, not rebuilt
// here): the outcome of an interstitial load; each does nothing unless overridden.
package y0;

import x0.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {

    // onAdFailedToLoad
    public void a(LoadAdError error) {
    }

    // onAdLoaded
    public void b(AdManagerInterstitialAd ad) {
    }
}
