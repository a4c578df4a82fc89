// Stand-in for Google Mobile Ads' AdListener (ad service, not rebuilt here): a banner's load
// events; both do nothing unless overridden.
package x0;

public abstract class AdListener {

    // onAdFailedToLoad
    public void g(LoadAdError error) {
    }

    // onAdLoaded
    public void k() {
    }
}
