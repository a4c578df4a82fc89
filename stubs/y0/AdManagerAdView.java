// Stand-in for Google Mobile Ads' AdManagerAdView (ad service, not rebuilt here): an empty banner
// view; every load reports a failed load to its listener on the main looper.
package y0;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import x0.AdListener;
import x0.AdSize;
import x0.LoadAdError;

public class AdManagerAdView extends FrameLayout {

    private AdListener adListener;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    // loadAd
    public void e(AdManagerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.g(new LoadAdError(3, "No ad service here."));
                }
            }
        });
    }
}
