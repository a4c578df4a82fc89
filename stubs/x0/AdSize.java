// Stand-in for Google Mobile Ads' AdSize (ad service, not rebuilt here): a banner size in dp.
package x0;

import android.content.Context;

public class AdSize {

    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // getCurrentOrientationAnchoredAdaptiveBannerAdSize: the stand-in takes the standard 50 dp height.
    public static AdSize a(Context context, int width) {
        return new AdSize(width, 50);
    }
}
