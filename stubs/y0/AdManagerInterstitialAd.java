// Stand-in for Google Mobile Ads' AdManagerInterstitialAd (ad service, not rebuilt here): every
// load reports a failed load to its callback on the main looper, so no ad is ever shown. It
// keeps the ad unit of each load asked for, so a run can read them.
package y0;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import x0.FullScreenContentCallback;
import x0.LoadAdError;

public class AdManagerInterstitialAd {

    public static final List<String> loads = new ArrayList<>();

    private AdManagerInterstitialAd() {
    }

    // load
    public static void f(Context context, String adUnitId, AdManagerAdRequest request,
                         final AdManagerInterstitialAdLoadCallback callback) {
        loads.add(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new LoadAdError(3, "No ad service here."));
            }
        });
    }

    // setFullScreenContentCallback
    public void c(FullScreenContentCallback callback) {
    }

    // setImmersiveMode
    public void d(boolean immersive) {
    }

    // show
    public void e(Activity activity) {
    }
}
