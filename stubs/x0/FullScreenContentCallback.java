// Stand-in for Google Mobile Ads' FullScreenContentCallback (ad service, not rebuilt here): a
// full-screen ad's show events; each does nothing unless overridden.
package x0;

public abstract class FullScreenContentCallback {

    // onAdClicked
    public void a() {
    }

    // onAdDismissedFullScreenContent
    public void b() {
    }

    // onAdFailedToShowFullScreenContent
    public void c(AdError error) {
    }

    // onAdImpression
    public void d() {
    }

    // onAdShowedFullScreenContent
    public void e() {
    }
}
