// Stand-in for Google Mobile Ads' AdManagerAdRequest (ad service, not rebuilt here): an empty ad
// request; no device is a test device.
package y0;

import android.content.Context;

public class AdManagerAdRequest {

    private AdManagerAdRequest() {
    }

    // isTestDevice
    public boolean a(Context context) {
        return false;
    }

    public static class Builder {

        // build
        public AdManagerAdRequest l() {
            return new AdManagerAdRequest();
        }
    }
}
